/*
 * Click callback whose position picks the map view (0) or satellite view (1).
 */
package com.prirolix.mapoper.Iface;

import android.view.View;

public interface IMapClickContentModel {
    /**
     * @param position 0：地图视图；1：卫星视图
     *
     */
    void onClick(View view,int position);
}
