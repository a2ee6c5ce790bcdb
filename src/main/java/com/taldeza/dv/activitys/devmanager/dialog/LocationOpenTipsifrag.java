/*
 * Shows a title-less tips dialog with a cancel button and a connect button. Cancel only dismisses.
 * Connect dismisses and, if a Handler was set through setHandler, posts message code 2 with arg1
 * 12 to it. newInstance stores the given SSID in the fragment arguments, and the title always
 * shows the dialog_tips string.
 */
package com.taldeza.dv.activitys.devmanager.dialog;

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
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.prirolix.base.R;

public class LocationOpenTipsifrag extends DialogFragment {

    public static final String TAG = "Wifipasswdinputfrag";
    private Handler mHandler;
    private Button mBtnConnect;

    /**
     * Stores the SSID under the key "SSID" in the arguments bundle, which survives fragment
     * recreation.
     */
    public static LocationOpenTipsifrag newInstance(String ssid) {

        LocationOpenTipsifrag frag = new LocationOpenTipsifrag();
        Bundle args = new Bundle();
        args.putString("SSID", ssid);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Must be called before a click; otherwise connect only dismisses.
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

        final View view = inflater.inflate(R.layout.dialog_loaction_open_tips, container, false);
        Bundle bundle = getArguments();

        TextView tvTitle = (TextView) view.findViewById(R.id.tvDialogTitle);


        Button btnCancel = (Button) view.findViewById(R.id.ibUndo);
        mBtnConnect = (Button) view.findViewById(R.id.ibConnect);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // Dismissing comes first, so the dialog closes even with no handler. sendMessage only
        // queues the message, and the handler's thread processes it later.
        mBtnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null == mHandler) {
                    return;
                }
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                msg.arg1 = 12;
                mHandler.sendMessage(msg);
            }
        });

        tvTitle.setText(R.string.dialog_tips);


        return view;
    }
}
