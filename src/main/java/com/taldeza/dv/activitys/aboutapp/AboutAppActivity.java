/*
 * Shows the app's about screen: the client version and build date parsed from the package version
 * name, the last saved device firmware version and package name, and an agreement dialog. A
 * check-for-upgrade row is also shown, but only in test builds. Tapping that row clears the stored
 * red-dot flag and requires a network other than the camera's Wi-Fi. It then hands the check to
 * AppUpgradeManager, whose callbacks switch to the UI thread to show either the upgrade dialog or
 * a latest-version toast. BlurHandler is handed to the agreement dialog and reaches the activity
 * only through a weak reference.
 */
package com.taldeza.dv.activitys.aboutapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldeza.dv.activitys.base.ActivityManager;
import com.taldeza.dv.activitys.base.BaseActivity;
import com.taldeza.dv.activitys.splash.AgreenActivity;
import com.taldeza.dv.activitys.splash.dialog.DialogAgreementfrag;
import com.taldeza.dv.manager.appupgrade.AppUpgradeManager;
import com.taldeza.dv.manager.appupgrade.IAppUpgrade;
import com.taldeza.dv.manager.redbot.RedBotSharedPreUtil;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.ToastManager;
import com.selnelor.cameralib.utils.Utility;
import com.prirolix.base.R;
import com.prirolix.base.ui.Cicle;
import com.prirolix.base.utils.Utils;

import java.lang.ref.WeakReference;

