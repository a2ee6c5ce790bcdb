/*
 * Shows a screen with a brightness input and cancel and apply buttons, both handled by
 * DialogClickListener in modes 0 and 1. Apply starts disabled, and a text listener watches the
 * input. For as long as the activity exists it receives camera device message broadcasts: the
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.selnelor.cameralib.ui.dialog;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.i2_2;

import com.taldeza.dv.R;

import receiver.DeviceMessageReceiver;

import common.KeepAliveThread;

import click.DialogClickListener;

import handler.ActivityMessageHandler;

public class ModifyScreenActivity extends Activity {
    public String screenName;
    public Button applyButton;
    public EditText brightnessInput;
    public DeviceMessageReceiver messageReceiver = null;
    public final KeepAliveThread closeReceiver = new KeepAliveThread(9, this);
    public final ActivityMessageHandler dialogReceiver = new ActivityMessageHandler(14, this);

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        // Requests Window.FEATURE_NO_TITLE, which must happen before setContentView installs the
        // layout.
        requestWindowFeature(1);
        super.onCreate(bundle);
        setContentView(R.layout.dialog_modify_screen);
        this.brightnessInput = (EditText) findViewById(R.id.etBrightness);
        this.applyButton = (Button) findViewById(R.id.btnDialogApply);
        ((Button) findViewById(R.id.btnDialogCancel)).setOnClickListener(new DialogClickListener(this, 0));
        this.applyButton.setEnabled(false);
        this.applyButton.setOnClickListener(new DialogClickListener(this, 1));
        this.brightnessInput.addTextChangedListener(new i2_2(3, this));

        this.messageReceiver = new DeviceMessageReceiver(12, this);
        // Only broadcasts with this exact action string reach the receiver.
        registerReceiver(this.messageReceiver, new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION"));
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        // Nulling the field after unregistering keeps a repeated onDestroy from unregistering the
        // same receiver twice.
        if (this.messageReceiver != null) {
            unregisterReceiver(this.messageReceiver);
            this.messageReceiver = null;
        }
        super.onDestroy();
    }
}
