// Stand-in for the HiDvr dashcam device: its SD card. Real files in a folder on disk, laid out as the
// device's web paths (sd/<dir>/<name>, each video or photo with a .THM thumbnail beside it; for HiDvr each video
// also has its GPS track sd/GPSdata/<name>.TXT).
package standin.camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/** The card: folders for front and rear recordings, events and photos; status, size and free space. */
public class SdCard {

    /** Folders as HiDvrProtocol.getDir names them for a front/rear camera (deviceType 1). */
    public static final String[] DIRS = {"norm", "emr", "photo", "back_norm", "back_emr", "back_photo"};
    /** HiDvr's folder of GPS tracks (HiDvrProtocol.toFileItem); not a listed folder. */
    public static final String GPS_DIR = "GPSdata";

    /** Card status as getsdstatus.cgi reports it: "1" usable, "0" not formatted, "4" error. */
    private String status = "1";
    private long totalMb = 29824;
    private final File root;
    /** The dialect whose file names new files get (see fileName). */
    private final String style;

    SdCard(File root) throws IOException {
        this(root, "HiDvr");
    }

    SdCard(File root, String style) throws IOException {
        this.root = root;
        this.style = style;
        for (String dir : DIRS) {
            Files.createDirectories(new File(root, dir).toPath());
        }
        if (style.equals("HiDvr")) {
            Files.createDirectories(new File(root, GPS_DIR).toPath());
        }
        if (mediaCount() == 0) {
            makeSampleFiles();
        }
    }

    public File root() {
        return root;
    }

    public synchronized String status() {
        return status;
    }

    public synchronized void setStatus(String status) {
        this.status = status;
    }

    public synchronized long totalMb() {
        return totalMb;
    }

    public synchronized void setTotalMb(long totalMb) {
        this.totalMb = totalMb;
    }

    public synchronized long freeMb() {
        long used = 0;
        for (String dir : DIRS) {
            File[] files = new File(root, dir).listFiles();
            if (files != null) {
                for (File f : files) {
                    used += f.length();
                }
            }
        }
        long usedMb = (used + (1 << 20) - 1) >> 20;
        return Math.max(0, totalMb - usedMb);
    }

    public synchronized boolean usable() {
        return "1".equals(status);
    }

    /**
     * Videos and photos of one folder, newest first, as "sd//<dir>/<name>": the double slash is what
     * HiDvrProtocol.pathToDir skips (4 characters after "sd").
     */
    public synchronized List<String> list(String dir) {
        List<String> out = new ArrayList<>();
        for (File f : files(dir)) {
            out.add("sd//" + dir + "/" + f.getName());
        }
        return out;
    }

    /** Videos and photos of one folder, newest first (by the time they were taken). */
    public synchronized List<File> files(String dir) {
        List<File> out = new ArrayList<>();
        File[] all = Arrays.asList(DIRS).contains(dir) ? new File(root, dir).listFiles() : null;
        if (all != null) {
            for (File f : all) {
                if (isMedia(f.getName())) {
                    out.add(f);
                }
            }
        }
        out.sort((a, b) -> a.lastModified() != b.lastModified() ? Long.compare(b.lastModified(), a.lastModified())
                : b.getName().compareTo(a.getName()));
        return out;
    }

