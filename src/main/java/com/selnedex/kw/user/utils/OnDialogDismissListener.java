/*
 * Callback interface with one no-argument method, called on dialog dismissal.
 */
package com.selnedex.kw.user.utils;

public interface OnDialogDismissListener {
	void onDialogDismiss();
}
