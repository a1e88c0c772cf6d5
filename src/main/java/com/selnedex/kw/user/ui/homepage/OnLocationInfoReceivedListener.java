/*
 * Callbacks delivering a location description, longitude and latitude as strings, or an error.
 */
package com.selnedex.kw.user.ui.homepage;

public interface OnLocationInfoReceivedListener {
    void onLocationInfoReceived(String locationInfo);
    void onLonLatInfoReceived(String lon,String lat);
    void onLocationInfoError(String msg);

}
