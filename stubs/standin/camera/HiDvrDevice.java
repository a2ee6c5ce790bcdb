// Stand-in for the HiDvr dashcam device: what it answers to /cgi-bin/hisnet/<name>.cgi and what it keeps
// (settings, client, recording, camera, Wi-Fi, clock (rtc), firmware, voice activation), in the reply forms the app's HttpProxy reads.
package standin.camera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The device behind the HTTP port. All state is in memory except the card's files. */
public class HiDvrDevice {

    /** An HTTP reply; errorLine, when set, is written alone as the status line (the upload's failure form). */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String errorLine;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One setting: its default value and the choices getcamparamcapability/getcommparamcapability list. */
    private static final class Item {
        final String title;
        final String value;
        final String choices;

        Item(String title, String value, String choices) {
            this.title = title;
            this.value = value;
            this.choices = choices;
        }
    }

    private static final Map<String, Item> ITEMS = new LinkedHashMap<>();

    static {
        // Keys and values as HiDevConst and HiDvrProtocol spell them. Title is the menu title in cammenu.xml.
        ITEMS.put("MEDIAMODE", new Item("Video resolution", "1080P30", "1080P30,720P30"));
        ITEMS.put("ENC_PAYLOAD_TYPE", new Item("Video codec", "H264", "H264,H265"));
        ITEMS.put("AUDIO", new Item("Record audio", "1", "0,1"));
        ITEMS.put("Rec_Split_Time", new Item("Split time", "1MIN", "1MIN,3MIN,5MIN"));
        ITEMS.put("GSR_SENSITIVITY", new Item("G-sensor sensitivity", "MIDDLE", "OFF,LOW,MIDDLE,HIGH"));
        ITEMS.put("GSR_PARKING", new Item("Parking collision detection", "OFF", "OFF,LOW,MIDDLE,HIGH"));
        ITEMS.put("MD_SENSITIVITY", new Item("Motion detection sensitivity", "OFF", "OFF,LOW,MIDDLE,HIGH"));
        ITEMS.put("SCREEN_DORMANT", new Item("Screen sleep", "OFF", "OFF,1MIN,3MIN"));
        ITEMS.put("LOW_FPS_REC", new Item("Low frame rate recording", "0", "0,1"));
        ITEMS.put("LOW_FPS_REC_TIME", new Item("Low frame rate recording time", "0", "0,1,2,3"));
        ITEMS.put("LOW_POWER_PROTECT", new Item("Low voltage protection", "1", "0,1,2"));
        ITEMS.put("VOLUME", new Item("Volume", "MIDDLE", "MUTE,LOW,MIDDLE,HIGH"));
        ITEMS.put("ANTIFLICKER", new Item("Anti-flicker", "50", "NONE,50,60"));
        ITEMS.put("FLIP", new Item("Flip", "OFF", "OFF,ON"));
        ITEMS.put("MIRROR", new Item("Mirror", "OFF", "OFF,ON"));
        ITEMS.put("SPEECH", new Item("Voice control", "1", "0,1,2")); // 1 needs activation, 2 activated
        ITEMS.put("KEYTONE", new Item("Key tone", "1", "0,1"));
        ITEMS.put("SCREEN_BRIGHTNESS", new Item("Screen brightness", "50", null));
        ITEMS.put("LDC", new Item("Lens distortion correction", "OFF", "OFF,ON"));
        ITEMS.put("OSD", new Item("Video OSD", "ON", "OFF,ON"));
        ITEMS.put("BACK_REC", new Item("Rear camera", "ON", "OFF,ON"));
        ITEMS.put("TIME_OSD", new Item("Time watermark", "ON", "OFF,ON"));
        ITEMS.put("DIS", new Item("Image stabilisation", "OFF", "OFF,ON"));
    }

    /** Settings shown as choice lists in cammenu.xml, then the click items (menus with no item). */
    private static final List<String> MENU = Arrays.asList("MEDIAMODE", "ENC_PAYLOAD_TYPE", "AUDIO", "Rec_Split_Time",
            "GSR_SENSITIVITY", "GSR_PARKING", "SCREEN_DORMANT", "LOW_FPS_REC", "LOW_POWER_PROTECT", "VOLUME",
            "ANTIFLICKER", "FLIP", "MIRROR");
    private static final String[][] MENU_ACTIONS = {{"format", "Format SD card"}, {"getwifi.cgi?", "Wi-Fi"},
            {"reset.cgi?", "Restore default settings"}, {"getdeviceattr.cgi?", "About camera"}};

