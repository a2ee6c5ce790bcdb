/*
 * Shows a borderless prompt dialog whose title, content and two optional buttons come from
 * fragment arguments set in newInstance. onCreateView reads those arguments, hides any button with
 * an empty label and hides the button row when both are hidden. Each button dismisses the dialog
 * before calling the listener registered for it, so listeners may be set at any time before the
 * tap. An optional CountDownTimer started by startCountdown reports seconds left and may dismiss
 * the dialog when it ends, depending on timeoutCloseDialg.
 */
package com.taldeza.dv.activitys.test.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirolix.base.R;

public class Dialogfrag extends DialogFragment {
    public static final String TAG = "Dialogfrag";

    /**
     * 标题
     */
    private TextView tvTitle;
    private String title;
    /**
     * 内容
     */
    private TextView tvContent;
    private String leftBtnName;
    private String rightBtnName;

    private long countdownDuration = 40 * 1000;
    private TextView tvCountdownSeconds;
    private CountDownTimer countDownTimer;
    /**
     * When true, the countdown reaching its end dismisses the dialog; it starts false.
     */
    private boolean timeoutCloseDialg = false;
    /**
     * Stays -1 until a caller assigns an id with setDialogId.
     */
    private int dialogId = -1;
    private Handler mHandler;

    private LinearLayout btnLayout;
    private Button leftBtn;
    private Button rightBtn;
    private View.OnClickListener leftOnClickListener;
    private View.OnClickListener rightOnclickListener;

    /**
     * The texts are stored as fragment arguments rather than fields, so they are available again
     * when the system recreates the fragment.
     */
    public static Dialogfrag newInstance(String title,String content,String leftBtnName, String rightBtnName) {
        Dialogfrag dialogfrag = new Dialogfrag();
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putString("content", content);
        bundle.putString("leftBtnName",leftBtnName);
        bundle.putString("rightBtnName",rightBtnName);
        dialogfrag.setArguments(bundle);
        return dialogfrag;
    }

    public void setHandler(Handler mHandler){
        this.mHandler = mHandler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount=0f;
        dialog.getWindow().setAttributes(layoutParams);
        return dialog;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wifi_go_system_set, container, false);
        Bundle bundle = getArguments();
        tvTitle = (TextView) view.findViewById(R.id.tvDialogTitle);
        tvContent = (TextView) view.findViewById(R.id.content);

        leftBtn = (Button) view.findViewById(R.id.leftBtn);
        rightBtn = (Button) view.findViewById(R.id.rightBtn);
        btnLayout = (LinearLayout) view.findViewById(R.id.btnLayout);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses with state loss allowed, so a tap arriving after the state was saved
                // does not throw, and only then runs the caller's listener.
                dismissAllowingStateLoss();
                if(leftOnClickListener != null ){
                    leftOnClickListener.onClick(v);
                }
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if(rightOnclickListener != null){
                    rightOnclickListener.onClick(v);
                }

            }
        });
        // Without arguments the view keeps its layout defaults; only the click handlers are wired.
        if(bundle == null ) return view;
        String content = bundle.getString("content");
        if(content != null ){
            tvContent.setText(content);
        }
        leftBtnName = bundle.getString("leftBtnName");
        rightBtnName = bundle.getString("rightBtnName");
        // A null or empty label hides its button, so newInstance("TF卡", null, "跳过", null) shows
        // only the left button and keeps the row visible.
        if(TextUtils.isEmpty(leftBtnName)){
            leftBtn.setVisibility(View.GONE);
        }else {
            leftBtn.setVisibility(View.VISIBLE);
        }
        if(TextUtils.isEmpty(rightBtnName)){
            rightBtn.setVisibility(View.GONE);
        }
        else {
            rightBtn.setVisibility(View.VISIBLE);
        }
        // The whole button row is hidden only when both buttons are hidden.
        if(leftBtn.getVisibility() == View.GONE && rightBtn.getVisibility() == View.GONE){
            btnLayout.setVisibility(View.GONE);

        }
        else {
            btnLayout.setVisibility(View.VISIBLE);
        }
        title = bundle.getString("title");
        if(title != null ){
            tvTitle.setText(title);
        }
        // Labels are applied only when non-null; an empty label still reaches setText, but its
        // button is already gone.
        if(leftBtnName != null ){
            leftBtn.setText(leftBtnName);
        }
        if(rightBtnName != null ){
            rightBtn.setText(rightBtnName);
        }
        return view;
    }
    /**
     * Has effect only once onCreateView has run; before that the view is null and the text is
     * dropped.
     */
    public void setContent(String content){
        if(tvContent != null){
            tvContent.setText(content);
        }
    }
    public void setTitle(String title){
        if(tvTitle != null){
            tvTitle.setText(title);
        }
    }
    public int getDialogId() {
        return dialogId;
    }

    public void setDialogId(int dialogId) {
        this.dialogId = dialogId;
    }
    public void setOnLeftClickListener(View.OnClickListener onclickListener){
        leftOnClickListener = onclickListener;

    }
    public void setOnRightClickListener(View.OnClickListener onclickListener){
        rightOnclickListener = onclickListener;
    }
    /**
     * Any running timer is cancelled first, so a delay under 3000 ms stops the old countdown
     * without starting a new one. Otherwise ticks come every 1000 ms, and the remaining time is
     * truncated, so 4999 ms shows 4. Returns this for chaining.
     */
    public Dialogfrag startCountdown(int delay) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (delay < 3000) {
            return this;
        }

        countDownTimer = new CountDownTimer(delay, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                updateCountdown(seconds);
            }

            @Override
            public void onFinish() {
                if (timeoutCloseDialg) {
                    dismiss();
                }
                // Shows 0 whether or not the dialog was dismissed just before.
                updateCountdown(0);
            }
        }.start();
        return this;
    }

    private void updateCountdown(int seconds) {

        // Writes only when the seconds view has been set.
        if (tvCountdownSeconds != null) {
            tvCountdownSeconds.setText(String.valueOf(seconds));
        }
    }

    /**
     * Stops further ticks and the finish callback; the timer object is kept, so a later
     * startCountdown cancels it again without harm.
     */
    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
