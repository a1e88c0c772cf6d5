/*
 * Landscape adapter with no behaviour of its own; it passes page and cells unchanged to
 * PlatformPageAdapter and builds the same buttons.
 */
package com.selnedex.kw.user.utils.onekeyshare.themes.classic.land;

import com.selnedex.kw.user.utils.onekeyshare.themes.classic.PlatformPage;
import com.selnedex.kw.user.utils.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/**
 * Cells of the landscape platform page.
 */
public class PlatformPageAdapterLand extends PlatformPageAdapter {

    public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> cells) {
        super(page, cells);
    }
}
