// Stand-in for AMap's BitmapDescriptor: remembers which drawable resource the icon names.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
