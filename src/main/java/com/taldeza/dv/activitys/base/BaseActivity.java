/*
 * Gives each screen its shared lifecycle bookkeeping: onCreate registers it with ActivityManager,
 * onDestroy removes it, and onResume and onPause keep isResume current. checkPermission asks
 * through EasyPermissions, and the answer comes back through onRequestPermissionsResult to the
 * empty granted and denied hooks, which subclasses override. showDialog keeps at most one tips
 * dialog by dismissing the previous one before showing the next.
 */
package com.taldeza.dv.activitys.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.prirolix.base.R;
import com.taldeza.dv.service.MessageService;
import com.taldeza.dv.view.dialog.Dialogfrag;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the app's screens: an RxLifecycle provider (network calls end with the screen), tracked by
 * ActivityManager, with EasyPermissions callbacks, one tips dialog (mTipsDialog) and isResume telling
 * whether the screen is in front.
 */
public class BaseActivity extends RxAppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Sent with every checkPermission request and handed back as requestCode to the result
     * callbacks.
     */
    protected static final int REQUEST_CODE_PERMISSION = 100;
    protected boolean isResume = false;
    protected Dialogfrag mTipsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered right after super.onCreate, so ActivityManager.removeAll or popActivity can
        // finish this screen from then on.
        ActivityManager.getActivityManager().pushActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so ActivityManager no longer lists a screen that is
        // being destroyed.
        ActivityManager.getActivityManager().removeActivity(this);
        super.onDestroy();
    }

    /** Starts the service that listens for the camera's messages. */
    public void startService() {
        startService(new Intent(getApplicationContext(), MessageService.class));
    }

    /** True if all permissions are held; otherwise asks for them and returns false. */
    protected boolean checkPermission(String... permissions) {
        if (EasyPermissions.hasPermissions(this, permissions)) {
            return true;
        }
        // The answer arrives later through onRequestPermissionsResult, so a false return only
        // means a request was made. Callers go on in onPermissionsGranted, not here.
        EasyPermissions.requestPermissions(this, getString(R.string.missing_permission),
                REQUEST_CODE_PERMISSION, permissions);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * These are empty hooks. Subclasses that call checkPermission override them to continue once
     * the user has answered.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    /** Shows the tips dialog without button listeners (a wait message when both buttons are null). */
    protected void showMyDialog(String title, String content, String leftText, String rightText, int dialogId) {
        showDialog(title, content, leftText, rightText, dialogId, null, null);
    }

    /** Replaces the tips dialog with a new one; a button whose text is null is hidden. */
    protected void showDialog(String title, String content, String leftText, String rightText, int dialogId,
                              View.OnClickListener leftListener, View.OnClickListener rightListener) {
        // A screen that is closing gets no new dialog, and any previous dialog is left as it is.
        if (isFinishing()) {
            return;
        }
        // The old dialog must go before mTipsDialog is overwritten. Otherwise no reference to it
        // remains and dismissDialog could never close it.
        dismissDialog();
        mTipsDialog = Dialogfrag.newInstance(title, content, leftText, rightText);
        mTipsDialog.setDialogId(dialogId);
        mTipsDialog.setOnLeftClickListener(leftListener);
        mTipsDialog.setOnRightClickListener(rightListener);
        // Not cancelable, so the back key cannot close it.
        mTipsDialog.setCancelable(false);
        mTipsDialog.show(getFragmentManager(), Dialogfrag.TAG);
    }

    protected void dismissDialog() {
        // A null fragment manager means the dialog is not attached (never shown or already gone),
        // so there is nothing to dismiss. dismissAllowingStateLoss still works after the activity
        // has saved its state.
        if (mTipsDialog != null && mTipsDialog.getFragmentManager() != null) {
            mTipsDialog.dismissAllowingStateLoss();
        }
    }
}
