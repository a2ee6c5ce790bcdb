/*
 * Dialog that routes key-down events to an optional listener before any handling of its own.
 */
package com.taldeza.dv.activitys.backplay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

/**
 * Dialog that hands its key presses to a listener. With a listener set, the listener's answer is
 * final: the dialog does not treat back as cancel by itself.
 */
public class OnKeyDownDialog extends Dialog {
    private DialogOnKeyDownListener mDialogOnKeyDownListener;

    public OnKeyDownDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setDialogOnKeyDownListener(DialogOnKeyDownListener listener) {
        mDialogOnKeyDownListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mDialogOnKeyDownListener != null) {
            // Only key-down events are routed here; key-up events still go to the dialog's own
            // handlers.
            return mDialogOnKeyDownListener.onKeyDownListener(keyCode, event);
        }
        // With no listener set, the dialog behaves as a plain Dialog.
        return super.onKeyDown(keyCode, event);
    }

    public interface DialogOnKeyDownListener {
        boolean onKeyDownListener(int keyCode, KeyEvent event);
    }
}
