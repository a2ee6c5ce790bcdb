// Stand-in for AMap's offline city entry: name, package size, status and percent done.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
    private final String city;
    private final long size;
    int state = OfflineMapStatus.CHECKUPDATES;
    int completeCode;

    public OfflineMapCity(String city, long size) {
        this.city = city;
        this.size = size;
    }

    public String getCity() {
        return city;
    }

    /** Bytes. */
    public long getSize() {
        return size;
    }

    public int getState() {
        return state;
    }

    public int getcompleteCode() {
        return completeCode;
    }
}
