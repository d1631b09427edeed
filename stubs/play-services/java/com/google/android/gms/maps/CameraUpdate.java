// Stand-in for Play services: a move of the map camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    // NaN keeps the current zoom.
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition from) {
        return CameraPosition.fromLatLngZoom(target, Float.isNaN(zoom) ? from.zoom : zoom);
    }
}
