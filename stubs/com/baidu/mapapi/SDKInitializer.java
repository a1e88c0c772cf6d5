// Stand-in for Baidu Map SDK's com.baidu.mapapi.SDKInitializer: no map is shown, so there is
// nothing to set up; it only records that the app asked.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
