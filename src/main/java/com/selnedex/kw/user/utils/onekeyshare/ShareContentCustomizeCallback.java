/*
 * Callback contract that is handed a ShareSDK Platform together with the ShareParams to be shared
 * on it.
 */
package com.selnedex.kw.user.utils.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
