package com.prirolix.mapoper.Iface;

/**
 * Description: 初始化好了
 *
 */
public interface IMapReadyCallback {
    /**
     * 加载完成，谷歌默认加载，是否重置矢量数据
     */
    void onMapReady(boolean isReset);
}
