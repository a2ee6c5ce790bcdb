// Stand-in for the eeasytech dashcam (dialect eeasytechDvr): /app/<cmd> with JSON replies
// ({"result":0,"info":...}), the card at /mnt/card/<loop|emr|event>/, firmware upload to /upload/..., and
// its TCP event channel (port 5000 by default): the app connects, the device writes JSON messages.
package standin.camera;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EeasytechDevice extends DialectDevice {

    /** The port EeasytechProtocol's event channel connects to (PreviewActivity's extra_communication_port). */
    public static final int EVENT_PORT = 5000;
    private static final String[] FOLDERS = {"loop", "emr", "event"};
    private static final String[] KINDS = {"norm", "emr", "photo"};
    private static final String OK = "{\"result\":0}";
    private static final String FAIL = "{\"result\":-1}";

    private final int eventPort;
    private ServerSocket events;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private boolean registered;
    private boolean inSettings;
    private boolean inPlayback;

    EeasytechDevice(SdCard card, int eventPort) {
        // Settings by name; values are option indexes (getparamvalue reads an int), choices the option texts.
        super(card, new String[][] {
                {"rec_resolution", "0", "1080P,720P"},
                {"encodec", "0", "H264,H265"},
                {"mic", "1", "OFF,ON"},
                {"rec_split_duration", "0", "1MIN,3MIN,5MIN"},
                {"gsr_sensitivity", "2", "OFF,LOW,MIDDLE,HIGH"},
                {"park_gsr_sensitivity", "0", "OFF,LOW,MIDDLE,HIGH"},
                {"light_fre", "0", "50HZ,60HZ"},
                {"speaker", "2", "OFF,LOW,MIDDLE,HIGH"}});
        this.eventPort = eventPort;
    }

    @Override
    public String dialect() {
        return "eeasytechDvr";
    }

    @Override
    protected boolean set(String key, String value) {
        String[] c = choices(key);
        int i = MstarDevice.number(value, -1);
        if (c == null || i < 0 || i >= c.length) {
            return false;
        }
        settings.put(key, value);
        return true;
    }

    public synchronized boolean isRegistered() {
        return registered;
    }

    public synchronized boolean inSettings() {
        return inSettings;
    }

    public synchronized boolean inPlayback() {
        return inPlayback;
    }

    // ---- the TCP event channel ----

    @Override
    void open(String host) throws IOException {
        events = new ServerSocket();
        events.setReuseAddress(true);
        events.bind(new InetSocketAddress(InetAddress.getByName(host), eventPort));
        Thread t = new Thread(() -> {
            while (!events.isClosed()) {
                try {
                    Socket s = events.accept();
                    clients.add(s);
                    Thread r = new Thread(() -> read(s), "standin-eeasytech-event-read");
                    r.setDaemon(true);
                    r.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-eeasytech-events");
        t.setDaemon(true);
        t.start();
    }

    private void read(Socket s) {
        try {
            byte[] b = new byte[4096];
            for (int n; (n = s.getInputStream().read(b)) != -1; ) {
                received.add(new String(b, 0, n, StandardCharsets.UTF_8));
            }
        } catch (IOException ignored) {
        }
        clients.remove(s);
    }

    @Override
    void close() {
        try {
            if (events != null) {
                events.close();
            }
            for (Socket s : clients) {
                s.close();
            }
        } catch (IOException ignored) {
        }
    }

    public int eventPort() {
        return events == null ? eventPort : events.getLocalPort();
    }

    /** How many phones are connected to the event channel. */
    public int eventClients() {
        return clients.size();
    }

    /** Text the phone wrote on the event channel. */
    public List<String> eventsReceived() {
        return new ArrayList<>(received);
    }

    /** Writes one message to every connected phone (the app takes each read as one message). */
    public void pushEvent(String message) throws IOException {
        for (Socket s : clients) {
            OutputStream out = s.getOutputStream();
            out.write(message.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /** A GPS message as EeasytechProtocol.socketDataToBean reads it: {"msgid":"gps","info":{"value":"<Pos text>"}}. */
    public static String gpsEvent(java.util.Date when, double lat, double lon, float speedKmh, float direction) {
        String pos = MstarDevice.gpsEvent(when, lat, lon, speedKmh, direction).substring(4);
        return "{\"msgid\":\"gps\",\"info\":{\"value\":" + json(pos) + "}}";
    }

    // ---- HTTP ----

    @Override
    synchronized HiDvrDevice.Reply http(String method, String path, String query, byte[] body) {
        if (method.equals("POST") && path.startsWith("/upload/")) {
            return upload(body);
        }
        if (!path.startsWith("/app/")) {
            File f = card.usable() ? find(path) : null;
            return f == null ? null : bytes(f.getName().endsWith(".jpg") ? "image/jpeg" : "video/mp4", f);
        }
        Map<String, String> q = params(query);
        String param = q.get("param");
        switch (path.substring(5)) {
            case "getdeviceattr":
                return info("{\"uuid\":\"0123456789abcdef\",\"softver\":\"EEASY_STANDIN_v1.0.3\",\"hwver\":\"EEASY_STANDIN\","
                        + "\"ssid\":" + json(wifiSsid) + ",\"bssid\":\"02:00:00:00:00:01\",\"gps\":1,\"local\":0,\"adas\":0,"
                        + "\"camnum\":2,\"curcamid\":" + camera + ",\"product\":\"general\",\"park\":1}");
            case "capability":
                return info("{\"value\":\"10000000000\"}");
            case "getsdinfo": {
                String st = card.status();
                int status = st.equals("1") ? 0 : st.equals("0") ? 4 : st.equals("4") ? 3 : 2;
                return info("{\"status\":" + status + ",\"free\":" + card.freeMb() + ",\"total\":" + card.totalMb() + "}");
            }
            case "enterrecorder":
            case "exitrecorder":
                registered = path.endsWith("enterrecorder");
                return ok(true);
            case "setting":
            case "playback":
                if (!"enter".equals(param) && !"exit".equals(param)) {
                    return ok(false);
                }
                if (path.endsWith("setting")) {
                    inSettings = param.equals("enter");
                } else {
                    inPlayback = param.equals("enter");
                }
                return ok(true);
            case "getparamitems": {
                StringBuilder sb = new StringBuilder();
                for (String key : keys()) {
                    String[] c = choices(key);
                    List<String> idx = new ArrayList<>();
                    List<String> items = new ArrayList<>();
                    for (int i = 0; i < c.length; i++) {
                        idx.add(String.valueOf(i));
                        items.add(json(c[i]));
                    }
                    sb.append(sb.length() == 0 ? "" : ",").append("{\"name\":").append(json(key)).append(",\"items\":[")
                            .append(String.join(",", items)).append("],\"index\":[").append(String.join(",", idx)).append("]}");
                }
                return "all".equals(param) ? info("[" + sb + "]") : ok(false);
            }
            case "getparamvalue":
                if ("all".equals(param)) {
                    StringBuilder sb = new StringBuilder("{\"name\":\"rec\",\"value\":\"" + (recording ? 1 : 0) + "\"}");
                    for (Map.Entry<String, String> e : settings.entrySet()) {
                        sb.append(",{\"name\":").append(json(e.getKey())).append(",\"value\":").append(json(e.getValue()))
                                .append('}');
                    }
                    return info("[" + sb + "]");
                }
                if ("rec".equals(param)) {
                    return info("{\"value\":" + (recording ? 1 : 0) + "}");
                }
                return settings.containsKey(param) ? info("{\"value\":" + settings.get(param) + "}") : ok(false);
            case "setparamvalue": {
                String v = q.get("value");
                if ("rec".equals(param)) {
                    boolean on = "1".equals(v);
                    if (!on && !"0".equals(v) || on && !card.usable()) {
                        return ok(false);
                    }
                    recording = on;
                    return ok(true);
                }
                if ("switchcam".equals(param)) {
                    int cam = MstarDevice.number(v, -1);
                    if (cam != 0 && cam != 1) {
                        return ok(false);
                    }
                    camera = cam;
                    return ok(true);
                }
                return ok(set(param, v));
            }
            case "setsystime":
                try {
                    SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
                    f.setLenient(false);
                    setClock(f.parse(q.getOrDefault("date", "")));
                    return ok(true);
                } catch (ParseException e) {
                    return ok(false);
                }
            case "reset":
                reset();
                return ok(true);
            case "setwifi": {
                String ssid = q.get("wifissid");
                String pwd = q.get("wifipwd");
                if (ssid == null && pwd == null || ssid != null && ssid.isEmpty() || pwd != null && pwd.length() < 8) {
                    return ok(false);
                }
                wifiSsid = ssid != null ? ssid : wifiSsid;
                wifiKey = pwd != null ? pwd : wifiKey;
                return ok(true);
            }
            case "wifireboot":
                return ok(true);
            case "snapshot":
                return ok(capture(true));
            case "sdformat":
                card.format();
                return ok(true);
            case "getrecduration":
                return info("{\"duration\":" + (recording ? 60 : 0) + "}");
            case "getduration":
                return find(q.getOrDefault("file", "")) == null ? ok(false) : info("{\"duratiron\":60000}");
            case "getthumbnail": {
                File f = card.usable() ? find(q.getOrDefault("file", "")) : null;
                return f == null ? null : bytes("image/jpeg", SdCard.thumb(f));
            }
            case "deletefile":
                return ok(card.usable() && card.delete(find(q.getOrDefault("file", ""))));
            case "getfilelist":
                return list(q);
            default:
                return null;
        }
    }

    /** {"result":0,"info":[{"folder":f,"count":n,"files":[{name,size(KB),createtime(s),duration,type}]}]}. */
    private HiDvrDevice.Reply list(Map<String, String> q) {
        String folder = q.getOrDefault("folder", "");
        int k = Arrays.asList(FOLDERS).indexOf(folder);
        if (k < 0 && !folder.equals("park")) {
            return ok(false);
        }
        List<File> all = new ArrayList<>();
        for (int cam = 0; cam < 2 && k >= 0 && card.usable(); cam++) {
            all.addAll(card.files(dir(cam, KINDS[k])));
        }
        all.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        int start = Math.max(0, MstarDevice.number(q.get("start"), 0));
        int end = MstarDevice.number(q.get("end"), all.size());
        List<File> page = all.subList(Math.min(start, all.size()), Math.min(all.size(), Math.max(start, end)));
        StringBuilder sb = new StringBuilder();
        for (File f : page) {
            boolean photo = f.getName().endsWith(".jpg");
            sb.append(sb.length() == 0 ? "" : ",").append("{\"name\":").append(json(path(f))).append(",\"size\":")
                    .append((f.length() + 1023) / 1024).append(",\"createtime\":").append(f.lastModified() / 1000)
                    .append(",\"duration\":").append(photo ? 0 : 60).append(",\"type\":").append(photo ? 1 : 2).append('}');
        }
        return info("[{\"folder\":" + json(folder) + ",\"count\":" + page.size() + ",\"files\":[" + sb + "]}]");
    }

    /** A multipart upload as HttpProxy.doPostOkhttp sends it (form field "file"): the package is kept, "OK" says so. */
    private HiDvrDevice.Reply upload(byte[] body) {
        String latin = new String(body, StandardCharsets.ISO_8859_1);
        int fn = latin.indexOf("filename=\"");
        int start = latin.indexOf("\r\n\r\n");
        int end = latin.lastIndexOf("\r\n--");
        if (fn < 0 || start < 0 || end < start + 4 || !latin.startsWith("--")) {
            return ok(false);
        }
        firmwareName = latin.substring(fn + 10, latin.indexOf('"', fn + 10));
        firmware = Arrays.copyOfRange(body, start + 4, end);
        return text("text/plain", "OK");
    }

    /** "/mnt/card/loop/20240501120000_0000_f.mp4" to the card file; rear files carry "_b". */
    private File find(String p) {
        String[] s = p.split("/");
        int k = s.length == 5 && s[1].equals("mnt") && s[2].equals("card") ? Arrays.asList(FOLDERS).indexOf(s[3]) : -1;
        return k < 0 ? null : card.at(dir(s[4].contains("_b.") ? 1 : 0, KINDS[k]), s[4]);
    }

    private static String path(File f) {
        String kind = f.getParentFile().getName().replace("back_", "");
        return "/mnt/card/" + FOLDERS[Arrays.asList(KINDS).indexOf(kind)] + "/" + f.getName();
    }

    private static HiDvrDevice.Reply info(String info) {
        return text("application/json", "{\"result\":0,\"info\":" + info + "}");
    }

    private static HiDvrDevice.Reply ok(boolean ok) {
        return text("application/json", ok ? OK : FAIL);
    }
}
