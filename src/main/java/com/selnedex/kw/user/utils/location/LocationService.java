/*
 * Wraps one Baidu LocationClient that is built with GPS and address lookup turned on. Listeners
 * register on that client, start() asks for a fix that reaches every registered listener, and
 * stop() ends it.
 */
package com.selnedex.kw.user.utils.location;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：所有界面共用一个百度定位客户端（App.locationService）
 */
public class LocationService {
    /**
     * Every register, option and start call goes through this single client.
     */
    private final LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
        // The default options are set in the constructor, so they already apply to the first
        // start().
        client.setLocOption(getDefaultLocationClientOption());
    }

    public void registerListener(LocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(LocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    /**
     * 默认参数：允许使用GPS，需要地址信息
     */
    public LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        return option;
    }

    public void setLocationOption(LocationClientOption option) {
        client.setLocOption(option);
    }

    /**
     * Asks for one fix; every registered listener receives it.
     */
    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
