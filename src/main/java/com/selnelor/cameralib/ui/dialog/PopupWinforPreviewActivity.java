/*
 * Shows a file-action menu for one file and returns the chosen action to the caller. onCreate
 * reads the file path and the per-action visibility flags from the intent, then findView hides the
 * rows those flags turn off and titles the dialog with the bare file name. Each click stores
 * RESULT_OK with the fixed dialog type 1 and an action code (0 cancel, 1 delete, 2 share, 3
 * download, 4 file info, 5 push, 6 edit, 7 copy, 8 save), then finishes. Save first checks storage
 * permissions and stays open if they are missing.
 */
package com.selnelor.cameralib.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.ToastManager;
import com.prirolix.base.R;

import pub.devrel.easypermissions.EasyPermissions;

public class PopupWinforPreviewActivity extends Activity {
    private String TAG = "PopupWinforPreviewActivity";
    private String strFileName = null;
    private boolean bDownloadVisiable = false;
    private boolean bShareVisiable = false;
    private boolean bPushVisiable = false;
    private boolean bEditVisiable = false;
    private boolean bCopyVisizble = false;
    private boolean bSaveVisizble = false;
    private LinearLayout linePopupEdit = null;//编辑
    private LinearLayout linePopupDownload = null;//下载
    private LinearLayout linePopupShare = null;//分享
    private LinearLayout linePopupDelete = null;//删除
    private LinearLayout linePopupCopyWithSd = null;
    private LinearLayout linePopupSaveWithPhone = null;

    private LinearLayout linePopupFileInfo = null;//文件信息按钮
    private LinearLayout linePopupPush = null;//推送按钮
    private Button btnPopupUndo = null;//返回按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GlobalOem.oem.getLayoutId().dialog_file_action());

        Intent intent = getIntent();
        strFileName = intent.getStringExtra("OriFileName");
        bDownloadVisiable = intent.getBooleanExtra("bDownloadVisiable", false);
        bShareVisiable = intent.getBooleanExtra("bShareVisiable", false);
        // Push is the only flag that defaults to visible when the extra is absent.
        bPushVisiable = intent.getBooleanExtra("bPushVisiable", true);
        bEditVisiable = intent.getBooleanExtra("bEditVisiable", false);
        bCopyVisizble = intent.getBooleanExtra("bCopyVisiable", false);
        bSaveVisizble = intent.getBooleanExtra("bSaveVisiable", false);
        // Must run after the extras are read, since findView uses strFileName and the visibility
        // flags.
        findView();
        linePopupEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResultForActivity(6);
                finish();
            }
        });
        linePopupDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResultForActivity(3);
                finish();
            }
        });
        linePopupShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResultForActivity(2);
                finish();
            }
        });
        linePopupDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResultForActivity(1);
                finish();
            }
        });

        linePopupCopyWithSd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultForActivity(7);
                finish();
            }
        });

        linePopupSaveWithPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the permissions are missing, checkPermission has already asked for them, so
                // this toasts and returns without setting a result; the user must tap Save again
                // after granting.
                if (!checkPermission(needPermissions)) {
                    ToastManager.displayToast(getApplicationContext(), getString(R.string.missing_permissions));
                    return;
                }
                setResultForActivity(8);
                finish();
            }
        });

        linePopupFileInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResultForActivity(4);
                finish();
            }
        });
        linePopupPush.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResultForActivity(5);
                finish();
            }
        });
        btnPopupUndo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResultForActivity(0);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        if (!GlobalData.CAMERA_DEVICE.ip.equals(GlobalData.DEFAULTE_IP)) {
            linePopupPush.setVisibility(View.GONE);
        } else {
            linePopupPush.setVisibility(View.GONE);
        }

        super.onResume();
    }

    private void findView() {
        linePopupEdit = (LinearLayout) findViewById(R.id.ibedit);
        linePopupDownload = (LinearLayout) findViewById(R.id.ibdownload);
        linePopupShare = (LinearLayout) findViewById(R.id.ibshare);
        linePopupDelete = (LinearLayout) findViewById(R.id.ibdelete);
        linePopupCopyWithSd = (LinearLayout) findViewById(R.id.ibCopy);
        linePopupSaveWithPhone = (LinearLayout) findViewById(R.id.ibSave);
        linePopupFileInfo = (LinearLayout) findViewById(R.id.ibfileInfo);
        linePopupPush = (LinearLayout) findViewById(R.id.ibPush);
        btnPopupUndo = (Button) findViewById(R.id.btnDialogCancel);

        TextView textView = (TextView) findViewById(R.id.tvDialogTitle);
        // Keeps only the part after the last '/': "/DCIM/a.mp4" gives "a.mp4", and a path with no
        // '/' gives lastIndexOf -1 + 1 = 0, so the whole string is kept. strFileName must not be
        // null.
        textView.setText(strFileName.substring(strFileName.lastIndexOf("/") + 1));

        if (!bPushVisiable) {
            linePopupPush.setVisibility(View.GONE);
        }
        if (!bDownloadVisiable) {
            linePopupDownload.setVisibility(View.GONE);
        }
        if (!bShareVisiable) {
            linePopupShare.setVisibility(View.GONE);
        }

        // Edit also needs the OEM configuration to allow clip sharing, whatever the extra says.
        if (!bEditVisiable || !GlobalOem.oem.getAppConfiguration().isNeedClipShare()) {
            linePopupEdit.setVisibility(View.GONE);
        }
        if (!bCopyVisizble) {
            linePopupCopyWithSd.setVisibility(View.GONE);
        }
        if (!bSaveVisizble) {
            linePopupSaveWithPhone.setVisibility(View.GONE);
        }
    }

    //设置返回值
    private void setResultForActivity(int operateType) {
        Intent intent = new Intent();
        intent.putExtra("dlgType", 1);
        intent.putExtra("oprateType", operateType);
        setResult(Activity.RESULT_OK, intent);

    }

    /**
     * The storage permissions that Save requires.
     */
    String[] needPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};//在此添加 请求 的权限

    //检查权限
    protected boolean checkPermission(String[] needPermissions) {
        // If any permission is missing, it starts a request with request code 1 and returns false
        // at once. Once all are granted, the loop only logs each entry and the method returns
        // true.
        if (!EasyPermissions.hasPermissions(this, needPermissions)) {
            EasyPermissions.requestPermissions(this, getString(R.string.missing_permissions),
                    1, needPermissions);
            return false;
        }
        for (String permission : needPermissions) {
            if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                boolean isHaveWritePerission = true;
                LogHelper.d(TAG, "isHaveWritePerission = " + isHaveWritePerission);
            } else {
                LogHelper.d(TAG, "not WRITE_EXTERNAL_STORAGE" + " " + permission);
            }
        }
        return true;
    }
}
