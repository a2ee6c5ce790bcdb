/*
 * Click callback for album rows, given the tapped view together with its position.
 */
package com.taldeza.dv.activitys.album.iface;

import android.view.View;

/**
 * Tap on an album row; position is the adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
