/*
 * Wraps the ImageView that the banner adapter creates and binds images into.
 */
package com.taldeza.dv.activitys.devmanager.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class ImageHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public ImageHolder(View view) {
        // The cast requires the view itself to be an ImageView, which onCreateHolder supplies.
        super(view);
        this.imageView = (ImageView) view;
    }
}
