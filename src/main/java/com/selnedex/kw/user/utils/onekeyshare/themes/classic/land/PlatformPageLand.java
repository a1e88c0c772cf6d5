/*
 * Landscape form of the classic platform page: it asks for landscape orientation before the base
 * page is created and supplies a landscape adapter for the cells.
 */
package com.selnedex.kw.user.utils.onekeyshare.themes.classic.land;

import com.selnedex.kw.user.utils.onekeyshare.OnekeyShareThemeImpl;
import com.selnedex.kw.user.utils.onekeyshare.themes.classic.PlatformPage;
import com.selnedex.kw.user.utils.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage {

	public PlatformPageLand(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	/**
	 * Orientation is requested first so that the base onCreate runs after it has been asked for.
	 */
	public void onCreate() {
		requestLandscapeOrientation();
 		super.onCreate();
	}

	/**
	 * Overrides the adapter factory so the cells list is handled by PlatformPageAdapterLand.
	 */
	protected PlatformPageAdapter newAdapter(ArrayList<Object> cells) {
		return new PlatformPageAdapterLand(this, cells);
	}

}