    /** A video or photo (or its .THM) in a folder; null if absent. */
    public synchronized File at(String dir, String name) {
        if (!Arrays.asList(DIRS).contains(dir) || name == null || name.isEmpty() || name.contains("/")
                || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        File f = new File(new File(root, dir), name);
        return f.isFile() ? f : null;
    }

    /** The .THM thumbnail beside a video or photo. */
    public static File thumb(File media) {
        return new File(media.getParentFile(), baseName(media.getName()) + ".THM");
    }

    /** Every video and photo on the card, folder by folder. */
    public synchronized List<String> listAll() {
        List<String> out = new ArrayList<>();
        for (String dir : DIRS) {
            out.addAll(list(dir));
        }
        return out;
    }

    /** The file for a card path such as "sd/norm/x.MP4" or "/sd//norm/x.THM"; null if it is not on the card. */
    public synchronized File file(String cardPath) {
        if (cardPath == null) {
            return null;
        }
        String p = cardPath.replaceAll("/+", "/");
        if (p.startsWith("/")) {
            p = p.substring(1);
        }
        if (!p.startsWith("sd/")) {
            return null;
        }
        String[] parts = p.substring(3).split("/");
        if (parts.length != 2 || !(Arrays.asList(DIRS).contains(parts[0]) || parts[0].equals(GPS_DIR)) || parts[1].isEmpty()
                || parts[1].startsWith(".")) {
            return null;
        }
        File f = new File(new File(root, parts[0]), parts[1]);
        return f.isFile() ? f : null;
    }

    /** Deletes a video or photo and its thumbnail. */
    public synchronized boolean delete(String cardPath) {
        return delete(file(cardPath));
    }

    public synchronized boolean delete(File f) {
        if (f == null || !isMedia(f.getName()) || !f.getParentFile().getParentFile().equals(root)) {
            return false;
        }
        thumb(f).delete();
        return f.delete();
    }

    /** Empties every folder; the card is then usable. */
    public synchronized void format() {
        deleteAll();
        status = "1";
    }

    public synchronized void deleteAll() {
        List<String> dirs = new ArrayList<>(Arrays.asList(DIRS));
        dirs.add(GPS_DIR);
        for (String dir : dirs) {
            File[] files = new File(root, dir).listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    /** Adds a photo (snapshot) to the photo folder of camera 0 (front) or 1 (rear). */
    public synchronized String addPhoto(int camera, Date when) throws IOException {
        return addFile(camera == 1 ? "back_photo" : "photo", when, ".JPG", camera);
    }

    /** Adds an event video to the event folder of camera 0 or 1. */
    public synchronized String addEventVideo(int camera, Date when) throws IOException {
        return addFile(camera == 1 ? "back_emr" : "emr", when, ".MP4", camera);
    }

    /** Values for getfileinfo.cgi: create "yyyy/MM/dd HH:mm:ss", size in bytes, time in ms. */
    public synchronized String[] info(String cardPath) {
        File f = file(cardPath);
        if (f == null || !isMedia(f.getName())) {
            return null;
        }
        Date d = nameTime(f.getName());
        String create = d == null ? "" : new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(d);
        String time = f.getName().toUpperCase().endsWith(".MP4") ? "60000" : "0";
        return new String[] {f.getName(), create, String.valueOf(f.length()), time};
    }

    private int mediaCount() {
        int n = 0;
        for (String dir : DIRS) {
            n += list(dir).size();
        }
        return n;
    }

    /** Names read by HiDvrProtocol.nameToTime: "yyyy_MM_dd_HHmmss" then "_NN" and the suffix. */
    private void makeSampleFiles() throws IOException {
        long base = stamp("2024_05_01_120000");
        String[][] samples = {
                {"norm", "0", ".MP4"}, {"norm", "60", ".MP4"}, {"norm", "120", ".MP4"},
                {"emr", "90", ".MP4"}, {"photo", "150", ".JPG"},
                {"back_norm", "0", ".MP4"}, {"back_norm", "60", ".MP4"},
                {"back_emr", "90", ".MP4"}, {"back_photo", "150", ".JPG"},
        };
        for (String[] s : samples) {
            addFile(s[0], new Date(base + Long.parseLong(s[1]) * 1000), s[2], s[0].startsWith("back_") ? 1 : 0);
        }
    }

    private String addFile(String dir, Date when, String suffix, int camera) throws IOException {
        File folder = new File(root, dir);
        String name;
        int n = 0;
        do {
            name = fileName(dir, when, n++, suffix, camera);
        } while (new File(folder, name).exists());
        Color color = camera == 1 ? new Color(40, 90, 160) : new Color(160, 90, 40);
        byte[] body = suffix.equals(".JPG") ? jpeg(640, 360, color) : mp4(name);
        Files.write(new File(folder, name).toPath(), body);
        Files.write(new File(folder, baseName(name) + ".THM").toPath(), jpeg(160, 90, color));
        new File(folder, name).setLastModified(when.getTime());
        if (style.equals("HiDvr") && suffix.equals(".MP4")) {
            StringBuilder track = new StringBuilder();
            for (int i = 0; i <= TRACK_SECONDS; i++) {
                track.append(gpsLine(when, i)).append("\r\n");
            }
            Files.write(new File(new File(root, GPS_DIR), baseName(name) + ".TXT").toPath(),
                    track.toString().getBytes(StandardCharsets.UTF_8));
        }
        return "sd//" + dir + "/" + name;
    }

    /** Fixes in a clip's GPS file: one a second over the clip's 60 s (getfileinfo's time). */
    static final int TRACK_SECONDS = 60;

    /**
     * The fix `second` seconds after `start`, as HiDvr writes a line of its GPS file and sends GPS_RTDATA's info
     * (MstarDevUtil.socketDataToBean reads it): date time N:lat E:lon speed km/h heading altitude satellites
     * x: y: z: (g). The car drives east along Shennan Boulevard, Shenzhen, at 40 km/h, climbing slowly.
     */
    public static String gpsLine(Date start, int second) {
        double metres = 40 / 3.6 * second;
        double lon = 113.950000 + metres / (111320 * Math.cos(Math.toRadians(22.5405)));
        return String.format(Locale.ROOT, "%s N:%.6f E:%.6f %.1f km/h %.1f %.1f %d x:%.2f y:%.2f z:%.2f",
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(start.getTime() + second * 1000L)),
                22.540500, lon, 40.0, 90.0, 12.0 + second * 0.1, 12, 0.05, second % 2 == 0 ? 0.10 : -0.10, 0.55);
    }

    /**
     * A name in the form each dialect's protocol parses back to the time (nameToTime): HiDvr
     * "2024_05_01_120000_00.MP4"; HimDvr(Hz) "NOR20240501-120000F.MP4" (F front, R rear); novatek
     * "2024_0501_120000_000A.MP4" (A front, B rear); eeasytechDvr "20240501120000_0000_f.mp4" (_f/_b);
     * fvDvr "ch0_20240501120000_0000.mp4" (ch0 front, ch1 rear).
     */
    private String fileName(String dir, Date when, int n, String suffix, int camera) {
        String kind = dir.replace("back_", "");
        switch (style) {
            case "HimDvr":
            case "HimDvrHz":
                return (kind.equals("norm") ? "NOR" : kind.equals("emr") ? "EMR" : "PHO")
                        + new SimpleDateFormat("yyyyMMdd-HHmmss").format(when) + (n == 0 ? "" : "_" + n)
                        + (camera == 1 ? "R" : "F") + suffix;
            case "novatek":
                return String.format("%s_%03d%s%s", new SimpleDateFormat("yyyy_MMdd_HHmmss").format(when), n,
                        camera == 1 ? "B" : "A", suffix);
            case "eeasytechDvr":
                return String.format("%s_%04d_%s%s", new SimpleDateFormat("yyyyMMddHHmmss").format(when), n,
                        camera == 1 ? "b" : "f", suffix.toLowerCase());
            case "fvDvr":
                return String.format("ch%d_%s_%04d%s", camera, new SimpleDateFormat("yyyyMMddHHmmss").format(when), n,
                        suffix.toLowerCase());
            default:
                return String.format("%s_%02d%s", new SimpleDateFormat("yyyy_MM_dd_HHmmss").format(when), n, suffix);
        }
    }

    private static byte[] jpeg(int w, int h, Color color) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.fillRect(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /**
     * A small file with an MP4's header - ftyp, then moov with a 60 s movie header (mvhd) and a 1920x1080
     * track header (tkhd), as the camera's info tells - and filler with the name; it holds no frames.
     */
    private static byte[] mp4(String name) {
        ByteBuffer b = ByteBuffer.allocate(4096);
        b.putInt(24).put("ftypisom".getBytes()).putInt(0x200).put("isommp41".getBytes());
        b.putInt(8 + 108 + 100).put("moov".getBytes());
        b.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(60000)
                .position(b.position() + 80);
        b.putInt(100).put("trak".getBytes());
        b.putInt(92).put("tkhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1).putInt(0).putInt(60000)
                .position(b.position() + 52);
        b.putInt(1920 << 16).putInt(1080 << 16);
        b.putInt(b.remaining()).put("free".getBytes()).put(name.getBytes());
        return b.array();
    }

    static boolean isMedia(String name) {
        String n = name.toUpperCase();
        return n.endsWith(".MP4") || n.endsWith(".JPG");
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    private static Date nameTime(String name) {
        if (name.length() < 17) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy_MM_dd_HHmmss").parse(name.substring(0, 17));
        } catch (ParseException e) {
            return null;
        }
    }

    private static long stamp(String s) {
        try {
            return new SimpleDateFormat("yyyy_MM_dd_HHmmss").parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
