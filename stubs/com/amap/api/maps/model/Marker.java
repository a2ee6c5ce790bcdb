// Stand-in for AMap's Marker: keeps position, title, snippet, rotation and whether its info
// window is shown, and whether the map has removed it.
package com.amap.api.maps.model;

public final class Marker {
    private LatLng position;
    private String title;
    private String snippet;
    private final float rotateAngle;
    private boolean infoWindowShown;
    private boolean removed;

    /**
     * The icon and anchor in the options are not kept here, while AMap draws the marker with that
     * icon at that anchor.
     */
    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.rotateAngle = options.rotateAngle;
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

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
