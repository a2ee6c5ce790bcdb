// Stand-in for the fvDvr dashcam: "/?cmd=N[&param=&value=&type=]" with JSON replies ({"status":0,...}),
// the card at /DCIM/, /LOCK/ and /JPEG/ (ch0_ front, ch1_ rear; a video's thumbnail is its path with
// .jpg), in the forms SmDvrProtocol reads.
package standin.camera;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SmDevice extends DialectDevice {

    private static final String[] FOLDERS = {"DCIM", "LOCK", "JPEG"};
    /** The list types getFileList sends (0 normal, 1 lock, 3 photo; "_after" for the rear camera). */
    private static final String[] TYPES = {"0", "1", "3"};
    private static final String[] KINDS = {"norm", "emr", "photo"};

    SmDevice(SdCard card) {
        super(card, new String[][] {
                {"video_resolution", "1080P@25", "1080P@25,720P@25"},
                {"looping_video", "1min", "1min,3min,5min"},
                {"audio_on", "on", "on,off"},
                {"emr_gsensor_sensitivity", "middle", "close,low,middle,high"},
                {"park_gsensor_sensitivity", "close", "close,low,middle,high"},
                {"speaker_volume", "middle", "close,low,middle,high"},
                {"flicker_frequency", "50Hz", "50Hz,60Hz"},
                {"low_fps_rec_time", "close", "close,10min,12h,24h,48h"},
                {"low_power_protect", "1", "0,1,2"},
                {"upsidedown", "off", "on,off"}});
    }

    @Override
    public String dialect() {
        return "fvDvr";
    }

    @Override
    synchronized HiDvrDevice.Reply http(String method, String path, String query, byte[] body) {
        if (!path.equals("/")) {
            String[] s = path.split("/");
            int k = s.length == 3 ? Arrays.asList(FOLDERS).indexOf(s[1]) : -1;
            return k < 0 ? null : fileOrThumb(dir(s[2].startsWith("ch1_") ? 1 : 0, KINDS[k]), s[2]);
        }
        Map<String, String> q = params(query);
        String param = q.get("param");
        String value = q.get("value");
        switch (q.getOrDefault("cmd", "")) {
            case "305":
                return status(0, "\"deviceid\":\"1003\",\"version\":\"FV_STANDIN_V1.0.3\",\"factory\":\"standin_dual\","
                        + "\"cpu\":\"ssc335\",\"solution\":\"standin\"");
            case "106": {
                String st = card.status();
                int v = st.equals("1") ? (card.freeMb() == 0 ? 2 : 3) : st.equals("0") || st.equals("4") ? 0 : 1;
                return status(0, "\"value\":" + v);
            }
            case "103":
                return status(0, "\"value\":" + (recording ? 0 : 1));
            case "101":
                if (!card.usable()) {
                    return status(-1, null);
                }
                recording = true;
                return status(0, null);
            case "102":
                recording = false;
                return status(0, null);
            case "105":
                return status(capture(true) ? 0 : -1, null);
            case "104": {
                int cam = MstarDevice.number(q.get("type"), -1);
                if (cam != 0 && cam != 1) {
                    return status(-1, null);
                }
                camera = cam;
                return status(0, null);
            }
            case "501": // heartbeat
                return status(0, "\"value\":" + (recording ? 1 : 0));
            case "556":
                return status(0, "\"value\":" + camera);
            case "306":
                try {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd$HH:mm:ss");
                    f.setLenient(false);
                    setClock(f.parse(param == null ? "" : param));
                    return status(0, null);
                } catch (ParseException e) {
                    return status(-1, null);
                }
            case "309":
                reset();
                return status(0, null);
            case "308":
                card.format();
                return status(0, null);
            case "301":
                if ("network_ap".equals(param)) {
                    int colon = value == null ? -1 : value.indexOf(':');
                    if (colon < 1 || value.length() - colon - 1 < 8) {
                        return status(-1, null);
                    }
                    wifiSsid = value.substring(0, colon);
                    wifiKey = value.substring(colon + 1);
                    return status(0, null);
                }
                return status(set(param, value) ? 0 : -1, null);
            case "302":
                return settings.containsKey(param) ? status(0, "\"value\":" + json(settings.get(param))) : status(-1, null);
            case "304": {
                String[] c = param == null ? null : choices(param);
                if (c == null) {
                    return status(-1, null);
                }
                List<String> items = new ArrayList<>();
                for (String s : c) {
                    items.add(json(s));
                }
                return status(0, "\"options\":[" + String.join(",", items) + "]");
            }
            case "201":
                return list(q.getOrDefault("type", ""));
            case "202": {
                File f = param == null ? null : find(param);
                return status(f != null && card.usable() && card.delete(f) ? 0 : -1, null);
            }
            default:
                return status(-1, null);
        }
    }

    /** {"status":0,"list":[{name,path,size,timecode,time}]} for one folder of one camera. */
    private HiDvrDevice.Reply list(String type) {
        int k = Arrays.asList(TYPES).indexOf(type.replace("_after", ""));
        if (k < 0) {
            return status(-1, null);
        }
        SimpleDateFormat t = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        for (File f : card.usable() ? card.files(dir(type.endsWith("_after") ? 1 : 0, KINDS[k])) : new ArrayList<File>()) {
            sb.append(sb.length() == 0 ? "" : ",").append("{\"name\":").append(json(f.getName())).append(",\"path\":")
                    .append(json("/" + FOLDERS[k] + "/" + f.getName())).append(",\"size\":").append(f.length())
                    .append(",\"timecode\":").append(f.getName().endsWith(".jpg") ? 0 : 60).append(",\"time\":")
                    .append(json(t.format(taken(f)))).append('}');
        }
        return status(0, "\"list\":[" + sb + "]");
    }

    /** "/DCIM/ch0_20240501120000_0000.mp4" to the card file. */
    private File find(String p) {
        String[] s = p.split("/");
        int k = s.length == 3 ? Arrays.asList(FOLDERS).indexOf(s[1]) : -1;
        return k < 0 ? null : card.at(dir(s[2].startsWith("ch1_") ? 1 : 0, KINDS[k]), s[2]);
    }

    private static HiDvrDevice.Reply status(int status, String rest) {
        return text("application/json", "{\"status\":" + status + (rest == null ? "" : "," + rest) + "}");
    }
}
