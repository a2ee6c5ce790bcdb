// Stand-in for the app's update server (app, firmware and Wi-Fi list versions and packages, banner slides, voice activation IDs)
// and the feedback receivers: a small HTTP/1.1 server (plain java.net sockets) answering what the app asks.
package standin.update;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import standin.camera.StandInCamera;

/**
 * Start in-process with {@code StandInUpdateServer.start("127.0.0.1", 0, dir)} and point the app at it with
 * {@code System.setProperty("dv.api.baseUrl", server.baseUrl())}, or run
 * {@code java standin.update.StandInUpdateServer [host:port] [dir]} (defaults 127.0.0.1:8041 and a temp dir).
 * <p>
 * The folder holds the packages and {@value #CATALOG}, which names each one by the "package" value the app sends:
 * <pre>
 * com.taldeza.dv.file=dv-9.9.9.apk            the package file in the folder, served at /files/&lt;file&gt;
 * com.taldeza.dv.version=9.9.9                reply "version"
 * com.taldeza.dv.version_code=999999          reply "version_code"
 * com.taldeza.dv.desc=desc=...enddesc         reply "app_desc" (for a Wi-Fi list: its comma-separated names)
 * slides.general=slide1.png|Title|1;...       banner slides of one device key: image (a folder file or a URL)|title|type
 * </pre>
 * Files in the folder's firmware/ make the firmware list (/firmware/info.json) and are served at /firmware/&lt;name&gt;.
 * A folder without {@value #CATALOG} gets sample content. Each reply closes its connection.
 */
public class StandInUpdateServer {

    public static final String CATALOG = "update.properties";
    /** Envelope code of a successful answer, and of "no version of this package" (the app reads 1011 so). */
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_NO_VERSION = 1011;

    private final ServerSocket server;
    private final File dir;
    private final List<String> requests = new ArrayList<>();
    private final List<Post> feedback = new ArrayList<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private volatile boolean running = true;

    /** One feedback request as received: the feedback page's form post, the report post, or the debug report GET. */
    public static class Post {
        public final String method;
        public final String target;
        public final String contentType;
        public final byte[] body;

        Post(String method, String target, String contentType, byte[] body) {
            this.method = method;
            this.target = target;
            this.contentType = contentType;
            this.body = body;
        }

        /** The body as text. */
        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body's form fields (a=1&b=2), percent-decoded. */
        public Map<String, String> form() {
            Map<String, String> map = new LinkedHashMap<>();
            for (String pair : text().split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            return map;
        }
    }

