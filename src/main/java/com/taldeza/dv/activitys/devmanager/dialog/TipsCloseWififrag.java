/*
 * Reports a two-button choice from a title-less dialog whose title shows the dialog_tips string.
 * Both buttons share one click listener. Each click dismisses the dialog and, when a Handler is
 * set, posts message code 5003 whose arg1 tells which button was pressed: NOT_CLOSE_WIFI for the
 * ibUndo button and CLOSE_WIFI for ibConnect. newInstance stores an SSID argument under "SSID".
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

public class TipsCloseWififrag extends DialogFragment {

    public static final String TAG = "TipsCloseWififrag";
    private Handler mHandler;
    private Button mBtnConnect;

    /**
     * Values of arg1 in the 5003 message; receivers compare arg1 against these constants.
     */
    public static final int CLOSE_WIFI = 0;
    public static final int NOT_CLOSE_WIFI = 1;

    public static TipsCloseWififrag newInstance(String ssid) {

        TipsCloseWififrag frag = new TipsCloseWififrag();
        Bundle args = new Bundle();
        args.putString("SSID", ssid);
        frag.setArguments(args);

        return frag;
    }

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

        final View view = inflater.inflate(R.layout.dialog_tips_close_wifi, container, false);
        Bundle bundle = getArguments();

        TextView tvTitle = (TextView) view.findViewById(R.id.tvDialogTitle);


        Button btnCancel = (Button) view.findViewById(R.id.ibUndo);
        mBtnConnect = (Button) view.findViewById(R.id.ibConnect);

        // A single listener serves both buttons and tells them apart by view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                // With no handler the click only dismisses, and the choice is not reported.
                if (null == mHandler) {
                    return;
                }

                Message msg = mHandler.obtainMessage();
                msg.what = 5003;
                // Any id other than ibUndo maps to CLOSE_WIFI, so a click on ibConnect sends arg1
                // 0 and a click on ibUndo sends 1.
                msg.arg1 = v.getId() == R.id.ibUndo ? NOT_CLOSE_WIFI : CLOSE_WIFI;
                mHandler.sendMessage(msg);
            }
        };

        btnCancel.setOnClickListener(listener);
        mBtnConnect.setOnClickListener(listener);

        tvTitle.setText(getString(R.string.dialog_tips));


        return view;
    }
}
