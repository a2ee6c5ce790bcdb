/*
 * Click callback for the offline switch, passing the clicked view and a position.
 */
package com.prirolix.mapoper.Iface;

import android.view.View;

/**
 * @Description：离线切换 点击
 */
public interface IMapClickOffline {
    void onClick(View view,int position);
}
