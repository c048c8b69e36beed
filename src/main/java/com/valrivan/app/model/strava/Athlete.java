package com.valrivan.app.model.strava;

import java.util.List;

/**
 * The part of Strava's athlete JSON the app reads: the athlete's bikes.
 */
public class Athlete {

    private List<Gear> bikes;

    public List<Gear> getBikes() {
        return bikes;
    }
}
