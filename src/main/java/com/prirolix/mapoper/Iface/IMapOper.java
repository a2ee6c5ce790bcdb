package com.prirolix.mapoper.Iface;

import com.prirolix.mapoper.Bean.DevGpsBean;

import java.util.List;

/**
 * Feeds GPS points to a map: a whole track, or the latest point.
 */
public interface IMapOper {
    /**
     * gps点坐标内容
     * @param gpsBeans
     */
    void trackPlay(List<DevGpsBean> gpsBeans);

    /**
     * 更新最新gps
     * @param gpsBean
     */
    void updatePos(DevGpsBean gpsBean);
}
