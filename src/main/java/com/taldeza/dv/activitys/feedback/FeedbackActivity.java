/*
 * Shows a feedback web page in a WebView and lets that page pick a file from the device. onCreate
 * turns on JavaScript and DOM storage, builds a form-encoded string from the phone model, maker,
 * SDK level, app version and three values stored in shared preferences, and POSTs it to the
 * configured feedback address. When the page opens a file input, XHSWebChromeClient stores the
 * page's callback in mUploadMessage and starts a system chooser. onActivityResult then turns the
 * chosen content Uri into a file Uri, hands it back and clears the field. Every onResume re-checks
 * the storage or media permission and shows topBar as a tap-to-request banner while it is missing.
 */
package com.taldeza.dv.activitys.feedback;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.taldeza.dv.activitys.base.BaseActivity;
import com.taldeza.dv.app.DashCamApp;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.okhttp.Api.ApiUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.prirolix.base.R;
import com.prirolix.base.utils.Utils;

import java.io.File;
import java.util.List;

public class FeedbackActivity extends BaseActivity{

    /**
     * Request code that ties the chooser launch to onActivityResult; results arriving with any
     * other code are left to the superclass only.
     */
    private static int FILECHOOSER_RESULTCODE = 33;

    private WebView webView;

    private LinearLayout topBar;

    /**
     * Pending page callback, non-null only between onShowFileChooser and the matching result; each
     * stored callback is answered once and then set to null so the next chooser starts fresh.
     */
    private ValueCallback<Uri[]> mUploadMessage;
    /**
     * Requested when SDK_INT is below Build.VERSION_CODES.R.
     */
    protected String[] needPermissions = new String[] {
            Manifest.permission.READ_MEDIA_IMAGES
    };

    /**
     * Requested when SDK_INT is at or above Build.VERSION_CODES.R, as chosen in checkPermission.
     */
    String[] needPermissions33 = new String[] {
            Manifest.permission.MANAGE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        topBar = findViewById(R.id.topBar);
        webView = findViewById(R.id.web_view);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        String os = android.os.Build.MODEL;
        String platform = android.os.Build.MANUFACTURER;
        int sdkversion = android.os.Build.VERSION.SDK_INT;
        String version = Utils.getVersionName(this);
        String imei = SharedPreferencesUtil.getLocalDevVersion(this);
        String customInfo = SharedPreferencesUtil.getLocalDevPackageName(this);
        String netType = SharedPreferencesUtil.getLocalDevSSID(this);

        String feedbackHttp = GlobalOem.oem.getAppConfiguration().getFeedBackHttp();

        // Values are joined without URL encoding, so a model "M1", maker "X" and SDK 34 give
        // "clientInfo=M1&netType=X&osVersion=34&clientVersion=..." with the remaining fields
        // following in the same pattern.
        String clientInfo = "clientInfo=" + os + "&netType="
                + platform
                + "&osVersion=" + sdkversion + "&clientVersion="
                + version + "&imei=" + imei
                + "&customInfo=" + customInfo + "&os=" + netType;

        // Returning true after loadUrl keeps every followed link inside this WebView; those later
        // loads are plain GETs, so only the first page receives the POST body.
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                view.loadUrl(url);
                return true;
            }

        };

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new XHSWebChromeClient());
        // The configured address is passed through ApiUtils.toServer first, and the body is
        // encoded with the platform default charset by getBytes().
        webView.postUrl(ApiUtils.toServer(feedbackHttp), clientInfo.getBytes());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the check in onResume refreshes the banner after the user comes back from the
        // permission dialog or the settings page.
        checkPermission();
    }

    private void checkPermission() {
        // isGranted is asked about the whole array picked by the same SDK_INT >= R test used in
        // the click handler, so the banner and the request always cover the same permissions.
        if (!XXPermissions.isGranted(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R?needPermissions33:needPermissions)) {
            topBar.setVisibility(View.VISIBLE);
            topBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] permissions;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        permissions = needPermissions33;
                    } else {
                        permissions = needPermissions;
                    }
                    DashCamApp.isKillExit = false;
                    XXPermissions.with(FeedbackActivity.this)
                            .permission(permissions)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(@NonNull List<String> permissions, boolean all) {
                                    // all is true only when every requested permission was
                                    // granted, so a partial grant shows the failure toast.
                                    if (all) {
                                        Toast.makeText(getApplicationContext(), getString(com.prirolix.base.R.string.operation_success), Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), getString(com.prirolix.base.R.string.operation_failed), Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onDenied(@NonNull List<String> permissions, boolean never) {
                                    // never marks a permanent denial; the app's permission
                                    // settings page is opened, and returning from it triggers
                                    // onResume, which re-checks and updates the banner.
                                    if (never) {
                                        Toast.makeText(getApplicationContext(), getString(com.prirolix.base.R.string.operation_failed), Toast.LENGTH_LONG).show();
                                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                        XXPermissions.startPermissionActivity(getApplicationContext(), permissions);
                                    } else {
                                        Toast.makeText(getApplicationContext(), getString(com.prirolix.base.R.string.operation_failed), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                }
            });
        } else {
            topBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // With no pending callback there is nothing to answer, so a late or repeated result is
            // dropped.
            if (mUploadMessage == null)
                return;
            // A cancelled chooser or a missing Intent yields null, and the page is told that no
            // file was chosen.
            Uri result = (intent == null || resultCode != RESULT_OK) ? null
                    : intent.getData();
            if (result == null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
                return;
            }
            LogHelper.d("UPFILE", "onActivityResult" + result.toString());
            // The content Uri is resolved to a filesystem path; a null or empty path is reported
            // to the page as no file.
            String filePath = UserFeedBackFileUtils.getPath(this, result);
            if (TextUtils.isEmpty(filePath)) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
                return;
            }
            // The page receives a one-element array holding a file-scheme Uri built from that path
            // rather than the original content Uri.
            Uri uri = Uri.fromFile(new File(filePath));
            LogHelper.d("UPFILE", "onActivityResult after parser uri:" + uri.toString());

            mUploadMessage.onReceiveValue(new Uri[]{uri});
            mUploadMessage = null;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> needPermissions) {
        // The request code and permission list are not checked; any grant reported through
        // BaseActivity hides the banner.
        topBar.setVisibility(View.GONE);
    }

    /**
     * Declared as an inner class so it can write mUploadMessage and call the activity's
     * startActivityForResult.
     */
    public class XHSWebChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {

            // A callback still pending from an earlier chooser is answered with null before it is
            // replaced.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }

            LogHelper.d("UPFILE", "file chooser params：" + fileChooserParams.toString());
            mUploadMessage = filePathCallback;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                intent.setType(fileChooserParams.getAcceptTypes()[0]);
            } else {
                intent.setType("*/*");
            }

            startActivityForResult(
                    Intent.createChooser(intent, "File Chooser"),
                    FILECHOOSER_RESULTCODE);

            // Returning true tells the WebView that the app has taken the callback and will answer
            // it in onActivityResult.
            return true;
        }

    }

}
