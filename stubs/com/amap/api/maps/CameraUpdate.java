// Stand-in for AMap's CameraUpdate: a new camera target and/or zoom level.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;
    /** The box a bounds update asked to show; null for other updates. */
    final LatLngBounds bounds;

    CameraUpdate(LatLng target, Float zoom) {
        this(target, zoom, null);
    }

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }
}
