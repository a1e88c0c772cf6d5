/*
 * Launches ClipImageActivity only once the camera permission is held. startActivityWithCheck
 * starts it at once if the permission is already granted. Otherwise it stores the launch arguments
 * in the static PENDING_STARTACTIVITY and asks the system for the permission. The activity must
 * pass its permission callback to onRequestPermissionsResult, which runs the stored launch if
 * access was granted and then clears it.
 */
package com.selnedex.kw.user.ui.mine;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class ClipImageActivityPermissionsDispatcher {
    /**
     * Ties the permission request to its case in onRequestPermissionsResult; both must use this
     * same value.
     */
    private static final int REQUEST_STARTACTIVITY = 0;
    private static final String[] PERMISSION_STARTACTIVITY = new String[]{"android.permission.CAMERA"};
    /**
     * Holds at most one waiting launch. A second check made before the result arrives replaces the
     * first, so only the later launch can run.
     */
    private static GrantableRequest PENDING_STARTACTIVITY;

    private ClipImageActivityPermissionsDispatcher() {
    }

    /**
     * target is used for the permission check and request, while activity is the context handed to
     * ClipImageActivity.startActivity; the two may be different objects.
     */
    static void startActivityWithCheck(ClipImageActivity target, Activity activity, String path, int requestCode) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTACTIVITY)) {
            ClipImageActivity.startActivity(activity, path, requestCode);
        } else {
            PENDING_STARTACTIVITY = new ClipImageActivityPermissionsDispatcher.StartActivityPermissionRequest(target, activity, path, requestCode);
            // The request code must match the case in onRequestPermissionsResult, or the pending
            // start is never resumed.
            ActivityCompat.requestPermissions(target, PERMISSION_STARTACTIVITY, REQUEST_STARTACTIVITY);
        }

    }

    static void onRequestPermissionsResult(ClipImageActivity target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case REQUEST_STARTACTIVITY:
                // For apps targeting below API 23 this checks the permission the app actually
                // holds instead of trusting grantResults. If it is still missing, the method
                // returns and nothing starts.
                if(PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTACTIVITY)) {
                    return;
                }

                if(PermissionUtils.verifyPermissions(grantResults) && PENDING_STARTACTIVITY != null) {
                    PENDING_STARTACTIVITY.grant();
                }

                // Cleared after both a grant and a denial, so a later result cannot replay an old
                // launch.
                PENDING_STARTACTIVITY = null;
            default:
        }
    }

    /**
     * Keeps the target only weakly, so the static pending field does not by itself keep that
     * activity reachable. If the target has been collected, grant and proceed do nothing.
     */
    private static final class StartActivityPermissionRequest implements GrantableRequest {
        private final WeakReference<ClipImageActivity> weakTarget;
        private final Activity activity;
        private final String path;
        private final int requestCode;

        private StartActivityPermissionRequest(ClipImageActivity target, Activity activity, String path, int requestCode) {
            this.weakTarget = new WeakReference(target);
            this.activity = activity;
            this.path = path;
            this.requestCode = requestCode;
        }

        /**
         * Asks again with the same request code, so the answer comes back through the same case.
         */
        public void proceed() {
            ClipImageActivity target = this.weakTarget.get();
            if(target != null) {
                ActivityCompat.requestPermissions(target, ClipImageActivityPermissionsDispatcher.PERMISSION_STARTACTIVITY, REQUEST_STARTACTIVITY);
            }

        }

        /**
         * A denial triggers no callback.
         */
        public void cancel() {
        }

        /**
         * Needs the target to be alive, but it launches from the stored activity with the original
         * path and request code.
         */
        public void grant() {
            ClipImageActivity target = this.weakTarget.get();
            if(target != null) {
                ClipImageActivity.startActivity(this.activity, this.path, this.requestCode);
            }
        }
    }
}
