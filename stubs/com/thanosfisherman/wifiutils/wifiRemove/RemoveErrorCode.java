// Replacement for WifiUtils' RemoveErrorCode: why forgetting a saved network failed.
package com.thanosfisherman.wifiutils.wifiRemove;

public enum RemoveErrorCode {
    /** No saved network configuration has that SSID. */
    COULD_NOT_FIND_NETWORK,
    /** WifiManager.removeNetwork() refused. */
    COULD_NOT_REMOVE
}
