package com.zensanex.eventbus;

/**
 * A location fix. It is sent to JS as JSON, so the field names are what JS reads:
 * {"latitude":..,"longitude":..}.
 */
public class LocatedEvent {
    public double latitude;
    public double longitude;

    public LocatedEvent(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
