// Stand-in for AMap's MovingPointOverlay: moves a marker along points over a total duration on a
// worker thread, reporting the remaining distance (metres) to its listener at each step.
package com.amap.api.maps.utils.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MovingPointOverlay {
    private static final long STEP_MS = 100;

    private final Marker marker;
    private final List<LatLng> points = new ArrayList<>();
    private long totalDurationMs = 10000;
    private MoveListener moveListener;
    private volatile Thread worker;

    public interface MoveListener {
        void move(double distance);
    }

    public MovingPointOverlay(AMap map, Marker marker) {
        this.marker = marker;
    }

    public void setPoints(List<LatLng> list) {
        stopMove();
        points.clear();
        points.addAll(list);
        if (!points.isEmpty()) {
            marker.setPosition(points.get(0));
        }
    }

    /** @param duration seconds */
    public void setTotalDuration(int duration) {
        totalDurationMs = duration * 1000L;
    }

    public void setMoveListener(MoveListener listener) {
        this.moveListener = listener;
    }

    public void setPosition(LatLng latLng) {
        marker.setPosition(latLng);
    }

    public void startSmoothMove() {
        stopMove();
        if (points.size() < 2) {
            return;
        }
        final List<LatLng> path = new ArrayList<>(points);
        final double[] lengths = new double[path.size() - 1];
        double total = 0;
        for (int i = 0; i < lengths.length; i++) {
            lengths[i] = AMapUtils.calculateLineDistance(path.get(i), path.get(i + 1));
            total += lengths[i];
        }
        final double totalLength = total;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                // Each move runs until a later start or stopMove replaces it as the worker.
                while (worker == Thread.currentThread()) {
                    long elapsed = System.currentTimeMillis() - start;
                    double fraction = totalDurationMs <= 0 ? 1 : Math.min(1d, (double) elapsed / totalDurationMs);
                    double travelled = fraction * totalLength;
                    int i = 0;
                    while (i < lengths.length - 1 && travelled > lengths[i]) {
                        travelled -= lengths[i];
                        i++;
                    }
                    double t = lengths[i] == 0 ? 1 : Math.min(1d, travelled / lengths[i]);
                    LatLng a = path.get(i);
                    LatLng b = path.get(i + 1);
                    // Only the position changes here; AMap's overlay also turns the marker to face
                    // along the segment it is moving on.
                    marker.setPosition(new LatLng(a.latitude + t * (b.latitude - a.latitude),
                            a.longitude + t * (b.longitude - a.longitude)));
                    if (moveListener != null) {
                        moveListener.move((1 - fraction) * totalLength);
                    }
                    if (fraction >= 1) {
                        break;
                    }
                    try {
                        Thread.sleep(STEP_MS);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        });
        worker.start();
    }

    public void stopMove() {
        Thread w = worker;
        worker = null;
        if (w != null && w != Thread.currentThread()) {
            w.interrupt();
        }
    }

    public void destroy() {
        stopMove();
    }
}
