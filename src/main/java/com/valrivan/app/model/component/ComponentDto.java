/*
 * Gson transfer object for a component, with snake_case keys for its dates, description, price,
 * type and weight unit. The copy constructor turns a greenDAO Component into this DTO and uses the
 * component's API id as id.
 */
package com.valrivan.app.model.component;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import greenDao.Component;

import java.util.Date;

public class ComponentDto {

    @Expose
    public Long id;

    @Expose
    @SerializedName("date_added")
    public Date dateAdded;

    @Expose
    @SerializedName("start_usage_date")
    public Date startUsageDate;

    @Expose
    @SerializedName("end_usage_date")
    public Date endUsageDate;

    @Expose
    @SerializedName("full_description")
    public String fullDescription;

    @Expose
    public String name;

    @Expose
    @SerializedName("purchase_price")
    public Double purchasePrice;

    @Expose
    public String subtype;

    @Expose
    @SerializedName("main_type")
    public String mainType;

    @Expose
    public Double weight;

    @Expose
    @SerializedName("weight_unit")
    public String weightUnit;

    public ComponentDto(){}

    public ComponentDto(Component component) {
        this.id = component.getApiId();
        this.dateAdded = component.getDateAdded();
        // The entity's usage start and end dates are sent under start_usage_date and
        // end_usage_date.
        this.startUsageDate = component.getUsageStartDate();
        this.endUsageDate = component.getUsageEndDate();
        this.fullDescription = component.getFullDescription();
        this.name = component.getName();
        this.purchasePrice = component.getPurchasePrice();
        this.subtype = component.getSubType();
        // The entity's type becomes main_type, and its sub-type becomes subtype.
        this.mainType = component.getType();
        this.weight = component.getWeight();
        this.weightUnit = component.getWeightUnit();
    }
}
