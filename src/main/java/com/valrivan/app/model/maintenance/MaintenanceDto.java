/*
 * Gson transfer object for a maintenance record. The copy constructor fills every field from a
 * greenDAO Maintenance, taking id from its API id and date_performed from its maintenance date.
 */
package com.valrivan.app.model.maintenance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import greenDao.Maintenance;

import java.util.Date;

public class MaintenanceDto {

    @Expose
    public Long id;

    @Expose
    public String summary;

    @Expose
    @SerializedName("date_performed")
    public Date datePerformed;

    @Expose
    @SerializedName("what_was_done")
    public String whatWasDone;

    @Expose
    public String subtype;

    @Expose
    @SerializedName("main_type")
    public String mainType;

    public MaintenanceDto() {

    }

    public MaintenanceDto(final Maintenance maintenance) {
        this.id = maintenance.getApiId();
        this.datePerformed = maintenance.getDateOfMaintenance();
        this.subtype = maintenance.getSubType();
        // The entity's type is sent as main_type, alongside subtype.
        this.mainType = maintenance.getType();
        this.whatWasDone = maintenance.getWhatWasDone();
        this.summary = maintenance.getSummary();
    }
}
