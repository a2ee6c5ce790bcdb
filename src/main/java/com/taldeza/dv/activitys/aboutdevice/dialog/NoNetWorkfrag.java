/*
 * Shows a title-less dialog whose heading is the SSID given to newInstance, with a close icon and
 * two buttons. The close icon only dismisses. Each button dismisses and then, if setHandler
 * supplied a Handler, sends it a message whose what is 20003 for close_wifi or 20002 for
 * switch_wifi. The SSID is read from the arguments bundle, so the fragment must be built through
 * newInstance rather than the bare constructor.
 */
package com.taldeza.dv.activitys.aboutdevice.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirolix.base.R;

public class NoNetWorkfrag extends DialogFragment {
    public static final String TAG = "NoNetWorkfrag";
    private Handler mHandler;
    private Button mBtnCloseWifi;
    private Button mBtnSwitchWifi;
    private ImageView btnClose;

    /**
     * Stores the SSID under the "SSID" key, which onCreateView reads back to set the title text.
     */
    public static NoNetWorkfrag newInstance(String ssid) {
        NoNetWorkfrag frag = new NoNetWorkfrag();
        Bundle args = new Bundle();
        args.putString("SSID", ssid);
        frag.setArguments(args);
        return frag;
    }
    /**
     * The handler is a plain field and is not part of the arguments, so it has to be set on each
     * instance; while it is null the two buttons only dismiss.
     */
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removing the title has to happen before the dialog's content is set, which is why it is
        // done here rather than in onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This blocks only outside touches; the back key can still cancel the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.no_network_dialog, container, false);
        final Bundle data = getArguments();
        TextView connectTitle;
        connectTitle = v.findViewById(R.id.tvDialogTitle);
        mBtnCloseWifi = v.findViewById(R.id.close_wifi);
        mBtnSwitchWifi = v.findViewById(R.id.switch_wifi);
        btnClose = v.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mBtnCloseWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first closes the dialog even when no handler was set.
                dismiss();
                if (mHandler == null) {
                    return;
                }
                Message msg = mHandler.obtainMessage();
                msg.what = 20003;
                mHandler.sendMessage(msg);
            }
        });
        mBtnSwitchWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mHandler == null) {
                    return;
                }
                Message msg = mHandler.obtainMessage();
                msg.what = 20002;
                mHandler.sendMessage(msg);
            }
        });
        connectTitle.setText(data.getString("SSID"));
        return v;
    }
}
