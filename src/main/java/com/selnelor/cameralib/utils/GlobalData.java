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





}
