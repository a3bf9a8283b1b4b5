/*
 * Holds where an event takes place: latitude and longitude as plain doubles with no range check,
 * plus a free-text description.
 */
package sg.vallavio.config.events;

/**
 * Where an event takes place.
 */
public class EventLocation {
    private double latitude;
    private double longitude;
    private String description;

    public EventLocation(double latitude, double longitude, String description) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.description = description;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDescription() {
        return description;
    }
}
