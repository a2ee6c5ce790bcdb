/*
 * Loads a clip's GPS file from StandInCamera the way the players do: it lists the front
 * recordings, downloads the first item's GPS file, parses it with the HiDvr protocol and hands the
 * points to MapManager.addPolyline. The tests then check the drawn polyline, the map's framing,
 * and where seekTo and play put the car marker. Setup and teardown pair up: the camera address set
 * in dv.camera.address is cleared again, the camera is stopped and the singleton manager is
 * released after each test.
 */
package com.prirolix.mapoper.manager;

import static org.junit.Assert.*;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.activity.TripBackPlayActivity;
import com.prirolix.mapoper.view.DashboardView;
import com.prirolix.mapoper.view.MyMapView;
import com.selnelor.cameralib.device.IDeviceProtocol;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.GlobalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.camera.StandInCamera;

/** A clip's GPS file from the stand-in camera becomes the track the car drives. */
@RunWith(RobolectricTestRunner.class)
public class StandInTrackTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private StandInCamera cam;
    private final MapManager maps = MapManager.getInstance();
    private FileItem item;
    private List<DevGpsBean> track;
    private AMap map;

    /** The newest front clip's GPS file, downloaded and parsed as the players do. */
    @Before
    public void loadTrack() throws Exception {
        cam = StandInCamera.start("127.0.0.1", 0, tmp.newFolder("card"));
        // Requests go to this local port while the device keeps its nominal address.
        System.setProperty("dv.camera.address", "127.0.0.1:" + cam.port());
        TripBackPlayActivity activity = Robolectric.setupActivity(TripBackPlayActivity.class);
        GlobalData.mContext = activity;
        GlobalData.CAMERA_DEVICE.initProtocol("HiDvr");
        IDeviceProtocol p = GlobalData.CAMERA_DEVICE.getDeviceProtocol();
        List<FileItem> files = new ArrayList<>();
        p.getFileList(GlobalData.DEFAULTE_IP, "double_front", "normal", "emmc_sd", 0, 9, files, 2);
        item = files.get(0);
        String local = tmp.getRoot() + "/" + item.getVideoGpsFileName();
        assertTrue(FileUtils.downLoadFile(item.getVideoGpsHttpPath(), local, null));
        track = p.fileToDataToBeanList(activity, local);
        MyMapView view = new MyMapView(activity);
        map = view.getMapViewGaud().getMap();
        maps.init(view, new DashboardView(activity), activity, 1, 1, 2);
        maps.addPolyline(track);
    }

    @After
    public void tearDown() {
        maps.release();
        System.clearProperty("dv.camera.address");
        cam.stop();
    }

    @Test
    public void gpsFileBecomesTheDrawnAndFramedTrack() {
        // The track's first time equals the listed clip's end timestamp, tying the GPS file to
        // that item.
        assertEquals(item.getEndTimeStamp(), track.get(0).getTime());
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        // 61 points at one a second, each of which becomes a polyline vertex.
        assertEquals(61, line.size());
        for (int i = 0; i < line.size(); i++) {
            // Each vertex must equal its point exactly, so the drawn line reuses the parsed
            // coordinates with no second conversion, and must lie inside the camera bounds, so the
            // map framed the whole track.
            assertTrue(fix(i, line.get(i)) && map.getCameraBounds().contains(line.get(i)));
        }
        // The device's WGS-84 start is drawn moved by the GCJ-02 offset.
        float shift = AMapUtils.calculateLineDistance(new LatLng(22.5405, 113.95), line.get(0));
        assertTrue(shift > 100 && shift < 1000);
    }

    @Test
    public void seekPutsTheCarAtTheFixOfThatTime() throws Exception {
        long t0 = track.get(0).getTime();
        maps.seekTo(t0);
        maps.play();
        // Lets 1.5 s of real time pass while playback runs.
        Thread.sleep(1500);
        // in step with the video, a fix a second: after 1.5 s the car is near the start, not at the end
        LatLng car = map.getMapScreenMarkers().get(0).getPosition();
        // Fix 5's longitude is greater than fix 0's, so lying strictly between them shows that the
        // car moved, but not far.
        assertTrue(car.longitude > track.get(0).getLongitude() && car.longitude < track.get(5).getLongitude());
        // Pausing first keeps playback from moving the car after the seek below.
        maps.pause();
        // 20.5 s into the video: the car goes to the start of that second's segment, the fix at 20 s.
        maps.seekTo(t0 + 20_500);
        assertTrue(at(20));
    }

    @Test
    public void emptyTrackLoadsWithoutCrashing() {
        // A clip whose GPS file has no fixes: the map and dashboard take it instead of the app crashing.
        maps.addPolyline(new ArrayList<>());
    }

    /** The car marker is on fix i. */
    private boolean at(int i) {
        List<Marker> car = map.getMapScreenMarkers();
        // False when no car marker has been drawn yet.
        return !car.isEmpty() && fix(i, car.get(0).getPosition());
    }

    private boolean fix(int i, LatLng p) {
        // Exact double comparison, so this passes only if the position holds the very values from
        // the bean.
        return p.latitude == track.get(i).getLatitude() && p.longitude == track.get(i).getLongitude();
    }
}
