/*
 * Contract for a map-based track player. It registers a map-ready callback and a dashboard view,
 * and loads GPS points as a polyline. It drives playback with play, pause, stop, seek and reset,
 * and accepts live positions and satellite signal updates. It reports playing state, position and
 * duration, and clears or fully releases its resources.
 */
package com.prirolix.mapoper.Iface;

import android.content.Context;

import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.Bean.SatelliteSignalBean;
import com.prirolix.mapoper.view.DashboardView;

import java.util.List;

public interface ITrackPlayer {
    // 设置地图相关
    /**
     * 设置地图加载回调
     */
    void setOnMapReadyCallback(IMapReadyCallback callback);

    void bindDashboardView(DashboardView dashboardView);

    // 轨迹控制
    /**
     * 添加线路
     */
    void addPolyline(List<DevGpsBean> devGpsBeans);

    /**
     * 播放线路
     */
    void play();

    /**
     * 更新位置，将直接位移到目标点
     */
    void updatePos(DevGpsBean gpsBean);

    /**
     * 更新卫星
     */
    void updateGpsRssi(List<SatelliteSignalBean> satelliteSignalBeans, int satTotalCount);

    // 播放器控制
    /**
     * 暂停
     */
    void pause();

    /**
     * 停止
     */
    void stop();

    /**
     * 快进（毫秒）
     */
    void seekTo(long ms);

    /**
     * 重置
     */
    void reset();

    /**
     * 清除（但未销毁，重置播放器资源）
     */
    void clearMap();

    /**
     * 彻底销毁，释放内存
     *
     */
    void release();

    // 状态查询
    boolean isPlaying();
    /**
     * Position and duration are longs, the same type seekTo takes in milliseconds.
     */
    long getCurrentPosition();
    long getDuration();

    void privacyAgree(Context context);
}
