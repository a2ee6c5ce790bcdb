/*
 * Holds one process-wide map controller that owns the map view and a delegate ITrackPlayer picked
 * by map type: 3 builds MapOperGoogle, any other value MapOperGaud. init must run first: it stores
 * the view, activity and modes, wires the offline-map button and content toggle on the view,
 * creates the delegate and binds the dashboard. Most ITrackPlayer calls forward to the delegate
 * and do nothing while it is null, that is before init or after release. setCurrentMapType
 * releases the current delegate and builds a new one on the same view, re-binding the stored
 * dashboard.
 */
package com.prirolix.mapoper.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.amap.api.maps.MapsInitializer;
import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.Bean.SatelliteSignalBean;
import com.prirolix.mapoper.Iface.IMapClickContentModel;
import com.prirolix.mapoper.Iface.IMapClickOffline;
import com.prirolix.mapoper.Iface.IMapReadyCallback;
import com.prirolix.mapoper.Iface.ITrackPlayer;
import com.prirolix.mapoper.activity.OfflineMapActivityGoogle;
import com.prirolix.mapoper.activity.offlinemap.OfflineMapActivity;
import com.prirolix.mapoper.map.gaud.MapOperGaud;
import com.prirolix.mapoper.map.google.MapOperGoogle;
import com.prirolix.mapoper.view.DashboardView;
import com.prirolix.mapoper.view.MyMapView;

import java.util.List;

public class MapManager implements ITrackPlayer {
    private static final String TAG = "MapManager";
    /**
     * Created on the first getInstance call and kept for the life of the process; release does not
     * clear it.
     */
    private static MapManager instance;
    private Activity mactivity;
    private MyMapView mapView;
    private ITrackPlayer mapOper;
    private IMapClickContentModel iMapClickContentModel;
    private IMapClickOffline iMapClickOffline;
    private IMapReadyCallback iMapReadyCallback;
    /**
     * -1 until init stores the caller's values, which are passed to MyMapView unchanged.
     */
    private int currentMapType = -1, currentContentModel = -1, currentGpsModel = -1;
    /**
     * Last position accepted by updatePos, kept only so a repeat with the same timestamp can be
     * dropped.
     */
    private DevGpsBean lastDevGpsBean;
    private DashboardView dashboardView;


    public static MapManager getInstance() {
        if (instance == null) instance = new MapManager();
        return instance;
    }


    /**
     * A ready callback must be registered through setOnMapReadyCallback before this call to be
     * notified: for non-Google types it is invoked synchronously with true, and for type 3 it is
     * handed to the Google delegate.
     */
    public void init(MyMapView mMapView, DashboardView dashboardView, Activity activity, int mapType, int contentModel, int gpsModel) {
        Log.d(TAG, "地图管理初始化");
        Log.d(TAG, "MapManager init() setOnMapReadyCallback");
        mapView = mMapView;
        this.currentMapType = mapType;
        this.currentGpsModel = gpsModel;
        this.currentContentModel = contentModel;
        mactivity = activity;
        //初始化地图布局 内容设置 地图类型 gps模式
        initMapView(mMapView);
        // 3: 谷歌地图, 其他: 高德地图
        if (mapType != 3) {
            // The content-toggle control is shown only for the non-Google delegate and hidden for
            // type 3.
            mapView.getToggleContent().setVisibility(View.VISIBLE);
            mapOper = new MapOperGaud(mapView, activity);
            if (iMapReadyCallback != null) {
                iMapReadyCallback.onMapReady(true);
            }
        } else {
            mapOper = new MapOperGoogle(mapView, activity);
            Log.d(TAG, "MapManager init() mapOper.setOnMapReadyCallback");
            // Only the callback stored at this moment reaches the Google delegate; one registered
            // later is passed on only by the next setCurrentMapType.
            mapOper.setOnMapReadyCallback(iMapReadyCallback);
            mapView.getToggleContent().setVisibility(View.GONE);
        }
        // Keeps the argument in the dashboardView field so a later map type switch can bind it.
        this.dashboardView = dashboardView;
        mapOper.bindDashboardView(dashboardView);
    }

