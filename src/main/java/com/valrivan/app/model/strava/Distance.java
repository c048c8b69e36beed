/*
 * Wraps a distance in meters as a float value object with value-based equality and a plain numeric
 * string form.
 */
package com.valrivan.app.model.strava;

/**
 * Distance represents a float value in meters
 */
public class Distance {

    /** Construct a distance type object from meters */
    public static Distance meters(float meters) {
        return new Distance(meters);
    }

    private float meters;

    public Distance(float meters) {
        this.meters = meters;
    }

    public float getMeters() {
        return meters;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Distance distance = (Distance) o;

        // Float.compare, unlike ==, treats NaN as equal to NaN and tells 0.0f apart from -0.0f.
        if (Float.compare(distance.meters, meters) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Since -0.0f == +0.0f, both zeros hash to 0; equal objects therefore still share a hash
        // even though equals keeps the two zeros distinct.
        return (meters != +0.0f ? Float.floatToIntBits(meters) : 0);
    }

    @Override
    public String toString() {
        // Prints the bare number with no unit, e.g. Distance.meters(1.5f) gives "1.5".
        return String.valueOf(meters);
    }
}
