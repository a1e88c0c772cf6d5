// Stand-in for Baidu Location SDK's com.baidu.location.BDLocation: one answer of LocationClient,
// either a fix (TypeGpsLocation / TypeNetWorkLocation, with coordinates as Android reports them and
// the Geocoder's address or null) or an error type without coordinates.
package com.baidu.location;

public class BDLocation {
    /** Fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** No enabled provider and no last known location to go on. */
    public static final int TypeCriteriaException = 62;
    /** Fix from the network or passive provider. */
    public static final int TypeNetWorkLocation = 161;
    /** The location permission was refused. */
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String addrStr;

    BDLocation(int locType, double latitude, double longitude, String addrStr) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