    public ITrackPlayer getMapOper() {
        // Returns null until init has stored a view, and again after release has cleared it.
        if (mapView == null) {
            Log.e(TAG, "地图未初始化");
            return null;
        }
        return mapOper;
    }

    public int getCurrentMapType() {
        return currentMapType;
    }

    /**
     * 设置地图类型
     * 高德地图 or 谷歌地图
     */
    public void setCurrentMapType(int mapType) {
        // Reuses the view and activity stored by init; unlike init it leaves the content-toggle
        // visibility as it was.
        this.currentMapType = mapType;
        if (mapOper != null) {
            // The old delegate is released before a new one is built on the same view.
            mapOper.release();
        }
        if (mapType != 3) {
            mapOper = new MapOperGaud(mapView, mactivity);
            if (iMapReadyCallback != null) {
                iMapReadyCallback.onMapReady(true);
            }
        } else {
            mapOper = new MapOperGoogle(mapView, mactivity);
            mapOper.setOnMapReadyCallback(iMapReadyCallback);
        }
        // Binds whichever dashboard was last stored by init or bindDashboardView.
        mapOper.bindDashboardView(dashboardView);
    }

    /**
     * 地图内容
     */
    private void initMapView(MyMapView mapView) {
        // With no view, the offline and content-toggle listeners are never installed.
        if (mapView == null) return;
        //初始化显示内容
        mapView.setContentModel(currentContentModel);
        //初始化地图类型
        mapView.setMapType(currentMapType);
        //初始化定位模式
        mapView.setGpsModel(currentGpsModel);
        // currentMapType is read at click time, so a later type switch is reflected; a registered
        // IMapClickOffline takes over completely, otherwise the built-in clickOfflineMap runs.
        mapView.getOfflineMap().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "点击离线地图");
                if (iMapClickOffline != null) {
                    iMapClickOffline.onClick(v, currentMapType);
                } else {
                    clickOfflineMap();
                }
            }
        });
        // The outer listener is read on each click, so setOnMapContentToggle works even after
        // init; with none set the click is ignored.
        mapView.setOnContentModelToggleListener(new IMapClickContentModel() {
            @Override
            public void onClick(View v, int index) {
                if (iMapClickContentModel != null) {
                    iMapClickContentModel.onClick(v, index);
                }
            }
        });
    }

    /**
     * 点击离线地图
     */
    public void clickOfflineMap() {
        // Only type 1 and type 3 open an offline-map screen; other types, which still use the AMap
        // delegate, do nothing here.
        switch (currentMapType) {
            case 1:
                Intent intent = new Intent();
                intent.setClass(mactivity, OfflineMapActivity.class);
                mactivity.startActivity(intent);
                break;
            case 3:
                intent = new Intent();
                intent.setClass(mactivity, OfflineMapActivityGoogle.class);
                mactivity.startActivity(intent);
                break;
        }
    }

    /**
     * 设置定位模式
     */
    public void setGpsModel(MyMapView mapView, int gpsModel) {
        // Setting 2 makes updatePos ignore live positions until another mode is set.
        this.currentGpsModel = gpsModel;
        mapView.setGpsModel(gpsModel);
    }

    /**
     * 获取定位模式
     */
    public int getGpsModel() {
        return currentGpsModel;
    }


    @Override
    public void updatePos(DevGpsBean bean) {
        // A position is dropped when it is null, the delegate is missing, the mode is 2, it lies
        // at exactly 0,0, or its time equals the last accepted one; otherwise it updates the
        // view's info panel and then the delegate. Example: two beans both with time 1000 arrive
        // in a row, and only the first is shown.
        if (bean == null) {
            Log.e(TAG, "bean == null");
            return;
        }
        if (mapOper == null) {
            Log.e(TAG, "更新实时位置失败:地图未初始化");
            return;
        }
        if (currentGpsModel == 2) {
            Log.e(TAG, "更新实时位置失败:当前为回放模式");
            return;
        }

        // A 0,0 fix is not stored, so it does not take part in the duplicate-time check.
        if (bean.getLatitude() == 0 && bean.getLongitude() == 0) return;
        if (lastDevGpsBean != null && lastDevGpsBean.getTime() == bean.getTime()) return;
        lastDevGpsBean = bean;
        mapView.updateInfo(bean);
        //更新实时位置
        mapOper.updatePos(bean);
    }

    @Override
    public void updateGpsRssi(List<SatelliteSignalBean> list, int msocket) {
        if (list == null) {
            Log.e(TAG, "socket3 list == null");
            return;
        }
        // 3 feeds updateGpsRssi and 4 feeds updateGpsRssi2; case 4 falls through into default,
        // which only breaks, and any other value is ignored.
        switch (msocket) {
            case 3:
                if (mapView != null) {
                    mapView.updateGpsRssi(list);
                }
                break;
            case 4:
                if (mapView != null) {
                    mapView.updateGpsRssi2(list);
                }
            default:
                break;
        }
    }

    @Override
    public void privacyAgree(Context context) {
        // 更新隐私合规状态
        MapsInitializer.updatePrivacyShow(context, true, true);
        // Applies to the AMap SDK through static calls, whatever the current map type, and does
        // not involve the delegate.
        MapsInitializer.updatePrivacyAgree(context, true);
    }

    @Override
    public void addPolyline(List<DevGpsBean> list) {
        // Playback and track calls are silently skipped while no delegate exists.
        if (mapOper == null) {
            return;
        }
        Log.d(TAG, "addPolyline");
        //设置轨迹
        mapOper.addPolyline(list);
    }

    @Override
    public void pause() {
        if (mapOper == null) {
            return;
        }
        mapOper.pause();
    }

    @Override
    public void play() {
        if (mapOper == null) {
            return;
        }
        mapOper.play();
    }

    @Override
    public void stop() {
        if (mapOper == null) {
            return;
        }
        mapOper.stop();
    }

    @Override
    public void reset() {

    }

    @Override
    public void seekTo(long time) {
        if (mapOper == null) {
            return;
        }
        mapOper.seekTo(time);
    }

    @Override
    public void release() {
        // Drops the view and delegate but keeps listeners, callbacks, modes and the dashboard, so
        // init must run again before the map is used.
        if (mapView != null) {
            mapView = null;
        }
        if (mapOper != null) {
            mapOper.release();
            mapOper = null;
        } else {
            Log.e(TAG, "release mapOper!=null ");
        }

    }

    /**
     * Always toggles the AMap view returned by getMapViewGaud, whatever the current map type.
     */
    public void hideMap(boolean b) {
        if (mapView != null) {
            mapView.getMapViewGaud().setVisibility(b ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setOnMapReadyCallback(IMapReadyCallback iMapReadyCallback) {
        Log.d(TAG, "MapManager setOnMapReadyCallback");
        // Only stored here; it takes effect at the next init or setCurrentMapType.
        this.iMapReadyCallback = iMapReadyCallback;
    }

    public void setOnMapClickOffline(IMapClickOffline iMapClickOffline) {
        this.iMapClickOffline = iMapClickOffline;
    }

    public void setOnMapContentToggle(IMapClickContentModel iMapClickContentModel) {
        this.iMapClickContentModel = iMapClickContentModel;
    }

    @Override
    public void clearMap() {
        if (mapOper != null) {
            Log.d(TAG, "34545654 22");
            mapOper.clearMap();
        } else {
            Log.d(TAG, "34545654 33");
        }
    }

    @Override
    public void bindDashboardView(DashboardView dashboardView) {
        // Stored even when no delegate exists, so the next setCurrentMapType or init can bind it.
        this.dashboardView = dashboardView;
        if (mapOper != null) {
            Log.d(TAG, "dashboardView bindDashboardView");
            mapOper.bindDashboardView(dashboardView);
        } else {
            Log.e(TAG, "dashboardView mapOper == null");
        }
    }

    @Override
    public boolean isPlaying() {
        // Returns a fixed value and does not consult the delegate, as do getCurrentPosition and
        // getDuration.
        return false;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }
}
