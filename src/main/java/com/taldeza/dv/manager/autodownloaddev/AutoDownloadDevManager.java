/*
 * Checks an update server for newer firmware for the device recorded in shared preferences, and
 * downloads it in the background when the local version qualifies. autoDownload reads the stored
 * version name, SSID and package name, sends the package name, and parses the JSON reply into the
 * singleton's fields. The version description may carry tagged segments that limit the upgrade to
 * listed version codes or names and override the server version code. download fetches to a
 * ".temp" name and renames it to ".sw" on completion, then saveDevInfoLocal stores an '&'-joined
 * record and the upgrade-dialog state. The fields are shared by every call and keep their values
 * until release clears them.
 */
package com.taldeza.dv.manager.autodownloaddev;

import android.content.Context;
import android.text.TextUtils;

import com.selnelor.cameralib.file.FileDownloadInterface;
import com.selnelor.cameralib.file.FileOper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.Utility;
import com.selnelor.cameralib.utils.okhttp.Api.ApiUtils;
import com.selnelor.cameralib.utils.okhttp.exception.ApiException;
import com.selnelor.cameralib.utils.okhttp.observer.HttpRxObservable;
import com.selnelor.cameralib.utils.okhttp.observer.HttpRxObserver;
import com.selnelor.cameralib.utils.updata.UpgradeDevice;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.prirolix.base.utils.Utils;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;

public class AutoDownloadDevManager {

    private String TAG = "固件升级 AutoDownloadDevManager";

    private static AutoDownloadDevManager instance = null;

    private final int TIME_OUT = 30000;

    /**
     * True only after a reply led to no download: either no listed code or name matched, or the
     * local code was not below the server's.
     */
    private boolean isNewVersion = false;

    private int serverVersionCode = 0;

    private String serverVersionName = null;

    /**
     * Holds "app_desc" from the reply; after a targeted check it is cut down to the text between
     * "desc=" and "enddesc" before being saved.
     */
    private String versiondesc = null;

    private String downloadPath = null;

    private String downloadedPath = null;

    private String devPakcageName = null;

    /**
     * Created lazily on first call, so all callers share one set of fields and see the results of
     * the latest check through the getters.
     */
    public static AutoDownloadDevManager getInstance() {
        if (instance == null) {
            instance = new AutoDownloadDevManager();
        }
        return instance;
    }

    public int getServerVersionCode() {
        return serverVersionCode;
    }

    public String getServerVersionName() {
        return serverVersionName;
    }

