/* Stand-in for the Baidu trace SDK, which no registry serves: a real-time fix; status 0 is a fix. */
package com.baidu.trace.model;

public class TraceLocation {

    private final int status;
    private final double latitude;
    private final double longitude;
    private final String time;
    private final float direction;

    public TraceLocation(int status, double latitude, double longitude, String time, float direction) {
        this.status = status;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.direction = direction;
    }

    public int getStatus() {
        return status;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public String getTime() {
        return time;
    }

    public float getDirection() {
        return direction;
    }
}
