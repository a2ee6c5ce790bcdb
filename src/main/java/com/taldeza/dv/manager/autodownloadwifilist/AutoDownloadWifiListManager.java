/*
 * Asks a server for a Wi-Fi list file for this OEM's package, downloads it into app-private
 * storage, and loads its comma-separated content into shared preferences and the camera device's
 * list. autoDownload sends the request asynchronously. A successful response stores the version
 * fields and `downloadPath`, then calls download. download either reuses a file already on disk or
 * downloads to a ".temp" name and renames it. Both paths end in saveWifilistT0Local, which
 * rebuilds the file name from the shared `downloadPath` field, so it only works after a response
 * has set that field.
 */
package com.taldeza.dv.manager.autodownloadwifilist;

import android.content.Context;
import android.text.TextUtils;

import com.selnelor.cameralib.file.FileDownloadInterface;
import com.selnelor.cameralib.file.FileOper;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.Utility;
import com.selnelor.cameralib.utils.okhttp.Api.ApiUtils;
import com.selnelor.cameralib.utils.okhttp.exception.ApiException;
import com.selnelor.cameralib.utils.okhttp.observer.HttpRxObservable;
import com.selnelor.cameralib.utils.okhttp.observer.HttpRxObserver;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.prirolix.base.utils.Utils;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoDownloadWifiListManager {

    private String TAG = "AutoDownloadWifiListManager";
    private final int TIME_OUT = 30 * 1000;

    private static AutoDownloadWifiListManager instance;
    private int serverVersionCode = 0;
    private String serverVersionName = null;
    private String versiondesc = null;
    private String downloadPath = null;
    private String downloadedPath = null;
    private String devPakcageName = null;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static AutoDownloadWifiListManager getInstance() {
        if (instance == null) {
            instance = new AutoDownloadWifiListManager();
        }
        return instance;
    }

    public String getVersiondesc() {
        return versiondesc;
    }

    /**
     * Holds the "path" value from the last parsed response; it is null before any response and
     * after release.
     */
    public String getDownloadPath() {
        return downloadPath;
    }

    /**
     * Returns at once, doing nothing, when there is no network; otherwise the result arrives later
     * through the observer's callbacks.
     */
    public void autoDownload(Context context) {
        if (!Utils.isNetworkAvalible(context)) {
            LogHelper.e(TAG, "没有网络");
            return;
        }

        // 请求
        HashMap<String, Object> params = new HashMap<>();
        params.put("package", GlobalOem.oem.getWifiListPkg());
        HttpRxObserver httpRxObserver = new HttpRxObserver() {
            @Override
            protected void onStart(Disposable d) {
                LogHelper.d(TAG, "开始请求...");
            }

            @Override
            protected void onError(ApiException e) {
                // Error code 1011 is logged with its own message and gets no further handling;
                // every other error is logged with the exception.
                if (e.getCode() == 1011) {
                    LogWriteFile.write(TAG, "wifi list 已经是最新!!!", "logConnect.txt");
                    return;
                }
                LogWriteFile.write(TAG, "请求错误:" + e, "logConnect.txt");
            }

            @Override
            protected void onSuccess(Object result) {
                LogWriteFile.write(TAG, "请求成功:" + result.toString(), "logConnect.txt");

                try {
                    // getInt and getString throw JSONException for a missing or mistyped key.
                    // Fields set before the bad key keep their new values: if only "path" is
                    // missing, the version fields change but download is never called.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    serverVersionCode = jsonObject.getInt("version_code");
                    serverVersionName = jsonObject.getString("version");
                    versiondesc = jsonObject.getString("app_desc");
                    // Kept in a field and not only passed on, because saveWifilistT0Local reads it
                    // back to find the file name.
                    downloadPath = jsonObject.getString("path");
                    download(downloadPath, context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        HttpRxObservable.getObservable(ApiUtils.getApi().updateApp(params), null, ActivityEvent.PAUSE).subscribe(httpRxObserver);
    }

    private void download(String downloadUrl, Context context) {

        LogWriteFile.write(TAG, "开始下载 ", "logConnect.txt");

        if (TextUtils.isEmpty(downloadUrl)) {
            LogWriteFile.write(TAG, "下载路径为空 ", "logConnect.txt");
            return;
        }
        // The directory ends with "/", so plain concatenation works, for example
        // ".../files/Waycam/wifiList/" plus "list.txt".
        String fileDir = getDownloadWifiPath(context);
        String fileName = Utility.getFileName1(downloadUrl);


        String filePath = fileDir + fileName;
        File targetFile = new File(filePath);
        // An existing file is loaded as is, with no new download, so a file with the same name is
        // never refreshed from the server.
        if (targetFile.exists()) {
            LogWriteFile.write(TAG, "wifi list 已存在 " + filePath, "logConnect.txt");
            saveWifilistT0Local(context);
            return;
        }
        // The download goes under a ".temp" name, for example "list.txt" becomes "list.temp". A
        // partial file therefore never matches the ".txt" name that the existence check and the
        // save step look for.
        FileOper.download(downloadUrl, fileDir, fileName.replace(".txt", ".temp"), new FileDownloadInterface() {
            @Override
            public void update(int taskId, String s, String s1, String s2) {

            }

            @Override
            public void progress(float v, float v1) {
                LogHelper.d(TAG, "下载进度 " + v1);
            }

            @Override
            public void complete(String path) {
                LogWriteFile.write(TAG, "下载完成 " + path, "logConnect.txt");
                // Only a successful rename loads the list. After a failed rename no ".txt" file
                // exists, so the next autoDownload downloads again.
                boolean isChange = FileOper.renameFile(path, path.replace(".temp", ".txt"));
                LogHelper.d(TAG, "重命名 " + (isChange ? "成功" : "失败"));
                if (isChange) {
                    saveWifilistT0Local(context);
                }
            }

            @Override
            public void fail(int i, String s) {
                LogWriteFile.write(TAG, "下载失败 code " + i + " error " + s, "logConnect.txt");
            }
        });
    }

    private void saveWifilistT0Local(Context context) {
        String fileDir = getDownloadWifiPath(context);
        String fileName = Utility.getFileName1(downloadPath);
        File targetFile = new File(fileDir + fileName);
        if (!targetFile.exists()) {
            LogWriteFile.write(TAG, "wifi list 不存在:" + fileDir + fileName, "logConnect.txt");
            return;
        }

        //读取文件
        String content = FileOper.readStringFromFile(targetFile);
        LogWriteFile.write(TAG, "读取文件内容:" + content, "logConnect.txt");
        // The stored list is replaced only when the file has content. "a,b,c" becomes three
        // entries, and an empty file leaves the previous list in place.
        if (!TextUtils.isEmpty(content)) {
            LogWriteFile.write(TAG, "保存到Shared" + content, "logConnect.txt");
            //保存
            SharedPreferencesUtil.setWifiHeadList(context, content);
            //装载
            GlobalData.CAMERA_DEVICE.wifiHeadList = content.split(",");
        }
    }

    public String getDownloadWifiPath(Context context) {
        // Builds the path under the app's internal files directory; the trailing "/" is relied on
        // by both callers.
        return context.getFilesDir().getAbsolutePath() + "/" + "Waycam" + "/" + "wifiList" + "/";
    }

    /**
     * After this call the getters return null, and saveWifilistT0Local cannot find a file until a
     * new response sets `downloadPath`.
     */
    public void release() {
        serverVersionCode = 0;
        serverVersionName = null;
        versiondesc = null;
        downloadPath = null;
        downloadedPath = null;
        devPakcageName = null;
    }
}
