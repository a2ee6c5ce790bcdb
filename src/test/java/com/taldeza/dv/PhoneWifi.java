/*
 * Sets up the phone's Wi-Fi for a test through Robolectric's shadows, with no real radio involved.
 * manager() is the shared entry point. sees() fills the scan list and grants the permissions.
 * joins() sets the connection info that getConnectionInfo() returns. reports() sends the
 * network-state broadcast that receivers react to. Call joins() before reports(CONNECTED) so a
 * receiver that reads the connection info finds the new network. freshSingletons() clears static
 * state that would otherwise carry over from one test's application to the next.
 */
package com.taldeza.dv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.taldeza.dv.manager.handshake.HandShakeManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/** The phone's Wi-Fi in the tests, as Robolectric's WifiManager reports it: permissions, scan, joined network. */
public final class PhoneWifi {
    /**
     * Only static helpers; the class is never instantiated.
     */
    private PhoneWifi() {
    }

    public static WifiManager manager() {
        // Looks the service up on the current Robolectric application on every call, so it always
        // follows the application of the running test.
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** Each test is a fresh app: the singletons that keep the last app's context or saved cameras start over. */
    public static void freshSingletons() {
        // Reflection sets these static fields to null even though they are not public; whatever
        // reads them next finds them unset.
        ReflectionHelpers.setStaticField(HandShakeManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(LocalDevicePwdManager.class, "devList", null);
    }

    /** Location and Wi-Fi allowed, and the scan reports this (WPA2) network. */
    public static void sees(String ssid) {
        // Grants the whole needPermissions33 list at once, so the screens' permission checks pass
        // without a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(DeviceManagerActivity.needPermissions33);
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = "02:00:00:00:00:01";
        // The capabilities string marks the network as WPA2-PSK, so code that reads it sees a
        // secured network rather than an open one.
        r.capabilities = "[WPA2-PSK-CCMP][ESS]";
        // A strong signal level in dBm, so the network never reads as weak.
        r.level = -50;
        // Replaces any earlier scan list: after each call the scan holds exactly this one result.
        shadowOf(manager()).setScanResults(List.of(r));
    }

    /** The phone is on ssid with address segment + ".100" (the camera's network is segment + ".x"). */
    public static void joins(String ssid, String segment) throws UnknownHostException {
        // -1 is the network id WifiInfo uses when the network matches no configured one.
        joins(ssid, segment, -1);
    }

    /** The same, on the network the app enabled under that id. */
    public static void joins(String ssid, String segment, int networkId) throws UnknownHostException {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setNetworkId(networkId);
        // COMPLETED is the supplicant state of a finished association, as for a joined network.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        // For example, segment "10.0.0" gives 10.0.0.100. A literal address needs no lookup, but a
        // segment that does not form an address throws UnknownHostException.
        shadowOf(info).setInetAddress(InetAddress.getByName(segment + ".100"));
        shadowOf(manager()).setConnectionInfo(info);
    }

    /** The system's network-state broadcast, as it reports the phone joining (CONNECTED) or leaving a network. */
    public static void reports(NetworkInfo.DetailedState state) {
        // Only CONNECTED counts as joined; every other detailed state is sent with
        // State.DISCONNECTED.
        boolean connected = state == NetworkInfo.DetailedState.CONNECTED;
        // Type 1 is ConnectivityManager.TYPE_WIFI with subtype 0, and the NetworkInfo goes in
        // EXTRA_NETWORK_INFO as in the system's broadcast. Receivers only run once the main looper
        // is idled.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(
                WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(state, 1, 0, connected,
                        connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED)));
    }
}
