/*
 * Broadcast receiver that narrows Wi-Fi network-state broadcasts to the two settled states and
 * forwards them to a single listener. The screen registers it, sets the listener, and calls
 * release before unregistering it. Intermediate states such as connecting are dropped.
 */
package com.taldeza.dv.activitys.album.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Watches the Wi-Fi link to the camera (NETWORK_STATE_CHANGED_ACTION): the listener gets each
 * connected/disconnected state. Without a listener it only keeps watching.
 */
public class WifiDisconnectReceiver extends BroadcastReceiver {
    private Context mContext;
    private setNetworkListener mListener;

    public interface setNetworkListener {
        void onWifiStateChanged(NetworkInfo.DetailedState state);
    }

    public WifiDisconnectReceiver(Context context) {
        mContext = context;
    }

    public void setOnWifilistener(setNetworkListener listener) {
        mListener = listener;
    }

    /** Drops the screen and listener before the receiver is unregistered. */
    public void release() {
        mListener = null;
        mContext = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        // A broadcast that carries no network info is ignored.
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (info == null) {
            return;
        }
        NetworkInfo.DetailedState state = info.getDetailedState();
        // Only CONNECTED and DISCONNECTED pass, so the listener sees no transitional states;
        // repeats of the same state are not filtered out.
        if (state != NetworkInfo.DetailedState.CONNECTED && state != NetworkInfo.DetailedState.DISCONNECTED) {
            return;
        }
        // The listener is read on each broadcast, so once release has run, later broadcasts are
        // ignored.
        if (mListener != null) {
            mListener.onWifiStateChanged(state);
        }
    }
}
