/*
 * Wraps a Dialog with a title and a message text view. Builder collects the two strings, either as
 * literals or as resource ids. create() inflates the OEM progress layout into a dialog with the
 * Dialog style and then applies the text. The setters find their views in the window on first use
 * and cache them, and do nothing if the layout lacks that view.
 */
package com.selnelor.cameralib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selnelor.cameralib.oem.GlobalOem;
import com.prirolix.base.R;

public class ProgressDialog extends Dialog {

    private TextView tvProgressDialogTitle, tvProgressDialogMsg;

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public ProgressDialog(Context context) {
        super(context);
    }

    public void setProgressDialogTitle(String title) {

        // Looks up the view only until it is found, and a null result is retried on the next call,
        // so this works only after the content view is set, as create() does.
        if(tvProgressDialogTitle == null) {
            tvProgressDialogTitle = (TextView) getWindow().findViewById(R.id.tvDialogTitle01);
        }
        if (tvProgressDialogTitle != null) {
            tvProgressDialogTitle.setText(title);
        }
    }

    public void setProgressDialogMsg(String msg) {

        if(tvProgressDialogMsg == null) {
            tvProgressDialogMsg = (TextView) getWindow().findViewById(R.id.tvDialogMessage01);
        }

        if (tvProgressDialogMsg != null) {
            tvProgressDialogMsg.setText(msg);
        }
    }

    public static class Builder {
        private String mTitle;
        private String mMessage;
        private Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMessage(int message) {
            // getText returns a CharSequence; the cast to String holds only for plain, unstyled
            // string resources.
            this.mMessage = (String) mContext.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.mTitle = (String) mContext.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.mMessage = message;
            return this;
        }

        public ProgressDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ProgressDialog dialog = new ProgressDialog(mContext, R.style.Dialog);
            // Inflated with no parent, then set as the whole dialog content.
            View layout = inflater.inflate(GlobalOem.oem.getLayoutId().alertdialog_progress(), null);
            dialog.setContentView(layout);
            // Title and message stay null if the builder setters were not called, and TextView
            // shows null as empty text.
            dialog.setProgressDialogTitle(mTitle);
            dialog.setProgressDialogMsg(mMessage);
            return dialog;
        }
    }
}
