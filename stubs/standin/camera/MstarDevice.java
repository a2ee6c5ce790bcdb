// Stand-in for the Mstar dashcams (dialects HimDvr and HimDvrHz): /cgi-bin/Config.cgi?action=... with
// "0\nOK\n"-style text replies, /cammenu.xml, XML file lists and the card at /SD/<Normal|Event|Photo>/<F|R>/,
// in the forms MstartDvrProtocol and MstartHzDvrProtocol read. Events go out as UDP text (see sendUdp).
package standin.camera;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MstarDevice extends DialectDevice {

    /** The port the app listens on for HimDvr events (PreviewActivity's extra_communication_port). */
    public static final int EVENT_PORT = 49142;
    private static final String OK = "0\nOK\n";
    private static final String[] PROPS = {"Normal", "Event", "Photo"};
    private static final String[] KINDS = {"norm", "emr", "photo"};

    /** HimDvrHz: the handshake carries Camera.Menu.CustomId (a JWD unit) and every setting's value. */
    private final boolean hz;
    private boolean inSettings;
    private boolean inPlayback;

    MstarDevice(SdCard card, boolean hz) {
        super(card, hz ? new String[][] {
                {"VideoRes", "1080P30", "1440P30,1080P30,720P30"},
                {"LoopingVideo", "1MIN", "1MIN,3MIN,5MIN"},
                {"GSensor", "MIDDLE", "OFF,LOW,MIDDLE,HIGH"},
                {"Flicker", "50Hz", "50Hz,60Hz"},
                {"SoundRecord", "ON", "OFF,ON"}}
                : new String[][] {
                {"VideoRes", "1080P30", "1440P30,1080P30,720P30"},
                {"VideoClipTime", "1MIN", "1MIN,3MIN,5MIN"},
                {"GSensor", "MIDDLE", "OFF,LOW,MIDDLE,HIGH"},
                {"Flicker", "50Hz", "50Hz,60Hz"},
                {"RecordWithAudio", "ON", "OFF,ON"},
                {"EncodeType", "H264", "H264,H265"}});
        this.hz = hz;
    }

    @Override
    public String dialect() {
        return hz ? "HimDvrHz" : "HimDvr";
    }

    public synchronized boolean inSettings() {
        return inSettings;
    }

    public synchronized boolean inPlayback() {
        return inPlayback;
    }

    /** Sends one event datagram as the device does; the app reads each datagram's text. */
    public static void sendUdp(String host, int port, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(b, b.length, InetAddress.getByName(host), port));
        }
    }

    /** A GPS event as MstarDevUtil.socketDataToBean reads it: "Pos=date time N:lat E:lon speed km/h dir alt sats x: y: z:". */
    public static String gpsEvent(Date when, double lat, double lon, float speedKmh, float direction) {
        // The altitude, satellite count and x, y and z readings are fixed here at 20.0, 9 and
        // zeros, whereas a real camera sends what its GPS and G-sensor measure.
        return String.format(java.util.Locale.ROOT, "Pos=%s N:%.6f E:%.6f %.1f km/h %.2f 20.0 9 x:0.00 y:0.00 z:0.00",
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(when), lat, lon, speedKmh, direction);
    }

    @Override
    synchronized HiDvrDevice.Reply http(String method, String path, String query, byte[] body) {
        if (path.equals("/cgi-bin/Config.cgi")) {
            return cgi(pairs(query), params(query));
        }
        if (path.equals("/cammenu.xml")) {
            return text("text/xml", menuXml());
        }
        boolean thumb = path.startsWith("/thumb/");
        String p = thumb ? path.substring(6) : path;
        if (thumb && !p.startsWith("/SD/")) {
            p = "/SD" + p; // JWD thumbnails leave out "SD/"
        }
        File f = card.usable() ? file(p) : null;
        return f == null ? null : thumb ? bytes("image/jpeg", SdCard.thumb(f))
                : bytes(f.getName().endsWith(".JPG") ? "image/jpeg" : "video/mp4", f);
    }

    private HiDvrDevice.Reply cgi(List<String[]> q, Map<String, String> m) {
        String action = m.getOrDefault("action", "");
        String prop = m.getOrDefault("property", "");
        String value = m.get("value");
        switch (action) {
            case "get":
                return get(prop, value);
            case "set":
                return set(q, prop, value);
            case "setcamid":
                if (prop.equals("Camera.Preview.Source.1.Camid") && ("front".equals(value) || "rear".equals(value))) {
                    camera = value.equals("rear") ? 1 : 0;
                    return ok();
                }
                return null;
            case "del": {
                File f = file(prop.replace('$', '/'));
                return f != null && card.usable() && card.delete(f) ? ok() : null;
            }
            case "dir":
            case "reardir": {
                int kind = java.util.Arrays.asList(PROPS).indexOf(prop);
                return kind < 0 && !prop.equals("Parking") ? null
                        : list(prop, kind < 0 ? null : dir(action.equals("reardir") ? 1 : 0, KINDS[kind]), m);
            }
            default:
                return null;
        }
    }

    private HiDvrDevice.Reply get(String prop, String value) {
        StringBuilder sb = new StringBuilder(OK);
        switch (prop) {
            case "Camera.Menu.*":
                if (hz) {
                    line(sb, "Camera.Menu.CustomId", "JWD_CarDV2.0");
                    line(sb, "Camera.Menu.FWversion", "20240501");
                    line(sb, "Camera.Menu.SD0", card.usable() ? "READY" : "NONE");
                } else {
                    line(sb, "Camera.Menu.DevInfo.name", "MSTAR_STANDIN");
                    line(sb, "Camera.Menu.DevInfo.ver", "240501_v1.0.3");
                    line(sb, "Camera.Menu.DevInfo.model", "HY_2SENSOR");
                    line(sb, "Camera.Menu.DevInfo.product", "general");
                }
                for (Map.Entry<String, String> e : settings.entrySet()) {
                    line(sb, "Camera.Menu." + e.getKey(), e.getValue());
                }
                return text("text/plain", sb.toString());
            case "Camera.Menu.CardInfo.*": {
                String st = card.status();
                if (!st.equals("1") && !st.equals("0") && !st.equals("4")) {
                    return text("text/plain", OK + "Camera.Menu.CardInfo.*=NONE\n" + OK);
                }
                line(sb, "Camera.Menu.CardInfo.CardStatus", st.equals("1") ? "NORMAL" : st.equals("0") ? "NEED_FORMAT"
                        : "CARD_ERROR");
                line(sb, "Camera.Menu.CardInfo.LifeTimeTotal", card.totalMb() + "M");
                line(sb, "Camera.Menu.CardInfo.RemainLifeTime", card.freeMb() + "M");
                return text("text/plain", sb.toString());
            }
            case "Camera.Menu.EmmcInfo.*":
                // The eMMC status is always EMMC_NONE here, whatever is asked, where a real camera
                // reports the state of its own storage.
                line(sb, "Camera.Menu.EmmcInfo.EmmcStatus", "EMMC_NONE");
                return text("text/plain", sb.toString());
            case "Camera.Preview.MJPEG.status.*":
                line(sb, "Camera.Preview.MJPEG.status.mode", "Videomode");
                line(sb, "Camera.Preview.MJPEG.status.record", recording ? "Recording" : "Standby");
                line(sb, "Camera.Preview.MJPEG.status.ahd_one", "Standby");
                return text("text/plain", sb.toString());
            case "Camera.Preview.*":
                line(sb, "Camera.Preview.Source.Totals", "2");
                line(sb, "Camera.Preview.Source.1.Camid", camera == 1 ? "rear" : "front");
                return text("text/plain", sb.toString());
            case "duration": {
                File f = value == null ? null : file("/" + value);
                // Every file that exists gets the same duration here, whereas a real camera
                // reports each clip's own length.
                return f == null ? null : text("text/plain", "60000000\n" + OK);
            }
            default: {
                String key = key(prop);
                String v = settings.get(key);
                if (v == null) {
                    return null;
                }
                line(sb, "Camera.Menu." + key, v);
                return text("text/plain", sb.toString());
            }
        }
    }

    private HiDvrDevice.Reply set(List<String[]> q, String prop, String value) {
        switch (prop) {
            case "Heartbeat":
                return ok();
            case "Video":
                if ("recordon".equals(value) || "recordoff".equals(value) || "record".equals(value)) {
                    if (!card.usable() && !"recordoff".equals(value) && !recording) {
                        return null;
                    }
                    recording = "record".equals(value) ? !recording : value.equals("recordon");
                    return ok();
                }
                return "capture".equals(value) && capture(true) ? ok() : null;
            case "SD0":
                if (value != null && !value.equals("format")) {
                    return null;
                }
                card.format();
                return ok();
            case "TimeSettings":
                try {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss$");
                    f.setLenient(false);
                    setClock(f.parse(value));
                    return ok();
                } catch (ParseException | NullPointerException e) {
                    return null;
                }
            case "reset_to_default":
            case "FactoryReset":
                reset();
                return ok();
            case "Net":
                return "reset".equals(value) ? ok() : null;
            case "APPInterface":
                inSettings = "setting".equals(value);
                return "setting".equals(value) || "normal".equals(value) ? ok() : null;
            case "Playback":
                inPlayback = "enter".equals(value);
                return "enter".equals(value) || "exit".equals(value) ? ok() : null;
            case "Net.WIFI_AP.SSID": {
                // property=Net.WIFI_AP.SSID&value=<ssid>&property=Net.WIFI_AP.CryptoKey&value=<key>
                String last = null;
                for (String[] p : q) {
                    if (p[0].equals("property")) {
                        last = p[1];
                    } else if (p[0].equals("value") && "Net.WIFI_AP.SSID".equals(last) && !p[1].isEmpty()) {
                        wifiSsid = p[1];
                    } else if (p[0].equals("value") && "Net.WIFI_AP.CryptoKey".equals(last) && p[1].length() >= 8) {
                        wifiKey = p[1];
                    }
                }
                return ok();
            }
            default:
                if (prop.endsWith("psw")) { // verifyEncryption: "<password>psw"
                    return prop.equals(wifiKey + "psw") ? ok() : null;
                }
                return set(key(prop), value) ? ok() : null;
        }
    }

    /** The file list as XML: <Normal><file><name/><format/><size/><attr/><time/></file>...<amount/></Normal>. */
    private HiDvrDevice.Reply list(String prop, String dir, Map<String, String> m) {
        List<File> all = dir == null || !card.usable() ? new java.util.ArrayList<>() : card.files(dir);
        int from = number(m.get("from"), 0);
        int count = number(m.get("count"), all.size());
        List<File> page = all.subList(Math.min(from, all.size()), Math.min(all.size(), Math.max(from, 0) + count));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + prop + ">\n");
        SimpleDateFormat t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (File f : page) {
            sb.append("<file>\n<name>").append(xml(path(f))).append("</name>\n<format>")
                    .append(f.getName().endsWith(".JPG") ? "jpeg" : "mp4").append("</format>\n<size>").append(f.length())
                    .append("</size>\n<attr>RW</attr>\n<time>").append(t.format(taken(f))).append("</time>\n</file>\n");
        }
        sb.append("<amount>").append(page.size()).append("</amount>\n</").append(prop).append(">\n");
        return text("text/xml", sb.toString());
    }

    /** The device's menu: camera > menu(id,title) > item(id,content); click items have no item. */
    private String menuXml() {
        StringBuilder sb = new StringBuilder("<camera>\n");
        for (String key : keys()) {
            String id = hz ? (key.equals("VideoRes") ? "Videores" : key) : "Camera.Menu." + key;
            sb.append("<menu id=\"").append(xml(id)).append("\" title=\"").append(xml(key)).append("\">\n");
            for (String c : choices(key)) {
                sb.append("<item id=\"").append(xml(c)).append("\" content=\"").append(xml(c)).append("\"/>\n");
            }
            sb.append("</menu>\n");
        }
        String[][] clicks = {{"SD0", "Format SD card"}, {hz ? "FactoryReset" : "reset_to_default", "Restore defaults"},
                {"Net.WIFI_AP.SSID", "Wi-Fi"}};
        for (String[] c : clicks) {
            sb.append("<menu id=\"").append(c[0]).append("\" title=\"").append(c[1]).append("\"/>\n");
        }
        return sb.append("</camera>\n").toString();
    }

    /** "/SD/Normal/F/NOR...F.MP4" to the card file, or null. */
    private File file(String p) {
        String[] s = p.split("/");
        if (s.length != 5 || !s[0].isEmpty() || !s[1].equals("SD") || !(s[3].equals("F") || s[3].equals("R"))) {
            return null;
        }
        int kind = java.util.Arrays.asList(PROPS).indexOf(s[2]);
        return kind < 0 ? null : card.at(dir(s[3].equals("R") ? 1 : 0, KINDS[kind]), s[4]);
    }

    private static String path(File f) {
        String d = f.getParentFile().getName();
        int kind = java.util.Arrays.asList(KINDS).indexOf(d.replace("back_", ""));
        return "/SD/" + PROPS[kind] + "/" + (d.startsWith("back_") ? "R" : "F") + "/" + f.getName();
    }

    /** A property as the app sends it (Camera.Menu.VideoRes, VideoRes, Videores) to the setting key. */
    private static String key(String prop) {
        String k = prop.replace("Camera.Menu.", "");
        return k.equals("Videores") ? "VideoRes" : k;
    }

    private static void line(StringBuilder sb, String key, String value) {
        sb.append(key).append('=').append(value).append('\n');
    }

    private static HiDvrDevice.Reply ok() {
        return text("text/plain", OK);
    }

    static int number(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
