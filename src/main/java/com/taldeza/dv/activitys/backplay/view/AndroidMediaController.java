/*
 * Connects the ijk video view's controller interface to the local MediaController, adding views
 * that stay visible only until the next hide.
 */
package com.taldeza.dv.activitys.backplay.view;

import android.content.Context;
import android.view.View;

import com.taldeza.dv.activitys.preview.view.ijk.IMediaController;

import java.util.ArrayList;

/**
 * The controls as the ijk video view drives them (IMediaController). Views given to showOnce are
 * shown with the controls and hidden with them, once.
 */
public class AndroidMediaController extends MediaController implements IMediaController {
    private final ArrayList<View> mShowOnceArray = new ArrayList<View>();

    /**
     * The controls have no fast-forward or rewind buttons; useFastForward asks for none either
     * way.
     */
    public AndroidMediaController(Context context, boolean useFastForward) {
        super(context);
    }

    @Override
    public void hide() {
        super.hide();
        // Every hide, including the timed fade-out, hides each view added since the last hide and
        // then forgets them, even when the bar itself was already hidden.
        for (View view : mShowOnceArray) {
            view.setVisibility(View.GONE);
        }
        mShowOnceArray.clear();
    }

    @Override
    public void showOnce(View view) {
        // The view is made visible before show, so it appears together with the controls.
        mShowOnceArray.add(view);
        view.setVisibility(View.VISIBLE);
        show();
    }
}
