/*
 * Asks a server whether a newer build of this app exists, then either opens an installed app
 * market or downloads the APK itself and starts the system installer. checkUpdate stores the
 * parsed server record and the caller's listener. showUpgradeTipDialog reads that record, so it
 * must run after a successful check, and it picks the market path or the local path. update and
 * download then fetch the file into the internal files directory and install it when the transfer
 * finishes. One shared instance keeps the record, both dialogs, the in-progress flag and the
 * market choice between calls, so every activity sees the same state.
 */
package com.taldeza.dv.manager.appupgrade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.taldeza.dv.view.dialog.Dialogfrag;
import com.selnelor.cameralib.bean.MarketBean;
import com.selnelor.cameralib.file.FileDownloadInterface;
import com.selnelor.cameralib.file.FileOper;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.utils.DateUtils;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.MarketUtils;
import com.selnelor.cameralib.utils.okhttp.Api.ApiUtils;
import com.selnelor.cameralib.utils.okhttp.exception.ApiException;
import com.selnelor.cameralib.utils.okhttp.observer.HttpRxObservable;
import com.selnelor.cameralib.utils.okhttp.observer.HttpRxObserver;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.prirolix.base.R;
import com.prirolix.base.utils.Utils;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用更新类
 */
public class AppUpgradeManager {

    /**
     * Created lazily by getInstance and shared, so state such as isUpgrading survives from one
     * activity to the next.
     */
    private static AppUpgradeManager instance;
    private String TAG = "AppUpgradeManager";

    /**
     * Set when a download starts and cleared on completion, on failure or after a progress stall.
     * While it is set, checkUpdate only reopens the progress dialog.
     */
    private boolean isUpgrading = false;   //是否正在更新
    private AppUpgradeInfo appUpgradeInfo;//更新的服务器信息
    private Dialogfrag upgradeDialog;     //提示更新对话框
    private Dialogfrag upgradingDialog;   //更新中对话框
    private IAppUpgrade mIAppUpgrade;
    private MarketBean goMarket;
    /**
     * Time of the last progress callback in milliseconds, or -1 when no download has reported
     * progress yet.
     */
    private long progressTime = -1;
    /**
     * Decided in showUpgradeTipDialog from the market checks and read when the user presses the
     * update button.
     */
    private boolean isMarketUpgrade = false;//是否重定向应用市场升级

    public static AppUpgradeManager getInstance() {
        if (instance == null) {
            instance = new AppUpgradeManager();
        }
        return instance;
    }

