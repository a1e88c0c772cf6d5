// Stand-in for Baidu Location SDK's com.baidu.location.LocationClientOption: whether LocationClient
// may use the GPS provider and whether it looks up an address for each fix.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    boolean isNeedAddress;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
