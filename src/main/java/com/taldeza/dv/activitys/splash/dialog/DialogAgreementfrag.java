/*
 * Builds an agreement dialog that cannot be cancelled, from four texts carried in its arguments.
 * onCreateView reads them back, fills the layout chosen through GlobalOem, and wires two buttons
 * and two link texts to listeners set by the caller. The buttons close the dialog and then notify;
 * the links only notify. Listeners are plain fields read at click time, so they can be set before
 * or after the view exists.
 */
package com.taldeza.dv.activitys.splash.dialog;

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
import android.widget.TextView;

import com.prirolix.base.R;
import com.selnelor.cameralib.oem.GlobalOem;

/**
 * Agreement dialog: title, the agreement text with links to the user agreement and the privacy
 * policy, and two buttons (decline on the left, agree on the right). Texts come from newInstance;
 * a null content keeps the layout's own agreement text.
 */
public class DialogAgreementfrag extends DialogFragment {
	public static final String TAG = "DialogAgreementfrag";

	private View.OnClickListener leftOnClickListener, rightOnclickListener,
			userAgreementListener, privacyAgreementListener;
	private Handler mHandler;

	/**
	 * The texts go into the arguments under fixed keys that onCreateView reads back, so they
	 * survive the fragment being recreated; the key strings in both places must match.
	 */
	public static DialogAgreementfrag newInstance(String title, String msg,
			String leftBtnStr, String rightBtnStr) {
		DialogAgreementfrag intface = new DialogAgreementfrag();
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
		// Agreeing or declining is required: Back and outside touches do not close the dialog.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title bar is removed here, before any content is set, because a window feature
		// cannot be requested later.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		setCancelable(false);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(GlobalOem.oem.getLayoutId().dialog_agreement(), container, false);
		Bundle mArgs = getArguments();
		TextView tvTitle = (TextView) v.findViewById(R.id.tvDialogTitle);
		TextView tvContent = (TextView) v.findViewById(R.id.content);
		TextView tvUserAgreement = (TextView) v.findViewById(R.id.tvUserAgreement);
		TextView tvPrivacyAgreement = (TextView) v.findViewById(R.id.tvPrivacyAgreement);
		Button leftBtn = (Button) v.findViewById(R.id.leftBtn);
		Button rightBtn = (Button) v.findViewById(R.id.rightBtn);

		// A null title leaves the title view empty; a null or empty content keeps the text from
		// the layout.
		tvTitle.setText(mArgs.getString("title"));
		String content = mArgs.getString("content");
		if (!TextUtils.isEmpty(content)) {
			tvContent.setText(content);
		}
		String leftBtnName = mArgs.getString("leftBtnName");
		String rightBtnName = mArgs.getString("rightBtnName");
		// A null or empty name hides its button; setText still runs but does nothing visible on a
		// hidden button.
		leftBtn.setVisibility(TextUtils.isEmpty(leftBtnName) ? View.GONE : View.VISIBLE);
		rightBtn.setVisibility(TextUtils.isEmpty(rightBtnName) ? View.GONE : View.VISIBLE);
		leftBtn.setText(leftBtnName);
		rightBtn.setText(rightBtnName);

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first and the caller is told after; with no listener
				// set, the button only closes the dialog.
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
		// The links leave the dialog open, so the user comes back to it after reading.
		tvUserAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userAgreementListener != null) {
					userAgreementListener.onClick(v);
				}
			}
		});
		tvPrivacyAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (privacyAgreementListener != null) {
					privacyAgreementListener.onClick(v);
				}
			}
		});
		return v;
	}

	/**
	 * These listeners are fields, not arguments, so a dialog that the system recreates comes back
	 * without them and its buttons only dismiss.
	 */
	public void setOnLeftClickListener(View.OnClickListener leftOnClickListener) {
		this.leftOnClickListener = leftOnClickListener;
	}

	public void setOnRightClickListener(View.OnClickListener rightOnclickListener) {
		this.rightOnclickListener = rightOnclickListener;
	}

	public void setOnUserAgreementListener(View.OnClickListener userAgreementListener) {
		this.userAgreementListener = userAgreementListener;
	}

	public void setOnPrivacyAgreementListener(View.OnClickListener privacyAgreementListener) {
		this.privacyAgreementListener = privacyAgreementListener;
	}
}
