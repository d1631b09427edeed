/*
 * Helpers for runtime permissions: one call asks the system for a single permission, another reads
 * the grant arrays the system hands back to the activity, and a dialog fragment reports a denial
 * and can close its host activity once dismissed. The request and the result check do not share
 * any state; the caller links them through the request code it handles.
 */
package com.brivotor.manager.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;

public class PermissionUtils {

    /**
     * Asks for one permission; the result arrives in the activity's onRequestPermissionsResult.
     * finishActivity is honoured only by PermissionDeniedDialog.
     */
    public static void requestPermission(Activity activity, int requestId, String permission, boolean finishActivity) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
    }

    /**
     * True if permission is among the results and was granted.
     */
    public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults, String permission) {
        // Scans the two parallel arrays; the first entry whose name matches decides the answer,
        // and a permission that is absent from the list, or empty arrays, yields false.
        for (int i = 0; i < grantPermissions.length; i++) {
            if (permission.equals(grantPermissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * Tells that the location permission is missing; closes the activity when dismissed if
     * finishActivity is set.
     */
    public static class PermissionDeniedDialog extends DialogFragment {
        /**
         * Bundle key of the finish flag, written by newInstance and read again in onDismiss.
         */
        private static final String ARGUMENT_FINISH_ACTIVITY = "finish";

        public static PermissionDeniedDialog newInstance(boolean finishActivity) {
            Bundle arguments = new Bundle();
            arguments.putBoolean(ARGUMENT_FINISH_ACTIVITY, finishActivity);
            PermissionDeniedDialog dialog = new PermissionDeniedDialog();
            // Keeping the flag in the arguments lets it survive the fragment being recreated, for
            // example on rotation.
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage("This screen needs the location permission, which has been denied.")
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // OK has no listener, so tapping it just dismisses the dialog and lands here; the flag
            // is read from the arguments that newInstance stored.
            if (getArguments().getBoolean(ARGUMENT_FINISH_ACTIVITY) && getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
