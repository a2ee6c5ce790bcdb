// Stand-in for AMap's SpatialRelationUtil: the point on a polyline nearest to a given point.
package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public final class SpatialRelationUtil {
    private SpatialRelationUtil() {
    }

    /**
     * Returns the index of the segment start nearest to the point and the nearest point on that
     * segment (a flat projection, fine over the short distances of a track).
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng point) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        int bestIndex = 0;
        LatLng best = points.get(0);
        double bestDistance = distance2(best, point, Math.cos(Math.toRadians(point.latitude)));
        double k = Math.cos(Math.toRadians(point.latitude));
        for (int i = 0; i < points.size() - 1; i++) {
            LatLng a = points.get(i);
            LatLng b = points.get(i + 1);
            double ax = a.longitude * k, ay = a.latitude;
            double dx = b.longitude * k - ax, dy = b.latitude - ay;
            double len2 = dx * dx + dy * dy;
            double t = len2 == 0 ? 0 : ((point.longitude * k - ax) * dx + (point.latitude - ay) * dy) / len2;
            t = Math.max(0, Math.min(1, t));
            LatLng p = new LatLng(a.latitude + t * (b.latitude - a.latitude),
                    a.longitude + t * (b.longitude - a.longitude));
            double d = distance2(p, point, k);
            if (d < bestDistance) {
                bestDistance = d;
                bestIndex = i;
                best = p;
            }
        }
        return new Pair<>(bestIndex, best);
    }

    private static double distance2(LatLng a, LatLng b, double k) {
        double dx = (a.longitude - b.longitude) * k;
        double dy = a.latitude - b.latitude;
        return dx * dx + dy * dy;
    }
}
