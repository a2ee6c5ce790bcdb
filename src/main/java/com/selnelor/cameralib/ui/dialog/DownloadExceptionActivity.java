/*
 * Asks how to handle downloaded files whose names clash with existing files and returns the choice
 * to the caller. onCreate shows the clash count from the SameFileCount extra and wires two option
 * rows and two action buttons. The rows update mOption, and either action button sends it back
 * through setReturnForResult before finishing. mOption is kept across recreation through the saved
 * instance state.
 */
package com.selnelor.cameralib.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prirolix.base.R;

public class DownloadExceptionActivity extends Activity {
    private TextView tvContent;
    private LinearLayout btRename;
    private LinearLayout btReload;
    private RadioButton rbRename;
    private RadioButton rbReload;
    private TextView btSkip;
    private TextView btOK;
    /**
     * Starts at 1, so confirming without touching a row returns overwrite.
     */
    private int mOption = 1; // 1 表覆盖 ； 2表重命名 ;3下载异常的跳过

    protected void onCreate(Bundle savedInstanceState) {

        // Placed before setContentView, which the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloadfile_exception);

        initView();

        // A missing extra yields 0, which is formatted into the message as is.
        int Count = getIntent().getIntExtra("SameFileCount", 0);
        String str = String.format(getString(R.string.exception_content), Count);
        tvContent.setText(str);

        btRename.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rbReload.setChecked(false);
                rbRename.setChecked(true);
                btReload.setClickable(true);
                // Disabling the chosen row and enabling the other makes the two rows act like one
                // radio group.
                btRename.setClickable(false);
                mOption = 2;
            }
        });

        btReload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rbReload.setChecked(true);
                rbRename.setChecked(false);
                btReload.setClickable(false);
                btRename.setClickable(true);
                mOption = 1;
            }

        });

        btSkip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skip replaces the row choice and returns 3 at once.
                mOption = 3;

                setReturnForResult();
                DownloadExceptionActivity.this.finish();
            }

        });

        btOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setReturnForResult();
                DownloadExceptionActivity.this.finish();
            }

        });

    }

    private void initView() {
        tvContent = (TextView) findViewById(R.id.ibContent);
        btRename = (LinearLayout) this.findViewById(R.id.ibrename);
        btReload = (LinearLayout) this.findViewById(R.id.ibover_load);
        rbRename = (RadioButton) this.findViewById(R.id.rbrename);
        rbReload = (RadioButton) this.findViewById(R.id.rboverload);
        btSkip = (TextView) findViewById(R.id.ibUndo);
        btOK = (TextView) findViewById(R.id.ibConfirm);
    }

    /**
     * Sends dlgType 5 with the current option; leaving by Back sets no result, so the caller
     * receives RESULT_CANCELED.
     */
    private void setReturnForResult() {
        // 给弹出者回传数据
        Intent left = new Intent();
        left.putExtra("dlgType", 5);
        left.putExtra("Option", mOption);
        setResult(Activity.RESULT_OK, left);
    }

    /**
     * Restores the chosen option after recreation, so a later confirm returns what the user had
     * picked.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mOption = savedInstanceState.getInt("mOption");
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("mOption", mOption);
        super.onSaveInstanceState(outState);
    }

}
