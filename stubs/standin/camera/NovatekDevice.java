// Stand-in for the Novatek dashcam (dialect novatek): "/?custom=1&cmd=N[&par=|&str=]" with XML replies,
// the card at /CARDV/MOVIE/, /CARDV/MOVIE/RO/ and /CARDV/PHOTO/ (thumbnail: the file URL with
// ?custom=1&cmd=4001), in the forms NovatekDvrProtocol reads.
package standin.camera;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class NovatekDevice extends DialectDevice {

    private static final String[] PATHS = {"/CARDV/MOVIE/", "/CARDV/MOVIE/RO/", "/CARDV/PHOTO/"};
    private static final String[] KINDS = {"norm", "emr", "photo"};
    private static final String[] RESOLUTIONS = {"1080P", "720P"};
    private int resolution = 0;
    private String workMode = "0";

    NovatekDevice(SdCard card) {
        // Settings by command number; values are option indexes, choices the option Ids.
        super(card, new String[][] {
                {"2003", "1", "OFF,1MIN,3MIN,5MIN"},
                {"2007", "1", "OFF,ON"},
                {"2011", "2", "OFF,LOW,MED,HIGH"},
                {"2023", "0", "0,1"},
                {"3008", "0", "EN,FR,ES,DE,IT,SC,TC,RU,JP"},
                {"3028", "0", "1T1F,2T2F,1T1S2B,1T1B2S"}});
    }

    @Override
    public String dialect() {
        return "novatek";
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

    @Override
    synchronized HiDvrDevice.Reply http(String method, String path, String query, byte[] body) {
        Map<String, String> q = params(query);
        if (!"1".equals(q.get("custom"))) {
            return card.usable() ? file(path, false) : null;
        }
        String cmd = q.getOrDefault("cmd", "");
        if (cmd.equals("4001")) {
            return card.usable() ? file(path, true) : null;
        }
        if (!path.equals("/")) {
            return null;
        }
        String par = q.get("par");
        String str = q.get("str");
        switch (cmd) {
            case "3012":
                return fn(cmd, 0, "<String>NT96675_STANDIN_V1.0.3</String>");
            case "3024":
                return fn(cmd, 0, "<Value>" + (card.usable() || card.status().equals("0") || card.status().equals("4")
                        ? 1 : 0) + "</Value>");
            case "3017":
                return fn(cmd, 0, "<Value>" + (card.freeMb() << 20) + "</Value><Total>" + (card.totalMb() << 20)
                        + "</Total>");
            case "3014": {
                StringBuilder sb = new StringBuilder("<Cmd>2001</Cmd><Status>" + (recording ? 1 : 0) + "</Status>");
                for (Map.Entry<String, String> e : settings.entrySet()) {
                    sb.append("<Cmd>").append(e.getKey()).append("</Cmd><Status>").append(e.getValue()).append("</Status>");
                }
                return text("text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>" + sb + "</Function>\n");
            }
            case "3031":
                if ("all".equals(str)) {
                    return menu();
                }
                return fn(cmd, 0, "<Value>" + resolution + "</Value>");
            case "3030": {
                StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>");
                for (int i = 0; i < RESOLUTIONS.length; i++) {
                    sb.append("<Item><Name>").append(RESOLUTIONS[i]).append("</Name><Index>").append(i).append("</Index></Item>");
                }
                return text("text/xml", sb + "</LIST>\n");
            }
            case "3015":
                return list();
            case "2001":
                if (!"0".equals(par) && !"1".equals(par) || par.equals("1") && !card.usable()) {
                    return fn(cmd, -1, "");
                }
                recording = par.equals("1");
                return fn(cmd, 0, "");
            case "2002": {
                int i = MstarDevice.number(par, -1);
                if (i < 0 || i >= RESOLUTIONS.length) {
                    return fn(cmd, -1, "");
                }
                resolution = i;
                return fn(cmd, 0, "");
            }
            case "2017":
                return fn(cmd, capture(true) ? 0 : -1, "");
            case "3001":
                workMode = par == null ? workMode : par;
                return fn(cmd, par == null ? -1 : 0, "");
            case "3010":
                if (!"1".equals(par)) {
                    return fn(cmd, -1, "");
                }
                card.format();
                return fn(cmd, 0, "");
            case "3011":
                reset();
                resolution = 0;
                return fn(cmd, 0, "");
            case "3018":
                return fn(cmd, 0, "");
            case "3003":
            case "3004":
                if (str == null || str.isEmpty() || cmd.equals("3004") && str.length() < 8) {
                    return fn(cmd, -1, "");
                }
                if (cmd.equals("3003")) {
                    wifiSsid = str;
                } else {
                    wifiKey = str;
                }
                return fn(cmd, 0, "");
            case "3005":
            case "3006":
                return fn(cmd, setTime(cmd.equals("3005"), str) ? 0 : -1, "");
            case "4003":
                return fn(cmd, delete(str) ? 0 : -1, "");
            default:
                if (!set(cmd, par)) {
                    return settings.containsKey(cmd) ? fn(cmd, -1, "") : fn(cmd, -256, "");
                }
                if (cmd.equals("3028")) {
                    camera = Integer.parseInt(par) == 0 ? 0 : 1;
                }
                return fn(cmd, 0, "");
        }
    }

    public synchronized String workMode() {
        return workMode;
    }

    /** <Function><Cmd>N</Cmd><Status>s</Status>extra</Function>, the single-command reply. */
    private static HiDvrDevice.Reply fn(String cmd, int status, String extra) {
        return text("text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>"
                + status + "</Status>\n" + extra + "\n</Function>\n");
    }

    /** The option lists (cmd 3031 str=all): LIST > Item(Cmd, Name, MenuList > Option(Index, Id)). */
    private HiDvrDevice.Reply menu() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        for (String key : keys()) {
            sb.append("<Item><Cmd>").append(key).append("</Cmd><Name>").append(key).append("</Name><MenuList>");
            String[] c = choices(key);
            for (int i = 0; i < c.length; i++) {
                sb.append("<Option><Index>").append(i).append("</Index><Id>").append(c[i]).append("</Id></Option>");
            }
            sb.append("</MenuList></Item>\n");
        }
        return text("text/xml", sb + "</LIST>\n");
    }

    /** Every file (cmd 3015): LIST > ALLFile > File(NAME, FPATH, SIZE, TIMECODE, TIME, ATTR). */
    private HiDvrDevice.Reply list() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        SimpleDateFormat t = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        for (int cam = 0; cam < 2 && card.usable(); cam++) {
            for (int k = 0; k < KINDS.length; k++) {
                for (File f : card.files(dir(cam, KINDS[k]))) {
                    sb.append("<ALLFile><File>\n<NAME>").append(f.getName()).append("</NAME>\n<FPATH>A:")
                            .append((PATHS[k] + f.getName()).replace('/', '\\')).append("</FPATH>\n<SIZE>")
                            .append(f.length()).append("</SIZE>\n<TIMECODE>").append(taken(f).getTime() / 1000)
                            .append("</TIMECODE>\n<TIME>").append(t.format(taken(f))).append("</TIME>\n<ATTR>32</ATTR>\n")
                            .append("</File>\n</ALLFile>\n");
                }
            }
        }
        return text("text/xml", sb + "</LIST>\n");
    }

    /** "/CARDV/MOVIE/RO/2024_0501_120130_000A.MP4" (or with "\") to the card file; rear files end in "B.". */
    private File find(String p) {
        p = p.replace('\\', '/');
        int slash = p.lastIndexOf('/');
        String name = p.substring(slash + 1);
        int k = java.util.Arrays.asList(PATHS).indexOf(p.substring(0, slash + 1).toUpperCase());
        return k < 0 ? null : card.at(dir(name.contains("B.") ? 1 : 0, KINDS[k]), name);
    }

    private HiDvrDevice.Reply file(String path, boolean thumb) {
        File f = find(path);
        return f == null ? null : thumb ? bytes("image/jpeg", SdCard.thumb(f))
                : bytes(f.getName().endsWith(".JPG") ? "image/jpeg" : "video/mp4", f);
    }

    private boolean delete(String str) {
        return str != null && str.startsWith("A:") && card.usable() && card.delete(find(str.substring(2)));
    }

    /** 3005 "yyyy-MM-dd" sets the date, 3006 "HH:mm:ss" the time of day. */
    private boolean setTime(boolean date, String s) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat both = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date now = clock();
            Date d = both.parse(date ? day.format(day.parse(s)) + " " + time.format(now)
                    : day.format(now) + " " + time.format(time.parse(s)));
            setClock(d);
            return true;
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }
}
