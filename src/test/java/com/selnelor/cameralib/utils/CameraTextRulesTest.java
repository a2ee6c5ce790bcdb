/*
 * Checks text rules shared by the protocols. StringParser splits key="value" replies and
 * ;-separated file lists. HiDvrProtocol reads times and kinds from file names and builds thumbnail
 * URLs. GlobalData rewrites camera hosts and ports when the dv.camera.address system property is
 * set. The property is cleared after every test because GlobalData reads it on each call, and a
 * leftover value would change the next test's results.
 */
package com.selnelor.cameralib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnelor.cameralib.control.CameraDevice;
import com.selnelor.cameralib.device.hidvr.HiDvrProtocol;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** How camera replies, file names and the camera address setting are read. */
@RunWith(RobolectricTestRunner.class)
public class CameraTextRulesTest {

    @After
    public void unset() {
        System.clearProperty("dv.camera.address");
    }

    @Test
    public void keyValueRepliesJoinedQuotedOrEmpty() {
        Map<String, String> map = new TreeMap<>();
        // HttpProxy joins the reply's lines without separators, so ";" ends each entry.
        assertEquals(4, StringParser.getKeyValueMap(
                "var sdstatus=\"1\";var url=\"http://h/?a=b\";var empty=\"\";\r\ncamnum=2", map));
        // Quotes are stripped from values. The url value keeps its ? and =, so only the first = in
        // an entry separates key from value.
        assertEquals("1", map.get("sdstatus"));
        assertEquals("http://h/?a=b", map.get("url"));
        assertEquals("", map.get("empty"));
        // The unquoted camnum=2 after the CRLF still counts, which brings the total to four
        // entries.
        assertEquals("2", map.get("camnum"));
        // Text without any key=value pair, empty text and null all give 0 entries instead of
        // throwing.
        assertEquals(0, StringParser.getKeyValueMap("Success", map));
        assertEquals(0, StringParser.getKeyValueMap("", map));
        assertEquals(0, StringParser.getKeyValueMap(null, map));
    }

    @Test
    public void fileListsSkipEmptyEntries() {
        List<String> list = new ArrayList<>();
        // The empty entry between the two semicolons and the trailing CRLF are skipped, so two
        // paths come back and the second is the photo.
        assertEquals(2, StringParser.getStringList("sd/norm/a.MP4;;sd/photo/b.JPG;\r\n", list));
        assertEquals("sd/photo/b.JPG", list.get(1));
        assertEquals(0, StringParser.getStringList(";\r\n", list));
        assertEquals(0, StringParser.getStringList(null, list));
    }

    @Test
    public void fileNamesGiveTimeKindAndThumbnail() throws Exception {
        HiDvrProtocol p = new HiDvrProtocol(RuntimeEnvironment.getApplication());
        // The expected value is parsed with the same pattern in the default time zone. nameToTime
        // must read the leading part of the name that way and ignore the _00 suffix.
        long t = new SimpleDateFormat("yyyy_MM_dd_HHmmss").parse("2024_05_01_120130").getTime();
        assertEquals(t, p.nameToTime("2024_05_01_120130_00.MP4"));
        // A name too short for the pattern gives 0 rather than an exception.
        assertEquals(0, p.nameToTime("2024_05_01.MP4"));
        assertTrue(p.fileIsPhoto("a.jpg"));
        assertFalse(p.fileIsPhoto("a.MP4"));
        assertEquals("x.MP4", p.pathToKey("http://h/sd/norm/x.MP4"));
        // With false as the second argument, the thumbnail URL keeps the same folder and swaps the
        // extension for THM.
        assertEquals("http://h/sd/norm/x.THM", p.getThmUrl("http://h/sd/norm/x.MP4", false));
        assertEquals("x.MP4", Utility.getFileName1("sd/norm/x.MP4"));
        // getFileName1 needs a slash in the path; a bare name gives null.
        assertNull(Utility.getFileName1("x.MP4"));
    }

    @Test
    public void cameraAddressReplacesOnlyCameraHosts() {
        // With the property unset, camera URLs and ports pass through unchanged.
        String camera = GlobalData.DEFAULTE_IP;
        String eeasytech = CameraDevice.IP_SEQMENT_EEASYTECH_DVR + ".1";
        assertEquals("http://" + camera + "/sd/a.MP4", GlobalData.toCamera("http://" + camera + "/sd/a.MP4"));
        assertEquals(80, GlobalData.toCameraPort(camera, 80));

        // With host and port set, URLs to the default camera address or to the eeasytech segment
        // go to the configured address, losing their own port. Other hosts are left alone.
        System.setProperty("dv.camera.address", "127.0.0.1:8080");
        assertEquals("http://127.0.0.1:8080/cgi-bin/hisnet/x.cgi?&-a=1",
                GlobalData.toCamera("http://" + camera + "/cgi-bin/hisnet/x.cgi?&-a=1"));
        assertEquals("http://127.0.0.1:8080/app/x", GlobalData.toCamera("http://" + eeasytech + ":80/app/x"));
        assertEquals("127.0.0.1:8080", GlobalData.toCamera(eeasytech));
        assertEquals("http://10.0.0.1/a", GlobalData.toCamera("http://10.0.0.1/a"));
        assertEquals("127.0.0.1", GlobalData.toCameraHost(camera));
        assertEquals(8080, GlobalData.toCameraPort(camera, 80));
        // The configured port replaces the default camera's port, but the eeasytech host keeps the
        // port passed in, here 5000.
        assertEquals(5000, GlobalData.toCameraPort(eeasytech, 5000));

        // A host with no port only changes the host; the port passed in is kept.
        System.setProperty("dv.camera.address", "localhost");
        assertEquals(80, GlobalData.toCameraPort(camera, 80));
        assertEquals("localhost", GlobalData.toCameraHost(camera));
    }
}
