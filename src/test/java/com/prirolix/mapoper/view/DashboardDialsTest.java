/*
 * Gives DashboardView two points, draws each dial into a bitmap canvas and reads back the text and
 * lines that Robolectric's ShadowCanvas recorded. updateInfo shows the last point of the list and
 * updateCurrent(0) switches the dials to the first. The legacy graphics mode is what gives the
 * canvas the draw history these helpers read.
 */
package com.prirolix.mapoper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The dashboard's dials show the point they are given: speed text and needle, altitude, largest g. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class DashboardDialsTest {

    private static DevGpsBean point(float speed, float altitude, double x, double y, double z) {
        DevGpsBean b = new DevGpsBean();
        b.setLatitude(22.5405);
        // Longitude varies with speed, so the two points are in different places.
        b.setLongitude(113.95 + speed / 1e5);
        b.setSpeed(speed);
        b.setAltitude(altitude);
        b.setGsensorX(x);
        b.setGsensorY(y);
        b.setGsensorZ(z);
        return b;
    }

    /** Draws one dial at 400 x 400 px and returns what the canvas recorded. */
    private static ShadowCanvas draw(View dial) {
        // Sets the dial's bounds by hand, since it is never attached to a window or measured.
        dial.layout(0, 0, 400, 400);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        dial.draw(canvas);
        return Shadow.extract(canvas);
    }

    private static List<String> texts(ShadowCanvas c) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < c.getTextHistoryCount(); i++) {
            out.add(c.getDrawnTextEvent(i).text);
        }
        return out;
    }

    /** Needle angle in degrees, clockwise from 3 o'clock: the speedometer's last line. */
    private static double needle(ShadowCanvas c) {
        // The speedometer's needle is the last line it records, from start point to stop point.
        ShadowCanvas.LinePaintHistoryEvent l = c.getDrawnLine(c.getLinePaintHistoryCount() - 1);
        // Screen y grows downward, so atan2 of the deltas gives clockwise degrees; adding 360 and
        // taking the remainder turns -90 into 270, straight up.
        return (Math.toDegrees(Math.atan2(l.stopY - l.startY, l.stopX - l.startX)) + 360) % 360;
    }

    @Test
    public void dialsShowTheLastPointThenTheCurrentOne() {
        DashboardView dash = new DashboardView(RuntimeEnvironment.getApplication());
        dash.updateInfo(Arrays.asList(point(35.5f, 12.5f, 0.05, 0.1, 0.55), point(130, 35.5f, -1.2, 0.3, 0.55)));
        View speed = dash.findViewById(R.id.dial_progress_bar);
        View altitude = dash.findViewById(R.id.altitudeView);
        View acceleration = dash.findViewById(R.id.acceleration_progress_bar);

        // 240 degrees for 260 km/h from 150 degrees: 130 km/h points straight up.
        ShadowCanvas c = draw(speed);
        assertTrue(texts(c).contains("130"));
        // 130 is half of 260, so 150 + 120 = 270 degrees.
        assertEquals(270, needle(c), 0.01);
        assertTrue(texts(draw(altitude)).contains("35.5"));
        // The largest magnitude wins: |-1.2| beats 0.3 and 0.55, and it is shown without the sign.
        assertTrue(texts(draw(acceleration)).contains("1.2"));

        dash.updateCurrent(0);
        c = draw(speed);
        // 35.5 km/h is shown as the text 35.
        assertTrue(texts(c).contains("35"));
        // 150 + 35.5 * 240 / 260 is about 182.77 degrees, so the needle uses the exact speed, not
        // the shown 35.
        assertEquals(150 + 35.5 * 240 / 260, needle(c), 0.01);
        assertTrue(texts(draw(altitude)).contains("12.5"));
        // The largest of 0.05, 0.1 and 0.55 is Z, shown as 0.55.
        assertTrue(texts(draw(acceleration)).contains("0.55"));
    }
}