    public String getVersiondesc() {
        return versiondesc;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getDownloadedPath() {
        return downloadedPath;
    }

    public boolean isNewVersion() {
        return isNewVersion;
    }

    public String getDevPakcageName() {
        return devPakcageName;
    }

    /**
     * Returns early, only logging, when any stored device value is empty or there is no network;
     * otherwise the result arrives later in the observer, so the getters read right after this
     * call still hold earlier values.
     */
    public void autoDownload(Context context) {
        String localDevVersion = SharedPreferencesUtil.getLocalDevVersion(context);


        if (TextUtils.isEmpty(localDevVersion)) {
            LogWriteFile.write(TAG, "固件版本名为空", "logDevUpgrade.txt");
            return;
        }

        if (TextUtils.isEmpty(SharedPreferencesUtil.getLocalDevSSID(context))) {
            LogWriteFile.write(TAG, "设备SSID为空", "logDevUpgrade.txt");
            return;
        }

        String localDevPackageName  = SharedPreferencesUtil.getLocalDevPackageName(context);

        if (TextUtils.isEmpty(localDevPackageName)) {
            LogWriteFile.write(TAG, "设备包名为空", "logDevUpgrade.txt");
            return;
        }

        // Read before the request and captured by the observer, so the comparison uses the code
        // stored at call time.
        int localDevVersionCode = SharedPreferencesUtil.getLocalDevVersionCode(context);
        if (!Utils.isNetworkAvalible(context)) {
            LogWriteFile.write(TAG, "没有网络", "logDevUpgrade.txt");
            return;
        }


        HashMap<String, Object> params = new HashMap<>();
        // Set before the request so saveDevInfoLocal can include it in the record written after a
        // download.
        devPakcageName = localDevPackageName;
        params.put("package", localDevPackageName);

        HttpRxObserver httpRxObserver = new HttpRxObserver() {

            @Override
            protected void onStart(Disposable disposable) {
                LogWriteFile.write(TAG, "开始请求...", "logDevUpgrade.txt");
            }

            @Override
            protected void onError(ApiException e) {
                // Code 1011 means the server has no package for this device; the stored
                // auto-download record is cleared so an older entry is not left behind.
                if (e.getCode() == 1011) {
                    SharedPreferencesUtil.setAutoDownloadDevInfo(context, "");
                    LogWriteFile.write(TAG, "服务器上没有放版本，固件已经是最新!!!", "logDevUpgrade.txt");
                } else {
                    LogWriteFile.write(TAG, "请求错误:" + e, "logDevUpgrade.txt");
                }
            }

            @Override
            protected void onSuccess(Object o) {
                LogWriteFile.write(TAG, "请求成功...", "logDevUpgrade.txt");
                LogWriteFile.write(TAG, "onSuccess response:" + o.toString(), "logDevUpgrade.txt");

                org.json.JSONObject jsonApp = null;
                try {
                    jsonApp = new org.json.JSONObject(o.toString());
                    // A missing key throws JSONException, which is only printed; fields assigned
                    // before the failing key keep their new values and no download starts.
                    serverVersionCode = jsonApp.getInt("version_code");
                    serverVersionName = jsonApp.getString("version");
                    versiondesc = jsonApp.getString("app_desc");
                    downloadPath = jsonApp.getString("path");
                    LogWriteFile.write(TAG, "本地版本号:" + localDevVersionCode + "服务器版本号:" + serverVersionCode
                            + " versiondesc " + versiondesc, "logDevUpgrade.txt");

                    // 版本号对比
                    ArrayList<Integer> versionCodes = getSpecifiedVerCode(versiondesc);
                    // A specifiedVerCode segment makes this a targeted upgrade, e.g.
                    // "specifiedVerCode=3,5endSpecifiedVerCode" with local code 5 matches. An
                    // empty list still takes this branch, so only the version names can match.
                    if (versionCodes != null) {
                        // The "actualVersion=" segment, when present, replaces the JSON version
                        // code, and that value is what gets saved.
                        serverVersionCode = getActualVersionCode(versiondesc);
                        boolean isNeedUpgradeVerCode = false;
                        for (Integer integer : versionCodes) {
                            if (integer == localDevVersionCode) {
                                isNeedUpgradeVerCode = true;
                                LogWriteFile.write(TAG, "版本号 " + integer + " 符合条件", "logDevUpgrade.txt");
                                break;
                            }
                        }

                        if (!isNeedUpgradeVerCode) {
                            LogWriteFile.write(TAG, "版本号 " + localDevVersionCode + " 不符合条件", "logDevUpgrade.txt");
                        }

                        boolean isNeedUpgradeSpecifiedVer = false;

                        // Version names are checked only in the targeted branch and must equal the
                        // stored name exactly.
                        ArrayList<String> versions = getSpecifiedVer(versiondesc);
                        if (versions != null) {
                            LogWriteFile.write(TAG, "versions!=null", "logDevUpgrade.txt");
                            for (String s : versions) {
                                if (s.equals(localDevVersion)) {
                                    LogWriteFile.write(TAG, "版本 " + localDevVersion + " 符合条件", "logDevUpgrade.txt");
                                    isNeedUpgradeSpecifiedVer = true;
                                    break;
                                }
                            }
                        } else {
                            LogWriteFile.write(TAG, "versions==null", "logDevUpgrade.txt");
                        }

                        if (!isNeedUpgradeSpecifiedVer) {
                            LogWriteFile.write(TAG, "版本不符合条件 " + localDevVersion, "logDevUpgrade.txt");
                        }

                        versiondesc = getDesc(versiondesc);

                        // A download starts if either the code or the name matched.
                        isNewVersion = !isNeedUpgradeVerCode && !isNeedUpgradeSpecifiedVer;
                        if (!isNewVersion) {
                            LogWriteFile.write(TAG, "固件已经是最新!", "logDevUpgrade.txt");

                            download(downloadPath, context);
                            isNewVersion = false;
                        }
                    } else {
                        // 服务器上的版本号大于本地的版本号
                        if (localDevVersionCode < serverVersionCode) {
                            // Used when there is no specifiedVerCode segment or its end marker is
                            // missing; e.g. local 12 and server 13 downloads, local 13 and server
                            // 13 does not.
                            isNewVersion = false;
                            download(downloadPath, context);
                        } else {
                            LogWriteFile.write(TAG, "固件已经是最新!", "logDevUpgrade.txt");
                            isNewVersion = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // The observer's callbacks run asynchronously after this method has returned.
        HttpRxObservable.getObservable(ApiUtils.getApi().updateApp(params), null, ActivityEvent.PAUSE).subscribe(httpRxObserver);
    }


    /**
     * Input without "desc=" is returned unchanged; e.g.
     * "specifiedVerCode=5endSpecifiedVerCodedesc=Fix Wi-Fienddesc" yields "Fix Wi-Fi". The offset
     * 5 is the length of "desc=".
     */
    public String getDesc(String s) {
        String desc = s;
        if (desc.contains("desc=")) {
            int start = desc.indexOf("desc=") + 5;
            int end = desc.indexOf("enddesc");
            desc = desc.substring(start, end);
        }
        return desc;
    }


    /**
     * 从固件描述信息中取出实际版本号，取不到时返回服务器版本号
     */
    public int getActualVersionCode(String desc) {
        // Defaults to the code already parsed from the JSON reply, so it is returned whenever no
        // override can be read.
        int versionCode = serverVersionCode;
        if (desc.contains("actualVersion=")) {
            // 14 is the length of "actualVersion="; e.g. "actualVersion=27endActualVersion" gives
            // 27.
            int start = desc.indexOf("actualVersion=") + 14;
            int end = desc.indexOf("endActualVersion");
            // An end marker that is absent (-1) or at index 0 returns the default.
            if (end < 1) {
                return versionCode;
            }
            desc = desc.substring(start, end);
        }

        // Without the segment, the whole description is parsed; text that is not a number leaves
        // the default in place.
        try {
            versionCode = Integer.parseInt(desc);
        } catch (NumberFormatException e) {
        }
        return versionCode;
    }

    /**
     * 固件升级说明中指定的版本号列表
     */
    public ArrayList<Integer> getSpecifiedVerCode(String desc) {
        if (desc.contains("specifiedVerCode=")) {
            // 17 is the length of "specifiedVerCode="; null is returned when the segment or its
            // end marker is absent.
            int start = desc.indexOf("specifiedVerCode=") + 17;
            int end = desc.indexOf("endSpecifiedVerCode");
            if (end < 1) {
                return null;
            }

            String data = desc.substring(start, end);

            String[] codes = data.split(",");
            ArrayList<Integer> specifiedVersionCodes = new ArrayList<>();

            for (String code : codes) {
                // Entries that do not parse, such as "x" or " 5" with a space, are skipped, so
                // "3,x,5" yields [3, 5].
                try {
                    int value = Integer.parseInt(code);
                    specifiedVersionCodes.add(value);
                } catch (NumberFormatException e) {
                }
            }

            return specifiedVersionCodes;
        } else {
            return null;
        }
    }

    /**
     * 固件升级说明中指定的版本名列表
     */
    public ArrayList<String> getSpecifiedVer(String desc) {
        LogWriteFile.write(TAG, "desc " + desc, "logDevUpgrade.txt");
        if (desc.contains("specifiedVersion=")) {
            // 17 is the length of "specifiedVersion="; entries are kept verbatim, including any
            // spaces, since they are compared with equals.
            int start = desc.indexOf("specifiedVersion=") + 17;
            int end = desc.indexOf("endSpecifiedVersion");
            if (end < 1) {
                LogWriteFile.write(TAG, "end < 1 " + end, "logDevUpgrade.txt");
                return null;
            }

            String data = desc.substring(start, end);

            String[] codes = data.split(",");
            LogWriteFile.write(TAG, "codes " + codes.length, "logDevUpgrade.txt");
            ArrayList<String> specifiedVersionCodes = new ArrayList(Arrays.asList(codes));
            LogWriteFile.write(TAG, "specifiedVersions " + specifiedVersionCodes.size(), "logDevUpgrade.txt");
            return specifiedVersionCodes;
        } else {
            LogWriteFile.write(TAG, "return null ", "logDevUpgrade.txt");
            return null;
        }
    }


    private void download(String url, Context context) {
        LogWriteFile.write(TAG, "开始下载", "logDevUpgrade.txt");
        if (TextUtils.isEmpty(url)) {
            LogWriteFile.write(TAG, "下载路径为空! " + url, "logDevUpgrade.txt");
            return;
        }

        // The target is the download directory plus the file name taken from the URL.
        String devUpgradeSavePath = UpgradeDevice.getDownloadDevPath(context);

        String fileName = Utility.getFileName1(url);

        String path = devUpgradeSavePath + fileName;

        File file = new File(path);
        // An existing final file counts as already downloaded; only the stored record and dialog
        // state are refreshed.
        if (file.exists()) {
            LogWriteFile.write(TAG, "固件已存在:" + path, "logDevUpgrade.txt");

            saveDevInfoLocal(context);
            return;
        }

        // Downloading under a ".temp" name means a partial file never matches the existence check
        // above.
        String temp = fileName.replace(".sw", ".temp");

        FileOper.download(url, devUpgradeSavePath, temp, new FileDownloadInterface() {
            @Override
            public void progress(float total, float current) {

                LogWriteFile.write(TAG, "下载进度 " + current, "logDevUpgrade.txt");
            }

            @Override
            public void complete(String savePath) {
                LogWriteFile.write(TAG, "下载完成 " + savePath, "logDevUpgrade.txt");
                String temp = savePath.replace(".temp", ".sw");
                // The record is saved even if the rename returns false.
                boolean isresult = FileOper.renameFile(savePath, temp);

                saveDevInfoLocal(context);

                LogWriteFile.write(TAG, "重命名固件 " + (isresult ?  "成功" : "失败"), "logDevUpgrade.txt");
            }

            @Override
            public void update(int totalSize, String currentSize, String speed, String temp) {

            }

            @Override
            public void fail(int err, String errString) {
                // A failed download only logs, so no record is saved and a later check will try
                // again.
                LogWriteFile.write(TAG, "下载失败 code " + err +" error " + errString, "logDevUpgrade.txt");
            }
        });
    }

    private void saveDevInfoLocal(Context context) {
        // Record format is package&code&ssid&path&desc, using the values from the latest reply.
        String devInfo = devPakcageName + "&" + serverVersionCode + "&" + SharedPreferencesUtil.getLocalDevSSID(context) + "&" + downloadPath + "&" + versiondesc;
        SharedPreferencesUtil.setAutoDownloadDevInfo(context, devInfo);

        // 比较是否需要重新显示升级图标
        // 第一次需要显示
        String temp = SharedPreferencesUtil.getDevUpgradeDialogInfo(context);
        // With no saved dialog state, the new code is stored with the flag false.
        if (temp == null || temp.equals("")) {
            LogWriteFile.write(TAG, "第一次获取到新固件版本，更新 " + serverVersionCode, "logDevUpgrade.txt");
            SharedPreferencesUtil.setDevUpgradeDialogInfo(context, serverVersionCode + "&" + false);
            return;
        }

        String[] values = temp.split("&");
        // Expects the "code&flag" form written by this method.
        int localSaveVersionCode = Integer.parseInt(values[0]);
        boolean savedFlag = Boolean.parseBoolean(values[1]);

        // 如果新版本比之前保存的版本大，更新
        if (serverVersionCode > localSaveVersionCode) {
            LogWriteFile.write(TAG, "新固件版本大于老固件版本，更新 " + serverVersionCode, "logDevUpgrade.txt");
            SharedPreferencesUtil.setDevUpgradeDialogInfo(context, serverVersionCode + "&" + savedFlag);
            return;
        }
    }


    /**
     * Resets the fields to their initial values; the request and download are not disposed, so a
     * later callback can refill them.
     */
    public void release() {
        isNewVersion = false;
        serverVersionCode = 0;
        serverVersionName = null;
        versiondesc = null;
        downloadPath = null;
        downloadedPath = null;
        devPakcageName = null;
    }

}
