/*
 * Builds a compound map panel with three pages: a map page holding an AMap TextureMapView and a
 * Google MapView, an info page with position, altitude, relative altitude, acceleration, a speed
 * dial and a satellite icon, and a satellite signal page with two histograms. Only one page is
 * visible at a time. Construction inflates the layout, binds the child views, then wires the
 * toggle button, which steps through the pages via setContentModel and reports the new page to a
 * listener. updateInfo, updateGpsRssi and updateGpsRssi2 push telemetry into these views. The host
 * must forward its lifecycle calls so that both map views receive them.
 */
package com.prirolix.mapoper.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.TextureMapView;
import com.google.android.gms.maps.MapView;
import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.Bean.SatelliteSignalBean;
import com.prirolix.mapoper.Iface.IMapClickContentModel;
import com.prirolix.mapoper.Iface.IMapViewOper;
import com.prirolix.mapoper.R;
import com.prirolix.mapoper.utils.BigDecimalManager;
import com.prirolix.mapoper.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMapView extends FrameLayout implements IMapViewOper {
    private final String TAG = "MyMapView";
    private IMapClickContentModel contentModelToggleListener;

    /**
     * Page numbers run 1 to 3 so the toggle can advance with an increment and wrap once it passes
     * MAX.
     */
    public static final int CONTENT_MODEL_MAP = 1; /**mapViewLayout可见*/
    public static final int CONTENT_MODEL_INFO = 2; /**infoViewLayout可见*/
    public static final int CONTENT_MODEL_GPS_RSSI = 3; /**gpsRssiLayout可见*/
    /**
     * setContentModel keeps this in step with the visible layout, and the toggle handler re-reads
     * visibility before stepping.
     */
    private int currentContentModel = CONTENT_MODEL_MAP; /**当前内容模式*/

    public static final int GPS_MODEL_PREVIEW = 1; /**预览模式*/
    public static final int GPS_MODEL_PLAYBACK = 2; /**回放模式*/
    /**
     * Written only by setGpsModel, where it decides whether the toggle button and top bar are
     * shown.
     */
    private int currentGpsModel = GPS_MODEL_PREVIEW; /**当前GPS模式*/

    public static final int MAP_TYPE_GAUD = 1; /**高德地图模式*/
    public static final int MAP_TYPE_BAIDU = 2; /**百度地图模式*/
    public static final int MAP_TYPE_GOOGLE = 3; /**Google地图模式*/
    /**
     * Only AMap and Google have a view here, so passing MAP_TYPE_BAIDU to setMapType hides both
     * map views.
     */
    private int currentMapType = MAP_TYPE_GAUD; /**当前地图模式*/

    /**
     * Highest page the toggle can reach: 3 includes the signal page, while 2 cycles only between
     * map and info.
     */
    private int MAX = 3;
    /**
     * Baseline for relative altitude: the first sample with a nonzero altitude, which is never
     * reset afterwards.
     */
    private DevGpsBean firstData;
    private View mRoot;
    private Context mContext;
    private RelativeLayout mapViewLayout, infoViewLayout, gpsRssiLayout;// 地图、信息、GPS信号
    private RelativeLayout topBar;
    private MapView mapViewGoogle;// Google地图
    private TextureMapView mapViewGaud;// 国内高德地图
    private TextView valuePosition, valueAltitude, valueRelativeAlt, valueAcceleration;// 信息
    private ImageButton trackLocation, mapToggle, toggleContent;
    private ImageButton offlineMap;
    private DashboardView4 valueSpeed;
    private ImageView gpsRssi;
    private TextView tvGpsRssi;

    public MyMapView(Context context) {
        super(context);
        init(context);
    }

    public MyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // With attachToRoot true, the layout is added as this frame's children and inflate returns
        // this view, so mRoot is the view itself.
        mRoot = ((LayoutInflater) (context).getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_view_layout, this, true);

        // initView must run first because initEvent attaches its listener to the toggleContent
        // button that initView finds.
        initView();
        initEvent();
    }

    /**
     * Only changes the page limit; the signal layout is not hidden here. If page 3 is showing when
     * this is set to false, the next toggle gives 4 > 2 and wraps to the map.
     */
    public void setGpsRssiLayoutVisibility(boolean v){
        if (v){
            MAX = 3;
        }else{
            MAX= 2;
        }
    }

    private void initView() {
        mapViewGaud = mRoot.findViewById(R.id.mapViewGaud);
        mapViewGoogle = mRoot.findViewById(R.id.mapViewGoogle);
        mapViewLayout = mRoot.findViewById(R.id.mapViewLayout);
        infoViewLayout = mRoot.findViewById(R.id.infoViewLayout);
        gpsRssiLayout = mRoot.findViewById(R.id.gpsRssiLayout);
        /**切换至当前的模式*/
        setContentModel(currentContentModel);

        topBar = mRoot.findViewById(R.id.topBar);
        offlineMap = mRoot.findViewById(R.id.offlineMap);

        toggleContent = mRoot.findViewById(R.id.toggleContent);
        trackLocation = mRoot.findViewById(R.id.trackLocation);
        mapToggle = mRoot.findViewById(R.id.mapToggle);

        valueAltitude = mRoot.findViewById(R.id.valueAltitude);
        valuePosition = mRoot.findViewById(R.id.valuePosition);
        valueAcceleration = mRoot.findViewById(R.id.valueAcceleration);
        valueRelativeAlt = mRoot.findViewById(R.id.valueRelativeAlt);
        valueSpeed = mRoot.findViewById(R.id.valueSpeed);
        // The speed dial's units are picked from the device locale check.
        valueSpeed.setKm(Utils.isZh(getContext()));

        gpsRssi = mRoot.findViewById(R.id.rssi);
        tvGpsRssi = mRoot.findViewById(R.id.tvGpsRssi);

        histogram_chart_view= mRoot.findViewById(R.id.histogram_chart_view);
        histogram_chart_view2= mRoot.findViewById(R.id.histogram_chart_view2);
        histogramScrollView2 = mRoot.findViewById(R.id.histogramScrollView2);
        histogram_text_whole_ll = mRoot.findViewById(R.id.histogram_text_whole_ll);
        histogram_text_ll = mRoot.findViewById(R.id.histogram_text_ll);
    }

    private void initEvent() {
        /**切换内容*/
        toggleContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Visibility is checked in the order info, signal, map to recover the current
                // page, and that page is then stepped forward.
                if (infoViewLayout.getVisibility() == View.VISIBLE) {
                    currentContentModel = CONTENT_MODEL_INFO;
                } else if (gpsRssiLayout.getVisibility() == View.VISIBLE) {
                    currentContentModel = CONTENT_MODEL_GPS_RSSI;
                }else if (mapViewLayout.getVisibility() == View.VISIBLE) {
                    currentContentModel = CONTENT_MODEL_MAP;
                }

                // Example: with MAX 3, map 1 goes to info 2, then signal 3, then 4, which wraps to
                // map; with MAX 2, info 2 becomes 3 and wraps straight to map.
                currentContentModel++;
                if (currentContentModel > MAX) {
                    currentContentModel = CONTENT_MODEL_MAP;
                }

                if (toggleContent != null) {
                    // Uses the same page-to-icon mapping as setContentModel, which runs just below
                    // and sets the same icon again.
                    switch (currentContentModel){
                        case CONTENT_MODEL_MAP:
                            toggleContent.setImageResource(R.mipmap.gps_info);
                            break;
                        case CONTENT_MODEL_INFO:
                            if (MAX > 2){
                                toggleContent.setImageResource(R.mipmap.gps_rssi);
                            }else{
                                toggleContent.setImageResource(R.mipmap.gps_location);
                            }
                            break;
                        case CONTENT_MODEL_GPS_RSSI:
                            toggleContent.setImageResource(R.mipmap.gps_location);
                            break;
                    }
                }
                /**执行切换*/
                setContentModel(currentContentModel);
                /**回调*/
                if (contentModelToggleListener != null) {
                    // The listener receives the new page number after the layouts have already
                    // switched.
                    contentModelToggleListener.onClick(v, currentContentModel);
                }
            }
        });
    }


    /**对外逻辑*/
    public ImageButton getOfflineMap(){
        return offlineMap;
    }

    public void setOnContentModelToggleListener(IMapClickContentModel contentModelToggleListener) {
        this.contentModelToggleListener = contentModelToggleListener;
    }

    public ImageButton getToggleContent() {
        return toggleContent;
    }

    public ImageButton getTrackLocation() {
        return trackLocation;
    }

    public ImageButton getMapToggle() {
        return mapToggle;
    }

    public TextureMapView getMapViewGaud() {
        return mapViewGaud;
    }

    public MapView getMapViewGoogle() {
        return mapViewGoogle;
    }

    public void updateInfo(DevGpsBean data) {
        // A zero altitude is treated as no fix, so the baseline waits for the first nonzero
        // reading.
        if (firstData == null && data.getAltitude() != 0) {
            firstData = data;
        }
        if (firstData != null) {
            // Current altitude minus the baseline, passed through BigDecimalManager with argument
            // 1. For example, a baseline of 120.0 and a current value of 125.3 show about 5.3.
            float dValue = (float) BigDecimalManager.subtractionDouble(data.getAltitude(),firstData.getAltitude(),1);
            valueRelativeAlt.setText(dValue + "");
        }

        // The int cast truncates toward zero, so a speed of 42.9 reaches the dial as 42.
        valueSpeed.setVelocity((int) data.getSpeed());
        valueAcceleration.setText(data.getGsensorY()+ "");
        valueAltitude.setText(data.getAltitude() + "");
        // The satellite count is banded: below 1 gives level 0, 1–2 gives 1, 3–7 gives 2, and 8 or
        // more gives 3. For example, 5 satellites selects gps_rssi_2.
        if(data.getSatellites()<1){
            gpsRssi.setImageResource(R.mipmap.gps_rssi_0);
        }else if(data.getSatellites()<=2){
            gpsRssi.setImageResource(R.mipmap.gps_rssi_1);
        }else if(data.getSatellites()<=7){
            gpsRssi.setImageResource(R.mipmap.gps_rssi_2);
        }else{
            gpsRssi.setImageResource(R.mipmap.gps_rssi_3);
        }
        float fPosition = data.getPosition();
        valuePosition.setText(Float.toString(fPosition));
    }

    /**
     * In fixed-position mode, incoming data is merged into these retained lists, so known
     * satellites keep their order and new ones are appended.
     */
    private List<SatelliteSignalBean> rssiList1;
    private List<SatelliteSignalBean> rssiList2;
    private boolean gpsRssiIsFixedPos = false;
    private long POS_REFRESH_CYCLE = 10*1000;
    private long rssiLastUpdateTime = -1;
    private HorizontalScrollView histogramScrollView2;
    private HistogramChart histogram_chart_view,histogram_chart_view2;
    private LinearLayout histogram_text_ll,histogram_text_whole_ll;
    /**
     * Feeds the second histogram and makes its scroll view visible. Both histograms share the same
     * two text containers.
     */
    public void updateGpsRssi2(List<SatelliteSignalBean> data){
        List<SatelliteSignalBean> mList;

        if(gpsRssiIsFixedPos){
            mList = updateSatelliteList(rssiList2, data);
        }else{
            mList = data;
        }

        histogramScrollView2.setVisibility(VISIBLE);
        histogram_chart_view2.setRefresh(true);
        histogram_chart_view2.setData(mList,histogram_text_ll, histogram_text_whole_ll);
        histogram_chart_view2.invalidate();
        // invalidate redraws with the new data, and requestLayout asks for a re-measure so the
        // chart size can follow the bar count.
        histogram_chart_view2.requestLayout();
    }

    /** 根据number更新list值 */
    public static List<SatelliteSignalBean> updateSatelliteList(List<SatelliteSignalBean> list1, List<SatelliteSignalBean> newData) {
        Map<Integer, SatelliteSignalBean> list1Map = new HashMap<>();
        for (SatelliteSignalBean item : list1) {
            list1Map.put(item.getNumber(), item);
        }

        for (SatelliteSignalBean newItem : newData) {
            int number = newItem.getNumber();
            if (list1Map.containsKey(number)) {
                SatelliteSignalBean existingItem = list1Map.get(number);
                existingItem.setRssi(newItem.getRssi());
                existingItem.setTotalSateCount(newItem.getTotalSateCount());
            } else {
                list1.add(newItem);
            }
        }
        return list1;
    }

    /**
     * Same flow as updateGpsRssi2 but for the first histogram, and it does not change any scroll
     * view's visibility.
     */
    public void updateGpsRssi(List<SatelliteSignalBean> list){
        List<SatelliteSignalBean> mList;

        if(gpsRssiIsFixedPos){
            mList = updateSatelliteList(rssiList1, list);
        }else{
            mList = list;
        }

        histogram_chart_view.setRefresh(true);
        histogram_chart_view.setData(mList,histogram_text_ll,histogram_text_whole_ll);
        histogram_chart_view.invalidate();
        histogram_chart_view.requestLayout();
    }


    /**对内逻辑*/
    public void setContentModel(int currentContentModel) {
        /**切换至当前模式*/
        this.currentContentModel = currentContentModel;
        /**根据模式判断View是否可见*/
        boolean showMap = currentContentModel == CONTENT_MODEL_MAP ? true : false;
        // A value outside 1 to 3 makes all three flags false, which hides every page and leaves
        // the icon unchanged.
        boolean showInfo = currentContentModel == CONTENT_MODEL_INFO ? true : false;
        boolean showGpsRssi = currentContentModel == CONTENT_MODEL_GPS_RSSI ? true : false;
        /**执行View的可见性*/
        mapViewLayout.setVisibility(showMap ? VISIBLE : GONE);
        infoViewLayout.setVisibility(showInfo ? VISIBLE : GONE);
        gpsRssiLayout.setVisibility(showGpsRssi ? VISIBLE : GONE);

        if (toggleContent != null) {
            switch (currentContentModel){
                case CONTENT_MODEL_MAP:
                    toggleContent.setImageResource(R.mipmap.gps_info);
                    break;
                case CONTENT_MODEL_INFO:
                    if (MAX > 2){
                        toggleContent.setImageResource(R.mipmap.gps_rssi);
                    }else{
                        toggleContent.setImageResource(R.mipmap.gps_location);
                    }
                    break;
                case CONTENT_MODEL_GPS_RSSI:
                    toggleContent.setImageResource(R.mipmap.gps_location);
                    break;
            }
        }
    }

    public void setGpsModel(int currentGpsModel) {
        this.currentGpsModel = currentGpsModel;
        // Any value other than GPS_MODEL_PREVIEW hides both the toggle button and the top bar.
        toggleContent.setVisibility(currentGpsModel == GPS_MODEL_PREVIEW ? VISIBLE : GONE);
        topBar.setVisibility(currentGpsModel == GPS_MODEL_PREVIEW ? VISIBLE : GONE);

    }

    public int getCurrentMapType() {
        return currentMapType;
    }

    public void setMapType(int currentMapType) {
        this.currentMapType = currentMapType;
        /**Gaud地图与Google地图切换*/
        mapToggle.setImageResource(currentMapType == MAP_TYPE_GAUD ? R.mipmap.google_map : R.mipmap.gaud_map);
        /**更新地图*/
        if (null != mapViewGaud)
            mapViewGaud.setVisibility(currentMapType == MAP_TYPE_GAUD ? VISIBLE : GONE);
        if (null != mapViewGoogle)
            mapViewGoogle.setVisibility(currentMapType == MAP_TYPE_GOOGLE ? VISIBLE : GONE);
    }

    public void setTrackLocation(boolean isTrackLocation) {
        // Only swaps the icon; tracking itself is driven by whoever handles this button's clicks.
        trackLocation.setImageResource(isTrackLocation ? R.mipmap.track_location_open : R.mipmap.track_location_close);
    }

    /**与地图生命周期的绑定*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each callback forwards to Google first and then AMap, with no null check, so the layout
        // must contain both map views.
        mapViewGoogle.onCreate(savedInstanceState);
        mapViewGaud.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        mapViewGoogle.onResume();
        mapViewGaud.onResume();
    }

    @Override
    public void onPause() {
        mapViewGoogle.onPause();
        mapViewGaud.onPause();
    }

    @Override
    public void onDestroy() {
        mapViewGoogle.onDestroy();
        mapViewGaud.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both map views write their state into the same Bundle.
        mapViewGoogle.onSaveInstanceState(outState);
        mapViewGaud.onSaveInstanceState(outState);
    }
}
