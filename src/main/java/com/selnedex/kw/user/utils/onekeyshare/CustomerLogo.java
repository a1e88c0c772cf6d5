/*
 * Plain holder that groups a logo bitmap, a text label and a click listener.
 */
package com.selnedex.kw.user.utils.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public Bitmap logo;
	public String label;
	public View.OnClickListener listener;
}
