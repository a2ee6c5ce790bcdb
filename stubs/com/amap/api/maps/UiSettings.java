// Stand-in for AMap's UI settings: remembers the location button and zoom control position.
package com.amap.api.maps;

public final class UiSettings {
    private boolean myLocationButtonEnabled;
    private int zoomPosition;

    public void setMyLocationButtonEnabled(boolean enabled) {
        this.myLocationButtonEnabled = enabled;
    }

    public void setZoomPosition(int position) {
        this.zoomPosition = position;
    }
}
