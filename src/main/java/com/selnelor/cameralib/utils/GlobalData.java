package com.selnelor.cameralib.utils;

import android.content.Context;

import com.selnelor.cameralib.control.CameraDevice;
import com.selnelor.cameralib.control.LocalDevice;
import com.selnelor.cameralib.device.bean.FileItem;

import java.io.File;
import java.util.ArrayList;

public class GlobalData {
    private static final String TAG = "GlobalData";

    public static Context mContext;
    public static String DEFAULTE_IP = "192.168.0.1";
    /**
     * The device is built from the address as it stands during class initialization, so
     * reassigning DEFAULTE_IP later does not change CAMERA_DEVICE.
     */
    public static final CameraDevice CAMERA_DEVICE = new CameraDevice(DEFAULTE_IP);
    public static final LocalDevice LOCAL_DEVICE = new LocalDevice();

    public static void initFileDataPath(Context context) {
        mContext = context;
        // Only the first call resolves the path; later contexts update mContext but keep the
        // earlier path.
        if (localDataPath == null) {
            localDataPath = Utility.getLocalDataPath(context);
        }
    }

    private static ArrayList<FileItem> mArrayPathlist = null;
    private static ArrayList<Integer> mArrayInt = null;

    /**
     * Returns the stored list itself, or null until a setter has run; callers share and may mutate
     * it.
     */
    public static ArrayList<FileItem> getArrayPathlist() {
        return mArrayPathlist;
    }

    public static void setArrayPathlist(ArrayList<FileItem> mArrayList) {
        GlobalData.mArrayPathlist = mArrayList;
    }


    public static ArrayList<Integer> getArrayInt() {
        return mArrayInt;
    }

    public static void setArrayInt(ArrayList<Integer> mArrayList) {
        GlobalData.mArrayInt = mArrayList;
    }



    public static boolean isNeedDisconnect = false;


    /**
     * Global variable, determines whether the bugly was init or not!
     */
    public static boolean isInitBugly = false;

    public static ArrayList<FileItem> param = null;

    /**
     * Whether to show the offline map tips.
     */
    public static boolean isShowOffileMapTips = false;

    public static File localDataPath = null;

    public static boolean GOKE_AUTO_UPGRADE = false;
    public static boolean DEBGU_SDK_33 = false;

    /**
     * The camera's address for this run as host[:port] (system property dv.camera.address, e.g.
     * 127.0.0.1:8080), read here at each use. Unset, every camera address stays as written.
     */
    private static String cameraAddress() {
        String address = System.getProperty("dv.camera.address");
        return address == null || address.trim().isEmpty() ? null : address.trim();
    }

    /** True for a host in one of the camera IP segments (192.168.0.x, 192.168.169.x, ...). */
    private static boolean isCameraHost(String host) {
        for (String segment : CAMERA_DEVICE.supportIpList) {
            if (host.startsWith(segment + ".")) {
                return true;
            }
        }
        return host.startsWith(CameraDevice.IP_SEQMENT_HIM_DVR_MKD + ".");
    }

    /**
     * A URL ("http://192.168.0.1/sd/x.MP4") or host ("192.168.0.1") with the camera's host[:port]
     * replaced by dv.camera.address when that is set and the address is a camera's; otherwise as
     * given.
     */
    public static String toCamera(String urlOrHost) {
        String address = cameraAddress();
        if (address == null || urlOrHost == null) {
            return urlOrHost;
        }
        int scheme = urlOrHost.indexOf("://");
        int start = scheme < 0 ? 0 : scheme + 3;
        int end = start;
        while (end < urlOrHost.length() && "/?#".indexOf(urlOrHost.charAt(end)) < 0) {
            end++;
        }
        String authority = urlOrHost.substring(start, end);
        String host = authority.contains(":") ? authority.substring(0, authority.indexOf(':')) : authority;
        if (!isCameraHost(host)) {
            return urlOrHost;
        }
        return urlOrHost.substring(0, start) + address + urlOrHost.substring(end);
    }

    /** The host to open a socket to: the camera's host from dv.camera.address, or host as given. */
    public static String toCameraHost(String host) {
        String target = toCamera(host);
        return target != null && target.contains(":") ? target.substring(0, target.indexOf(':')) : target;
    }

    /** The port for a socket to host: the setting's port (80 if it names none) in place of port 80. */
    public static int toCameraPort(String host, int port) {
        String target = toCamera(host);
        if (port != 80 || target == null || target.equals(host)) {
            return port;
        }
        return target.contains(":") ? Integer.parseInt(target.substring(target.indexOf(':') + 1)) : 80;
    }





}
