/*
 * Shows a title, a message and up to two buttons in a dialog without a window title. newInstance
 * stores the four texts in the argument Bundle, and onCreateView reads them back, binds the views
 * and hides each button whose label is empty. It also hides the whole button row when both buttons
 * are hidden. A button click always dismisses the dialog first, then calls the listener set
 * through setOnLeftClickListener or setOnRightClickListener, if there is one. setTitle and
 * setContent change the text only after the view exists.
 */
package com.taldeza.dv.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirolix.base.R;

public class Dialogfrag extends DialogFragment {
	public static final String TAG = "Dialogfrag";

	private TextView tvTitle, tvContent;
	private Button leftBtn;
	private Button rightBtn;
	private LinearLayout btnLayout;
	private String leftBtnName, rightBtnName;

	private View.OnClickListener leftOnClickListener,
			rightOnclickListener;
	private Handler mHandler;

	/**
	 * Stays at -1 until setDialogId is called; the class only stores and returns it, so a caller
	 * can use it to tell dialogs apart.
	 */
	private int dialogId = -1;

	/**
	 * Arguments go in the Bundle so the texts survive re-creation of the fragment; the keys must
	 * match those read in onCreateView, and a null or empty button label hides that button.
	 */
	public static Dialogfrag newInstance(String title, String msg,
			String leftBtnStr, String rightBtnStr) {

		Dialogfrag intface = new Dialogfrag();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("content", msg);
		args.putString("leftBtnName", leftBtnStr);
		args.putString("rightBtnName", rightBtnStr);
		intface.setArguments(args);
		return intface;
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// requestWindowFeature must run before the content view is added, which the DialogFragment
		// lifecycle ensures here; cancelling on an outside touch is off, but cancelability itself
		// is left unchanged.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wifi_go_system_set, container, false);
		Bundle mArgs = getArguments();
		String title = mArgs.getString("title");
		String content = mArgs.getString("content");
		tvTitle = (TextView) v.findViewById(R.id.tvDialogTitle);
		tvContent = (TextView) v.findViewById(R.id.content);
		leftBtn = (Button) v.findViewById(R.id.leftBtn);
		rightBtn = (Button) v.findViewById(R.id.rightBtn);
		btnLayout = (LinearLayout)v.findViewById(R.id.btnLayout);

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the caller's listener runs; with no listener set,
				// the button only closes the dialog.
				dismiss();
				if (leftOnClickListener != null) {
					leftOnClickListener.onClick(v);
				}

			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (rightOnclickListener != null) {
					rightOnclickListener.onClick(v);
				}

			}
		});

		tvContent.setText(content);
		leftBtnName = mArgs.getString("leftBtnName");
		rightBtnName = mArgs.getString("rightBtnName");
		// Example: newInstance("T", "M", null, "OK") leaves only the right button visible, because
		// TextUtils.isEmpty is true for null as well as "".
		if (TextUtils.isEmpty(leftBtnName)) {
			leftBtn.setVisibility(View.GONE);
		} else {
			leftBtn.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(rightBtnName)) {
			rightBtn.setVisibility(View.GONE);
		} else {
			rightBtn.setVisibility(View.VISIBLE);
		}
		// With no visible buttons the button row is removed, so only the title and the message
		// take up space.
		if(leftBtn.getVisibility()==View.GONE&rightBtn.getVisibility()==View.GONE){
			btnLayout.setVisibility(View.GONE);
		}else {
			btnLayout.setVisibility(View.VISIBLE);
		}
		tvTitle.setText(title);
		leftBtn.setText(leftBtnName);
		rightBtn.setText(rightBtnName);
		return v;
	}
	/**
	 * Before onCreateView, tvContent is null and the call is silently ignored; the text is not
	 * written back to the arguments, so a re-created view shows the original content again.
	 */
	public void setContent(String content){
		if (tvContent != null){
			tvContent.setText(content);
		}
	}

	public void setTitle(String title){
		if (tvTitle != null){
			tvTitle.setText(title);
		}
	}

	public int getDialogId() {
		return dialogId;
	}

	public void setDialogId(int dialogId) {
		this.dialogId = dialogId;
	}

	public void setOnLeftClickListener(
			View.OnClickListener leftOnClickListener) {
		this.leftOnClickListener = leftOnClickListener;
	}

	public void setOnRightClickListener(
			View.OnClickListener rightOnclickListener) {
		this.rightOnclickListener = rightOnclickListener;
	}

}
