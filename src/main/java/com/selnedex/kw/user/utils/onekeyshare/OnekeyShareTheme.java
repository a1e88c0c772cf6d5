package com.selnedex.kw.user.utils.onekeyshare;

/**
 * Look of the share page. Only the classic theme exists.
 */
public enum OnekeyShareTheme {
    CLASSIC;

    OnekeyShareThemeImpl getImpl() {
        return new OnekeyShareThemeImpl();
    }
}
