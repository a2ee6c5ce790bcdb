/*
 * Collects a Wi-Fi password for the SSID passed to newInstance, which the dialog shows as its
 * title. A text watcher enables the connect button only while the input holds at least 8
 * characters. A connect click dismisses the dialog and, if a Handler was set, posts message code 2
 * with arg1 2 and the typed password as a String in obj. Cancel only dismisses.
 */
package com.taldeza.dv.activitys.devmanager.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.prirolix.base.R;

public class Wifipasswdinputfrag extends DialogFragment {

    public static final String TAG = "Wifipasswdinputfrag";
    private Handler mHandler;
    private EditText mEtPasswd;
    private Button mBtnConnect;

    public static Wifipasswdinputfrag newInstance(String ssid) {

        Wifipasswdinputfrag frag = new Wifipasswdinputfrag();
        Bundle args = new Bundle();
        args.putString("SSID", ssid);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Must be set before connect is clicked; otherwise the typed password is not passed on.
     */
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the window do not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.wifi_passwd_link, container, false);
        Bundle bundle = getArguments();

        TextView tvTitle = (TextView) view.findViewById(R.id.tvDialogTitle);

        mEtPasswd = (EditText) view.findViewById(R.id.etPasswd);
        Button btnCancel = (Button) view.findViewById(R.id.ibUndo);
        mBtnConnect = (Button) view.findViewById(R.id.ibConnect);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mEtPasswd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checked on every edit: with 7 characters connect is disabled, an 8th enables
                // it, and deleting back to 7 disables it again. Before the first edit, the button
                // keeps whatever enabled state the inflated layout gives it.
                if (s.length() < 8) {
                    mBtnConnect.setEnabled(false);
                } else {
                    mBtnConnect.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mBtnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null == mHandler) {
                    return;
                }
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                // The password is read when the click happens, as a plain String; the receiver
                // gets it from msg.obj.
                msg.obj = mEtPasswd.getText().toString();
                msg.arg1 = 2;
                mHandler.sendMessage(msg);
            }
        });

        // A missing SSID key yields null, which setText shows as an empty title.
        tvTitle.setText(bundle.getString("SSID"));



        return view;
    }
}