public class AboutAppActivity extends BaseActivity {
    /**
     * Message codes handled by BlurHandler. Only the failure code produces a visible toast.
     */
    private static final int MSG_GET_SERVER_INFO_FAILED = 4098;
    private static final int MSG_GET_SERVER_INFO_SUCCESS = 4097;
    private DialogAgreementfrag agreementDialog;
    private final String TAG = "AboutAppActivity";
    /**
     * Click handler for the upgrade row. It clears the stored red-dot flag and reads it back
     * before any network check, so the dot is hidden at once. The flag stays cleared even when the
     * check is then refused.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RedBotSharedPreUtil.setShowRedBotInCheckAppUpgrade(AboutAppActivity.this.getApplicationContext(), false);
            boolean showRedBot = RedBotSharedPreUtil.isShowRedBotInCheckAppUpgrade(AboutAppActivity.this.getApplicationContext());
            AboutAppActivity.this.redBot.setVisibility(showRedBot ? 0 : 8);
            if (!Utils.isNetworkAvalible(AboutAppActivity.this.getApplicationContext())) {
                ToastManager.displayToast(AboutAppActivity.this.getApplicationContext(), AboutAppActivity.this.getString(R.string.not_networrk));
                return;
            }
            // The SSID is stripped of double quotes before the camera-Wi-Fi test, because Android
            // can report it wrapped in quotes.
            AboutAppActivity.this.wifiManager = (WifiManager) AboutAppActivity.this.getApplicationContext().getSystemService("wifi");
            String currentSSID = Utility.removeDoubleQuote(AboutAppActivity.this.wifiManager.getConnectionInfo().getSSID());
            // Being on the camera's network is treated as having no route to the upgrade server,
            // so the check is refused with a toast instead of being attempted.
            if (Utility.isCameraWifi(currentSSID)) {
                ToastManager.displayToast(AboutAppActivity.this.getApplicationContext(), AboutAppActivity.this.getString(R.string.get_server_info_fail_check_network));
            } else {
                // Only the success and no-version callbacks do anything. The download, progress
                // and failure callbacks are empty, so a failed check shows nothing on this screen.
                AppUpgradeManager.getInstance().checkUpdate(AboutAppActivity.this, new IAppUpgrade() {
                    @Override
                    public void onDownloadCompleted(String filepath) {
                    }

                    @Override
                    public void onUpgrading(boolean isMust) {
                    }

                    @Override
                    public void onUpgradeFailed(boolean isMust) {
                    }

                    @Override
                    public void onUpgradeSuccess(boolean isMust) {
                        // The callback's thread is not guaranteed to be the main thread, so the
                        // upgrade dialog is posted through runOnUiThread.
                        AboutAppActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUpgradeManager.getInstance().showUpgradeTipDialog(AboutAppActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onUpgradeNoVersion(boolean isMust) {
                        AboutAppActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastManager.displayToast(AboutAppActivity.this.getApplicationContext(), AboutAppActivity.this.getString(R.string.the_latest_version));
                            }
                        });
                        // Once the server reports no newer version, all three red-dot flags are
                        // cleared, so the dots on other screens go away too. These writes run on
                        // the callback's own thread, not inside the posted Runnable.
                        RedBotSharedPreUtil.setShowRedBotInDevAct(AboutAppActivity.this.getApplicationContext(), false);
                        RedBotSharedPreUtil.setShowRedBotInAboutClient(AboutAppActivity.this.getApplicationContext(), false);
                        RedBotSharedPreUtil.setShowRedBotInCheckAppUpgrade(AboutAppActivity.this.getApplicationContext(), false);
                    }
                });
            }
        }
    };
    private Cicle redBot;
    private LinearLayout layout_xieyi;
    private RelativeLayout layoutCheckUpgrade;
    private PackageInfo packageInfo;
    private PackageManager packageManager;
    private String serverInfo;
    private TextView textBuildDate;
    private TextView textCheckUpdate;
    private TextView textClientVersion;
    private TextView textFirmwarePkg;
    private TextView textFirmwareVersion;
    private BlurHandler handler;
    private WifiManager wifiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature id 1 is Window.FEATURE_NO_TITLE. Android requires it to be requested before
        // setContentView, so this call must stay ahead of the next line.
        requestWindowFeature(1);
        // The layout id comes from the OEM configuration, so every id looked up in findViews and
        // initTitle must exist in whichever layout it returns.
        setContentView(GlobalOem.oem.getLayoutId().activity_about_client());
        this.handler = new BlurHandler(this);
        // packageManager must be assigned before setTextViews runs, because that method reads
        // package info through it.
        this.packageManager = getPackageManager();
        findViews();
        setTextViews();
        initTitle();
        this.layoutCheckUpgrade.setOnClickListener(this.clickListener);
        this.layout_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutAppActivity.this.showAgreementDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogWriteFile.write("AboutAppActivity", "进入关于客户端", "logUrl.txt");
    }

    private void showAgreementDialog() {
        // The dialog is built once and reused, so its listeners and handler are attached only on
        // the first call.
        if (this.agreementDialog == null) {
            String title = getString(R.string.privacy_policy_and_user_agreement);
            this.agreementDialog = DialogAgreementfrag.newInstance(title, null, getString(R.string.not_used), getString(R.string.agree));
            this.agreementDialog.setOnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining stores the refusal before removeAll() runs, so the choice is saved
                    // even as the tracked activities are closed.
                    SharedPreferencesUtil.setAgreeXieyi(AboutAppActivity.this.getApplicationContext(), false);
                    ActivityManager.getActivityManager().removeAll();
                }
            });
            this.agreementDialog.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferencesUtil.setAgreeXieyi(AboutAppActivity.this.getApplicationContext(), true);
                }
            });
            this.agreementDialog.setOnUserAgreementListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(AboutAppActivity.this, AgreenActivity.class);
                    // The "agreement" extra is 2 for the user-agreement link and 1 for the privacy
                    // link below, and is the only thing that tells the two launches of
                    // AgreenActivity apart.
                    intent.putExtra("agreement", 2);
                    AboutAppActivity.this.startActivity(intent);
                }
            });
            this.agreementDialog.setOnPrivacyAgreementListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(AboutAppActivity.this, AgreenActivity.class);
                    intent.putExtra("agreement", 1);
                    AboutAppActivity.this.startActivity(intent);
                }
            });
            this.agreementDialog.setHandler(this.handler);
        }
        // This keeps the same fragment from being shown again while it is already on screen after
        // repeated taps.
        if (!this.agreementDialog.isVisible()) {
            this.agreementDialog.show(getFragmentManager(), (String) null);
        }
    }

    /**
     * Builds a standalone AlertDialog showing privacy text loaded from an asset file, Chinese or
     * English depending on Utils.isZh. Confirming stores agreement. Cancelling only dismisses the
     * dialog and records nothing.
     */
    private void showDialog() {
        String content;
        if (Utils.isZh(this)) {
            content = Utils.initAssets(getApplication(), "yszc.txt");
        } else {
            content = Utils.initAssets(getApplication(), "yszc_en.txt");
        }
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        View dialogView = View.inflate(this, R.layout.dialog_xieyi_yinsi_style, null);
        TextView content_view = (TextView) dialogView.findViewById(R.id.tv_content);
        content_view.setText(content);
        TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
        title.setText(R.string.privacy_policy_and_user_agreement);
        Button cancle_ = (Button) dialogView.findViewById(R.id.tv_cancle);
        Button sure_ = (Button) dialogView.findViewById(R.id.tv_ok);
        cancle_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        sure_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtil.setAgreeXieyi(AboutAppActivity.this.getApplicationContext(), true);
                dlg.dismiss();
            }
        });
        // The window size, content and background are set after show(), once the dialog's window
        // has been set up. The size is fixed at 800 by 1200 pixels, and the background is made
        // transparent (color 0) so only the inflated layout is visible.
        dlg.show();
        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        params.width = 800;
        params.height = 1200;
        Window window = dlg.getWindow();
        window.setContentView(dialogView);
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    private void initTitle() {
        TextView text_title = (TextView) findViewById(R.id.title_content);
        text_title.setText(R.string.about_app);
        LogHelper.d("AboutAppActivity", "initTitle()" + text_title.getText().toString());
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutAppActivity.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void findViews() {
        this.textClientVersion = (TextView) findViewById(R.id.textClientVersion);
        this.textFirmwareVersion = (TextView) findViewById(R.id.textFirmwareVersion);
        this.textFirmwarePkg = (TextView) findViewById(R.id.textFirmwarePkg);
        this.textBuildDate = (TextView) findViewById(R.id.textBuildDate);
        this.textCheckUpdate = (TextView) findViewById(R.id.textCheckUpdate);
        this.layoutCheckUpgrade = (RelativeLayout) findViewById(R.id.layoutCheckUpgrade);
        // The upgrade row is shown only when the version name ends with "_test". A null version
        // name hides it.
        String versionName = Utils.getVersionName(this);
        if (versionName != null && versionName.endsWith("_test")) {
            this.layoutCheckUpgrade.setVisibility(0);
        } else {
            this.layoutCheckUpgrade.setVisibility(8);
        }
        // The red dot starts from the stored flag, and the click handler updates it again on each
        // tap.
        this.redBot = (Cicle) findViewById(R.id.redDot);
        this.layout_xieyi = (LinearLayout) findViewById(R.id.layout_xieyi);
        boolean showRedBot = RedBotSharedPreUtil.isShowRedBotInCheckAppUpgrade(getApplicationContext());
        this.redBot.setVisibility(showRedBot ? 0 : 8);
    }

    private void setTextViews() {
        try {
            PackageInfo packageInfo = this.packageManager.getPackageInfo(getPackageName(), 0);
            this.packageInfo = packageInfo;
            String versionName = packageInfo.versionName;
            // versionName is "<build date>_<version>"
            int index = versionName.indexOf(95);
            // A name with no underscore, or one that starts with it, gives an index of -1 or 0.
            // Both text views then keep their layout defaults.
            if (index > 0) {
                String date = versionName.substring(0, index);
                String version = versionName.substring(index + 1);
                this.textClientVersion.setText(version);
                this.textBuildDate.setText(date);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // These are the values saved from the last connected device. An empty saved version shows
        // the not-connected label instead.
        String fwVersionName = SharedPreferencesUtil.getLocalDevVersion(this);
        this.textFirmwareVersion.setText(TextUtils.isEmpty(fwVersionName) ? getString(R.string.btn_un_connect) : fwVersionName);
        String fwPkgName = SharedPreferencesUtil.getLocalDevPackageName(this);
        // The package field also shows the not-connected label whenever the saved firmware version
        // is empty, whatever package name is stored.
        this.textFirmwarePkg.setText(TextUtils.isEmpty(fwVersionName) ? getString(R.string.btn_un_connect) : fwPkgName);
    }

    /**
     * The weak reference lets the activity be collected while messages are still queued. A message
     * that arrives after that is ignored.
     */
    private static class BlurHandler extends Handler {
        private final WeakReference<AboutAppActivity> mTarget;

        public BlurHandler(AboutAppActivity activity) {
            this.mTarget = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AboutAppActivity activity = this.mTarget.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // MSG_GET_SERVER_INFO_SUCCESS is received with no action.
                case MSG_GET_SERVER_INFO_SUCCESS:
                    return;
                case AboutAppActivity.MSG_GET_SERVER_INFO_FAILED:
                    ToastManager.displayToast(activity, R.string.get_server_info_fail_check_network);
                    return;
                default:
                    return;
            }
        }
    }
}
