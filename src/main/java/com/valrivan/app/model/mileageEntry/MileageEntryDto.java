/*
 * Carries one mileage entry between the local greenDao entity and the API's JSON, with
 * SerializedName mapping the two multi-word fields to their snake_case keys.
 */
package com.valrivan.app.model.mileageEntry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import greenDao.MileageEntry;

import java.util.Date;

public class MileageEntryDto {

    @Expose
    public Long id;
    @Expose
    @SerializedName("mileage_unit")
    public String mileageUnit;
    @Expose
    @SerializedName("entry_date")
    public Date entryDate;
    @Expose
    public Double mileage;

    public MileageEntryDto() {}

    /**
     * Builds a request body from a stored entry, copying fields one to one.
     */
    public MileageEntryDto(MileageEntry entry) {

        // Takes the entity's API id rather than its local key, so the DTO names the record as the
        // server knows it.
        this.id = entry.getApiId();
        this.entryDate = entry.getDateEntered();
        this.mileage = entry.getMileage();
        this.mileageUnit = entry.getMileageUnit();
    }
}
