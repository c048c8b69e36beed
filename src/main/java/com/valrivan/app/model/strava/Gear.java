package com.valrivan.app.model.strava;

/**
 * The part of Strava's gear JSON the app reads. The distance is in meters.
 */
public class Gear {

    private String id;

    private String name;

    private Double distance;

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Double getDistance() {
        return distance;
    }
}
