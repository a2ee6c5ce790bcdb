/*
 * Writes small Mstar GPS text files into a temporary folder and parses them with
 * Utils.toDevGpsBeanList, checking each field the parser fills. A record line holds the date,
 * time, N: latitude, E: longitude, speed and unit, then the values read back as position, altitude
 * and satellites, and the X:, Y:, Z: g-sensor readings.
 */
package com.prirolix.mapoper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.prirolix.mapoper.Bean.DevGpsBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/** A Mstar GPS text file becomes a list of points, shifted to the map's GCJ-02 coordinates. */
@RunWith(RobolectricTestRunner.class)
public class UtilsGpsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void parsesMstarLinesAndSkipsOneWithoutCoordinateValue() throws Exception {
        File file = tmp.newFile("2024_01_02_030405_00.TXT");
        String text = "2024/01/02 03:04:05 N:22.543210 E:113.943210 35.5 km/h 90.0 12.5 8 X:-4.0 Y:-6.0 Z:20392.0\n"
                + "2024/01/02 03:04:06 N22.543300 E:113.943300 36.0 km/h 91.0 12.6 8 X:1.0 Y:2.0 Z:3.0\n"
                + "2024/01/02 03:04:07 N:48.858370 E:2.294481 0.28 km/h 180.0 35.0 5 X:0.5 Y:-1.5 Z:9.8\n";
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));

        List<DevGpsBean> list = Utils.toDevGpsBeanList(RuntimeEnvironment.getApplication(), file.getAbsolutePath());

        assertEquals(2, list.size());
        DevGpsBean first = list.get(0);
        // Parses the same text in the JVM's default time zone, so the expected millis match only
        // if the parser uses that zone too.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CANADA);
        assertEquals(sdf.parse("2024/01/02 03:04:05").getTime(), first.getTime());
        // Zero delta: values parsed from the text must come through exactly.
        assertEquals(35.5f, first.getSpeed(), 0f);
        assertEquals("km/h", first.getSpeedUnit());
        assertEquals(90.0f, first.getPosition(), 0f);
        assertEquals(12.5f, first.getAltitude(), 0f);
        assertEquals(8, first.getSatellites());
        assertEquals(-4.0, first.getGsensorX(), 0);
        // 20392.0 comes through as written, neither scaled nor clamped.
        assertEquals(20392.0, first.getGsensorZ(), 0);
        // Inside China the point is moved by the GCJ-02 offset, a few hundred metres.
        float shift = AMapUtils.calculateLineDistance(new LatLng(22.543210, 113.943210),
                new LatLng(first.getLatitude(), first.getLongitude()));
        // The message carries the measured distance, so a failure shows how far off it was.
        assertTrue("shift " + shift, shift > 100 && shift < 1000);

        // Outside China the coordinates stay as the device sent them.
        DevGpsBean paris = list.get(1);
        // A 1e-9 tolerance allows only parsing noise, so any applied offset would fail.
        assertEquals(48.858370, paris.getLatitude(), 1e-9);
        assertEquals(2.294481, paris.getLongitude(), 1e-9);
        assertEquals(-1.5, paris.getGsensorY(), 0);
    }

    @Test
    public void blankLineBetweenRecordsDoesNotStopTheLoad() throws Exception {
        // A device file with an empty line between two fixes still gives both points, not a crash.
        File file = tmp.newFile("2024_01_02_030405_01.TXT");
        String text = "2024/01/02 03:04:05 N:48.858370 E:2.294481 0.28 km/h 180.0 35.0 5 X:0.5 Y:-1.5 Z:9.8\n"
                + "\n"
                + "2024/01/02 03:04:06 N:48.858400 E:2.294500 0.30 km/h 181.0 35.1 5 X:0.5 Y:-1.5 Z:9.8\n";
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));

        List<DevGpsBean> list = Utils.toDevGpsBeanList(RuntimeEnvironment.getApplication(), file.getAbsolutePath());

        assertEquals(2, list.size());
    }
}
