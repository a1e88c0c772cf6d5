// Stand-in for the CommonPullToRefresh library (com.chanven.lib.cptr), written for this app: the
// pull-to-refresh layout named in the app's layouts; all behaviour is in PtrFrameLayout.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
