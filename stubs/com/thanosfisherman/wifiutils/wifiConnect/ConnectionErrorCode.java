// Replacement for WifiUtils' ConnectionErrorCode: why a connection attempt failed.
package com.thanosfisherman.wifiutils.wifiConnect;

/**
 * Has fewer constants than the public enum, which also has codes such as COULD_NOT_ENABLE_WIFI.
 */
public enum ConnectionErrorCode {
    /** The connection info did not show the network before the timeout. */
    TIMEOUT_OCCURRED,
    /** No scan could be started and no earlier scan results were there to look in. */
    COULD_NOT_SCAN,
    /** The scan results did not contain the network. */
    DID_NOT_FIND_NETWORK_BY_SCANNING,
    /** The supplicant reported an authentication error (wrong password). */
    AUTHENTICATION_ERROR_OCCURRED,
    /** The system refused to add or enable the network configuration. */
    COULD_NOT_CONNECT
}
