// Stand-in for Baidu Location SDK's com.baidu.location.BDAbstractLocationListener: receives the
// answers of LocationClient on the main thread.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
