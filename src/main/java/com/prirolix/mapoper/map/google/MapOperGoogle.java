/*
 * Drives a Google map for vehicle tracking in two ways: live updates that convert and append each
 * point, move a rotated car marker and redraw the trail; and playback, where a recorded route is
 * drawn once and split into segments passed to the SmoothMoveManager base through setList, with
 * the move override stepping the marker one segment at a time. The GoogleMap arrives
 * asynchronously, so the drawing helpers return until onMapReady stores it. Both modes share the
 * trail line, the car marker, the live point list and the follow toggle, and clearing the map
 * drops every overlay. Play, pause, seek and release pass through to the base class.
 */
package com.prirolix.mapoper.map.google;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.Bean.MapLatLng;
import com.prirolix.mapoper.Bean.SatelliteSignalBean;
import com.prirolix.mapoper.Bean.SmoothMoveBean;
import com.prirolix.mapoper.Iface.IMapReadyCallback;
import com.prirolix.mapoper.Iface.IMoveListener;
import com.prirolix.mapoper.Iface.ITrackPlayer;
import com.prirolix.mapoper.R;
import com.prirolix.mapoper.manager.MapManager;
import com.prirolix.mapoper.manager.SmoothMoveManager;
import com.prirolix.mapoper.utils.BigDecimalManager;
import com.prirolix.mapoper.utils.Utils;
import com.prirolix.mapoper.view.DashboardView;
import com.prirolix.mapoper.view.MyMapView;

import java.util.ArrayList;
import java.util.List;

public class MapOperGoogle extends SmoothMoveManager implements ITrackPlayer {
    /**
     * Gap length for the GAP pattern item; the stroke colour and width below are what
     * stylePolyline applies.
     */
    private static final int PATTERN_GAP_LENGTH_PX = 20;
    private static final int COLOR_BLACK_ARGB = 0xff000000;
    private static final int POLYLINE_STROKE_WIDTH_PX = 12;

    private GoogleMap mAMap;
    private MapView mMapView;
    private Polyline mPolyline;
    private static final PatternItem DOT = new Dot();
    private static final PatternItem GAP = new Gap(PATTERN_GAP_LENGTH_PX);
    private Marker startMarker;
    private Activity mActivity;

    private String TAG = "MapOperGoogle";
    private MarkerOptions markerOptions;
    /**
     * Null until the first live update and never set back to null here; once non-null it stops
     * addPolylineInPlayGround from moving the camera.
     */
    private List<DevGpsBean> realTimeGps = null;
    private List<DevGpsBean> polylineList = null;
    private List<LatLng> latLngAll = null;
    /**
     * While true and the GPS model is 1, every new car marker recentres the camera at zoom 14; the
     * track button flips it.
     */
    private boolean isTrackLocation = true; //地图轨迹跟踪

    private DashboardView dashboardView;
    private IMapReadyCallback mapReadyCallback;

    private InfoWindowAdapter mInfoWindowAdapter;

