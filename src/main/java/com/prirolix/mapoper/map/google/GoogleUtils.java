/*
 * Turns device GPS records into what the Google map layer draws: segment pairs for step-by-step
 * replay, ordered LatLng lists for trails, and single points run through the AMap SDK coordinate
 * converter into Google LatLng values. All methods are static and keep no state between calls.
 */
package com.prirolix.mapoper.map.google;

import android.content.Context;
import android.util.Log;

import com.amap.api.maps.CoordinateConverter;
import com.google.android.gms.maps.model.LatLng;
import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.Bean.MapLatLng;
import com.prirolix.mapoper.Bean.SmoothMoveBean;

import java.util.ArrayList;
import java.util.List;

public class GoogleUtils {
    private static final String TAG = "GoogleUtils";

    /**
     * Pairs each record with the next, so n records give n-1 segments and one record gives an
     * empty list, while null or empty input returns null. Each segment holds a start and an end
     * point and shows the start record's speed as its info text.
     */
    public static List<SmoothMoveBean> toSmoothMoveBeanList(List<DevGpsBean> beanList) {
        if (beanList == null || beanList.size() < 1) {
            Log.e(TAG, " beanList == null");
            return null;
        }

        List<SmoothMoveBean> smoothMoveBeanList = new ArrayList<>();
        // Stopping one short of the end keeps get(i + 1) in range.
        for (int i = 0; i < beanList.size() - 1; i++) {
            SmoothMoveBean bean = new SmoothMoveBean();
            List<MapLatLng> list = new ArrayList<>();
            MapLatLng beanStart = new MapLatLng();
            beanStart.setLatitude(beanList.get(i).getLatitude());
            beanStart.setLongitude(beanList.get(i).getLongitude());
            beanStart.setPosition(beanList.get(i).getPosition());
            beanStart.setTime(beanList.get(i).getTime());

            MapLatLng beanEnd = new MapLatLng();
            beanEnd.setLatitude(beanList.get(i + 1).getLatitude());
            beanEnd.setLongitude(beanList.get(i + 1).getLongitude());
            beanEnd.setPosition(beanList.get(i).getPosition());
            beanEnd.setTime(beanList.get(i + 1).getTime());

            list.add(beanStart);
            list.add(beanEnd);
            bean.setList(list);
            // Segment duration is the later time minus the earlier, cast to int: times 5000 and
            // 6500 give 1500, in whatever unit getTime uses.
            bean.setDuration((int) (beanList.get(i + 1).getTime() - beanList.get(i).getTime()));
            bean.setInfoWindowContent("" + beanList.get(i).getSpeed());

            smoothMoveBeanList.add(bean);
        }
        return smoothMoveBeanList;
    }

    /**
     * Copies only latitude and longitude, in input order.
     */
    public static List<LatLng> toLatLngList(List<DevGpsBean> beanList) {
        List<LatLng> latLngList = new ArrayList<>();
        for (DevGpsBean bean : beanList) {
            LatLng latLng = new LatLng(bean.getLatitude(), bean.getLongitude());
            latLngList.add(latLng);
        }
        return latLngList;
    }

    /**
     * Feeds one point to a converter whose source type is GPS and copies the converted latitude
     * and longitude into a Google LatLng.
     */
    public static LatLng toGoogleLatLng(Context context, double lat, double lon) {
        com.amap.api.maps.model.LatLng dest = null;
        //Converting from GPS coordinates(WGS84) to GCJ02coordinates
        CoordinateConverter converter = new CoordinateConverter(context);
// CoordType.GPS 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
// 待转换坐标点 LatLng类型
        try {
            converter.coord(new com.amap.api.maps.model.LatLng(lat, lon));
// 执行转换操作
            dest = converter.convert();
        } catch (Exception e) {

        }
        LatLng toGLatLng = new LatLng(dest.latitude, dest.longitude);
        return toGLatLng;
    }
}