    /**
     * 检查是否有最新版本
     * @param activity
     * @param iAppUpgrade
     */
    public void checkUpdate(Activity activity, IAppUpgrade iAppUpgrade) {
        if (activity == null) {
            return;
        }
        // The listener is replaced on every call, and later download callbacks report to whichever
        // listener was stored last.
        mIAppUpgrade = iAppUpgrade;
        // A running download is not restarted; the user just gets the progress dialog back.
        if (isUpgrading) {  //正在更新中
            showUpgradingDialog(activity);
            return;
        }
        if (!Utils.isNetworkAvalible(activity)) {
            LogHelper.e(TAG, "没有网络");
            return;
        }
        final HashMap<String, Object> maps = new HashMap<>();
        String versionName = Utils.getVersionName(activity);
        // A version name ending in "_test" makes the request use the package name with ".test"
        // appended.
        if (versionName != null && versionName.endsWith("_test")) {   //测试版本
            maps.put("package", GlobalOem.oem.getAppPackageName() + ".test");
        } else {
            maps.put("package", GlobalOem.oem.getAppPackageName());
        }

        HttpRxObserver<Object> observer = new HttpRxObserver<Object>() {

            @Override
            protected void onStart(Disposable d) {
                LogHelper.d(TAG, "开始请求...");
            }

            @Override
            protected void onError(ApiException e) {

                // Error code 1011 is handled as "no newer version" rather than as a failure, so
                // the listener gets onUpgradeNoVersion instead of onUpgradeFailed.
                if (e.getCode() == 1011) {//wifi list 已经是最新!!!
                    LogHelper.d(TAG, "wifi list 已经是最新!!!");
                    // Uses the listener passed to this call, while onSuccess uses the stored
                    // field; both are the same object unless checkUpdate runs again before the
                    // reply arrives.
                    if (iAppUpgrade != null) {
                        iAppUpgrade.onUpgradeNoVersion(true);
                    }
                } else {
                    if (iAppUpgrade != null) {
                        iAppUpgrade.onUpgradeFailed(false);
                    }
                    LogHelper.e(TAG, "请求错误:" + e);
                }
            }

            @Override
            protected void onSuccess(Object response) {
                LogHelper.d(TAG, "请求成功...");
                LogHelper.d(TAG, "onSuccess response:" + response.toString());

                try {
                    // Each successful reply builds a fresh record, and later dialogs and downloads
                    // read from it.
                    appUpgradeInfo = new AppUpgradeInfo();
                    JSONObject jsonObject = new JSONObject(response.toString());
                    appUpgradeInfo.setVersionCode(jsonObject.getInt("version_code"));
                    appUpgradeInfo.setVersionName(jsonObject.getString("version"));
                    appUpgradeInfo.setDesc(jsonObject.getString("app_desc"));
                    appUpgradeInfo.setDownloadPath(jsonObject.getString("path"));
                    appUpgradeInfo.setAppPackage(GlobalOem.oem.getAppPackageName());
                    appUpgradeInfo.setFileSize(jsonObject.getInt("size"));
                    // The server value is scaled by 1000 to milliseconds. The long literal makes
                    // the multiplication happen in long, because int arithmetic would overflow for
                    // any value above 2,147,483.
                    appUpgradeInfo.setCreateTime(jsonObject.getInt("create_at") * 1000l);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int serverCode = appUpgradeInfo.getVersionCode();
                int localCode = Utils.getVersionCode(activity);
                LogHelper.d(TAG, " serverCode " + serverCode + " localCode " + localCode);
                // Only a strictly higher server code counts as new, so equal codes such as 12
                // against 12 report no new version.
                if (serverCode > localCode) {//需要重新覆盖升级
                    if (mIAppUpgrade != null) {
                        LogHelper.d(TAG, "onUpgradeSuccess");
                        mIAppUpgrade.onUpgradeSuccess(true);
                    }
                } else {
                    if (mIAppUpgrade != null) {
                        mIAppUpgrade.onUpgradeNoVersion(true);
                    }
                }
            }
        };
        // The request carries only the package map built above, and the observer handles both
        // outcomes.
        HttpRxObservable.getObservable(ApiUtils.getApi().updateApp(maps), null, ActivityEvent.PAUSE).subscribe(observer);
    }

    /**
     * 下载
     * @param url      下载路径
     * @param activity 显示对话框的Activity
     */
    public void download(String url, final Activity activity) {
        LogHelper.d(TAG, "开始下载");
        // An empty URL is reported as a failed upgrade, and neither the download nor the
        // in-progress flag is started.
        if (TextUtils.isEmpty(url)) {
            LogHelper.e(TAG, "下载路径为空! " + url);
            if (mIAppUpgrade != null) {
                mIAppUpgrade.onUpgradeFailed(true);
            }
            return;
        }
        //下载路径
        String path = getDownloadWifiPath(activity);
        String fileName = FileUtils.getFileName(url);
        // Set before the transfer, so a repeated checkUpdate during the download shows progress
        // instead of starting again.
        isUpgrading = true;
        // The file is written under a ".temp" name and renamed to ".apk" only on completion, so
        // update never takes a partial file for a finished APK. For example, "app.apk" is
        // downloaded as "app.temp".
        FileOper.download(url, path, fileName.replace(".apk", ".temp"), new FileDownloadInterface() {
            @Override
            public void update(final int code, String msg, String path, String reason) {
            }

            @Override
            public void progress(final float allSize, float progress) {
                LogHelper.d(TAG, "下载进度 " + progress);
                if (mIAppUpgrade != null) {
                    mIAppUpgrade.onUpgrading(true);
                }
                long time = System.currentTimeMillis();
                // If more than 15000 ms passed since the previous progress callback, the flag is
                // cleared, so a later checkUpdate no longer just reopens the progress dialog. The
                // first callback, while progressTime is still -1, never triggers this.
                if (progressTime != -1 && time - progressTime > 15000) {
                    isUpgrading = false;
                }
                progressTime = time;
                // Dialog text changes are posted to the activity's UI thread. The float progress
                // is truncated there, so 42.9 shows as 42.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUpgradingDialogProgress(activity, allSize, (int) progress);
                    }
                });
            }

            @Override
            public void complete(String filePath) {
                LogHelper.d(TAG, "下载完成 " + filePath);
                // Reverses the earlier rename by turning ".temp" back into ".apk".
                String newFilePath = filePath.replace(".temp", ".apk");
                boolean res = FileOper.renameFile(filePath, newFilePath);
                // The listener gets the ".apk" path even when the rename failed, but the installer
                // below runs only when the rename succeeded.
                if (mIAppUpgrade != null) {
                    mIAppUpgrade.onDownloadCompleted(newFilePath);
                }
                // Resetting both fields lets the next download start with a fresh stall check.
                isUpgrading = false;
                progressTime = -1;
                activity.runOnUiThread(AppUpgradeManager.this::hideUpgradingDialog); // after the show still queued there
                if (res) {//文件重命名成功
                    install(activity, newFilePath);
                }
            }

            @Override
            public void fail(int code, String error) {
                LogHelper.d(TAG, "下载失败 code " + code + " error " + error);
                if (mIAppUpgrade != null) {
                    mIAppUpgrade.onUpgradeFailed(true);
                }
                isUpgrading = false;
                progressTime = -1;
                // Failure resets the same state as completion but installs nothing.
                activity.runOnUiThread(AppUpgradeManager.this::hideUpgradingDialog);
            }
        });
    }

    /**
     * 下载地址
     * @param context
     * @return 下载路径
     */
    public String getDownloadWifiPath(Context context) {
        // APKs go to a fixed folder inside the app's internal files directory, and update checks
        // this folder before downloading again.
        return context.getFilesDir().getAbsolutePath() + "/Waycam/apk/";
    }

    /**
     * 获取App更新信息
     */
    public AppUpgradeInfo getAppUpgradeInfo() {
        return appUpgradeInfo;
    }

    /**
     * 显示升级提示框
     * @param activity
     */
    public void showUpgradeTipDialog(final Activity activity) {
        // A tip dialog that is still attached is dismissed before a new one is built, so only one
        // shows at a time.
        if (upgradeDialog != null && upgradeDialog.isAdded()) {
            upgradeDialog.dismiss();
        }
        upgradeDialog = null;
        if (upgradeDialog == null) {
            String title = activity.getString(R.string.new_version_found);
            String content = "\n";
            // Needs a prior successful checkUpdate, because every line here reads appUpgradeInfo.
            content += activity.getString(R.string.version) + appUpgradeInfo.getVersionName() + "\n";
            // Integer division gives whole megabytes: 15,728,640 bytes shows "15M", and anything
            // under 1,048,576 bytes shows "0M".
            content += activity.getString(R.string.package_size) + appUpgradeInfo.getFileSize() / 1024 / 1024 + "M\n";
            content += activity.getString(R.string.update_time) + DateUtils.longToString(appUpgradeInfo.getCreateTime(), null) + "\n\n";
            // The server description carries markers. The text between "desc=" and "enddesc" is
            // shown to the user, and the text between "brand=" and "endbrand" lists the markets.
            String desc = appUpgradeInfo.getDesc();
            String newDesc = getAppDesc(desc);
            content += activity.getString(R.string.update_desc) + "\n" + newDesc + "\n\n";
            String leftBtn = activity.getString(R.string.cancel);
            String rightBtn = activity.getString(R.string.update_immediately);
            boolean officialMarketOnline = isOfficialMarketOnline(desc);
            boolean thirdOnline = isThirdPartiesMarketOnline(desc) != null;
            boolean thirdInstall = isThirdPartiesMarketInstall(desc, activity) != null;
            boolean officialInstall = isOfficialMarketInstall(activity) != null;

            final MarketBean market;
            // The device brand's own market wins when the server lists it and it is installed.
            // Otherwise a listed and installed third-party market is used, and otherwise the APK
            // is downloaded directly.
            if (officialMarketOnline && officialInstall) {
                LogHelper.d(TAG, "官方应用市场上线并安装了");
                isMarketUpgrade = true;
                market = isOfficialMarketInstall(activity);
            } else {
                if (thirdOnline && thirdInstall) {
                    LogHelper.d(TAG, "第三方应用市场上线并安装了");
                    isMarketUpgrade = true;
                    market = isThirdPartiesMarketInstall(desc, activity);
                } else {
                    LogHelper.d(TAG, "应用市场未找到");
                    isMarketUpgrade = false;
                    market = null;
                }
            }
            upgradeDialog = Dialogfrag.newInstance(title, content, leftBtn, rightBtn);
            upgradeDialog.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // market is final, so the click handler sees the choice made when the dialog
                    // was built.
                    if (isMarketUpgrade && market != null) {
                        try {
                            MarketUtils.getInstance().startMarket(activity, GlobalOem.oem.getAppPackageName(), market.getMarketPackage());
                        } catch (ActivityNotFoundException e) {//没有找到对应的市场
                            LogHelper.d(TAG, "从应用市场打开失败，没有找到 " + market.getMarketPackage());
                            update(activity);
                        }
                    } else {
                        update(activity);
                    }
                }
            });
        }
        upgradeDialog.show(activity.getFragmentManager(), null);
    }

    /**
     * Installs at once if an earlier download already left the APK in the download folder.
     * Otherwise it closes the tip, starts the download and shows the progress dialog.
     */
    public void update(Activity activity) {//本地更新
        String path = getDownloadWifiPath(activity);
        String fileName = FileUtils.getFileName(appUpgradeInfo.getDownloadPath());
        if (new File(path + fileName).exists()) {
            LogHelper.d(TAG, "APK已存在:" + path + fileName);
            install(activity, path + fileName);
        } else {
            hideUpgradeTipDialog();
            download(appUpgradeInfo.getDownloadPath(), activity);
            showUpgradingDialog(activity);
        }
    }

    /**
     * 隐藏更新提示对话框
     */
    public void hideUpgradeTipDialog() {
        if (upgradeDialog != null) {
            upgradeDialog.dismiss();
        }
    }

    /**
     * 显示更新中对话框
     * @param activity
     */
    public void showUpgradingDialog(Activity activity) {
        // The progress dialog is built once and then reused, so progress updates always reach the
        // same instance.
        if (upgradingDialog == null) {
            String title = activity.getString(R.string.please_wait);
            String content = activity.getString(R.string.upgradeing);
            String leftBtn = activity.getString(R.string.back_to_backstage);
            String rightBtn = null;
            upgradingDialog = Dialogfrag.newInstance(title, content, leftBtn, rightBtn);
        }
        upgradingDialog.show(activity.getFragmentManager(), null);
    }

    /**
     * 隐藏更新中对话框
     */
    public void hideUpgradingDialog() {
        if (upgradingDialog != null) {
            upgradingDialog.dismiss();
        }
    }

    /**
     * 设置下载进度
     * @param activity
     * @param allSize  全部大小
     * @param progress
     */
    public void setUpgradingDialogProgress(Activity activity, float allSize, int progress) {
        if (upgradingDialog != null) {
            String content = activity.getString(R.string.upgradeing) + " \n";
            // The cast to int happens before the division, so a received size of 10,485,760.5
            // bytes shows as "10M", next to the total taken from the server record.
            content += (int) allSize / 1024 / 1024 + "M -> " + appUpgradeInfo.getFileSize() / 1024 / 1024 + "M " + "    " + progress + " %";
            upgradingDialog.setContent(content);
        }
    }

    /**
     * 安装apk
     * @param context
     * @param apkPath apk地址
     */
    public void install(Context context, String apkPath) {
        //跳转到系统的安装程序
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android 7.0 a plain file Uri cannot be handed to another app, so a FileProvider
        // content Uri with a read grant is used instead. setFlags replaces any earlier flags, so
        // this branch carries only the read grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //Android7.0
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //参数1：上下文，参数2：Provider主机地址，和配置文件中保持一致，参数3：共享的文件
            Uri apkUri = FileProvider.getUriForFile(context, GlobalOem.oem.getAppPackageName() + ".fileProvider", new File(apkPath));
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            Uri uri = Uri.fromFile(new File(apkPath));
            intent.setDataAndType(uri, "application/vnd.android.package-archive");

            // Older versions pass the raw file Uri and start the installer in a new task, which a
            // non-activity context needs.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public boolean isMarketUpgrade() {
        return isMarketUpgrade;
    }

    public void setMarketUpgrade(boolean marketUpgrade) {
        isMarketUpgrade = marketUpgrade;
    }

    /**
     * 官方应用市场
     * @return 在线状态
     */
    public boolean isOfficialMarketOnline(String desc) {
        // desc must not be null. Returns true when the text between "brand=" and "endbrand"
        // contains the upper-cased device brand as a substring; with "AAA,BBB", a device brand of
        // "bbb" matches.
        String brand = null;
        if (desc.contains("brand=") && desc.contains("endbrand")) {
            brand = desc.substring(desc.indexOf("brand=") + "brand=".length(), desc.indexOf("endbrand"));
        }
        if (brand == null) return false;
        return brand.contains(Build.BRAND.toUpperCase());
    }

    /**
     * 第三方应用市场
     * @return 不在线 返回null，上线返回MarketBean
     */
    public MarketBean isThirdPartiesMarketOnline(String desc) {
        // Extracts the brand list the same way and splits it on commas. Returns the first market,
        // in the library's list order, whose name equals one entry exactly, and does not check
        // whether that market is installed.
        String brand = null;
        if (desc.contains("brand=") && desc.contains("endbrand")) {
            brand = desc.substring(desc.indexOf("brand=") + "brand=".length(), desc.indexOf("endbrand"));
        }
        if (brand == null) return null;
        String[] brands = brand.split(",");
        LogHelper.d(TAG, "准备遍历第三方应用市场 brand " + brand);
        for (MarketBean market : MarketUtils.getInstance().getThirdpartiesMarketList()) {
            for (String string : brands) {
                if (market.getMarketName().equals(string)) {
                    return market;
                }
            }
        }
        return null;
    }

    /**
     * 官方应用市场
     * @return 未安装返回null，安装返回MarketBean
     */
    public MarketBean isOfficialMarketInstall(Context context) {
        MarketBean usableMarket = null;

        // If several official markets match the device brand, the last one in the list is kept.
        for (MarketBean bean : MarketUtils.getInstance().getOfficialMarketList()) {
            if (bean.getMarketName().equals(Build.BRAND.toUpperCase())) {
                usableMarket = bean;
            }
        }
        if (usableMarket != null) {
            if (MarketUtils.getInstance().isInstalled(usableMarket.getMarketPackage(), context)) {
                return usableMarket;
            }
        }
        return null;
    }

    /**
     * 第三方应用市场
     * @return 未安装返回null，安装返回MarketBean
     */
    public MarketBean isThirdPartiesMarketInstall(String desc, Context context) {
        String brand = null;
        if (desc.contains("brand=") && desc.contains("endbrand")) {
            brand = desc.substring(desc.indexOf("brand=") + "brand=".length(), desc.indexOf("endbrand"));
        }
        if (brand == null) return null;
        String[] brands = brand.split(",");
        LogHelper.d(TAG, "准备遍历第三方应用市场 brand " + brand);
        MarketBean usableMarket = null;
        // Keeps the last matching market rather than the first, then returns it only if its
        // package is installed.
        for (MarketBean bean : MarketUtils.getInstance().getThirdpartiesMarketList()) {
            for (String string : brands) {
                if (bean.getMarketName().equals(string)) {
                    usableMarket = bean;
                }
            }
        }

        if (usableMarket != null) {
            if (MarketUtils.getInstance().isInstalled(usableMarket.getMarketPackage(), context)) {
                return usableMarket;
            }
        }
        return null;
    }


    public String getAppDesc(String s) {
        // Returns the text between the markers; for example, "x desc=Fixes bugsenddesc" gives
        // "Fixes bugs". Without both markers, the whole description is returned unchanged.
        if (s.contains("desc=") && s.contains("enddesc")) {
            return s.substring(s.indexOf("desc=") + "desc=".length(), s.indexOf("enddesc"));
        } else {
            return s;
        }
    }

}
