/*
 * Runs HttpProxy against a local JDK HttpServer that answers fixed CGI paths with key="value"
 * text, a success line, or a 500 status. One test checks the map, string, int and success helpers
 * on good replies. The other checks the failure values for an error status, a missing key and a
 * port with no listener. The server is rebuilt on a free port before each test and stopped after
 * it, and base holds its CGI prefix.
 */
package com.selnelor.cameralib.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/** The camera's CGI replies are key="value" lines; HttpProxy reads them through StringParser. */
@RunWith(RobolectricTestRunner.class)
public class HttpProxyTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each entry ends in a semicolon, so the entries stay apart once HttpProxy joins the
        // reply's lines.
        reply("/cgi-bin/hisnet/getsdstatus.cgi", 200, "var sdstatus=\"1\";\nvar sdfreespace=\"1024\";\n");
        reply("/cgi-bin/hisnet/getcamnum.cgi", 200, "var camnum=\"2\";\n");
        // doForSuccess reads this line, and the test expects 0 for it.
        reply("/cgi-bin/hisnet/reset.cgi", 200, "SvrFuncResult=\"0\" Success\n");
        reply("/cgi-bin/hisnet/broken.cgi", 500, "oops");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/cgi-bin/hisnet/";
    }

    /**
     * Registers a handler that sends body with the given status and exact length. Headers must be
     * sent before the body is written, and closing the stream ends the exchange.
     */
    private void reply(String path, int code, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void keyValueReplyFillsTheMap() {
        Map<String, String> map = new TreeMap<>();
        assertEquals(0, HttpProxy.doForMap(base + "getsdstatus.cgi?", map));
        assertEquals("1", map.get("sdstatus"));
        assertEquals("1024", map.get("sdfreespace"));

        assertEquals("2", HttpProxy.doForStringByKey(base + "getcamnum.cgi?", "camnum"));
        assertEquals(2, HttpProxy.doForIntByKey(base + "getcamnum.cgi?", "camnum"));
        assertEquals(0, HttpProxy.doForSuccess(base + "reset.cgi?"));
    }

    @Test
    public void failedOrUnreachableRequestGivesFailure() throws Exception {
        // An HTTP 500 reply gives -1 from doForMap.
        assertEquals(-1, HttpProxy.doForMap(base + "broken.cgi?", new TreeMap<>()));
        // A key absent from an otherwise good reply gives null.
        assertNull(HttpProxy.doForStringByKey(base + "getcamnum.cgi?", "sdstatus"));

        int closedPort;
        // Binds a free port and closes the socket at once, leaving a port where nothing listens.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        // A connection failure comes back as statusCode HTTP_EXCEPTION rather than as a thrown
        // exception. doForSuccess turns the same failure into -1.
        HttpResult result = HttpProxy.doHttpGetForContent("http://127.0.0.1:" + closedPort + "/x.cgi", 2000);
        assertEquals(HttpResult.HTTP_EXCEPTION, result.statusCode);
        assertEquals(-1, HttpProxy.doForSuccess("http://127.0.0.1:" + closedPort + "/reset.cgi?"));
    }
}
