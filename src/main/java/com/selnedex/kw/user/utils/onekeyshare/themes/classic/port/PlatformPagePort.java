/*
 * Portrait form of the classic platform page: it asks for portrait orientation before the base
 * page is created and supplies a portrait adapter for the cells.
 */
package com.selnedex.kw.user.utils.onekeyshare.themes.classic.port;

import com.selnedex.kw.user.utils.onekeyshare.OnekeyShareThemeImpl;
import com.selnedex.kw.user.utils.onekeyshare.themes.classic.PlatformPage;
import com.selnedex.kw.user.utils.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {

	public PlatformPagePort(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	/**
	 * Orientation is requested first so that the base onCreate runs after it has been asked for.
	 */
	public void onCreate() {
		requestPortraitOrientation();
 		super.onCreate();
	}

	/**
	 * Overrides the adapter factory so the cells list is handled by PlatformPageAdapterPort.
	 */
	protected PlatformPageAdapter newAdapter(ArrayList<Object> cells) {
		return new PlatformPageAdapterPort(this, cells);
	}

}
