/*
 * Builds the complete info window for Google map markers from a layout whose message text shows
 * the marker title. The map calls getInfoWindow whenever a window is shown; that call caches the
 * marker's data and the new text view, which resrefhContent later rewrites in place, so the text
 * can change without reshowing the window.
 */
package com.prirolix.mapoper.map.google;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.prirolix.mapoper.R;

public class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private Context mContext;
    private LatLng latLng;
    private String mSnippet;
    private String mTitle;
    private final String TAG = "InfoWindowAdapter";

    private TextView mTvMsg;
    private ImageView mIvLeft, mIvRight;

    public InfoWindowAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        Log.d(TAG, "getInfoWindow");
        initData(marker);
        return initView();
    }

    /**
     * The map only asks for contents when getInfoWindow returns null, which it does not do here.
     */
    @Override
    public View getInfoContents(Marker marker) {
        Log.d(TAG, "getInfoContents");
        return null;
    }

    private void initData(Marker marker) {
        latLng = marker.getPosition();
        mSnippet = marker.getSnippet();
        mTitle = marker.getTitle();
    }

    private View initView() {
        // Inflating without a parent builds a new view each time, so mTvMsg always points at the
        // newest window.
        View view = LayoutInflater.from(mContext).inflate(R.layout.info_window_layout, null);
        mTvMsg = view.findViewById(R.id.tv_msg);
        mTvMsg.setText(mTitle);
        mIvLeft = view.findViewById(R.id.iv_left);
        mIvRight = view.findViewById(R.id.iv_right);
        return view;
    }

    /**
     * Before any window has been built mTvMsg is null, and the call only logs an error.
     */
    public void resrefhContent(String content) {
        if (mTvMsg != null) {
            mTvMsg.setText(content);
        } else {
            Log.e(TAG, "显示InfoWindow失败 mTvMsg == null");
        }
    }

}