    /**
     * The map arrives asynchronously, so mAMap stays null until onMapReady and drawing calls made
     * earlier return without effect. A callback given to setOnMapReadyCallback is only told about
     * readiness if it is set before the map becomes ready.
     */
    public MapOperGoogle(MyMapView mapView, Activity activity) {
        mMapView = mapView.getMapViewGoogle();
        Log.d(TAG, "new MapOperGoogle() " + mMapView.getVisibility());
        mActivity = activity;
        mInfoWindowAdapter = new InfoWindowAdapter(activity);

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                Log.d(TAG, "地图已准备好 onMapReady");
                mAMap = googleMap;
                mAMap.getUiSettings().setZoomControlsEnabled(true);
                if (mapReadyCallback != null) {
                    mapReadyCallback.onMapReady(true);
                }
                // Set once the map is ready, so every car marker's info window is built by
                // mInfoWindowAdapter.
                mAMap.setInfoWindowAdapter(mInfoWindowAdapter);
            }
        });
        setUpMap();

        mapView.setTrackLocation(isTrackLocation);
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
                int currentMapType = mapView.getCurrentMapType();
                int nextMapType;
                // Type 1 switches to 3 and any other type to 1; the map is then cleared, so the
                // trail and markers vanish until the next draw.
                if (currentMapType == 1) {
                    nextMapType = 3;
                } else {
                    nextMapType = 1;
                }
                mapView.setMapType(nextMapType);
                MapManager.getInstance().setCurrentMapType(nextMapType);
                if (mAMap != null) {
                    mAMap.clear();
                }
            }
        });
    }

    private void setUpMap() {
        Log.d(TAG, "mapViewGaud setUpMap ");
    }

    @Override
    public void privacyAgree(Context context) {

    }

    @Override
    public void updatePos(DevGpsBean bean) {
        Log.d(TAG, "实时更新位置");
        if (realTimeGps == null) {
            realTimeGps = new ArrayList<>();
        }

        // The same-time check starts only once two points are stored and compares against the
        // latest one.
        if (realTimeGps.size() > 1) {
            if (realTimeGps.get(realTimeGps.size() - 1).getTime() == bean.getTime()) {
                return;  //去除同一秒的数据
            }
        }

        // The bean itself is overwritten with the converted coordinates, so the caller's object
        // changes as well.
        LatLng latLng = GoogleUtils.toGoogleLatLng(mActivity, bean.getLatitude(), bean.getLongitude());
        bean.setLongitude(latLng.longitude);
        bean.setLatitude(latLng.latitude);
        realTimeGps.add(bean);

        if (dashboardView != null) {
            Log.d(TAG, "dashboardView updatePos " + realTimeGps.size());
            dashboardView.updateInfo(realTimeGps);
        } else {
            Log.e(TAG, "dashboardView == null ");
        }

        List<LatLng> list = GoogleUtils.toLatLngList(realTimeGps);

        // Speed is multiplied by 0.6213712 and rounded to zero decimals: 100 becomes about 62 mph.
        String mph = BigDecimalManager.multiplicationDoubleToStr(0.6213712, bean.getSpeed(), 0) + " mph";
        addMarker(mph, list.get(list.size() - 1), null, bean.getPosition());

        // A trail needs two points, so the first live update only places the marker.
        if (list.size() > 1) {
            addPolylineInPlayGround(list);
        }
    }

    @Override
    public void updateGpsRssi(List<SatelliteSignalBean> satellites, int usedInFixSize) {

    }

    @Override
    public void reset() {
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
    public void clearMap() {
        Log.d(TAG, "clearMap()");
        if (mAMap != null) {
            Log.d(TAG, "mAMap.clear()");
            mAMap.clear();
        }
    }

    @Override
    public void bindDashboardView(DashboardView dashboardView) {
        this.dashboardView = dashboardView;
    }

    @Override
    public void addPolyline(List<DevGpsBean> list) {
        Log.d(TAG, "addPolyline()");
        polylineList = list;

        if (mAMap != null) {
            Log.d(TAG, "清除轨迹");
            mAMap.clear();
        }

        if (dashboardView != null) {
            Log.d(TAG, "dashboardView updatePos " + list.size());
            dashboardView.updateInfo(list);
        } else {
            Log.e(TAG, "dashboardView == null ");
        }

        latLngAll = GoogleUtils.toLatLngList(polylineList);
        addPolylineInPlayGround(latLngAll);

        List<SmoothMoveBean> smoothMoveBeans = GoogleUtils.toSmoothMoveBeanList(list);
        setList(smoothMoveBeans);
    }

    @Override
    public void pause() {
        onPause();
    }

    @Override
    public void stop() {

    }

    @Override
    public void play() {
        onPlay();
    }

    /**
     * Returns early while the base class's segment list is null or empty.
     */
    @Override
    public void seekTo(long time) {
        if (mlist == null || mlist.size() < 1) {
            return;
        }
        Log.d(TAG, "需要匹配的的的时间 " + Utils.longToString(mlist.get(0).getList().get(0).getTime() / 1000 + time, null));
        onSeekTo(time);
    }

    /**
     * Overlays are removed before onRelease is called.
     */
    @Override
    public void release() {
        if (mAMap != null) {
            mAMap.clear();
        }
        onRelease();
    }

    @Override
    public void setOnMapReadyCallback(IMapReadyCallback mapReadyCallback) {
        this.mapReadyCallback = mapReadyCallback;
    }

    /**
     * Redraws the single trail line and, outside GPS model 1, start and end icons, then fits the
     * camera. It returns early until the map is ready, at least two points exist and the map view
     * has a size, because newLatLngBounds with padding fails on a map view that has not been laid
     * out.
     */
    private void addPolylineInPlayGround(List<LatLng> list) {
        Log.d(TAG, "添加轨迹");
        if (mAMap == null) {
            Log.e(TAG, "mAMap == null");
            return;
        }

        if (list == null || list.size() < 2) {
            Log.e(TAG, "list == null");
            return;
        }

        if (mMapView.getHeight() <= 0 || mMapView.getWidth() <= 0) {
            Log.e(TAG, "mMapView size is 0");
            return;
        }

        // Removing the old line keeps only one trail on the map.
        if (mPolyline != null) {
            mPolyline.remove();
        }

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.clickable(true);
        polylineOptions.addAll(list);
        polylineOptions.color(0xff2b7afb);
        polylineOptions.width(18);
        mPolyline = mAMap.addPolyline(polylineOptions);

        // Start and end markers are only drawn outside live tracking mode
        if (MapManager.getInstance().getGpsModel() != 1) {
            BitmapDescriptor bitmapDescriptorStart = BitmapDescriptorFactory.fromResource(R.mipmap.star_car);
            MarkerOptions markerOptionsStart = new MarkerOptions().icon(bitmapDescriptorStart).position(list.get(0));
            mAMap.addMarker(markerOptionsStart);

            BitmapDescriptor bitmapDescriptorEnd = BitmapDescriptorFactory.fromResource(R.mipmap.end_car);
            MarkerOptions markerOptionsEnd = new MarkerOptions().icon(bitmapDescriptorEnd).position(list.get(list.size() - 1));
            mAMap.addMarker(markerOptionsEnd);
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(list.get(0));
        // Bounds span the first point and the last point.
        builder.include(list.get(list.size() - 1));

        // Fits the endpoint bounds with 100 px padding only if no live point has ever arrived.
        if (realTimeGps == null) {
            //实时位置刷新的时候不移动镜头
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
        }
    }

    /**
     * Styles a line by its tag: "A" gets a bitmap start cap, "B" a round start cap, and anything
     * else, including no tag, keeps the default start cap; every line then gets a round end cap,
     * 12 px width, black colour and round joints.
     */
    private void stylePolyline(Polyline polyline) {
        String type = "";
        // Get the data object stored with the polyline.
        if (polyline.getTag() != null) {
            type = polyline.getTag().toString();
        }

        switch (type) {
            // If no type is given, allow the API to use the default.
            case "A":
                // Use a custom bitmap as the cap at the start of the line.
                polyline.setStartCap(new CustomCap(BitmapDescriptorFactory.fromResource(R.mipmap.custtexture), 10));
                break;
            case "B":
                // Use a round cap at the start of the line.
                polyline.setStartCap(new RoundCap());
                break;
        }

        polyline.setEndCap(new RoundCap());
        polyline.setWidth(POLYLINE_STROKE_WIDTH_PX);
        polyline.setColor(COLOR_BLACK_ARGB);
        polyline.setJointType(JointType.ROUND);
    }

    /**
     * Keeps a single car marker: the old one is removed, the shared MarkerOptions is repositioned
     * and rotated to the heading, and the new marker shows s in its info window.
     */
    private void addMarker(String s, LatLng latLngIn, LatLng startPoint, float postgion) {
        Log.d(TAG, "addMarker " + latLngIn.latitude);
        if (mAMap == null) {
            Log.e(TAG, "mAMap == null");
            return;
        }

        if (markerOptions == null) {
            markerOptions = new MarkerOptions();
        }

        if (startMarker != null) {
            startMarker.remove();
        }

        markerOptions.position(latLngIn);
        markerOptions.rotation(postgion);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_car));
        startMarker = mAMap.addMarker(markerOptions);
        if (startMarker != null) {
            startMarker.setTitle(s);
            // Showing the window makes the adapter build it and cache its text view, which move
            // later rewrites through resrefhContent.
            startMarker.showInfoWindow();
        }

        if (isTrackLocation && MapManager.getInstance().getGpsModel() == 1) {
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngIn, 14));
        }
    }

    /**
     * Animates to the point at zoom 15, tilt 60 and the given bearing; it needs mAMap to be
     * non-null.
     */
    private void refreshMapPosition(LatLng latLng, float bearing, GoogleMap.CancelableCallback callback) {
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(latLng);
        builder.zoom(15);
        builder.bearing(bearing);
        builder.tilt(60);
        mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), callback);
    }

    /**
     * Copies only the latitude and longitude of each MapLatLng, in order.
     */
    private List<LatLng> readLatLngs(List<MapLatLng> list) {
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            LatLng latLngBefore = new LatLng(list.get(i).getLatitude(), list.get(i).getLongitude());
            LatLng latLng = latLngBefore;
            points.add(latLng);
        }
        return points;
    }

    @Override
    protected void move(String infoWindowContent, List<MapLatLng> list, int duration, int pos, IMoveListener listener) {
        Log.d(TAG, "开始移动 时长 " + duration);
        if (mPolyline == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInfoWindowAdapter.resrefhContent(infoWindowContent);
                if (dashboardView != null) {
                    dashboardView.updateCurrent(pos);
                }
            }
        });

        List<LatLng> points = readLatLngs(list);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(points.get(0));
        builder.include(points.get(points.size() - 2));

        // Waits the segment duration off the UI thread, then jumps the marker to the segment's
        // last point rather than animating it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt ends the wait early; the marker is still placed and finish is
                    // still called.
                    Thread.sleep(duration);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String maxSpeed = infoWindowContent + " km/h";
                        // The end point's heading is used; the km/h suffix assumes the info text
                        // is a speed.
                        addMarker(maxSpeed, points.get(points.size() - 1), points.get(0), list.get(list.size() - 1).getPosition());
                    }
                });

                // finish runs on this background thread and can fire before the posted marker
                // update has run on the UI thread.
                if (listener != null) {
                    listener.finish();
                    Log.d(TAG, "结束移动 时长 " + duration);
                }
            }
        }).start();
    }
}
