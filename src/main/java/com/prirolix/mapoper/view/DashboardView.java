/*
 * Hosts a speedometer, an altitude gauge, a GPS track view and an acceleration view, all inflated
 * from one layout, and passes data to them. updateInfo turns one list of GPS records into each
 * child's input, and updateCurrent sends the same sample index to all four. changeView resizes the
 * children from dimension resources for landscape or portrait whenever this container's size
 * changes. The track is built by turning each fix into a flat offset from the first fix, using
 * distance and bearing.
 */
package com.prirolix.mapoper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.toly1994.logic_canvas.base.Pos;
import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.R;
import com.prirolix.mapoper.utils.BigDecimalManager;
import com.prirolix.mapoper.utils.Utils;
import com.prirolix.mapoper.view.circleprogress.LineChartView;

import java.util.List;

public class DashboardView extends FrameLayout {

    private static final String TAG = "DashboardView";

    private Context mContext;
    private View mRoot;
    private SpeedometerView dialProgress;
    private AltitudeView altitudeView;
    private GpsView gpsView;
    private AccelerationView accelerationView;
    private List<LineChartView.Data> altitudeList;
    private boolean isScreen = false;

    public DashboardView(Context context) {
        super(context);
        init(context);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DashboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged w " + w + " h " + h + " oldw " + oldw + " oldh " + oldh);
        // The width comparison only chooses the log line; isScreen is then overwritten with
        // Utils.isLand, and that value drives changeView.
        if (oldw < w && oldw > 0) {
            //横屏
            Log.d(TAG, "横屏");
            isScreen = true;
        } else {
            Log.d(TAG, "竖屏");
            isScreen = false;
        }
        changeView(isScreen = Utils.isLand(mContext));
    }

    private void init(Context context) {
        Log.d(TAG, "init");
        mContext = context;
        // Because attachToRoot is true, the layout's views become children of this FrameLayout and
        // the returned root is this view, so the lookups below search those children.
        mRoot = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dashboard_view_layout, this, true);
        altitudeView = (AltitudeView) mRoot.findViewById(R.id.altitudeView);
        gpsView = (GpsView) mRoot.findViewById(R.id.gpsView);
        accelerationView = (AccelerationView) mRoot.findViewById(R.id.acceleration_progress_bar);

