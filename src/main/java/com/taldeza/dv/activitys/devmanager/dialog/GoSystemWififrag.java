/*
 * Shows a title-less prompt whose message and two optional button labels come from the newInstance
 * arguments. A button is hidden when its label is null or empty. Either click dismisses the dialog
 * and, if a Handler was set, posts to it: code 6 for the left button, and code 2 with arg1 11 for
 * the right. The left button also clears the no-longer-prompt preference, but only when its label
 * equals that string resource. setHandler must run before a click for the caller to hear it.
 */
package com.taldeza.dv.activitys.devmanager.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.prirolix.base.R;

public class GoSystemWififrag extends DialogFragment {

    public static final String TAG = "Wifipasswdinputfrag";
    private Handler mHandler;
    private TextView tvContent;
    private Button leftBtn, rightBtn;
    private String leftBtnName, rightBtnName;

    /**
     * Puts the three strings in the fragment arguments so they survive fragment recreation.
     * onCreateView reads them back under the same keys.
     */
    public static GoSystemWififrag newInstance(String content, final String leftBtnName, String rightBtnName) {

        GoSystemWififrag frag = new GoSystemWififrag();
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putString("leftBtnName", leftBtnName);
        args.putString("rightBtnName", rightBtnName);
        frag.setArguments(args);

        return frag;
    }

    /**
     * With no handler set, both buttons only dismiss the dialog.
     */
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the window do not close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        LogHelper.d(TAG, "onCreateView");
        final View view = inflater.inflate(R.layout.wifi_go_system_set, container, false);
        Bundle bundle = getArguments();

        TextView tvTitle = (TextView) view.findViewById(R.id.tvDialogTitle);


        tvContent = view.findViewById(R.id.content);
        leftBtn = view.findViewById(R.id.leftBtn);
        rightBtn = view.findViewById(R.id.rightBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check compares against a localized resource, so it matches only when the
                // caller passed that exact text as leftBtnName.
                if (leftBtn.getText().toString().equals(getString(R.string.no_longer_prompt))) //不再提示
                {
                    // Runs before the handler check, so the flag is written even when no handler
                    // listens.
                    SharedPreferencesUtil.setNoLongerPrompt(getActivity(),false);
                }
                // Dismissing comes first, so the dialog closes whether or not a handler is
                // present; the message is handled later on the handler's own thread.
                dismiss();
                if (null == mHandler) {
                    return;
                }
                Message msg = mHandler.obtainMessage();
                msg.what = 6;
                mHandler.sendMessage(msg);

            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if (null == mHandler) {
                    return;
                }

                LogHelper.d(TAG, "rightBtn");

                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                msg.arg1 = 11;
                mHandler.sendMessage(msg);
            }
        });

        // The content key may be absent, and a null text shows as empty.
        tvContent.setText(bundle.getString("content"));


        String btnName=bundle.getString("leftBtnName");
        // Passing null or "" as a label removes that button from the layout entirely, so a
        // one-button dialog needs only one label.
        if(TextUtils.isEmpty(btnName)){
            leftBtn.setVisibility(View.GONE);
        }else {
            leftBtn.setVisibility(View.VISIBLE);
            leftBtnName=btnName;
            leftBtn.setText(btnName);
        }


        // The same variable is reused for the right label; it is re-read from the bundle before
        // the check.
        btnName=bundle.getString("rightBtnName");
        if(TextUtils.isEmpty(btnName)){
            rightBtn.setVisibility(View.GONE);
        }else {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtnName=btnName;
            rightBtn.setText(btnName);
        }


        return view;
    }
}
