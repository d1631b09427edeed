// Stand-in for Play services: the availability check, which always finds the stand-in present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Nothing here can be installed or updated, so no error is left for the user to resolve.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * Returns null, as the real one does for errors the user cannot resolve.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return null;
    }
}
