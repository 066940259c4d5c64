// Stand-in for a fused location request of Play services: what the stand-in fused API asks of
// Android's LocationManager.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * This stub starts priority at 0; a real request defaults to balanced power accuracy.
     */
    private int priority;
    private float smallestDisplacement;
    private int numUpdates = Integer.MAX_VALUE;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    int getPriority() {
        return priority;
    }

    float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    int getNumUpdates() {
        return numUpdates;
    }
}