    private static final String FAIL = "SvrFuncResult=\"-2222\"\r\n";
    static final int UNIT_SIZE = 64 * 1024;

    private final SdCard card;
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, String> attr = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String> wifi = new LinkedHashMap<>();
    private final Map<String, String> switches = new LinkedHashMap<>();
    private String clientIp;
    private boolean recording = true;
    private int camera = 0;
    private String workMode = "NORM_REC";
    private long clockOffset = 0;
    private boolean testMode = false;
    private int screenAutoSleep = 0;
    private String firmwareName;
    private long firmwareLength = -1;
    private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    private boolean upgrading = false;
    private String speechBody;

    HiDvrDevice(SdCard card) {
        this.card = card;
        attr.put("model", "HIDVR-STANDIN-DUAL");
        attr.put("softversion", "1.0.3.5.20240501");
        attr.put("boardversion", "HIDVR_STANDIN_DUAL");
        attr.put("product", "GNR");
        resetSettings();
    }

    private void resetSettings() {
        settings.clear();
        for (Map.Entry<String, Item> e : ITEMS.entrySet()) {
            settings.put(e.getKey(), e.getValue().value);
        }
        wifi.clear();
        wifi.put("wifissid", "HiDvr_StandIn");
        wifi.put("wifikey", "12345678");
        wifi.put("enablewifi", "1");
        wifi.put("wifichannel", "6");
    }

    // ---- state for tests ----

    public SdCard card() {
        return card;
    }

    /** model, softversion, boardversion, product as getdeviceattr.cgi sends them; live, may be changed. */
    public Map<String, String> deviceAttr() {
        return attr;
    }

    public synchronized String setting(String type) {
        return settings.get(type);
    }

    public synchronized Map<String, String> settings() {
        return new LinkedHashMap<>(settings);
    }

    public synchronized Map<String, String> wifi() {
        return new LinkedHashMap<>(wifi);
    }

    /** Flags set by setaccessalbum, setsleepclock, setkeysound, setlogoosd, setbootmusic ("0"/"1"). */
    public synchronized Map<String, String> switches() {
        return new LinkedHashMap<>(switches);
    }

