/*
 * Collects static helpers for a camera companion app: deciding which Wi-Fi networks belong to a
 * camera, building local storage paths, converting time, file-path, hex and comma-list text,
 * sniffing image headers and playing short sounds. Several read shared state instead of taking it
 * as arguments: the active protocol and the cached SSID prefix list in GlobalData.CAMERA_DEVICE,
 * the product kind from DeviceType, and OEM settings from GlobalOem.oem. That state must be set
 * before those helpers run. Stored preferences drive the Wi-Fi tip decision, and the API level
 * alone drives the transcoding check.
 */
package com.selnelor.cameralib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.selnelor.cameralib.device.hidvr.HIDevUtil;
import com.selnelor.cameralib.oem.GlobalOem;
import com.prirolix.base.R;
import com.prirolix.base.utils.HiDefine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {
    public static final String TAG = "Utility";

    /**
     * Raw resource ids usable as the id argument of playSound, which turns them into an
     * android.resource URI.
     */
    public static final int SOUND_CAMERA_CLICK = R.raw.sound_camera_click;
    public static final int SOUND_VIDEO_RECORD = R.raw.sound_video_record;

    /**
     * True only when the active protocol's device name equals "fvDvr"; that name is the receiver
     * of equals, so it must be non-null.
     */
    public static boolean isFvDvr(){
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("fvDvr")) {
            return true;
        }
        return false;
    }

    /**
     * True only on API level 28 or lower for a name ending in ".ts" or ".TS": "clip.ts" gives true
     * on level 28 and false on level 29, and other casings such as ".Ts" never match.
     */
    public static boolean isShowTranscode(Context context, String name){
        boolean googleRequest = name.endsWith(".ts") || name.endsWith(".TS");
        return !isGoogleVersion(context)?googleRequest:false;
    }

    /**
     * Check WIFI enabled
     *
     * @param context
     *            The Context
     * @return true: Enabled false: Disabled
     */
    public static boolean isDeviceAvailable(Context context) {

        // Reports only whether the Wi-Fi radio is switched on, not which network is joined; when
        // it is off, the log uses the caller's class name as its tag.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            return true;
        } else {
            LogHelper.e(context.getClass().getSimpleName(), "isDeviceAvailable() WIFI Disabled");
        }
        return false;
    }


    /**
     * 将秒转换为00:00:00
     * 
     * @param second
     * @return
     */
    public static String time2String(int second) {
        // Hours are not wrapped at 24. For 3725, hour is 1 and the remainder of 125 gives minute 2
        // and seconds 5, so the result is "01:02:05"; 90000 gives "25:00:00".
        int hour = second / 3600;
        int ms = second % 3600;
        int minute = ms / 60;
        int seconds = ms % 60;
        return String.format("%02d:%02d:%02d", hour, minute, seconds);
    }

    /**
     * 播放声音
     *
     * @param context
     * @param id
     */
    public static void playSound(final Context context, final int id) {
        // Each call starts its own thread and player, so overlapping calls play at the same time.
        // The blocking setDataSource and prepare calls stay off the caller's thread.
        new Thread() {
            @Override
            public void run() {
                final MediaPlayer player = new MediaPlayer();
                // 播放完成后释放资源
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        // The player passed in is the same instance as the outer one, so the
                        // release here frees it after a normal finish.
                        player.release();
                    }
                });
                // 加载声音文件
                String uri = String.format("android.resource://%s/%d", context.getPackageName(), id);
                // On IOException the player is released at once and start is skipped, because the
                // completion listener that normally releases it would never fire.
                try {
                    player.setDataSource(context, Uri.parse(uri));
                    player.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    player.release();
                    return;
                }
                // 启动播放
                player.start();
            }
        }.start();
    }

    /**
     * 去掉字符串两端的双引号
     * 
     * @param string
     * @return
     */
    public static String removeDoubleQuote(String string) {
        // Strips exactly one pair of enclosing quotes, so Cam with a quote at each end becomes
        // Cam. A quote at only one end leaves the text unchanged.
        if (string == null) {
            return null;
        }
        if (string.startsWith("\"") && string.endsWith("\"")) {
            return string.substring(1, string.length() - 1);
        }
        return string;
    }

    /**
     * 字符串两端加双引号
     * 
     * @param string
     * @return
     */
    public static String doubleQuote(String string) {
        if (string == null) {
            return null;
        }
        // Wraps the text unless both ends are already quotes, so input with only a leading quote
        // ends up with two quotes in front.
        if (!string.startsWith("\"") || !string.endsWith("\"")) {
            return String.format("\"%s\"", string);
        }
        return string;
    }

    /**
     * 获取本地配置文件的路径
     * 
     * @return
     */
    public static File getLocalDataPath(Context context) {
        File dataPath;
        // Uses a folder at the external storage root when media is mounted; otherwise it falls
        // back to the app's internal files directory, which is not created here.
        String exStorageState = Environment.getExternalStorageState();
        LogHelper.d(TAG, "exStorageState = " + exStorageState);
        if (exStorageState.equals(Environment.MEDIA_MOUNTED)) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            switch (DeviceType.getCurrentDevice()) {
                case DRIVING_RECORD:
                    // Dashcam builds name the folder from the OEM's notification string resource,
                    // so the folder differs per OEM.
                    dataPath = new File(sdCardDir, context.getString(GlobalOem.oem.getNotificaionName()));
                    break;
                case SPORT_CAMERA:
                    dataPath = new File(sdCardDir, "ActionCam");
                    break;
                case VR_CAMERA:
                    dataPath = new File(sdCardDir, "VRCam");
                    break;
                default:
                    dataPath = new File(sdCardDir, "ActionCam");
                    break;
            }
            // mkdir creates only the last level, and a failure is only logged, so callers can
            // receive a path that does not exist.
            if (!dataPath.exists()) {
                if (!dataPath.mkdir()) {
                    LogHelper.d(TAG, dataPath.getAbsolutePath() + " mkdir() failed");
                }
            }
        }
        else {
            dataPath = context.getFilesDir();
        }
        return dataPath;
    }

    /**
     * 是否是链接需要的WIFI
     * @param ssid
     * @return
     */
    public static boolean isCameraWifi(String ssid) {
        // Quotes are removed before any prefix or pattern check, and a null SSID gives false.
        ssid = Utility.removeDoubleQuote(ssid);
        if (ssid == null) {
            LogHelper.e(TAG, "过滤设备 ssid == null");
            return false;
        }
        switch (DeviceType.getCurrentDevice()) {
            case DRIVING_RECORD:
                // For these three OEM packages only the prefix list decides, and the isContain and
                // pattern checks are skipped. Any other package tries isContain first and then the
                // SSID pattern.
                if (GlobalOem.oem.getAppPackageName().equals("com.taldeza.dv.dazlian")
                        || GlobalOem.oem.getAppPackageName().equals("com.xingchepaipai.hicam")
                        || GlobalOem.oem.getAppPackageName().equals("com.changhong.hicam")) {
                    // The comma-separated OEM default list is split once and cached on the shared
                    // device object, so later changes to that default are not seen while the field
                    // stays set. An empty entry from a doubled comma would match every SSID, since
                    // startsWith with an empty prefix is true.
                    if (GlobalData.CAMERA_DEVICE.wifiHeadList == null) {
                        GlobalData.CAMERA_DEVICE.wifiHeadList = GlobalOem.oem.getDefultWifiList().split(",");
                    }

                    if (GlobalData.CAMERA_DEVICE.wifiHeadList == null)
                        return false;

                    for (int i = 0; i < GlobalData.CAMERA_DEVICE.wifiHeadList.length; i++) {
                        if (ssid.startsWith(GlobalData.CAMERA_DEVICE.wifiHeadList[i]))
                            return true;
                    }
                }
                else if (GlobalData.CAMERA_DEVICE.isContain(ssid)) {
                    LogHelper.d(TAG, "isContain 匹配上了 " + ssid);
                    return true;
                }
                else if (isValidDashcamWifi(ssid)) {
                    LogHelper.d(TAG, "isValidDashcamWifi 匹配上了 " + ssid);
                    return true;
                }
                break;
            case SPORT_CAMERA:
                // Sport cameras also accept the literal "3516A" prefix, VR cameras accept only the
                // shared constant prefix, and other device kinds never match.
                if (ssid.startsWith("3516A") || ssid.startsWith(HiDefine.SPORT_CAMERA_NETWORK_PREFIX2)) {
                    return true;
                }
                break;
            case VR_CAMERA:
                if (ssid.startsWith(HiDefine.SPORT_CAMERA_NETWORK_PREFIX2)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    public static boolean containsIP(String ip){
        // This is a substring test, not equality: the address matches when it contains any
        // supported entry. Both the address and the shared list must be non-null.
        String[] ips = GlobalData.CAMERA_DEVICE.supportIpList;
        for (int i = 0; i < ips.length; i++) {
            if(ip.contains(ips[i])){
                return true;
            }
        }
        return false;
    }

    /**
     * 仪表wifi过滤
     *
     * @param ssid
     * @return 是否是可显示WIFI
     */
    public static boolean isValidDashcamWifi(String ssid) {
        // Wifi名称： 字符串–MAC地址的后6位(注: 字符间用-或_间隔)
        // 例如 A22211_B21ADE,  A22221-B21ADE
        String pattern = ".*[-_][0-9a-fA-F]{6}$";
        // The pattern is compiled on every call. matches needs the whole SSID to fit, so there
        // must be exactly six hex digits after the separator: "CAM_12ab3F" passes, while
        // "CAM_12AB3" and "CAM12AB3F" fail.
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(ssid);
        return m.matches();
    }

    public static String convertToUtf8(String strinng) {
        String result = null;
        try {
            // Encodes to UTF-8 and decodes with the platform default charset, so text comes back
            // unchanged when that default is UTF-8, as on Android. Null is returned only if the
            // encoding name is rejected.
            result = new String(strinng.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    //转换小文件路径
    public static String getSmallFilePath(String fileName){
        // Only paths under EMR/ or Movie/ change. Every occurrence of each marker is replaced, and
        // only the upper-case .MP4 suffix gets _s: Movie/A.MP4 becomes Movie_s/A_s.MP4, while
        // Movie/B.JPG becomes Movie_s/B.JPG.
        if(fileName.contains("EMR/") || fileName.contains("Movie/")){
            fileName = fileName.replace("EMR/", "EMR_s/")
                    .replace("Movie/", "Movie_s/").replace(".MP4","_s.MP4");
        }
        return fileName;
    }

    //转换大文件路径
    public static String getBigFilePath(String fileName){
        // Reverses getSmallFilePath, so EMR_s/A_s.MP4 becomes EMR/A.MP4. Paths without a _s folder
        // come back untouched, even if they end in _s.MP4.
        if(fileName.contains("EMR_s/") || fileName.contains("Movie_s/")){
            fileName = fileName.replace("EMR_s/", "EMR/")
                    .replace("Movie_s/", "Movie/").replace("_s.MP4",".MP4");
        }
        return fileName;
    }

    //检测内容是否是图片
    public static boolean checkImageRight(String filePath) {
        // Returns true only for the jpg, gif, png and bmp codes below. A missing or unreadable
        // file gives false, and so does an empty one, whose first read returns -1.
        InputStream inputStream = null;
        boolean isRight = false;
        try {
            inputStream = new FileInputStream(filePath);

            String type = "";
            byte[] buffer = new byte[2];
            if (inputStream.read(buffer) != -1) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < buffer.length; i++) {
                    // Each of the first two bytes is taken unsigned (0 to 255) and appended as
                    // decimal text, and the text is then parsed as one number: bytes 1 and 2 give
                    // "12" and then 12. The buffer starts zeroed, so a short read leaves 0 in the
                    // second slot and that digit is appended too.
                    sb.append(Integer.toString(buffer[i] & 0xFF));
                }
                String filetypeCode = sb.toString();
                int fileType = Integer.parseInt(filetypeCode);
                switch (fileType) {
                    case 255216:
                        isRight = true;
                        type = "jpg";
                        break;
                    case 7173:
                        isRight = true;
                        type = "gif";
                        break;
                    case 13780:
                        isRight = true;
                        type = "png";
                        break;
                    case 6677:
                        isRight = true;
                        type = "bmp";
                        break;
                    case 7790:
                        type = "exe";
                        break;
                    case 8297:
                        type = "rar";
                        break;
                    case 8075:
                        type = "zip";
                        break;
                    case 7784:
                        type = "midi";
                        break;
                    default:
                        type = "unknown type: " + filetypeCode;
                        break;
                }
            }
            // The detected type is only logged; callers receive just the boolean.
            LogHelper.d(TAG, "checkImageRight filetype =  " + type + ", isRight = " + isRight);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs on every path, including both catches, so an opened stream is
            // always closed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isRight;
    }

    public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null rather than an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            // Hex digits are lower case and each byte is preceded by a space, so the output begins
            // with a space: 0xAB, 0xCD gives " ab cd".
            stringBuilder.append(" "+hv);
        }
        return stringBuilder.toString();
    }

    public static String str2HexStr(String str) {

        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        // getBytes uses the platform default charset, so each non-ASCII character can become
        // several bytes.
        byte[] bs = str.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            // Masking before shifting keeps negative bytes from sign-extending: byte -1 masks to
            // 0xF0 and shifts to 15, so it prints FF. "Hi" yields "48 69", and trim drops the
            // trailing space.
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    public static boolean isCloseWIFI(String model){
        LogHelper.d(TAG, " model " + model.toLowerCase());
        // The check ignores case: it returns true when the model name contains none of the four
        // listed substrings and false once any of them appears. model must be non-null.
        if(!model.toLowerCase().contains("vivo") && !model.toLowerCase().contains("pbc")
                && !model.toLowerCase().contains("redmi") && !model.toLowerCase().contains("xiaomi")){
            return true;
        }
        return false;
    }

    // 获取路径中最后一级目录名及文件名
    public static String getFileName(String filePath){
        // Returns the last directory plus the file name, so a/b/c.jpg gives b/c.jpg. With fewer
        // than two slashes the result is null, as for b/c.jpg or /c.jpg.
        int index = filePath.lastIndexOf("/");
        if(index == -1)
            return null;
        index = filePath.substring(0, index).lastIndexOf("/");

        if(index != -1) {
            return filePath.substring(index + 1);
        } else {
            return null;
        }

    }

    // 获取路径中的文件名
    public static String getFileName1(String filePath){
        if(filePath == null) {
            return null;
        }
        // Returns the text after the last slash: a/b/c.jpg gives c.jpg, a trailing slash gives an
        // empty string, and no slash gives null rather than the whole input.
        int index = filePath.lastIndexOf("/");
        if(index != -1) {
            return filePath.substring(index + 1, filePath.length());
        } else {
            return null;
        }

    }


    public static String getLocalPath(String fileName) {
        // The mapping from a device file name to a local path belongs to the active protocol, so
        // it changes with the connected device.
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getLocalPath(fileName);
    }

    public static boolean isDownloaded(String fileName) {
        String path = getLocalPath(fileName);
        // Only checks that something exists at the mapped path, so a directory or a partial file
        // also counts. The path must be non-null, because File rejects null.
        File file = new File(path);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isGoogleVersion(Context context){
        // Depends only on the API level, not on the context: levels above 28 give true.
        if(Build.VERSION.SDK_INT > 28){
            return true;
        }
        return false;
    }

    public static String getVersionName(Context context){
        PackageManager manager = context.getPackageManager();
        try {
            // Flag 0 asks for no extra package data; null comes back if the app's own package is
            // not found.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String arrayListToString(ArrayList<String> list) {
        if (list == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        // Null and empty entries are skipped, and commas go only between kept entries: [a, null,
        // "", b] gives "a,b", and an empty list gives an empty string. Entries that contain commas
        // are not escaped, so stringToArrayList would split them.
        for (int i = 0; i < list.size(); i++) {
            String s = list.get(i);
            if (s == null || s.isEmpty()) {
                continue;
            }
            if (result.length() > 0) {
                result.append(",");
            }
            result.append(s);
        }
        return result.toString();
    }

    public static ArrayList<String> stringToArrayList(String s) {
        if (s == null) {
            return null;
        }
        // split drops trailing empty pieces and each piece is trimmed, so " a, b ,," gives [a, b].
        // Inner empty pieces stay, and an empty string gives a one-element list holding an empty
        // string.
        String[] array = s.split(",");
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(array));
        for (int i = 0; i < list.size(); i++) {
            list.set(i, list.get(i).trim());
        }
        return list;
    }

    public static boolean isShowOpenWifiTips(Context context) {
        boolean is = false;
        // The decision reads only stored preferences. A stored package starting with "hime." or
        // containing "dual" decides first; otherwise the stored protocol "eeasytechDvr" sets it,
        // and so does "HiDvr" when isNewHi accepts the stored value.
        String lastProtocol = SharedPreferencesUtil.getLocalDevProtocol(context);
        String devPackage = SharedPreferencesUtil.getLocalDevPackageName(context);
        if (!TextUtils.isEmpty(devPackage)){
            if (devPackage.startsWith("hime.") || devPackage.contains("dual"))
                is = true;
        }
        if (!is && lastProtocol != null) {
            if (lastProtocol.equals("eeasytechDvr")) {
                is = true;
            }

            // The value named version comes from the same package-name preference as devPackage,
            // and it is passed to isNewHi.
            String version = SharedPreferencesUtil.getLocalDevPackageName(context);
            if (lastProtocol.equals("HiDvr") && HIDevUtil.isNewHi(version)) {
                is = true;
            }

            LogHelper.d(TAG, "version " + version);
        }
        LogHelper.d(TAG, "lastProtocol " + lastProtocol);

        return  is;
    }
}
