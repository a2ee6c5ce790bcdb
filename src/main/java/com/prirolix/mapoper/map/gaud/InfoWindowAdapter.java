/*
 * Builds the custom info window shown above AMap markers. On each request it copies the marker's
 * position, snippet and title into fields, then inflates a fresh layout and writes the title into
 * its text view. The window therefore shows whatever title the marker holds at that moment, such
 * as the speed text MapOperGaud sets while a track plays.
 */
package com.prirolix.mapoper.map.gaud;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.prirolix.mapoper.R;

public class InfoWindowAdapter implements AMap.InfoWindowAdapter {

    private final String TAG = "InfoWindowAdapter";
    private Context mContext;
    private TextView mTvMsg;
    private ImageView mIvLeft;
    private ImageView mIvRight;
    private LatLng latLng;
    private String mSnippet;
    private String mTitle;

    public InfoWindowAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returning a view here makes it the entire window, which is why getInfoContents can return
     * null.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        Log.d(TAG,"getInfoWindow");
        initData(marker);
        View infoWindow = initView();
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        Log.d(TAG,"getInfoContents");
        return null;
    }

    private void initData(Marker marker) {
        latLng = marker.getPosition();
        mSnippet = marker.getSnippet();
        mTitle = marker.getTitle();
    }




    // 自定义布局;
    private View initView() {
        // Inflating with a null parent gives a new, detached view on every call, so no view state
        // carries over between markers.
        View infoWindow = LayoutInflater.from(mContext).inflate(R.layout.info_window_layout, null);
        mTvMsg = (TextView) infoWindow.findViewById(R.id.tv_msg);
        mTvMsg.setText(mTitle);
        mIvLeft = (ImageView) infoWindow.findViewById(R.id.iv_left);
        mIvRight = (ImageView) infoWindow.findViewById(R.id.iv_right);
        return infoWindow;
    }

}
