/*
 * Relays Baidu location results to the one screen listener set beforehand; until a listener is
 * set, every result is dropped without being looked at.
 */
package com.selnedex.kw.user.utils.location;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.selnedex.kw.user.ui.homepage.OnLocationInfoReceivedListener;

/**
 * Passes each answer of the location client to the screen: coordinates first, then the address
 * when there is one; an error type becomes an error message.
 */
public class LocationListener extends BDAbstractLocationListener {
    private OnLocationInfoReceivedListener mOnLocationInfoReceivedListener;

    public void setOnLocationInfoReceivedListener(OnLocationInfoReceivedListener listener) {
        mOnLocationInfoReceivedListener = listener;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (mOnLocationInfoReceivedListener == null) {
            return;
        }
        // GPS and network fixes are the only success types. A server error sends the permission
        // message, and every other type falls to the default, which sends the location-service
        // message.
        switch (location.getLocType()) {
            case BDLocation.TypeGpsLocation:
            case BDLocation.TypeNetWorkLocation:
                // Coordinates go out as strings through String.valueOf, longitude before latitude,
                // so the screen gets them even when no address came back.
                mOnLocationInfoReceivedListener.onLonLatInfoReceived(String.valueOf(location.getLongitude()),
                        String.valueOf(location.getLatitude()));
                // The address is only sent when non-null, so a screen may get a coordinates call
                // with no address call after it.
                if (location.getAddrStr() != null) {
                    mOnLocationInfoReceivedListener.onLocationInfoReceived(location.getAddrStr());
                }
                break;
            case BDLocation.TypeServerError:
                mOnLocationInfoReceivedListener.onLocationInfoError("定位失败，请检查是否授予了定位权限");
                break;
            default:
                mOnLocationInfoReceivedListener.onLocationInfoError("定位失败，请检查是否打开了定位服务");
                break;
        }
    }
}
