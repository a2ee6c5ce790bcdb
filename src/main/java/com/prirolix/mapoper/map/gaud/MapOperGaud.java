/*
 * Drives an AMap TextureMapView in two modes. In live tracking, each incoming fix is converted,
 * appended to a history and redrawn as a car marker plus a polyline. In playback, a whole track is
 * drawn and handed to the SmoothMoveManager base as segments, which move animates one at a time.
 * The map view's own buttons toggle camera following and switch the map type, while play, pause,
 * seekTo and release call the base hooks and then keep the moving overlay in step. Because
 * addMarker clears the whole map before placing its marker, anything that should stay visible is
 * drawn after it on each update.
 */
package com.prirolix.mapoper.map.gaud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.MovingPointOverlay;
import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.Bean.MapLatLng;
import com.prirolix.mapoper.Bean.SatelliteSignalBean;
import com.prirolix.mapoper.Iface.IMapReadyCallback;
import com.prirolix.mapoper.Iface.IMoveListener;
import com.prirolix.mapoper.Iface.ITrackPlayer;
import com.prirolix.mapoper.R;
import com.prirolix.mapoper.manager.MapManager;
import com.prirolix.mapoper.manager.SmoothMoveManager;
import com.prirolix.mapoper.utils.Utils;
import com.prirolix.mapoper.view.DashboardView;
import com.prirolix.mapoper.view.MyMapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MapOperGaud extends SmoothMoveManager implements ITrackPlayer{

    private String TAG = "MapOperGaud";
    private TextureMapView mMapView;
    private AMap mAMap;

    private InfoWindowAdapter mInfoWindowAdapter;

    private Activity mActivity;
    /**
     * Live-fix history. It stays null until the first updatePos, and addPolylineInPlayGround fits
     * the camera to the track only while it is still null.
     */
    private List<DevGpsBean> realTimeGps = null;
    private List<DevGpsBean> polylineList = null;
    /**
     * Decides whether addMarker recenters the camera on each new live fix; the track-location
     * button flips it.
     */
    private boolean isTrackLocation = true;

    // polyline
    private Polyline mPolyline;
    // smoothMove
    private MarkerOptions markerOptions;
    /**
     * Animates marker along the current playback segment. It and marker are reused across segments
     * and rebuilt only after the map has been cleared.
     */
    private MovingPointOverlay smoothMarker;
    private Marker marker;

    private DashboardView dashboardView;
    private IMapReadyCallback mapReadyCallback;

    /**
     * A null mapView returns at once, so no map field is set.
     */
    public MapOperGaud(MyMapView mapView, Activity mActivity) {
        if (mapView == null) {
            return;
        }
        this.mMapView = mapView.getMapViewGaud();

        Log.d(TAG,"setOnMapReadyCallback4");
        Log.d(TAG,"mapViewGaud new MapOperGaud() " + mMapView.getVisibility());
        this.mActivity = mActivity;
        mAMap = mMapView.getMap();
        mInfoWindowAdapter = new InfoWindowAdapter(this.mActivity);
        setUpMap();

        mapView.setTrackLocation(isTrackLocation);
        // Flipping the flag affects later addMarker calls, which read it on every fix.
        mapView.getTrackLocation().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isTrackLocation = !isTrackLocation;
                mapView.setTrackLocation(isTrackLocation);
            }
        });
        mapView.getMapToggle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int curType = mapView.getCurrentMapType();
                // Type 1 switches to 3 and any other type switches to 1. The choice is also stored
                // in MapManager and the map is cleared, so every overlay has to be drawn again
                // afterwards.
                int type = (curType == 1) ? 3 : 1;
                mapView.setMapType(type);
                MapManager.getInstance().setCurrentMapType(type);
                if (mAMap != null) {
                    mAMap.clear();
                }
            }
        });

        if (mapReadyCallback != null) {
            Log.d(TAG,"setOnMapReadyCallback3");
            mapReadyCallback.onMapReady(true);
        }else {
            Log.d(TAG,"setOnMapReadyCallback5");
        }
    }


    /**
     * Applies the my-location style and UI control settings once at construction, although the
     * location layer itself is left switched off.
     */
    private void setUpMap() {
        Log.d(TAG, "mapViewGaud setUpMap ");
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(2);
        mAMap.setMyLocationStyle(myLocationStyle);

        // 是否显示定位按钮
        mAMap.getUiSettings().setMyLocationButtonEnabled(true);
        // 设置缩放按钮位置
        mAMap.getUiSettings().setZoomPosition(1);
        mAMap.setMyLocationEnabled(false);
    }



    /**
     * Stores the fix, refreshes the dashboard and redraws the live view. A fix whose time equals
     * the last stored one is ignored, but that check only runs once at least two fixes are stored.
     * The coordinates are converted in place, so the caller's bean ends up holding AMap
     * coordinates.
     */
    @Override
    public void updatePos(DevGpsBean d) {
        if (realTimeGps == null) {
            realTimeGps = new ArrayList<>();
        }

        if (realTimeGps.size() > 1) {
            if (realTimeGps.get(realTimeGps.size() - 1).getTime() == d.getTime()) {
                return;
            }
        }


        // 坐标转换
        LatLng latLng = GaudUtils.toGaudLatLng(
                mActivity,
                d.getLatitude(),
                d.getLongitude());
        d.setLongitude(latLng.longitude);
        d.setLatitude(latLng.latitude);
        realTimeGps.add(d);
        if (dashboardView != null) {
            Log.d(TAG, "dashboardView updatePos " + realTimeGps.size());
            dashboardView.updateInfo(realTimeGps);
        }else {
            Log.e(TAG, "dashboardView == null ");
        }

        List<LatLng>  latLngs = GaudUtils.toLatLngList(realTimeGps);
        // The newest fix gets the car marker. addMarker clears the map first, so the polyline must
        // be drawn after it; drawing it first would erase it.
        this.addMarker(d.getSpeed() + "", latLngs.get(latLngs.size() - 1) ,d.getPosition());

        // A polyline needs at least two points.
        if (latLngs.size() > 1) {
            addPolylineInPlayGround(latLngs);
        }

    }

    /**
     * Loads a whole track for playback: clears the map, draws every point, then gives the base
     * class one segment for each consecutive pair of points. An empty list reaches setList as
     * null, because toSmoothMoveBeanList returns null for it.
     */
    @Override
    public void addPolyline(List<DevGpsBean> beanList) {
        this.polylineList = beanList;

        if (mAMap != null) {
            mAMap.clear();
        }
        if (dashboardView != null) {
            Log.d(TAG, "dashboardView addPolyline " + beanList.size());
            dashboardView.updateInfo(beanList);
        }else {
            Log.e(TAG, "dashboardView == null ");
        }



        List<LatLng>  latLngs = GaudUtils.toLatLngList(this.polylineList);
        this.addPolylineInPlayGround(latLngs);
        setList(GaudUtils.toSmoothMoveBeanList(this.polylineList));
    }

    @Override
    public void pause() {
        // The base pause runs first, then the running animation is stopped so the car halts where
        // it is.
        onPause();
        if (smoothMarker != null) {
            smoothMarker.stopMove();
        }
    }

    @Override
    public void play() {
        onPlay();
    }

    @Override
    public void seekTo(long time) {
        if (mlist == null) {
            return;
        }

        // The log adds time to the first point's time, so time is read as an offset from the start
        // of the track.
        Log.d(TAG,"需要匹配的的的时间 " + Utils.longToString(mlist.get(0).getList().get(0).getTime() + time,null));

        onSeekTo(time);

        // After onSeekTo, the car is placed at the start point of the segment at currentPos. An
        // index at or past the end leaves the car where it is.
        if (currentPos < mlist.size()) {
            if (smoothMarker != null) {
                smoothMarker.setPosition(new LatLng(
                        mlist.get(currentPos).getList().get(0).getLatitude(),
                        mlist.get(currentPos).getList().get(0).getLongitude()));
            }
        }
    }

    @Override
    public void release() {
        // Base resources are released first, then every overlay is removed from the map.
        onRelease();
        if (mAMap != null) {
            mAMap.clear();
        }
    }

    @Override
    public void updateGpsRssi(List<SatelliteSignalBean> beanList, int rssi) {
    }

    @Override
    public void privacyAgree(Context context) {
        // Tells the AMap SDK that its privacy notice was shown and accepted, which the SDK
        // requires before its map features can be used.
        MapsInitializer.updatePrivacyShow(context, true, true);
        MapsInitializer.updatePrivacyAgree(context, true);
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void reset() {

    }

    @Override
    public void stop() {

    }

    /**
     * Reports readiness at once when the map already exists, so a callback registered after
     * construction still fires. With no map, the callback is only stored.
     */
    @Override
    public void setOnMapReadyCallback(IMapReadyCallback callback) {
        Log.d(TAG,"MapOperGaud setOnMapReadyCallback " + callback);
        this.mapReadyCallback = callback;
        if (callback != null && mAMap != null) {
            callback.onMapReady(true);
        }
    }

    @Override
    public void clearMap() {
        Log.d(TAG,"clearMap()");

        if (mAMap != null) {
            Log.d(TAG,"mAMap.clear()");
            mAMap.clear();
        }else {
            Log.e(TAG,"mAMap == null");
        }

    }

    @Override
    public void bindDashboardView(DashboardView dashboardView) {
        // The dashboard receives the full point list on each draw and the segment index during
        // playback; while it is null, those updates are only logged.
        this.dashboardView = dashboardView;
    }



    // ========================================== 绘制 ============================================//


    private void addPolylineInPlayGround(List<LatLng> list) {
        // When MapManager reports GPS model 1 and the map view has not been laid out yet, nothing
        // is drawn, because a bounds camera update needs a measured view.
        if (MapManager.getInstance().getGpsModel() == 1
                &&
                (mMapView.getHeight() <= 0 || mMapView.getWidth() <= 0)) {

            Log.e(TAG, "mMapView size is <= 0 Height:" + mMapView.getHeight() + " Width:" + mMapView.getWidth());
            return;
        }

        List<Integer> colorList = new ArrayList<Integer>();
        List<BitmapDescriptor> textureList = new ArrayList<BitmapDescriptor>();
        // 线段的颜色顺序
        int[] colors = new int[]{Color.argb(255, 0, 255, 0), Color.argb(255, 255, 255, 0),
                Color.argb(255, 255, 0, 0)};
        List<BitmapDescriptor> listTexture = new ArrayList<>();
        listTexture.add(BitmapDescriptorFactory
                .fromResource(R.mipmap.custtexture));


        List<Integer> indexs = new ArrayList<>();
        indexs.add(0);
        indexs.add(1);
        indexs.add(2);
        Random random = new Random();

        for (int i = 0; i < list.size(); i++) {
            colorList.add(colors[random.nextInt(3)]);
            textureList.add(listTexture.get(0));
        }

         mPolyline = mAMap.addPolyline(new PolylineOptions()
                .setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.custtexture)) //设置Polyline纹理
                .addAll(list)
                .useGradient(true)
                .width(18));

        // An empty list still adds an empty polyline, but it skips the camera fit and the adapter
        // setup.
        if (list.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Bounds span the first point and the last point.
        builder.include(list.get(0));
        builder.include(list.get(list.size() - 1));
        if (this.realTimeGps == null) {
            // The camera fits the track with a padding of 100 only in playback; in live mode
            // addMarker controls the camera instead.
            mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
        }
        // With this adapter, the titles set in move are shown through the custom layout.
        mAMap.setInfoWindowAdapter(mInfoWindowAdapter);

    }


    // 添加车图标
    private void addMarker(String msg, LatLng latLng, float rotate) {
        // Uses the same layout guard as addPolylineInPlayGround.
        if (MapManager.getInstance().getGpsModel() == 1
                &&
                (mMapView.getHeight() <= 0 || mMapView.getWidth() <= 0)) {
            Log.e(TAG, "mMapView size is <= 0 Height:" + mMapView.getHeight() + " Width:" + mMapView.getWidth());
            return;
        }

        // markerOptions is reused, so each call overwrites the previous position, rotation and
        // icon.
        if (markerOptions == null) {
            markerOptions = new MarkerOptions();
        }


        // Clearing removes every overlay, including the polyline and any playback marker, which is
        // why updatePos redraws the line after this call.
        mAMap.clear();
        markerOptions.position(latLng);
        // The angle is mirrored, so 90 becomes 270 and 0 becomes 360, which points the same way as
        // 0.
        markerOptions.rotateAngle(360 - rotate);
        markerOptions.icon(BitmapDescriptorFactory
                .fromResource(R.mipmap.icon_car));


        mAMap.addMarker(markerOptions);
        if (isTrackLocation) {
            // In follow mode, the camera recenters on each fix at zoom 16.
            mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        }

    }

    /**
     * Animates the car over one playback segment and reports progress back. pos is the segment
     * index shown on the dashboard, and duration is the segment's length in seconds from
     * GaudUtils. Nothing happens until a polyline has been drawn.
     */
    @Override
    protected void move(String strTitle, List<MapLatLng> list, int duration, int pos, IMoveListener moveListener) {
        if (mPolyline == null) {
            return;
        }

        List<LatLng> listLatLng = readLatLngs(list);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(listLatLng.get(0));
        builder.include(listLatLng.get(listLatLng.size() - 2));


        // One marker and overlay are created once and reused for every segment until the map is cleared.
        if (smoothMarker == null || marker.isRemoved()) {
            // A cleared map has already removed the old marker, so the stale overlay is destroyed
            // before a new marker and overlay are built.
            if (smoothMarker != null) {
                smoothMarker.destroy();
            }
            marker = mAMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_car))
                    .anchor(0.5f, 0.5f));
            smoothMarker = new MovingPointOverlay(mAMap, marker);
        }

        LatLng drivePoint = listLatLng.get(0);
        // Finds the point on the segment nearest to its own start and animates from that index
        // onward, so the path given to the overlay begins there.
        Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(listLatLng, drivePoint);
        List<LatLng> subList = listLatLng.subList(pair.first, listLatLng.size());

        listLatLng.set(pair.first, drivePoint);
        smoothMarker.setPoints(subList);
        // The overlay spreads the whole sub-path evenly over duration seconds.
        smoothMarker.setTotalDuration(duration);

        // InfoWindowAdapter puts this title in its text view, so a speed string of 42 shows as "42
        // km/h".
        marker.setTitle(strTitle + " km/h");
        marker.showInfoWindow();

        smoothMarker.setMoveListener(new MovingPointOverlay.MoveListener() {
            @Override
            public void move(double v) {

                if (moveListener != null) {
                    // No remaining distance is taken as the end of this segment, so the listener
                    // is told to advance.
                    if (v <= 0) {
                        moveListener.finish();
                    }

                    // The dashboard update is posted to the UI thread because it changes views.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dashboardView != null) {
                                Log.d(TAG,"move dashboardView.updateCurrent " + pos);
                                dashboardView.updateCurrent(pos);
                            }else {
                                Log.e(TAG,"move dashboardView == null " + pos);
                            }
                        }
                    });

                }else {
                    Log.e(TAG,"move dashboardView moveListener == null " + pos);
                }
            }
        });

        smoothMarker.startSmoothMove();
    }

    /**
     * Copies only latitude and longitude, in order, and drops the other fields of each point.
     */
    private List<LatLng> readLatLngs(List<MapLatLng> list) {
        List<LatLng> points = new ArrayList<LatLng>();
        for (int i = 0; i < list.size(); i ++) {
            points.add(new LatLng(list.get(i).getLatitude(), list.get(i).getLongitude()));
        }
        return points;
    }

}