    public synchronized String clientIp() {
        return clientIp;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized int currentCamera() {
        return camera;
    }

    public synchronized String workMode() {
        return workMode;
    }

    public synchronized boolean isTestMode() {
        return testMode;
    }

    public synchronized int screenAutoSleep() {
        return screenAutoSleep;
    }

    /** The device clock (phone time after setsystime.cgi). */
    public synchronized Date clock() {
        return new Date(System.currentTimeMillis() + clockOffset);
    }

    public synchronized String firmwareName() {
        return firmwareName;
    }

    public synchronized byte[] firmware() {
        return firmware.toByteArray();
    }

    public synchronized boolean firmwareComplete() {
        return firmwareLength >= 0 && firmware.size() == firmwareLength;
    }

    /** The voice activation ID set by setspeechbody.cgi (as sent, URL-decoded). */
    public synchronized String speechBody() {
        return speechBody;
    }

    /** True once upgrade.cgi was accepted for a complete package. */
    public synchronized boolean isUpgrading() {
        return upgrading;
    }

    // ---- the cgi ----

    synchronized Reply cgi(String name, Map<String, String> q) {
        switch (name) {
            case "getdeviceattr":
                return keys("model", attr.get("model"), "softversion", attr.get("softversion"),
                        "boardversion", attr.get("boardversion"), "product", attr.get("product"),
                        "rtc", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(clock()));
            case "getcamnum":
                return keys("camnum", "2");
            case "getdircapability":
                return keys("capability", String.join(",", SdCard.DIRS));
            case "client": {
                String op = q.get("operation");
                String ip = q.get("ip");
                if ("register".equals(op) && ip != null && !ip.isEmpty()) {
                    clientIp = ip;
                    return success();
                }
                if ("unregister".equals(op)) {
                    clientIp = null;
                    return success();
                }
                return fail();
            }
            case "checkconnect":
                return clientIp != null && clientIp.equals(q.get("ip")) ? success() : fail();
            case "getsdstatus":
                return sdStatus();
            case "getsdpromptinfo":
                return keys("sdPromptDesc", sdPrompt());
            case "sdcommand":
                if (!q.containsKey("format")) {
                    return text(500, FAIL);
                }
                card.format();
                return sdStatus();
            case "deleteallfiles":
                if (!card.usable()) {
                    return fail();
                }
                card.deleteAll();
                return success();
            case "getworkmode":
                return keys("workmode", workMode);
            case "setworkmode": {
                String mode = q.get("workmode");
                if (mode == null || mode.isEmpty()) {
                    return fail();
                }
                workMode = mode;
                return success();
            }
            case "getworkstate":
                return keys("workmode", workMode, "running", String.valueOf(recording), "emrrecord", "false");
            case "workmodecmd":
                return command(q.get("cmd"));
            case "getcamchnl": {
                Integer id = number(q.get("camid"));
                if (id == null || id < 0 || id > 1) {
                    return fail();
                }
                camera = id;
                return keys("camchnl", String.valueOf(camera));
            }
            case "getpreviewcamid":
                return keys("previewcamid", String.valueOf(camera));
            case "voswitch":
                camera = 1 - camera;
                return success();
            case "getcamparam":
            case "getcommparam":
            case "getworkmodeparam": {
                String v = settings.get(q.get("type"));
                return v == null ? fail() : keys("value", v);
            }
            case "setcamparam":
            case "setcommparam":
            case "setworkmodeparam": {
                String type = q.get("type");
                String v = q.get("value");
                if (type == null || !settings.containsKey(type) || v == null || v.isEmpty()) {
                    return fail();
                }
                settings.put(type, v);
                return success();
            }
            case "getcamparamcapability":
            case "getcommparamcapability": {
                Item item = ITEMS.get(q.get("type"));
                return item == null || item.choices == null ? fail() : keys("capability", item.choices);
            }
            case "setsystime":
                return setTime(q.get("time"));
            case "getwifi":
                return keys("wifissid", wifi.get("wifissid"), "enablewifi", wifi.get("enablewifi"),
                        "wifichannel", wifi.get("wifichannel"), "links", clientIp == null ? "0" : "1");
            case "setwifi": {
                boolean any = false;
                for (String k : new String[] {"wifissid", "wifikey", "wifichannel"}) {
                    String v = q.get(k);
                    if (v != null && !v.isEmpty()) {
                        wifi.put(k, v);
                        any = true;
                    }
                }
                return any ? success() : fail();
            }
            case "reset":
                resetSettings();
                return success();
            case "setscreenautosleep": {
                Integer t = number(q.get("time"));
                if (t == null || t < 0) {
                    return fail();
                }
                screenAutoSleep = t;
                return success();
            }
            case "setaccessalbum":
            case "setsleepclock":
            case "setkeysound":
            case "setlogoosd":
            case "setbootmusic": {
                String e = q.get("enable");
                if (!"0".equals(e) && !"1".equals(e)) {
                    return fail();
                }
                switches.put(name, e);
                return success();
            }
            case "getdirfilecount": {
                String dir = q.get("dir");
                if (dir == null || !Arrays.asList(SdCard.DIRS).contains(dir)) {
                    return fail();
                }
                return keys("count", String.valueOf(card.usable() ? card.list(dir).size() : 0));
            }
            case "getdirfilelist":
                return list(card.usable() ? card.list(q.getOrDefault("dir", "")) : new ArrayList<>(), q);
            case "getfilelist":
                return list(card.usable() ? card.listAll() : new ArrayList<>(), q);
            case "getfileinfo":
            case "getverbosefileinfo":
            case "getvideoverbosefileinfo": {
                String[] info = card.usable() ? card.info(q.get("name")) : null;
                if (info == null) {
                    return text(404, "404 Not Found\r\n");
                }
                return keys("name", info[0], "create", info[1], "size", info[2], "time", info[3]);
            }
            case "deletefile":
                return card.usable() && card.delete(q.get("name")) ? success() : fail();
            case "getspeechurl": {
                // The voice vendor's activation link; here the stand-in update server (dv.api.baseUrl) answers it.
                String base = System.getProperty("dv.api.baseUrl");
                return base == null ? fail() : keys("url", base + "speech/activate?sn=" + attr.get("model"));
            }
            case "setspeechbody": {
                String body = q.get("body");
                if (body == null || body.isEmpty()) {
                    return fail();
                }
                speechBody = body;
                settings.put("SPEECH", "2");
                return success();
            }
            case "checkupgradepktinfo":
                return checkUpgrade(q);
            case "upgrade":
                if (!firmwareComplete()) {
                    return fail();
                }
                upgrading = true;
                return success();
            default:
                return null;
        }
    }

    private Reply command(String cmd) {
        if (cmd == null) {
            return fail();
        }
        try {
            switch (cmd) {
                case "start":
                    if (!card.usable()) {
                        return fail();
                    }
                    recording = true;
                    return success();
                case "stop":
                    recording = false;
                    return success();
                case "trigger":
                    if (!card.usable()) {
                        return fail();
                    }
                    card.addPhoto(camera, clock());
                    return success();
                case "emrbegin":
                    if (!card.usable()) {
                        return fail();
                    }
                    card.addEventVideo(camera, clock());
                    return success();
                case "testmodeON":
                    testMode = true;
                    return success();
                case "testmodeOFF":
                    testMode = false;
                    return success();
                default:
                    return fail();
            }
        } catch (IOException e) {
            return fail();
        }
    }

    private Reply sdStatus() {
        long free = card.freeMb();
        return keys("sdstatus", card.status(), "sdfreespace", free == 0 ? "0" : free + " MB",
                "sdtotalspace", card.totalMb() + " MB", "partitionnum", "1");
    }

    private String sdPrompt() {
        switch (card.status()) {
            case "1":
                return "SDPROMPT_AVAILABLE";
            case "0":
                return "SDPROMPT_NEED_FORMAT";
            default:
                return "SDPROMPT_DAMAGED_CHANGE";
        }
    }

    private Reply setTime(String time) {
        if (time == null || !time.matches("\\d{14}")) {
            return fail();
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setLenient(false);
        try {
            clockOffset = f.parse(time).getTime() - System.currentTimeMillis();
        } catch (ParseException e) {
            return fail();
        }
        return success();
    }

    /** Range [start, end) of a list, one line, entries joined by ";". */
    private Reply list(List<String> all, Map<String, String> q) {
        Integer start = number(q.get("start"));
        Integer end = number(q.get("end"));
        if (start == null || end == null || start < 0) {
            return text(500, FAIL);
        }
        int from = Math.min(start, all.size());
        int to = Math.max(from, Math.min(end, all.size()));
        return text(200, String.join(";", all.subList(from, to)));
    }

    /**
     * The package the app's AboutDeviceActivity checks before the upload: the model must be this device's. The
     * reply's offset is how much of the same package (same length) already arrived, so an upload resumes.
     */
    private Reply checkUpgrade(Map<String, String> q) {
        Integer len = number(q.get("pktlen"));
        if (!attr.get("model").equals(q.get("model")) || q.get("softversion") == null || len == null || len <= 0) {
            return text(500, FAIL);
        }
        if (len != firmwareLength) {
            firmware.reset();
            firmwareLength = len;
            firmwareName = null;
        }
        upgrading = false;
        return keys("offset", String.valueOf(firmware.size()), "unitsize", String.valueOf(UNIT_SIZE));
    }

    /** One block of the package, as UpgradeDevice.uploadFirmware posts it to /sd; blocks arrive in order. */
    synchronized boolean acceptFirmwareBlock(String fileName, byte[] block) {
        if (firmwareLength < 0 || block.length == 0 || firmware.size() + block.length > firmwareLength) {
            return false;
        }
        firmwareName = fileName;
        firmware.write(block, 0, block.length);
        return true;
    }

    /** The device menu fetched from /app/bin/cammenu.xml: camera > menu(id,title) > item(id,content). */
    String menuXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<camera>\r\n");
        for (String key : MENU) {
            Item item = ITEMS.get(key);
            sb.append("<menu id=\"").append(xml(key)).append("\" title=\"").append(xml(item.title)).append("\">\r\n");
            for (String choice : item.choices.split(",")) {
                sb.append("<item id=\"").append(xml(choice)).append("\" content=\"").append(xml(choice))
                        .append("\"/>\r\n");
            }
            sb.append("</menu>\r\n");
        }
        for (String[] action : MENU_ACTIONS) {
            sb.append("<menu id=\"").append(xml(action[0])).append("\" title=\"").append(xml(action[1]))
                    .append("\"/>\r\n");
        }
        return sb.append("</camera>\r\n").toString();
    }

    // ---- reply forms ----

    /** Lines `var key="value";`, read by HttpProxy.doForMap/doForStringByKey. */
    private static Reply keys(String... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            sb.append("var ").append(kv[i]).append("=\"").append(kv[i + 1] == null ? "" : kv[i + 1])
                    .append("\";\r\n");
        }
        return text(200, sb.toString());
    }

    /** HttpProxy.doForSuccess reads "Success" as 0. */
    private static Reply success() {
        return text(200, "Success\r\n");
    }

    /** HttpProxy.doForSuccess reads characters 15..19 of `SvrFuncResult="-2222"` as the error code. */
    private static Reply fail() {
        return text(200, FAIL);
    }

    static Reply text(int status, String body) {
        return new Reply(status, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Integer number(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
