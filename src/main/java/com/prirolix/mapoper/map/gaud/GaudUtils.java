/*
 * Converts device GPS records into the shapes the AMap layer needs: plain LatLng lists for
 * polylines, pairwise segments with a duration for smooth-move playback, and single points shifted
 * from GPS coordinates into AMap's coordinate system. The methods are independent static helpers
 * and share no state. MapOperGaud builds segments when a whole track is loaded and converts each
 * live fix one at a time.
 */
package com.prirolix.mapoper.map.gaud;

import android.content.Context;
import android.util.Log;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.Bean.MapLatLng;
import com.prirolix.mapoper.Bean.SmoothMoveBean;

import java.util.ArrayList;
import java.util.List;

public class GaudUtils {

    private static final String TAG = "GaudUtils";
    /**
     * Pairs each record with the next one, so n records give n-1 segments. A single record gives
     * an empty list, while null or empty input gives null.
     */
    public static List<SmoothMoveBean> toSmoothMoveBeanList(List<DevGpsBean> beanList) {
        if (beanList == null || beanList.size() < 1) {
            Log.e(TAG," beanList == null");
            return null;
        }

        List<SmoothMoveBean> list = new ArrayList<SmoothMoveBean>();
        for (int i = 0; i < beanList.size() -1; i ++) {
            SmoothMoveBean bean = new SmoothMoveBean();

            List<MapLatLng> mapLatLngs = new ArrayList<>();
            MapLatLng MapLatLngFrom = new MapLatLng();
            MapLatLngFrom.setLatitude(beanList.get(i).getLatitude());
            MapLatLngFrom.setLongitude(beanList.get(i).getLongitude());
            MapLatLngFrom.setPosition(beanList.get(i).getPosition());
            MapLatLngFrom.setTime(beanList.get(i).getTime());

            MapLatLng MapLatLngTo = new MapLatLng();
            MapLatLngTo.setLatitude(beanList.get(i+1).getLatitude());
            MapLatLngTo.setLongitude(beanList.get(i+1).getLongitude());
            MapLatLngTo.setPosition(beanList.get(i).getPosition());
            MapLatLngTo.setTime(beanList.get(i+1).getTime());

            mapLatLngs.add(MapLatLngFrom);
            mapLatLngs.add(MapLatLngTo);

            // The duration is the time gap divided by 1000 and truncated, so records at times
            // 10000 and 12500 give 2. The info window text is the start record's speed as a
            // string.
            bean.setList(mapLatLngs);

            //设置时间间隔    单位秒钟
            bean.setDuration((int)((beanList.get(i + 1).getTime() - beanList.get(i).getTime())/1000));
            //设置速度
            bean.setInfoWindowContent(beanList.get(i).getSpeed() + "");
            list.add(bean);
        }

        return list;
    }



    /**
     * Keeps the input order and copies only latitude and longitude; the input must not be null,
     * since the loop reads it directly.
     */
    public static List<LatLng> toLatLngList(List<DevGpsBean> beanList) {
        List<LatLng> latLngs = new ArrayList<>();
        for (DevGpsBean bean : beanList) {
            latLngs.add(new LatLng(bean.getLatitude(), bean.getLongitude()));
        }
        return latLngs;
    }
    /**
     * Treats the input as a raw GPS fix and returns it in AMap's coordinate system. If conversion
     * throws, the original coordinates come back unchanged, so callers always receive a point.
     */
    public static LatLng toGaudLatLng(Context context, double latitude, double longitude) {
        // 创建坐标转换对象
        CoordinateConverter converter = new CoordinateConverter(context);
        // 设置要转换的坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
        // 将原始坐标转换为地图坐标
        LatLng sourceLatLng;
        try {
            Log.e(TAG,"坐标转换 "+ latitude + " " + longitude);
            sourceLatLng = new LatLng(latitude, longitude);
            converter.coord(sourceLatLng);
            return converter.convert();
        } catch (Exception e) {
                return new LatLng(latitude, longitude);
        }
    }

}
