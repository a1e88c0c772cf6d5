package com.selnedex.kw.user.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar of one activity. From Lollipop the window paints the bar itself, so the
 * translucent flag set by BaseActivity is replaced by the chosen colour. Earlier versions are left
 * as they are.
 */
public class SystemBarTintManager {
    private Window mWindow;
    private boolean mEnabled;
    private int mColor;

    public SystemBarTintManager(Activity activity) {
        mWindow = activity.getWindow();
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mEnabled = enabled;
        apply();
    }

    public void setStatusBarTintColor(int color) {
        mColor = color;
        apply();
    }

    private void apply() {
        if (mEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            mWindow.setStatusBarColor(mColor);
        }
    }
}
