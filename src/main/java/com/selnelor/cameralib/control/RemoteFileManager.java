/*
 * Static wrappers for file, upgrade and Wi-Fi requests to a camera reached by IP address. Some
 * calls hand off to the protocol object from GlobalData.CAMERA_DEVICE. Others build a CGI URL
 * under /cgi-bin/hisnet themselves and pass it to an HttpProxy helper. Every method returns an int
 * result code from whichever of these it used, and the class keeps no state of its own.
 */
package com.selnelor.cameralib.control;

import android.net.Uri;

import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.StringParser;
import com.selnelor.cameralib.utils.net.HttpProxy;
import com.selnelor.cameralib.utils.net.HttpResult;

import java.util.List;
import java.util.Map;

public class RemoteFileManager {

    /**
     * The count comes from the active device protocol, not from a URL built here; deleteFile and
     * copyFile below work the same way.
     */
    public static int getDirFileCount(String ip, String type) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDirFileCount(ip, type);
    }


    /**
     * Requests the entries from start to end. On HTTP 200 the body is parsed into fileList by
     * StringParser and that parser's return value is passed back. Any other status logs the body
     * and returns -1.
     */
    public static int getFileList(String ip, int start,int end, List<String> fileList) {
        String url = String.format("http://%s%s/getfilelist.cgi?&-start=%d&-end=%d", ip, "/cgi-bin/hisnet",start,end);
        HttpResult hr = HttpProxy.doHttpGetForContent(url);
        if (hr.statusCode == 200) {
            return StringParser.getStringList(hr.content, fileList);
        }
        else {
            LogHelper.e("getFileList", hr.content);
            return -1;
        }
    }

    /**
     * The reply's fields are put into map, and the int from HttpProxy.doForMap is the result;
     * getVideoVerboseFileInfo differs only in the CGI name.
     */
    public static int getPhotoVerboseFileInfo(String ip, String file, Map<String, String> map) {
        String url = String.format("http://%s%s/getverbosefileinfo.cgi?&-name=%s", ip, "/cgi-bin/hisnet", file);
        return HttpProxy.doForMap(url, map);
    }

    public static int getVideoVerboseFileInfo(String ip, String file, Map<String, String> map) {
        String url = String.format("http://%s%s/getvideoverbosefileinfo.cgi?&-name=%s", ip, "/cgi-bin/hisnet", file);
        return HttpProxy.doForMap(url, map);
    }

    public static int deleteFile(String ip, String file) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().deleteFile(ip, file);
    }

    public static int copyFile(String file, Map<String, String> dst) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().copyFile(file, dst);
    }

    public static int upgrade(String ip) {
        // Only sends the upgrade request; the result code comes from HttpProxy.doForSuccess.
        return HttpProxy.doForSuccess(String.format("http://%s%s/upgrade.cgi", ip, "/cgi-bin/hisnet"));
    }

    public static int deleteAllFiles(String ip) {
        return HttpProxy.doForSuccess(String.format("http://%s%s/deleteallfiles.cgi?", ip, "/cgi-bin/hisnet"));
    }

    /**
     * Sends model, software version and package length, and the reply fields go into map. The URL
     * is appended to logDevUpgrade.txt before the request. Afterwards the outcome is appended too,
     * with a nonzero code written as a failure and 0 as success.
     */
    public static int checkupgradepktinfo(String ip, String model, String softversion, String pktlen, Map<String, String> map) {
        LogHelper.d("12233", "开始校验升级包  model " + model + "  softversion " + softversion + "  map " + map.toString() );

        String url = String.format("http://%s%s/checkupgradepktinfo.cgi?&-model=%s&-softversion=%s&-pktlen=%s", ip, "/cgi-bin/hisnet", model, softversion, pktlen);
        LogWriteFile.write("12233", "开始校验升级包 "  + url,"logDevUpgrade.txt");
        int errorCode = HttpProxy.doForMap(url, map);
        if (errorCode == 0)
            LogWriteFile.write("12233", "校验成功 ","logDevUpgrade.txt");
        else
            LogWriteFile.write("12233", "校验失败 " + errorCode ,"logDevUpgrade.txt");


        return  errorCode;

    }

    /**
     * The SSID and key are percent-encoded before they go into the URL, so characters that matter
     * in a query string are sent as literal characters.
     */
    public static int setWifi(String ip, String ssid, String key) {

        String url = String.format("http://%s%s/setwifi.cgi?&-wifissid=%s&-wifikey=%s", ip, "/cgi-bin/hisnet", Uri.encode(ssid), Uri.encode(key));
        return HttpProxy.doForSuccess(url);

    }
}
