package com.brivotor.manager.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Opens places in the device's map app.
 */
public class DevManager {

    private static class DevManagerHolder {
        private static final DevManager INSTANCE = new DevManager();
    }

    public static final DevManager getInstance() {
        return DevManagerHolder.INSTANCE;
    }

    /**
     * Searches the record's address (its loction text) in the map app. The map needs neither type
     * nor id.
     */
    public void searchLocation(Context context, String location, int type, String id) {
        if (TextUtils.isEmpty(location)) {
            return;
        }
        startMap(context, "geo:0,0?q=" + Uri.encode(location));
    }

    /**
     * Shows the position in the map app, labelled with the address.
     */
    public void jumpGoogleMap(Context context, String address, double lat, double lng) {
        String label = TextUtils.isEmpty(address) ? "" : "(" + Uri.encode(address) + ")";
        startMap(context, "geo:" + lat + "," + lng + "?q=" + lat + "," + lng + label);
    }

    private void startMap(Context context, String geo) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geo));
            // NEW_TASK lets a non-Activity context start the map.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Please install a map application", Toast.LENGTH_SHORT).show();
        }
    }
}
