// Stand-in for AMap's offline map status codes.
package com.amap.api.maps.offlinemap;

public final class OfflineMapStatus {
    public static final int LOADING = 0;
    public static final int SUCCESS = 4;
    public static final int CHECKUPDATES = 6;

    private OfflineMapStatus() {
    }
}
