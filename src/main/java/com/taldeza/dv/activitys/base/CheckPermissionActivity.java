/*
 * Base activity that works out which of a set of runtime permissions are still missing, asks the
 * system for them and records the outcome in isHavePremission for subclasses. checkPermissions
 * filters the requested list through findDeniedPermissions, then calls requestPermissions by
 * reflection with request code 0. The system's answer comes back through
 * onRequestPermissionsResult, which accepts only that code. onResume repeats the check over
 * needPermissions only while isNeedCheck is set. The back key finishes the activity directly.
 */
package com.taldeza.dv.activitys.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;

import com.selnelor.cameralib.utils.LogHelper;
import com.prirolix.base.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CheckPermissionActivity extends BaseActivity {
    private static final String TAG = "CheckPermissionActivity";
    /**
     * Must equal the literal 0 that checkPermissions passes to requestPermissions, or
     * onRequestPermissionsResult ignores the answer.
     */
    private static final int PERMISSON_REQUESTCODE = 0;
    // 根据需要进行检查的权限数组进行逐个判断
    protected String[] needPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE
    };
    /**
     * Becomes true when a check finds nothing to request, when the device or target SDK is below
     * M, or when every requested permission is granted; a denied result sets it back to false.
     */
    protected boolean isHavePremission = false;//是否获取到权限
    /**
     * 判断是否需要检测，防止不停的弹框
     */
    private boolean isNeedCheck = false;

    // 判断权限
    protected void checkPermissions(String... permissions) {
        // Any exception, including a failed reflection lookup, is swallowed and leaves
        // isHavePremission unchanged.
        try {
            // Runtime permissions apply only when both the device and the app's target SDK are at
            // M or above; otherwise install-time grants hold and the flag is set directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                LogHelper.d(TAG, "权限操作1");
                List<String> needRequestPermissionList = findDeniedPermissions(permissions);
                if (null != needRequestPermissionList
                        && needRequestPermissionList.size() > 0) {
                    LogHelper.d(TAG, "权限操作2");
                    String[] array = needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]);
                    Method method = getClass().getMethod("requestPermissions", new Class[]{String[].class, int.class});
                    // The answer arrives later through onRequestPermissionsResult, so
                    // isHavePremission is not changed on this branch.
                    method.invoke(this, array, 0);

                } else {
                    LogHelper.d(TAG, "权限操作3");
                    isHavePremission = true;
                }
            } else {
                LogHelper.d(TAG, "低于 6.0 有权限");
                isHavePremission = true;
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /*
         * 此处为android 6.0以上动态授权的权限
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            // A denial clears isNeedCheck, so closing the permission dialog, which resumes this
            // activity, does not start another request.
            if (isNeedCheck) {
                checkPermissions(needPermissions);
            }
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            // An exception partway through returns the permissions collected so far; below M the
            // returned list is empty.
            try {
                for (String perm : permissions) {
                    // Both methods are looked up again for each permission. A permission is listed
                    // if it is not granted, or if a rationale should be shown, which means it was
                    // denied before; for example, a granted ACCESS_FINE_LOCATION with no rationale
                    // is skipped, while an ungranted WRITE_EXTERNAL_STORAGE is listed.
                    Method checkSelfMethod = getClass().getMethod("checkSelfPermission", String.class);
                    Method shouldShowRequestPermissionRationaleMethod = getClass().getMethod("shouldShowRequestPermissionRationale",
                            String.class);
                    if ((Integer) checkSelfMethod.invoke(this, perm) != PackageManager.PERMISSION_GRANTED
                            || (Boolean) shouldShowRequestPermissionRationaleMethod.invoke(this, perm)) {
                        needRequestPermissionList.add(perm);
                    }
                }
            } catch (Throwable e) {
            }
        }
        return needRequestPermissionList;
    }

    /**
     * Returns true only if every entry is PERMISSION_GRANTED; an empty array yields true.
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results carrying any other request code are ignored.
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                LogHelper.d(TAG, "权限操作4");
                isNeedCheck = false;
                isHavePremission = false;
            } else {
                LogHelper.d(TAG, "权限操作5");
                isHavePremission = true;
            }
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        // Builds a dialog that cannot be dismissed from outside its buttons; cancel only closes
        // it, and the settings button opens this app's details page through startAppSettings.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI scheme selects this app's own details page in system settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this activity and consumes the event, so the superclass back handling is
        // skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
