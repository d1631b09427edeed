// Stand-in for Play services: a marker on a map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> markers;
    private final String title;
    private final String snippet;
    private LatLng position;

    /**
     * markers is the list of the map that shows this marker; remove() takes it out of that list.
     */
    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        title = options.getTitle();
        snippet = options.getSnippet();
        position = options.getPosition();
    }

    public void remove() {
        markers.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
