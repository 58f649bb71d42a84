// Stand-in for the location SDK's fix, written from the app's callers.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** No address lookup is done. */
    public String getAddrStr() {
        return null;
    }

    @Override
    public String toString() {
        return "BDLocation[latitude=" + latitude + ", longitude=" + longitude + "]";
    }
}
