/*
 * Listener for real-time movement, exposing only a no-argument finish callback.
 */
package com.prirolix.mapoper.Iface;

/**
 * @Description：实时移动
 */
public interface IMoveListener {
    void finish();
}
