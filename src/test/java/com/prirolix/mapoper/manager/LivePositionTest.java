/*
 * Feeds three GPS events from StandInCamera through the HiDvr protocol's parsing into
 * MapManager.updatePos, then checks the AMap state that results. MapManager is a shared singleton,
 * so tearDown releases it to keep one test's markers and lines out of the next.
 */
package com.prirolix.mapoper.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.prirolix.mapoper.activity.TripBackPlayActivity;
import com.prirolix.mapoper.view.DashboardView;
import com.prirolix.mapoper.view.MyMapView;
import com.selnelor.cameralib.device.IDeviceProtocol;
import com.selnelor.cameralib.utils.GlobalData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import standin.camera.StandInCamera;

/** In preview, the HiDvr camera's GPS_RTDATA events move the car and draw the trail behind it. */
@RunWith(RobolectricTestRunner.class)
public class LivePositionTest {

    private final MapManager maps = MapManager.getInstance();

    @After
    public void tearDown() {
        maps.release();
    }

    @Test
    public void pushedFixesMoveTheCarAndDrawItsTrail() {
        TripBackPlayActivity activity = Robolectric.setupActivity(TripBackPlayActivity.class);
        // GlobalData is static and shared across tests; its context and the HiDvr protocol are set
        // here, before any event is parsed.
        GlobalData.mContext = activity;
        GlobalData.CAMERA_DEVICE.initProtocol("HiDvr");
        IDeviceProtocol p = GlobalData.CAMERA_DEVICE.getDeviceProtocol();
        MyMapView view = new MyMapView(activity);
        // Gives the map view a real 600 x 600 px size before MapManager.init uses it.
        int size = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
        view.measure(size, size);
        view.layout(0, 0, 600, 600);
        AMap map = view.getMapViewGaud().getMap();
        maps.init(view, new DashboardView(activity), activity, 1, 1, 1);

        Date start = new Date();
        for (int i = 0; i < 3; i++) {
            // Points at 0, 5 and 10 s after start; the first and last are 10 s apart, which gives
            // the 111 m distance checked below.
            String event = StandInCamera.gpsEvent(start, i * 5);
            // Each event must first be recognised as GPS data, then turned into a bean.
            assertTrue(p.socketDataIsGps(event));
            maps.updatePos(p.socketDataToBean(event));
        }
        // Three points still give one car marker, which is moved rather than added again, and the
        // camera follows it.
        assertEquals(1, map.getMapScreenMarkers().size());
        LatLng car = map.getMapScreenMarkers().get(0).getPosition();
        assertEquals(car, map.getCameraTarget());
        // Each point adds one vertex to the first polyline.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        // Shown in GCJ-02, a few hundred metres from the device's WGS-84 fix; 10 s at 40 km/h is about 111 m.
        float shift = AMapUtils.calculateLineDistance(new LatLng(22.5405, 113.95), map.getPolylines().get(0).getPoints().get(0));
        assertTrue(shift > 100 && shift < 1000);
        // The car sits on the last point, so its distance from the first drawn point must be
        // within 2 m of 111.
        assertEquals(111, AMapUtils.calculateLineDistance(map.getPolylines().get(0).getPoints().get(0), car), 2);
    }
}
