/*
 * Shows a two-button confirmation screen and reports the user's choice to the activity that
 * started it for a result. onCreate reads the "action" extra, binds the views through findView,
 * relabels the screen for "save" or "copy", and wires both buttons. Each button calls
 * setResultForActivity and then finishes. The same action string picks the labels shown and the
 * dlgType code sent back.
 */
package com.selnelor.cameralib.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnelor.cameralib.utils.LogHelper;
import com.prirolix.base.R;

public class ConfirmForActivity extends Activity {
    private Button btnCancel;
    private Button btnOK;
    private TextView title;
    private TextView tips;
    private final String TAG = "ConfirmForActivity";
    /**
     * Set once from the launching intent in onCreate and read again when either button is pressed.
     */
    private String action = null;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        Intent intent = getIntent();
        action = intent.getStringExtra("action");
        // Must run before the switch below, because setTitle, setTips and btnOK use the views it
        // binds.
        findView();

        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case "save":
                    setTitle(getString(R.string.save_to_sd_tip));
                    setTips(getString(R.string.save_file_msg1));
                    btnOK.setText(getString(R.string.action_save));
                    break;
                case "copy":
                    setTitle(getString(R.string.copy_to_sd_tip));
                    setTips(getString(R.string.copy_file_msg1));
                    btnOK.setText(getString(R.string.action_copy));
                    break;

                // Any other action, including "delete" or a missing extra, keeps the layout's own
                // texts.
                default:
                    break;

            }
        }
        //取消
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogHelper.d("TAG", "删除 文件操作 点击删除对话框 取消");
                // false in oprateType tells the caller the user declined; the result code is
                // RESULT_OK for both buttons.
                setResultForActivity(false);
                ConfirmForActivity.this.finish();
            }
        });

        //OK
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogHelper.d("TAG", "删除 文件操作 点击删除对话框 OK");
                setResultForActivity(true);
                ConfirmForActivity.this.finish();

            }
        });
    }

    /**
     * dlgType is 3 when action is empty or "delete", 10 for "save", 8 for "copy", and absent for
     * any other string. For example, action "copy" plus OK returns dlgType 8 with oprateType true.
     */
    private void setResultForActivity(boolean opration) {

        // 给弹出者回传数据
        Intent left = new Intent();
        LogHelper.d("ConfirmForActivity", "删除 文件操作 " + action);
        if (TextUtils.isEmpty(action)) {
            LogHelper.d("ConfirmForActivity", "删除 文件操作 1");
            left.putExtra("dlgType", 3);

        } else {
            LogHelper.d("ConfirmForActivity", "删除 文件操作 2 (" + action + ")");
            switch (action) {
                case "delete":
                    LogHelper.d("ConfirmForActivity", "删除 文件操作 2.5 ");
                    left.putExtra("dlgType", 3);
                    break;
                case "save":
                    left.putExtra("dlgType", 10);
                    break;
                case "copy":
                    left.putExtra("dlgType", 8);

                    break;
                default:
                    break;
            }
            LogHelper.d("ConfirmForActivity", "删除 文件操作 3");

        }
        LogHelper.d("ConfirmForActivity", "删除 文件操作 4");
        // Reads the extra back with 99 as fallback, so 99 in the log means no dlgType was put.
        LogHelper.d("TAG", "删除 dlgType " + left.getIntExtra("dlgType", 99));
        left.putExtra("oprateType", opration);
        setResult(Activity.RESULT_OK, left);
    }

    private void findView() {
        btnCancel = (Button) findViewById(R.id.btnDialogCancel);
        btnOK = (Button) findViewById(R.id.btnDialogOK);
        title = (TextView) findViewById(R.id.tvDialogTitle);
        tips = (TextView) findViewById(R.id.tvDialogMessage);
    }

    /**
     * Takes a String, so String calls resolve here rather than to Activity.setTitle(CharSequence),
     * and only the dialog's title TextView changes, not the window title.
     */
    public void setTitle(String strTitle) {
        title.setText(strTitle);
    }

    public void setTips(String strTips) {
        tips.setText(strTips);
    }

}
