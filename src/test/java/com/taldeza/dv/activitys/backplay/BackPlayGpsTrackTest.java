/*
 * Plays one local recording with its GPS text file on the AMap map and checks the drawn track and
 * the moving marker. The test stores map choice 1 and GPS mode on, and writes 31 lines from
 * SdCard.gpsLine. It pairs them with a 30 s header-only MP4 from BackPlayIjkActivityTest.mp4 and
 * hands the item list to the player through GlobalData.param, as the album does.
 */
package com.taldeza.dv.activitys.backplay;

import static com.taldeza.dv.activitys.backplay.BackPlayIjkActivityTest.mp4;
import static com.taldeza.dv.activitys.backplay.BackPlayIjkActivityTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import com.amap.api.maps.AMap;
import com.prirolix.base.R;
import com.prirolix.mapoper.view.MyMapView;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Playback of a HiDvr recording with its GPS file, the AMap setting and GPS mode on: the track and the car. */
@RunWith(RobolectricTestRunner.class)
public class BackPlayGpsTrackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theRecordingsGpsFileBecomesTheTrackAndTheCarMovesAlongIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.setMapSelect(app, 1);
        SharedPreferencesUtil.setGpsModel(app, true);
        GlobalData.CAMERA_DEVICE.initProtocol("HiDvr");
        List<String> lines = new ArrayList<>();
        Date start = new Date(1714536000000L);
        // s runs from 0 to 30 inclusive, so 31 lines are written and the track is expected to have
        // 31 points.
        for (int s = 0; s <= 30; s++) lines.add(standin.camera.SdCard.gpsLine(start, s));
        File gps = tmp.newFile("A.TXT");
        Files.write(gps.toPath(), lines);
        FileItem item = new FileItem();
        item.setFileLocalPath(mp4(tmp.newFile("A.MP4"), 30000).getPath());
        item.setVideoGpsLocalPath(gps.getPath());
        ArrayList<FileItem> list = new ArrayList<>();
        list.add(item);
        GlobalData.param = list;

        BackPlayIjkActivity a = Robolectric.buildActivity(BackPlayIjkActivity.class,
                new Intent(app, BackPlayIjkActivity.class).putExtra("start", 0).putExtra("player", 6)).setup().get();
        run(500);
        AMap map = ((MyMapView) a.findViewById(R.id.mapView)).getMapViewGaud().getMap();
        // One polyline point per GPS line: 31.
        assertEquals(31, map.getPolylines().get(0).getPoints().size());
        run(1500);
        // After 1.5 s more of playback the car marker has a position.
        assertNotNull(map.getMapScreenMarkers().get(0).getPosition());
        double first = map.getPolylines().get(0).getPoints().get(0).longitude;
        double now = map.getMapScreenMarkers().get(0).getPosition().longitude;
        // The marker's longitude must exceed the track's first point, showing that it moved along
        // the written lines as playback advanced.
        assertEquals(true, now > first);
    }
}
