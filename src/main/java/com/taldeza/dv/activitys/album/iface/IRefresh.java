/*
 * One-method callback; index is the position of the row to redraw in the album's list.
 */
package com.taldeza.dv.activitys.album.iface;

/**
 * Asks the album to redraw one row, e.g. once its thumbnail has arrived.
 */
public interface IRefresh {
    void refresh(int index);
}
