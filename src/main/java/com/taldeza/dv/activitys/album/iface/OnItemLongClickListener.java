/*
 * Long-press callback for album rows, given the pressed view and its adapter position.
 */
package com.taldeza.dv.activitys.album.iface;

import android.view.View;

/**
 * Long press on an album row; returns true when the press is consumed.
 */
public interface OnItemLongClickListener {
    boolean onItemClick(View view, int position);
}
