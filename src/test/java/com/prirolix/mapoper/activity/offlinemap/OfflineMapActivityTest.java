/*
 * Drives OfflineMapActivity under Robolectric and reads its two lists through their adapters
 * rather than from the screen. It checks the shape of the province list, then starts a city
 * download by clicking that city's flattened row. It then advances the main looper's clock to
 * watch the progress text climb and the city move into the downloaded list.
 */
package com.prirolix.mapoper.activity.offlinemap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirolix.mapoper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The AMap offline screen lists the map service's provinces and shows a city's download as it runs. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapActivityTest {

    /**
     * Builds a fresh child row from the adapter and returns the text of one of its TextViews, so
     * assertions see what a row would show without the list laying anything out.
     */
    private static String row(ExpandableListAdapter a, int group, int child, int id) {
        return ((TextView) a.getChildView(group, child, false, null, null).findViewById(id)).getText().toString();
    }

    @Test
    public void cityIsListedThenDownloadedStepByStep() {
        OfflineMapActivity activity = Robolectric.setupActivity(OfflineMapActivity.class);
        // Runs main-looper tasks queued during setup before either adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView provinces = activity.findViewById(R.id.province_download_list);
        ListView downloaded = activity.findViewById(R.id.downloaded_map_list);
        ExpandableListAdapter a = provinces.getExpandableListAdapter();
        assertEquals(3, a.getGroupCount());
        assertEquals(3, a.getChildrenCount(1));
        assertEquals("深圳市", row(a, 1, 1, R.id.name));
        assertEquals("35.00 M", row(a, 1, 1, R.id.name_size));

        provinces.expandGroup(1);
        // Flat rows: Beijing, Guangdong, Guangzhou, Shenzhen.
        provinces.performItemClick(null, 3, 0);
        assertEquals("0%", row(a, 1, 1, R.id.download_progress_status));
        // Advances the paused looper's clock by 1000 ms and runs the delayed progress steps due by
        // then; with the later 1500 ms, 2500 ms have passed in total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("40%", row(a, 1, 1, R.id.download_progress_status));
        // The city stays out of the downloaded list until its download completes.
        assertEquals(0, downloaded.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("100%", row(a, 1, 1, R.id.download_progress_status));
        assertEquals(1, downloaded.getAdapter().getCount());
        TextView name = downloaded.getAdapter().getView(0, null, downloaded).findViewById(R.id.name);
        assertEquals("深圳市", name.getText().toString());
    }
}
