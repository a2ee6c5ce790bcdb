// Stand-in for the non-HiDvr dashcam devices: what they share (card, settings, recording, camera, Wi-Fi,
// clock) and the HTTP entry each dialect's device class answers through.
package standin.camera;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One device per run; the subclass speaks its dialect. All state is in memory except the card's files. */
public abstract class DialectDevice {

    final SdCard card;
    /** Setting key to value, as the dialect names them; reset() restores the defaults. */
    protected final Map<String, String> settings = new LinkedHashMap<>();
    private final String[][] defaults;
    protected boolean recording = true;
    protected int camera = 0;
    protected String wifiSsid = "StandIn_Cam";
    protected String wifiKey = "12345678";
    protected long clockOffset = 0;
    protected String firmwareName;
    protected byte[] firmware;

    /** defaults: {key, value, "choice,choice,..."} per setting. */
    DialectDevice(SdCard card, String[][] defaults) {
        this.card = card;
        this.defaults = defaults;
        reset();
    }

    /** The dialect name the protocol's getCurrentDevice returns. */
    public abstract String dialect();

    /** Answers one request; null for a path the device does not serve (404). */
    abstract HiDvrDevice.Reply http(String method, String path, String query, byte[] body);

    /** Opens the device's own event channel, if it has one (eeasytech's TCP port). */
    void open(String host) throws IOException {
    }

    void close() {
    }

    // ---- state for tests ----

    public SdCard card() {
        return card;
    }

    public synchronized Map<String, String> settings() {
        return new LinkedHashMap<>(settings);
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized int currentCamera() {
        return camera;
    }

    public synchronized String wifiSsid() {
        return wifiSsid;
    }

    public synchronized String wifiKey() {
        return wifiKey;
    }

    public synchronized Date clock() {
        return new Date(System.currentTimeMillis() + clockOffset);
    }

    public synchronized String firmwareName() {
        return firmwareName;
    }

    public synchronized byte[] firmware() {
        return firmware;
    }

    // ---- shared behaviour ----

    protected synchronized void reset() {
        settings.clear();
        for (String[] d : defaults) {
            settings.put(d[0], d[1]);
        }
    }

    protected String[] choices(String key) {
        for (String[] d : defaults) {
            if (d[0].equals(key)) {
                return d[2].split(",");
            }
        }
        return null;
    }

    protected List<String> keys() {
        List<String> out = new ArrayList<>();
        for (String[] d : defaults) {
            out.add(d[0]);
        }
        return out;
    }

    /** Sets a setting if the value is one of its choices. */
    protected boolean set(String key, String value) {
        String[] c = choices(key);
        if (c == null || value == null || !java.util.Arrays.asList(c).contains(value)) {
            return false;
        }
        settings.put(key, value);
        return true;
    }

    protected void setClock(Date when) {
        clockOffset = when.getTime() - System.currentTimeMillis();
    }

    /** Takes a photo (true) or an event video with the current camera; false without a usable card. */
    protected boolean capture(boolean photo) {
        if (!card.usable()) {
            return false;
        }
        try {
            if (photo) {
                card.addPhoto(camera, clock());
            } else {
                card.addEventVideo(camera, clock());
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The card folder for a camera (0 front, 1 rear) and a kind (norm, emr, photo). */
    static String dir(int cam, String kind) {
        return (cam == 1 ? "back_" : "") + kind;
    }

    /** The file itself, or for a request of "<base>.jpg"/".JPG" with no such photo, the video's thumbnail. */
    protected HiDvrDevice.Reply fileOrThumb(String dir, String name) {
        File f = card.usable() ? card.at(dir, name) : null;
        if (f == null && name.toLowerCase().endsWith(".jpg")) {
            String base = name.substring(0, name.length() - 4);
            for (File v : card.files(dir)) {
                if (v.getName().startsWith(base + ".")) {
                    return bytes("image/jpeg", SdCard.thumb(v));
                }
            }
        }
        return f == null ? null : bytes(f.getName().toLowerCase().endsWith(".jpg") ? "image/jpeg" : "video/mp4", f);
    }

    protected static HiDvrDevice.Reply bytes(String type, File f) {
        try {
            return new HiDvrDevice.Reply(200, type, Files.readAllBytes(f.toPath()));
        } catch (IOException e) {
            return null;
        }
    }

    protected static HiDvrDevice.Reply text(String type, String body) {
        return new HiDvrDevice.Reply(200, type, body.getBytes(StandardCharsets.UTF_8));
    }

    protected static String xml(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    protected static String json(String s) {
        return StandInCamera.json(s);
    }

    /** "a=1&b=x%24y" to [[a,1],[b,x$y]] in order (a key may repeat); "flag" gives [flag,""]. */
    static List<String[]> pairs(String query) {
        List<String[]> out = new ArrayList<>();
        for (String p : query.split("&")) {
            int eq = p.indexOf('=');
            if (!p.isEmpty()) {
                out.add(new String[] {eq < 0 ? p : p.substring(0, eq),
                        eq < 0 ? "" : StandInCamera.percentDecode(p.substring(eq + 1))});
            }
        }
        return out;
    }

    static Map<String, String> params(String query) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String[] p : pairs(query)) {
            m.putIfAbsent(p[0], p[1]);
        }
        return m;
    }

    /** The creation time of a card file (files are stamped with the time they were taken). */
    protected static Date taken(File f) {
        return new Date(f.lastModified());
    }
}