        initView();
        initEvent();
    }

    private void initView() {
        dialProgress = (SpeedometerView) mRoot.findViewById(R.id.dial_progress_bar);
    }

    private void initEvent() {

    }

    /**
     * Only the altitude gauge is asked to lay out again.
     */
    public void refresh() {
        altitudeView.requestLayout();
    }

    public void changeView(boolean isLand) {
        // getDimension returns pixels as a float, which is truncated here; every child is made
        // square.
        int speedometerViewSize  = (int) (isLand      ? getResources().getDimension(R.dimen.speedometer_size_screen) : getResources().getDimension(R.dimen.speedometer_size));
        int altitudeViewSize = (int) (isLand ? getResources().getDimension(R.dimen.altitude_size_screen) : getResources().getDimension(R.dimen.altitude_size));
        int gpsViewSize = (int) (isLand      ? getResources().getDimension(R.dimen.gps_size_screen) : getResources().getDimension(R.dimen.gps_size));
        int accelerationViewSize = (int) (isLand ? getResources().getDimension(R.dimen.acceleration_size_screen) : getResources().getDimension(R.dimen.acceleration_size));

        ViewGroup.LayoutParams lp = dialProgress.getLayoutParams();
        lp.width = speedometerViewSize;
        lp.height = speedometerViewSize;
        dialProgress.setLayoutParams(lp);

        ViewGroup.LayoutParams lps = altitudeView.getLayoutParams();
        lps.width = altitudeViewSize;
        lps.height = altitudeViewSize;
        altitudeView.setLayoutParams(lps);

        ViewGroup.LayoutParams lpg = gpsView.getLayoutParams();
        lpg.width = gpsViewSize;
        lpg.height = gpsViewSize;
        gpsView.setLayoutParams(lpg);


        ViewGroup.LayoutParams lpa = accelerationView.getLayoutParams();
        lpa.width = accelerationViewSize;
        lpa.height = accelerationViewSize;
        accelerationView.setLayoutParams(lpa);
    }

    public void updateInfo(List<DevGpsBean> devGpsBeanList) {
        // A null list leaves every child unchanged, while an empty list is passed on as is.
        if (null == devGpsBeanList) {
            Log.e(TAG, "updateInfo == null");
            return;
        }
        Log.d(TAG, "updateInfo " + devGpsBeanList.size());
        // All four children are fed from the same list, so index i means the same record in each.
        dialProgress.setValue(devGpsBeanList);
        altitudeView.setValue(devGpsBeanToAltitude(devGpsBeanList));
        gpsView.setValue(devGpsBeanToGps(devGpsBeanList));
        accelerationView.setValue(devGpsBeanList);
    }

    public void updateCurrent(int currentPos) {
        // AltitudeView indexes its samples with this value unchecked, so it must lie within the
        // list last passed to updateInfo.
        dialProgress.setCurrentPos(currentPos);
        altitudeView.setCurrentPos(currentPos);
        accelerationView.setCurrentPos(currentPos);
        gpsView.setCurrentPos(currentPos);
    }

    private Pos[] devGpsBeanToAltitude(List<DevGpsBean> devGpsBeans) {
        Pos[] posList = new Pos[devGpsBeans.size()];
        for (int i = 0; i < devGpsBeans.size(); i++) {
            // Only y carries data; x is 0 because AltitudeView replaces x with its own even
            // spacing.
            posList[i] = new Pos(0, devGpsBeans.get(i).getAltitude());
        }
        return posList;
    }

    private Pos[] devGpsBeanToGps(List<DevGpsBean> devGpsBeans) {
        int size = devGpsBeans.size();
        Pos[] posList = new Pos[size];
        // An empty list gives an empty array. Every point is placed
        // relative to the first fix, at the origin.
        if (size == 0) return posList;
        posList[0] = new Pos(0, 0);
        for (int i = 1; i < size; i++) {
            // Each fix is measured from the first fix, not from the previous one.
            Pos pos = devGpsBeanToPos(posList[0], devGpsBeans.get(0), devGpsBeans.get(i));
            if (pos == null) {
                // When no position can be computed, the previous Pos object is reused.
                posList[i] = posList[i - 1];
            } else {
                posList[i] = pos;
            }
        }
        return posList;
    }

    private Pos devGpsBeanToPos(Pos startPos, DevGpsBean devGpsBeanStart, DevGpsBean devGpsBeanEnd) {
        Pos pos = new Pos(0, 0);
        LatLng start = new LatLng(devGpsBeanStart.getLatitude(), devGpsBeanStart.getLongitude());
        LatLng end = new LatLng(devGpsBeanEnd.getLatitude(), devGpsBeanEnd.getLongitude());
        // d is the straight-line distance between the two fixes; the angle is the
        // counter-clockwise bearing minus 90 degrees.
        float d = AMapUtils.calculateLineDistance(start, end);
        double angle = angleFromCoordinate(devGpsBeanStart.getLatitude(), devGpsBeanStart.getLongitude(), devGpsBeanEnd.getLatitude(), devGpsBeanEnd.getLongitude()) - 90d;
        if (Double.isNaN(angle)) return null;

        // The offset is d along the angle, with y negated: a fix due north has bearing 360, so the
        // angle is 270, cos is 0 and sin is -1, giving x = start.x and y = start.y + d.
        double sin = BigDecimalManager.multiplicationDouble(d, Math.sin(Math.toRadians(angle)), 4);
        double cos = BigDecimalManager.multiplicationDouble(d, Math.cos(Math.toRadians(angle)), 4);
        pos.x = startPos.x + (float) cos;
        pos.y = startPos.y - (float) sin;
        return pos;
    }

    /**
     * 根据经纬度算角度
     */
    private double angleFromCoordinate(double lat1, double lon1, double lat2, double lon2) {

        // The longitude difference is taken in degrees and then converted, so both inputs are
        // expected in degrees.
        double longDiff = Math.toRadians(lon2 - lon1);
        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);

        // Trig is applied to the degree values after conversion to radians.
        double y = Math.sin(longDiff) * Math.cos(lat2);

        // y and x are the components of the initial great-circle bearing, which atan2 turns into
        // an angle clockwise from north.
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(longDiff);

        // Adding 360 and taking the remainder maps atan2's -180..180 to 0..360, and subtracting
        // from 360 reverses the direction, so the result runs counter-clockwise in (0, 360], with
        // due north giving 360.
        return 360 - (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }
}
