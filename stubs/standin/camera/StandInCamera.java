// Stand-in for the dashcam device: a small HTTP/1.1 server (plain java.net sockets) answering the app's
// camera library as the device of one dialect does (HiDvr by default; HimDvr, HimDvrHz, novatek,
// eeasytechDvr, fvDvr chosen at start), plus the device's push of events to the phone.
package standin.camera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Start in-process with {@code StandInCamera.start("127.0.0.1", 0, dir)} (HiDvr) or
 * {@code start("127.0.0.1", 0, dir, "novatek")}, or run
 * {@code java standin.camera.StandInCamera [host:port] [cardDir] [dialect]} (defaults 127.0.0.1:80, a temp
 * dir, HiDvr). Each reply closes its connection.
 */
public class StandInCamera {

    private final ServerSocket server;
    private final HiDvrDevice device;
    /** The device of a dialect other than HiDvr; null for HiDvr. */
    private final DialectDevice other;
    private final List<String> requests = new ArrayList<>();
    private volatile boolean running = true;
    /** Bytes of a video or photo sent before the connection is cut; -1 sends them whole. */
    private volatile int cutAt = -1;

    private StandInCamera(ServerSocket server, HiDvrDevice device, DialectDevice other) {
        this.server = server;
        this.device = device;
        this.other = other;
        Thread t = new Thread(this::acceptLoop, "standin-camera-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    /** Listens on host:port (0 picks a free port); cardDir null makes a temp dir. The card gets sample files if empty. */
    public static StandInCamera start(String host, int port, File cardDir) throws IOException {
        return start(host, port, cardDir, "HiDvr");
    }

    /** As above, speaking one dialect: HiDvr, HimDvr, HimDvrHz, novatek, eeasytechDvr or fvDvr. */
    public static StandInCamera start(String host, int port, File cardDir, String dialect) throws IOException {
        return start(host, port, cardDir, dialect, EeasytechDevice.EVENT_PORT);
    }

    /** eventPort: where eeasytechDvr's TCP event channel listens (the app's default 5000; 0 picks a free port). */
    public static StandInCamera start(String host, int port, File cardDir, String dialect, int eventPort)
            throws IOException {
        File dir = cardDir != null ? cardDir : Files.createTempDirectory("standin-camera-card").toFile();
        SdCard card = new SdCard(dir, dialect);
        HiDvrDevice device = null;
        DialectDevice other;
        switch (dialect) {
            case "HiDvr":
                device = new HiDvrDevice(card);
                other = null;
                break;
            case "HimDvr":
            case "HimDvrHz":
                other = new MstarDevice(card, dialect.equals("HimDvrHz"));
                break;
            case "novatek":
                other = new NovatekDevice(card);
                break;
            case "eeasytechDvr":
                other = new EeasytechDevice(card, eventPort);
                break;
            case "fvDvr":
                other = new SmDevice(card);
                break;
            default:
                throw new IllegalArgumentException("unknown dialect " + dialect);
        }
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        if (other != null) {
            try {
                other.open(host);
            } catch (IOException e) {
                server.close();
                throw e;
            }
        }
        return new StandInCamera(server, device, other);
    }

    public int port() {
        return server.getLocalPort();
    }

    public String host() {
        return server.getInetAddress().getHostAddress();
    }

    public void stop() {
        running = false;
        if (other != null) {
            other.close();
        }
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    /** The HiDvr device state: settings, client, recording, camera, firmware, attributes; null for other dialects. */
    public HiDvrDevice device() {
        return device;
    }

    /** The device of the other dialects (MstarDevice, NovatekDevice, EeasytechDevice, SmDevice); null for HiDvr. */
    public DialectDevice dialectDevice() {
        return other;
    }

    public String dialect() {
        return other == null ? "HiDvr" : other.dialect();
    }

    /** The card: files, status, size. */
    public SdCard card() {
        return other != null ? other.card() : device.card();
    }

    /**
     * From now on videos and photos go out with their full Content-Length but only their first bytes bytes,
     * then the connection closes (a download that breaks off midway); -1 sends them whole again.
     */
    public void cutDownloads(int bytes) {
        cutAt = bytes;
    }

    /** Request lines received so far, e.g. "GET /cgi-bin/hisnet/getsdstatus.cgi?". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // ---- events: the device connects to the phone (TCP 9002 for HiDvr), writes one message, closes ----

    /** Sends one event text to host:port as the device does (the app reads up to 512 bytes until close). */
    public static void pushEvent(String host, int port, String event) throws IOException {
        try (Socket s = new Socket(host, port)) {
            OutputStream out = s.getOutputStream();
            out.write(event.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /**
     * A state event as SyncMessageManager.parseSyncMessage reads it: type 0 with eventid (e.g. STATEMNG_START,
     * STATEMNG_TRIGGER, STORAGEMNG_MOUNTED), arg1 (setting or flag), arg2 (work mode, e.g. PLAYBACK; null leaves
     * it out), payload (e.g. SDPROMPT_AVAILABLE) and result (SUCCESS or a failure word).
     */
    public static String stateEvent(String eventid, String arg1, String arg2, String payload, String result) {
        StringBuilder sb = new StringBuilder("{\"type\":0,\"eventid\":").append(json(eventid));
        sb.append(",\"arg1\":").append(json(arg1));
        if (arg2 != null) {
            sb.append(",\"arg2\":").append(json(arg2));
        }
        sb.append(",\"payload\":").append(json(payload)).append(",\"result\":").append(json(result)).append('}');
        return sb.toString();
    }

    /**
     * A live position as the HiDvr device pushes it (HiDvrProtocol.socketDataIsGps/socketDataToBean read it):
     * GPS_RTDATA with the fix `second` seconds after `start` (SdCard.gpsLine) as info.
     */
    public static String gpsEvent(Date start, int second) {
        return "{\"eventid\":\"GPS_RTDATA\",\"info\":" + json(SdCard.gpsLine(start, second)) + "}";
    }

    /** A JSON string literal of s (null as empty); the stand-ins build their JSON replies with it. */
    public static String json(String s) {
        if (s == null) {
            return "\"\"";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    // ---- HTTP ----

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "standin-camera-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(30000);
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Map<String, String> headers = readHeaders(in);
            synchronized (requests) {
                requests.add(requestLine.substring(0, requestLine.lastIndexOf(' ') > 0
                        ? requestLine.lastIndexOf(' ') : requestLine.length()));
            }
            String[] parts = requestLine.split(" ");
            String method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            byte[] body = new byte[0];
            String length = headers.get("content-length");
            if (length != null) {
                body = in.readNBytes(Integer.parseInt(length.trim()));
            }
            HiDvrDevice.Reply reply = handle(method, target, headers, body);
            boolean media = target.toUpperCase(Locale.ROOT).matches("/SD/.*\\.(MP4|JPG)");
            write(socket.getOutputStream(), method, reply, media ? cutAt : -1);
        } catch (IOException | RuntimeException ignored) {
            // a client that goes away early (reset.cgi is sent without reading the reply)
        }
    }

    private HiDvrDevice.Reply handle(String method, String target, Map<String, String> headers, byte[] body) {
        int q = target.indexOf('?');
        String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
        String query = q < 0 ? "" : target.substring(q + 1);
        boolean get = method.equals("GET") || method.equals("HEAD");
        if (other != null) {
            HiDvrDevice.Reply r = other.http(get ? "GET" : method, path, query, body);
            return r != null ? r : notFound();
        }
        if (get && path.startsWith("/cgi-bin/hisnet/") && path.endsWith(".cgi")) {
            String name = path.substring("/cgi-bin/hisnet/".length(), path.length() - 4);
            HiDvrDevice.Reply r = device.cgi(name, params(query));
            return r != null ? r : notFound();
        }
        if (get && path.equals("/app/bin/cammenu.xml")) {
            return new HiDvrDevice.Reply(200, "text/xml", device.menuXml().getBytes(StandardCharsets.UTF_8));
        }
        if (get && path.startsWith("/sd/")) {
            return cardFile(path);
        }
        if (method.equals("POST") && path.equals("/sd")) {
            return firmwareBlock(headers, body);
        }
        return notFound();
    }

    private HiDvrDevice.Reply cardFile(String path) {
        File f = card().usable() ? card().file(path) : null;
        if (f == null) {
            return notFound();
        }
        try {
            String n = f.getName().toUpperCase(Locale.ROOT);
            String type = n.endsWith(".MP4") ? "video/mp4" : n.endsWith(".JPG") || n.endsWith(".THM") ? "image/jpeg"
                    : n.endsWith(".TXT") ? "text/plain" : "application/octet-stream";
            return new HiDvrDevice.Reply(200, type, Files.readAllBytes(f.toPath()));
        } catch (IOException e) {
            return notFound();
        }
    }

    /** A multipart block as UpgradeDevice.uploadFirmware sends it; its failure line is "HTTP 1.1 500 Error". */
    private HiDvrDevice.Reply firmwareBlock(Map<String, String> headers, byte[] body) {
        String type = headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        String latin = new String(body, StandardCharsets.ISO_8859_1);
        String fileName = null;
        int fn = latin.indexOf("filename=\"");
        if (fn >= 0) {
            fileName = latin.substring(fn + 10, latin.indexOf('"', fn + 10));
        }
        int start = latin.indexOf("\r\n\r\n");
        int end = b < 0 ? -1 : latin.lastIndexOf("\r\n--" + type.substring(b + 9).trim());
        if (b < 0 || fileName == null || start < 0 || end < start + 4
                || !device.acceptFirmwareBlock(fileName, Arrays.copyOfRange(body, start + 4, end))) {
            HiDvrDevice.Reply r = HiDvrDevice.text(500, "");
            r.errorLine = "HTTP 1.1 500 Error";
            return r;
        }
        return HiDvrDevice.text(200, "Success\r\n");
    }

    private static HiDvrDevice.Reply notFound() {
        return HiDvrDevice.text(404, "404 Not Found\r\n");
    }

    private static void write(OutputStream out, String method, HiDvrDevice.Reply r, int limit) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        String status = r.errorLine != null ? r.errorLine
                : "HTTP/1.1 " + r.status + " " + reason(r.status);
        head.write((status + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        String h = "Content-Type: " + r.type + "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n\r\n";
        head.write(h.getBytes(StandardCharsets.ISO_8859_1));
        out.write(head.toByteArray());
        if (!method.equals("HEAD")) {
            out.write(r.body, 0, limit < 0 ? r.body.length : Math.min(limit, r.body.length));
        }
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200:
                return "OK";
            case 404:
                return "Not Found";
            default:
                return "Internal Server Error";
        }
    }

    /** "&-dir=norm&-start=0&-end=50" to {dir=norm, start=0, end=50}; "&-format" gives format="". */
    private static Map<String, String> params(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String p = pair.startsWith("-") ? pair.substring(1) : pair;
            int eq = p.indexOf('=');
            map.put(eq < 0 ? p : p.substring(0, eq), eq < 0 ? "" : percentDecode(p.substring(eq + 1)));
        }
        return map;
    }

    static String percentDecode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '%' && i + 2 < bytes.length
                    && Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0) {
                out.write(Character.digit(bytes[i + 1], 16) * 16 + Character.digit(bytes[i + 2], 16));
                i += 2;
            } else {
                out.write(bytes[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The header lines up to the blank line, names in lower case; the stand-ins' servers read requests with it. */
    public static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    /** One line without its CR LF, ISO-8859-1; null at the end of the stream. */
    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    public static void main(String[] args) throws Exception {
        String listen = args.length > 0 ? args[0] : "127.0.0.1:80";
        int colon = listen.lastIndexOf(':');
        String host = colon < 0 ? listen : listen.substring(0, colon);
        int port = colon < 0 ? 80 : Integer.parseInt(listen.substring(colon + 1));
        StandInCamera cam = start(host, port, args.length > 1 ? new File(args[1]) : null,
                args.length > 2 ? args[2] : "HiDvr");
        System.out.println("stand-in " + cam.dialect() + " camera on " + cam.host() + ":" + cam.port() + ", card "
                + cam.card().root());
        Runtime.getRuntime().addShutdownHook(new Thread(cam::stop));
        Thread.currentThread().join();
    }
}
