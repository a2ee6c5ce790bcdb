/*
 * A Robolectric test for FeedbackSubmitActivity against a local StandInUpdateServer. The server's
 * base URL is passed through ApiUtils.BASE_URL_PROPERTY, and a log line is written first so there
 * is a log to archive. The test submits once with empty text to get the hint. It then fills in
 * text and contact, submits, waits for the field to clear, and checks the server: one upload, one
 * feedback form, and a log field that points at the upload.
 */
package com.taldeza.dv.activitys.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.prirolix.base.R;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.okhttp.Api.ApiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.update.StandInUpdateServer;

/** The feedback form: the log archive goes up first, then the report with the typed text. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackSubmitActivityTest {
    private StandInUpdateServer server;

    @Before
    public void setUp() throws Exception {
        // Here the server gets no folder, unlike the one in the activation test.
        server = StandInUpdateServer.start("127.0.0.1", 0, null);
        System.setProperty(ApiUtils.BASE_URL_PROPERTY, server.baseUrl());
        LogWriteFile.init(RuntimeEnvironment.getApplication());
        // Writing a line gives the log folder content to archive and upload.
        LogWriteFile.d("feedback test");
    }

    @After
    public void tearDown() {
        System.clearProperty(ApiUtils.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void submittedTextReachesTheServer() throws Exception {
        Activity activity = Robolectric.buildActivity(FeedbackSubmitActivity.class).setup().get();

        // nothing typed: a hint, no request
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(activity.getString(R.string.Feedback_isnot_empty), ShadowToast.getTextOfLatestToast());

        EditText text = activity.findViewById(R.id.feed_field_cotent);
        text.setText("Screen froze");
        ((EditText) activity.findViewById(R.id.emil_phone)).setText("me@example.org");
        activity.findViewById(R.id.btn_submit).performClick();
        // Clearing the text field is the signal that the request finished; the loop waits up to
        // 100 times 50 ms.
        for (int i = 0; i < 100 && text.length() > 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("", text.getText().toString()); // the server's answer read as success

        assertEquals(1, server.feedback().size());
        Map<String, String> form = server.feedback().get(0).form();
        // The description sent is the typed text and the contact joined by an underscore.
        assertEquals("Screen froze_me@example.org", form.get("problemDesc"));
        assertEquals(1, server.uploads().size());
        String upload = server.uploads().keySet().iterator().next();
        // The last path part of the log field, taken from its final slash, must end the upload's
        // key. This shows that the report refers to the archive uploaded before it.
        assertTrue(upload + " / " + form.get("log"), upload.endsWith(form.get("log").substring(form.get("log").lastIndexOf('/'))));
    }
}
