/*
 * Shows a file's name, size, modification time and storage path in a title-less dialog whose
 * layout comes from the OEM table. The values arrive as string extras and are displayed as given.
 * The cancel button finishes without setting a result.
 */
package com.selnelor.cameralib.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selnelor.cameralib.oem.GlobalOem;
import com.prirolix.base.R;

public class FileInfoActivity extends Activity {
    private Button btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede setContentView for the feature to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(GlobalOem.oem.getLayoutId().dialog_file_info());
        initView();
    }

    private void initView() {
        // The four extras must be put as strings, because getStringExtra returns null for a
        // missing key or a value of another type.
        Intent intent = getIntent();
        btnCancel = (Button) findViewById(R.id.btnDialogCancel);
        TextView fileNameTV = (TextView) findViewById(R.id.ibfilename);
        fileNameTV.setText(intent.getStringExtra("Filename"));
        TextView fileSizeTV = (TextView) findViewById(R.id.ibfilesize);
        fileSizeTV.setText(intent.getStringExtra("FileSize"));
        TextView modifyTimeTV = (TextView) findViewById(R.id.ibmodifyTime);
        modifyTimeTV.setText(intent.getStringExtra("ModifyTime"));
        TextView storagePathTV = (TextView) findViewById(R.id.ibstoragepath);
        storagePathTV.setText(intent.getStringExtra("StoragePath"));
        SetCancelClickListener();

    }

    private void SetCancelClickListener() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileInfoActivity.this.finish();
            }
        });
    }
}
