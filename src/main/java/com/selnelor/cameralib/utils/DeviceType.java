/*
 * Holds the process-wide current device kind in a static field; reading before any set stores and
 * returns DRIVING_RECORD.
 */
package com.selnelor.cameralib.utils;

public class DeviceType {
    public enum Devices {
        SPORT_CAMERA, DRIVING_RECORD, VR_CAMERA
    }

    private static Devices currentDevice;

    public static void setCurrentDevice(Devices type) {
        currentDevice = type;
    }

    public static Devices getCurrentDevice() {
        if (currentDevice == null) {
            currentDevice = Devices.DRIVING_RECORD;
        }
        return currentDevice;
    }
}
