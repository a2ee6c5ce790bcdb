/*
 * Builds a styled dialog from a layout chosen through the OEM table, holding a title, up to two
 * buttons, and either a message or a selectable list. Callers set fields through the chained
 * Builder and then call create, which inflates the layout, fills it from those fields and hides
 * the unused parts. Setting positive text selects the two-button row, and the negative button then
 * goes into it; otherwise only the single-button row stays visible. A message, when present, takes
 * the place of any list entries.
 */
package com.selnelor.cameralib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selnelor.cameralib.oem.GlobalOem;
import com.prirolix.base.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every view and listener of this dialog is attached by Builder.create.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each setter stores one value and returns the builder, so calls can be chained before create.
     */
    public static class Builder {

        private Context mBuContext;
        private String mBuMessage;
        private String mBuPositiveButtonText;
        private String mBuNegativeButtonText;
        private String mBuTitle;
        private CharSequence[] strEnters;
        private DialogInterface.OnClickListener mBuPositiveButtonClickListener;
        private DialogInterface.OnClickListener mBuNegativeButtonClickListener;
        private AdapterView.OnItemClickListener itemBuClickListener;
        /**
         * Index of the list entry drawn with the selection icon; the default -1 matches no index,
         * so no entry is marked.
         */
        private int curSelected = -1;
        /**
         * Set inside create when positive text exists, then read to choose the negative button's
         * view and which button row stays visible.
         */
        private boolean isDoubleButton = false;

        public Builder(Context BuContext) {
            this.mBuContext = BuContext;
        }

        public Builder setMessage(String message) {
            this.mBuMessage = message;
            return this;
        }

        public Builder setCurSelected(int cursel) {
            this.curSelected = cursel;
            return this;
        }

        public Builder setMessage(int message) {
            // Looks the text up through the builder's context and casts it to String.
            this.mBuMessage = (String) mBuContext.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.mBuTitle = (String) mBuContext.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.mBuTitle = title;
            return this;
        }

        /**
         * Entries become list rows only when no message is set, since create checks the message
         * first.
         */
        public Builder setEntres(
                CharSequence[] strEnters,
                AdapterView.OnItemClickListener xOnclick) {
            this.strEnters = strEnters;
            this.itemBuClickListener = xOnclick;
            return this;
        }

        public Builder setNegativeButton(String xText,
                                         DialogInterface.OnClickListener xOnclick) {
            this.mBuNegativeButtonClickListener = xOnclick;
            this.mBuNegativeButtonText = xText;
            return this;
        }

        public Builder setNegativeButton(int xText, DialogInterface.OnClickListener xOnclick) {
            this.mBuNegativeButtonClickListener = xOnclick;
            this.mBuNegativeButtonText = (String) mBuContext.getText(xText);
            return this;
        }

        public Builder setPositiveButton(String xText,
                                         DialogInterface.OnClickListener xOnclick) {
            this.mBuPositiveButtonClickListener = xOnclick;
            this.mBuPositiveButtonText = xText;
            return this;
        }

        /**
         * Returns a new dialog without showing it, so the caller must call show.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) mBuContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(mBuContext,
                    R.style.Dialog);
            // The layout comes from the current OEM's layout table, so it must contain every view
            // id looked up below.
            View mylayout = inflater.inflate(GlobalOem.oem.getLayoutId().dialog_listshow(), null);
            dialog.addContentView(mylayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            TextView sys_title = (TextView) mylayout
                    .findViewById(R.id.tvDialogTitle);

            sys_title.setText(mBuTitle);
            // set the confirm button
            if (mBuPositiveButtonText != null) {
                ((Button) mylayout.findViewById(R.id.btnDialogOK01))
                        .setText(mBuPositiveButtonText);
                // The click is forwarded with BUTTON_POSITIVE, but the dialog is not dismissed
                // here; the listener must dismiss it if needed.
                if (mBuPositiveButtonClickListener != null) {
                    ((mylayout.findViewById(R.id.btnDialogOK01)))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    mBuPositiveButtonClickListener.onClick(
                                            dialog,
                                            DialogInterface.BUTTON_POSITIVE);

                                }
                            });
                }
                isDoubleButton = true;
            }

            // set the cancel button
            if (mBuNegativeButtonText != null) {
                Button btnDialog;
                // With a positive button present, the negative one uses btnCancel02 in the
                // two-button row; otherwise it uses btnCancel01 in the single-button row.
                if (isDoubleButton) {
                    btnDialog = (Button) mylayout
                            .findViewById(R.id.btnCancel02);
                } else {
                    btnDialog = (Button) mylayout
                            .findViewById(R.id.btnCancel01);
                }
                btnDialog.setText(mBuNegativeButtonText);
                if (mBuNegativeButtonClickListener != null) {
                    btnDialog.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mBuNegativeButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }

            //根据创建单按钮还是双按钮赋值
            if (isDoubleButton) {
                // Hides the unused row, so with only a negative button set, just the row holding
                // btnCancel01 shows.
                mylayout.findViewById(R.id.onlyonebutton).setVisibility(View.GONE);
            } else {
                mylayout.findViewById(R.id.twobutton).setVisibility(View.GONE);
            }

            //set the content view
            if (null != mBuMessage) {
                TextView btnDialog = (TextView) mylayout
                        .findViewById(R.id.tvDialogMessage);
                btnDialog.setText(mBuMessage);
                // The list is hidden whenever a message exists, even if entries were also given.
                mylayout.findViewById(R.id.ListView01).setVisibility(View.GONE);
            } else if (null != strEnters) {
                int nMenu = strEnters.length;
                mylayout.findViewById(R.id.tvDialogMessage).setVisibility(View.GONE);
                ListView lView = (ListView) mylayout
                        .findViewById(R.id.ListView01);
                List<HashMap<String, Object>> listems = new ArrayList<HashMap<String, Object>>();

                for (int i = 0; i < nMenu; i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // For example, with curSelected 1 and three entries only row 1 gets the icon,
                    // and rows 0 and 2 map the image to null.
                    if (curSelected == i) {
                        map.put("ItemImage", R.drawable.icon_select_2); // 添加图像资源的ID
                    } else {
                        map.put("ItemImage", null);

                    }
                    map.put("ItemTitle", this.strEnters[i]); // 按序号做ItemText
                    listems.add(map);
                }

                // Binds ItemImage to imagelast and ItemTitle to ItemTitle in each list_items row,
                // in the order of the two arrays.
                SimpleAdapter sAdapter = new SimpleAdapter(mBuContext,
                        listems, R.layout.list_items, new String[]{
                        "ItemImage", "ItemTitle"}, new int[]{
                        R.id.imagelast, R.id.ItemTitle});

                lView.setAdapter(sAdapter);
                if (itemBuClickListener != null) {
                    lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // The caller's listener runs first and then the dialog closes, so when
                            // a listener is set an item tap dismisses the dialog, unlike the
                            // button taps.
                            itemBuClickListener.onItemClick(parent, view, position, id);
                            dialog.dismiss();
                        }
                    });
                }
            }
            dialog.setContentView(mylayout);
            return dialog;
        }

        public Builder setContentView(View v) {
            return this;
        }

    }
}
