// Stand-in for AMap's BitmapDescriptorFactory: icons by resource id, never decoded (no tiles drawn).
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
