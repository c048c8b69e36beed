/*
 * Gson transfer object for a bike, mapping snake_case JSON keys onto public fields. The empty
 * constructor gives the blank instance Gson fills when parsing. The second constructor copies a
 * greenDAO Bike for sending. Each measurement travels with its unit as a separate string.
 */
package com.valrivan.app.model.bike;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import greenDao.Bike;

import java.util.Date;
import java.util.Map;

public class BikeDto {

    /**
     * Server-side id. The copy constructor fills it from the bike's API id, not from its local
     * database key.
     */
    @Expose
    public Long id;

    @Expose
    public String name;

    @Expose
    @SerializedName("purchase_price")
    public Double purchasePrice;

    @Expose
    public Double reach;

    @Expose
    @SerializedName("reach_unit")
    public String reachUnit;

    @Expose
    @SerializedName("saddle_height")
    public Double saddleHeight;

    @Expose
    @SerializedName("saddle_height_unit")
    public String saddleHeightUnit;

    @Expose
    public String serial;

    @Expose
    public Double weight;

    @Expose
    @SerializedName("weight_unit")
    public String weightUnit;

    @Expose
    public Integer year;

    @Expose
    public String model;

    @Expose
    public String brand;

    /**
     * Neither photo field is set by the copy constructor, so a DTO built from a Bike leaves both
     * null.
     */
    @Expose
    @SerializedName("photo_data")
    public String photoData;

    @Expose
    public Map<String, String> photo;

    @Expose
    @SerializedName("date_purchased")
    public Date datePurchased;

    @Expose
    @SerializedName("date_added")
    public Date dateAdded;

    /**
     * This field is primitive, so a response that lacks the key parses as false.
     */
    @Expose
    @SerializedName("visible")
    public boolean visible;

    @Expose
    @SerializedName("strava_id")
    public String stravaId;

    @Expose
    @SerializedName("strava_last_update")
    public Date stravaLastUpdate;

    public BikeDto() {

    }

    public BikeDto(final Bike bike) {
        // Fields are copied one to one with no unit conversion. The unit strings pass through
        // exactly as the entity stores them.
        this.id = bike.getApiId();
        this.name = bike.getName();
        this.purchasePrice = bike.getPurchasePrice();
        this.reach = bike.getReach();
        this.reachUnit = bike.getReachUnit();
        this.saddleHeight = bike.getSaddleHeight();
        this.saddleHeightUnit = bike.getSaddleHeightUnit();
        this.serial = bike.getSerial();
        this.weight = bike.getWeight();
        this.weightUnit = bike.getWeightUnit();
        this.year = bike.getYear();
        this.model = bike.getModel();
        this.brand = bike.getBrand();
        this.datePurchased = bike.getDatePurchased();
        this.dateAdded = bike.getDateAdded();
        this.visible = bike.getIsVisible();
        this.stravaId = bike.getStravaId();
        this.stravaLastUpdate = bike.getStravaLastUpdate();
    }
}
