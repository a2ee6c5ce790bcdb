package com.taldeza.dv.adas.iface;

import com.selnelor.cameralib.device.eeasytech.EeasytechAdasBean;

/**
 * @Description : 播放adas
 */
public interface IPlayAdas {
    /**
     * 播放完毕
     */
    void playEnd();
    /**
     * adas数据
     *
     * @param adasBean
     */
    void adasData(EeasytechAdasBean adasBean);
}