    private StandInUpdateServer(ServerSocket server, File dir) {
        this.server = server;
        this.dir = dir;
        Thread t = new Thread(this::acceptLoop, "standin-update-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    /** Listens on host:port (0 picks a free port); dir null makes a temp dir. A dir without the catalog gets samples. */
    public static StandInUpdateServer start(String host, int port, File dir) throws IOException {
        File folder = dir != null ? dir : Files.createTempDirectory("standin-update").toFile();
        folder.mkdirs();
        if (!new File(folder, CATALOG).exists()) {
            writeSamples(folder);
        }
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        return new StandInUpdateServer(server, folder);
    }

    public int port() {
        return server.getLocalPort();
    }

    public String host() {
        return server.getInetAddress().getHostAddress();
    }

    /** The value for dv.api.baseUrl, e.g. "http://127.0.0.1:40123/". */
    public String baseUrl() {
        return "http://" + host() + ":" + port() + "/";
    }

    public File dir() {
        return dir;
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Puts a package into the folder and the catalog: the app's updateApp for pkg then answers this version,
     * with its path at this server.
     */
    public synchronized void publish(String pkg, String version, int versionCode, String desc, String fileName,
            byte[] content) throws IOException {
        Files.write(new File(dir, fileName).toPath(), content);
        Properties catalog = catalog();
        catalog.setProperty(pkg + ".file", fileName);
        catalog.setProperty(pkg + ".version", version);
        catalog.setProperty(pkg + ".version_code", String.valueOf(versionCode));
        catalog.setProperty(pkg + ".desc", desc == null ? "" : desc);
        saveCatalog(catalog);
    }

    /** Removes a package from the catalog: updateApp for pkg then answers code 1011. */
    public synchronized void withdraw(String pkg) throws IOException {
        Properties catalog = catalog();
        for (String field : new String[]{"file", "version", "version_code", "desc"}) {
            catalog.remove(pkg + "." + field);
        }
        saveCatalog(catalog);
    }

    /** Request lines received so far, e.g. "GET /updateApp?package=com.taldeza.dv". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Feedback received so far, oldest first (also written to the folder's feedback/). */
    public List<Post> feedback() {
        synchronized (feedback) {
            return new ArrayList<>(feedback);
        }
    }

    /** Files put by the feedback's log upload (OSS PutObject), by request path. */
    public Map<String, byte[]> uploads() {
        synchronized (uploads) {
            return new LinkedHashMap<>(uploads);
        }
    }

    // ---- answers ----

    private Reply handle(String method, String target, Map<String, String> headers, byte[] body) throws IOException {
        int q = target.indexOf('?');
        String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
        Map<String, String> query = params(q < 0 ? "" : target.substring(q + 1));
        boolean get = method.equals("GET") || method.equals("HEAD");
        // Links in replies name this server as the app reached it.
        String base = headers.containsKey("host") ? "http://" + headers.get("host") + "/" : baseUrl();
        if (get && path.equals("/updateApp")) {
            return updateApp(query.get("package"), base);
        }
        if (get && path.equals("/speech/activate")) {
            // The voice vendor's activation: an ID for the device named by sn, which the app hands to the camera.
            String sn = query.get("sn");
            return sn == null || sn.isEmpty() ? new Reply(400, "text/plain", "error: no sn".getBytes(StandardCharsets.UTF_8))
                    : new Reply(200, "text/plain", ("{act " + sn + "}").getBytes(StandardCharsets.UTF_8));
        }
        if (get && path.equals("/getSlides")) {
            return slides(query.get("device"), base);
        }
        if (get && path.startsWith("/files/")) {
            return file(new File(dir, path.substring("/files/".length())));
        }
        if (get && path.equals("/firmware/info.json")) {
            return firmwareList();
        }
        if (get && path.startsWith("/firmware/")) {
            return file(new File(new File(dir, "firmware"), path.substring("/firmware/".length())));
        }
        if (get && path.equals("/aliyun/sts.php")) {
            // The log upload's credentials, in the form the OSS SDK's auth provider reads.
            return json("{\"StatusCode\":200,\"AccessKeyId\":\"STS.standin\",\"AccessKeySecret\":\"standin-secret\","
                    + "\"SecurityToken\":\"standin-token\",\"Expiration\":\"2099-01-01T00:00:00Z\"}");
        }
        if (method.equals("PUT")) {
            return upload(path, body);
        }
        // Uploaded objects are kept only in this process's memory and are lost on stop, unlike
        // OSS, which keeps them after the request.
        if (get && uploads().containsKey(path)) {
            return new Reply(200, "application/octet-stream", uploads().get(path));
        }
        if (path.equals("/watch/index.php")) {
            // The feedback report: FeedbackSubmitActivity posts a form here (a non-empty answer is success).
            keep(method, target, headers.get("content-type"), body);
            return json("{\"code\":" + CODE_SUCCESS + ",\"msg\":\"success\"}");
        }
        if (method.equals("POST")) {
            // The feedback page: FeedbackActivity's web view posts its clientInfo form to the configured address.
            keep(method, target, headers.get("content-type"), body);
            return new Reply(200, "text/html; charset=utf-8",
                    "<html><body><h3>Feedback</h3><p>Received.</p></body></html>".getBytes(StandardCharsets.UTF_8));
        }
        return notFound();
    }

    /** The envelope {"code","msg","data"} with data {version_code, version, app_desc, path, size, create_at}. */
    private Reply updateApp(String pkg, String base) {
        Properties catalog = catalog();
        String fileName = pkg == null ? null : catalog.getProperty(pkg + ".file");
        File f = fileName == null ? null : new File(dir, fileName);
        if (f == null || !f.isFile()) {
            return json("{\"code\":" + CODE_NO_VERSION + ",\"msg\":\"no version\",\"data\":null}");
        }
        String data = "{\"version_code\":" + Integer.parseInt(catalog.getProperty(pkg + ".version_code", "0").trim())
                + ",\"version\":" + StandInCamera.json(catalog.getProperty(pkg + ".version", ""))
                + ",\"app_desc\":" + StandInCamera.json(catalog.getProperty(pkg + ".desc", ""))
                + ",\"path\":" + StandInCamera.json(base + "files/" + fileName)
                + ",\"size\":" + f.length()
                + ",\"create_at\":" + f.lastModified() / 1000 + "}";
        return json("{\"code\":" + CODE_SUCCESS + ",\"msg\":\"success\",\"data\":" + data + "}");
    }

    /** The envelope with data {"slides":[{url,title,type}]}; a device key without slides gets an empty list. */
    private Reply slides(String device, String base) {
        String spec = device == null ? null : catalog().getProperty("slides." + device);
        StringBuilder sb = new StringBuilder("{\"slides\":[");
        if (spec != null && !spec.trim().isEmpty()) {
            String sep = "";
            for (String entry : spec.split(";")) {
                String[] p = entry.trim().split("\\|", -1);
                String url = p[0].trim().contains("://") ? p[0].trim() : base + "files/" + p[0].trim();
                sb.append(sep).append("{\"url\":").append(StandInCamera.json(url))
                        .append(",\"title\":").append(StandInCamera.json(p.length > 1 ? p[1] : ""))
                        .append(",\"type\":").append(p.length > 2 ? Integer.parseInt(p[2].trim()) : 1).append('}');
                sep = ",";
            }
        }
        sb.append("]}");
        return json("{\"code\":" + CODE_SUCCESS + ",\"msg\":\"success\",\"data\":" + sb + "}");
    }

    /** [{"name": file}] for each file in firmware/, as UpgradeDevice.parseServerFileList reads it. */
    private Reply firmwareList() {
        File[] files = new File(dir, "firmware").listFiles(File::isFile);
        StringBuilder sb = new StringBuilder("[");
        if (files != null) {
            Arrays.sort(files);
            String sep = "";
            for (File f : files) {
                sb.append(sep).append("{\"name\":").append(StandInCamera.json(f.getName())).append('}');
                sep = ",";
            }
        }
        return json(sb.append(']').toString());
    }

    private Reply file(File f) throws IOException {
        if (!f.isFile() || !f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            return notFound();
        }
        String n = f.getName().toLowerCase(Locale.ROOT);
        String type = n.endsWith(".apk") ? "application/vnd.android.package-archive"
                : n.endsWith(".txt") ? "text/plain" : n.endsWith(".png") ? "image/png"
                : n.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(f.toPath()));
    }

    /**
     * Any PUT is stored under its path with no check of its Authorization header or signature,
     * unlike OSS PutObject, which rejects a request whose signature does not match. The returned
     * ETag is the body's MD5 in uppercase hex, which is what OSS gives for a simple upload.
     */
    private Reply upload(String path, byte[] body) {
        synchronized (uploads) {
            uploads.put(path, body);
        }
        Reply r = new Reply(200, "application/xml", new byte[0]);
        r.extraHeaders = "ETag: \"" + md5(body) + "\"\r\nx-oss-request-id: standin-" + System.nanoTime() + "\r\n";
        return r;
    }

    private void keep(String method, String target, String contentType, byte[] body) {
        Post post = new Post(method, target, contentType, body);
        int n;
        synchronized (feedback) {
            feedback.add(post);
            n = feedback.size();
        }
        File folder = new File(dir, "feedback");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, String.format("%03d.txt", n)))) {
            out.write((method + " " + target + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(body);
        } catch (IOException ignored) {
        }
    }

    // ---- the folder ----

    private synchronized Properties catalog() {
        Properties p = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(new File(dir, CATALOG)), StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (IOException ignored) {
        }
        return p;
    }

    private void saveCatalog(Properties p) throws IOException {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, CATALOG)), StandardCharsets.UTF_8)) {
            p.store(out, "stand-in update server: <package>.file/.version/.version_code/.desc, slides.<device>");
        }
    }

    /** Sample content: a newer app, a firmware for the stand-in camera's model, a Wi-Fi list, one slide. */
    private static void writeSamples(File dir) throws IOException {
        byte[] apk = new byte[2 * 1024 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        Files.write(new File(dir, "dv-9.9.9.apk").toPath(), apk);
        byte[] sw = firmware("HIDVR-STANDIN-DUAL", "1.0.4.0.20240601", 100 * 1024);
        Files.write(new File(dir, "HIDVR-STANDIN-DUAL_1.0.4.0.sw").toPath(), sw);
        String wifi = "HIDVR-STANDIN,HS-DVR";
        Files.write(new File(dir, "wifilist_1.txt").toPath(), wifi.getBytes(StandardCharsets.UTF_8));
        // A 1x1 PNG.
        Files.write(new File(dir, "slide1.png").toPath(), java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        File firmware = new File(dir, "firmware");
        firmware.mkdirs();
        Files.write(new File(firmware, "HIDVR-STANDIN-DUAL_1.0.4.0.sw").toPath(), sw);
        Files.write(new File(dir, "EEASY_STANDIN_v1.0.4.bin").toPath(), firmware("EEASY_STANDIN", "EEASY_STANDIN_v1.0.4", 64 * 1024));
        Properties p = new Properties();
        p.setProperty("com.taldeza.dv.file", "dv-9.9.9.apk");
        p.setProperty("com.taldeza.dv.version", "9.9.9");
        p.setProperty("com.taldeza.dv.version_code", "999999");
        p.setProperty("com.taldeza.dv.desc", "desc=Stand-in release.enddesc");
        // A "_test" build asks for its package with ".test" added.
        p.setProperty("com.taldeza.dv.test.file", "dv-9.9.9.apk");
        p.setProperty("com.taldeza.dv.test.version", "9.9.9");
        p.setProperty("com.taldeza.dv.test.version_code", "999999");
        p.setProperty("com.taldeza.dv.test.desc", "desc=Stand-in test release.enddesc");
        p.setProperty("HIDVR-STANDIN-DUAL.file", "HIDVR-STANDIN-DUAL_1.0.4.0.sw");
        p.setProperty("HIDVR-STANDIN-DUAL.version", "1.0.4.0");
        p.setProperty("HIDVR-STANDIN-DUAL.version_code", "1040");
        p.setProperty("HIDVR-STANDIN-DUAL.desc", "desc=Stand-in firmware.enddesc");
        p.setProperty("HIDVR_STANDIN_DUAL.file", "HIDVR-STANDIN-DUAL_1.0.4.0.sw");
        p.setProperty("HIDVR_STANDIN_DUAL.version", "1.0.4.0");
        p.setProperty("HIDVR_STANDIN_DUAL.version_code", "1040");
        p.setProperty("HIDVR_STANDIN_DUAL.desc", "desc=Stand-in firmware.enddesc");
        p.setProperty("EEASY_STANDIN.file", "EEASY_STANDIN_v1.0.4.bin");
        p.setProperty("EEASY_STANDIN.version", "EEASY_STANDIN_v1.0.4");
        p.setProperty("EEASY_STANDIN.version_code", "104");
        p.setProperty("EEASY_STANDIN.desc", "desc=Stand-in eeasytech firmware.enddesc");
        p.setProperty("waycam.wifi.head.list.file", "wifilist_1.txt");
        p.setProperty("waycam.wifi.head.list.version", "1");
        p.setProperty("waycam.wifi.head.list.version_code", "1");
        p.setProperty("waycam.wifi.head.list.desc", wifi);
        p.setProperty("slides.general", "slide1.png|Stand-in|1");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, CATALOG)), StandardCharsets.UTF_8)) {
            p.store(out, "stand-in update server: <package>.file/.version/.version_code/.desc, slides.<device>");
        }
    }

    /**
     * A firmware package as the app's AboutDeviceActivity reads its head: the hardware model in bytes 18-79 and
     * the version in bytes 80-144 (zero-padded), then filler up to size bytes.
     */
    public static byte[] firmware(String model, String version, int size) {
        byte[] pkg = new byte[size];
        for (int i = 145; i < size; i++) {
            pkg[i] = (byte) (i * 31);
        }
        byte[] m = model.getBytes(StandardCharsets.US_ASCII);
        byte[] v = version.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(m, 0, pkg, 18, Math.min(m.length, 62));
        System.arraycopy(v, 0, pkg, 80, Math.min(v.length, 65));
        return pkg;
    }

    // ---- HTTP ----

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;
        String extraHeaders = "";

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(String text) {
        return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain", "404 Not Found\r\n".getBytes(StandardCharsets.ISO_8859_1));
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "standin-update-conn");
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
            String requestLine = StandInCamera.readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Map<String, String> headers = StandInCamera.readHeaders(in);
            synchronized (requests) {
                int sp = requestLine.lastIndexOf(' ');
                requests.add(sp > requestLine.indexOf(' ') ? requestLine.substring(0, sp) : requestLine);
            }
            String[] parts = requestLine.split(" ");
            String method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                socket.getOutputStream().write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            byte[] body = new byte[0];
            String length = headers.get("content-length");
            if (length != null) {
                body = in.readNBytes(Integer.parseInt(length.trim()));
            } else if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                body = readChunked(in);
            }
            write(socket.getOutputStream(), method, handle(method, target, headers, body));
        } catch (IOException | RuntimeException ignored) {
            // a client that goes away early
        }
    }

    private static void write(OutputStream out, String method, Reply r) throws IOException {
        String head = "HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + r.type
                + "\r\nContent-Length: " + r.body.length + "\r\n" + r.extraHeaders + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!method.equals("HEAD")) {
            out.write(r.body);
        }
        out.flush();
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String size = StandInCamera.readLine(in); size != null; size = StandInCamera.readLine(in)) {
            int semi = size.indexOf(';');
            int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
            if (n == 0) {
                StandInCamera.readLine(in);
                break;
            }
            body.write(in.readNBytes(n));
            StandInCamera.readLine(in);
        }
        return body.toByteArray();
    }


    private static Map<String, String> params(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }


    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static void main(String[] args) throws Exception {
        String listen = args.length > 0 ? args[0] : "127.0.0.1:8041";
        int colon = listen.lastIndexOf(':');
        String host = colon < 0 ? listen : listen.substring(0, colon);
        int port = colon < 0 ? 8041 : Integer.parseInt(listen.substring(colon + 1));
        StandInUpdateServer s = start(host, port, args.length > 1 ? new File(args[1]) : null);
        System.out.println("stand-in update server at " + s.baseUrl() + " (set -Ddv.api.baseUrl=" + s.baseUrl()
                + "), folder " + s.dir());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
