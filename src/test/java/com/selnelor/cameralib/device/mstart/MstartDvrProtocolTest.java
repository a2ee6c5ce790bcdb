/*
 * Serves a fixed Mstar XML file list from a local JDK HttpServer. It checks that
 * MstartDvrProtocol.getFileList sends the expected Config.cgi query and turns the XML into
 * FileItems. The server records the last query string, so the test checks the request as well as
 * the parsed result. A fresh server starts on a free port before each test and is stopped after
 * it.
 */
package com.selnelor.cameralib.device.mstart;

import static org.junit.Assert.assertEquals;

import com.selnelor.cameralib.device.bean.FileItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The Mstar camera lists its files as XML; the protocol turns it into FileItems via XmlToJson. */
@RunWith(RobolectricTestRunner.class)
public class MstartDvrProtocolTest {

    /**
     * Three file entries: two MP4 videos with different times and sizes, and one entry of format
     * free named SPACE.FREE. The protocol must leave the free entry out.
     */
    private static final String LIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<Normal><amount>3</amount>"
            + "<file><name>/SD/Normal/F/FILE240102-030405F.MP4</name><format>mp4</format>"
            + "<size>2048</size><attr>RW</attr><time>2024-01-02 03:04:05</time></file>"
            + "<file><name>/SD/Normal/F/FILE240102-031000F.MP4</name><format>mp4</format>"
            + "<size>4096</size><attr>RW</attr><time>2024-01-02 03:10:00</time></file>"
            + "<file><name>/SD/Normal/F/SPACE.FREE</name><format>free</format>"
            + "<size>1</size><attr>RW</attr><time>2024-01-02 03:10:00</time></file>"
            + "</Normal>";

    private HttpServer server;
    /**
     * Query string of the most recent request. The server thread writes it, and the test reads it
     * after getFileList has returned.
     */
    private String query;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cgi-bin/Config.cgi", exchange -> {
            query = exchange.getRequestURI().getQuery();
            byte[] bytes = LIST.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void xmlFileListBecomesFileItems() {
        String ip = "127.0.0.1:" + server.getAddress().getPort();
        // The ip given includes the server's port, so every request the protocol builds goes to
        // this server.
        MstartDvrProtocol protocol = new MstartDvrProtocol(RuntimeEnvironment.getApplication(), ip);
        List<FileItem> files = new ArrayList<>();

        // The return value is the number of items added. It is 2 because the free-space entry is
        // skipped.
        assertEquals(2, protocol.getFileList(ip, "single_front", "normal", "sd", 0, 0, files, 2));

        // The count in the query is taken from getMaxFileCount, so the expected query follows
        // whatever limit the protocol uses.
        assertEquals("action=dir&property=Normal&format=all&count=" + protocol.getMaxFileCount() + "&from=0", query);
        // newest first; the .FREE placeholder is dropped
        assertEquals("FILE240102-031000F.MP4", files.get(0).getFileName());
        assertEquals("http://" + ip + "/SD/Normal/F/FILE240102-031000F.MP4", files.get(0).getFileHttpPath());
        assertEquals(4096, files.get(0).getFileSize());
        assertEquals("FILE240102-030405F.MP4", files.get(1).getFileName());
    }
}
