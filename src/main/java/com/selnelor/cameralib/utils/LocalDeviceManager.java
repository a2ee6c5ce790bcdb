/*
 * Remembers Wi-Fi connections as Gson-serialised WifiInfo objects in shared preferences, using a
 * static list that most methods reload first. SSIDs are compared with double quotes removed on
 * both sides. addLocalDevice accepts only SSIDs that Utility.isCameraWifi approves, and it
 * replaces the whole list with the new entry, so a successful add leaves exactly one stored
 * device. getInstance must be called first, because it creates the Gson used for every load and
 * save.
 */
package com.selnelor.cameralib.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalDeviceManager {

    private String TAG = "LocalDeviceManager";

    private static LocalDeviceManager instance;

    public static LocalDeviceManager getInstance() {
        if (instance == null) {
            instance = new LocalDeviceManager();
            gson = new GsonBuilder().create();
        }
        return instance;
    }


    //每次获取都会更新列表
    private static List<WifiInfo> devList;
    private static Map<String, String> map;
    private static Gson gson;


    public void addLocalDevice(WifiInfo devInfo, Context context) {
        // Non-camera SSIDs are dropped before anything is loaded or saved.
        if (!Utility.isCameraWifi(devInfo.getSSID())) return;
        getLocalDevice(context);
        for (int i = 0; i < devList.size(); i++) {
            // A device already present returns without saving, so the stored entry keeps its
            // original WifiInfo fields.
            if (devInfo.getSSID().replace("\"", "").equals(devList.get(i).getSSID().replace("\"", "")))
                return;
        }
        // Clearing before adding makes the newest camera the only remembered device.
        devList.clear();
        devList.add(devInfo);
        saveListToLocal(context);
    }

    public List<WifiInfo> getLocalDevice(Context context) {
        String json = SharedPreferencesUtil.getLocalDevice(context);
        LogHelper.d(TAG, " 取 " + json);
        if (!TextUtils.isEmpty(json)) {
            devList = gson.fromJson(json, new TypeToken<List<WifiInfo>>() {
            }.getType());
        }
        if (devList == null) {
            devList = new ArrayList<>();
        }
        return devList;
    }



    public boolean isContainDevice(String ssid, Context context) {
        getLocalDevice(context);
        for (int i = 0; i < devList.size(); i++) {
            if (ssid.replace("\"", "").equals(devList.get(i).getSSID().replace("\"", ""))) {
                return true;
            }
        }
        return false;
    }

    public void clearLocalDevice(Context context) {
        LogHelper.d("清除本地所有设备");
        // If nothing was ever loaded, the list stays null and Gson writes "null". getLocalDevice
        // later reads that back as null and replaces it with an empty list.
        if (devList != null)
            devList.clear();
        saveListToLocal(context);
    }


    public void delLocalDevice(Context context, String ssid) {
        getLocalDevice(context);
        for (int i = 0; i < devList.size(); i++) {
            if (ssid.replace("\"", "").equals(devList.get(i).getSSID().replace("\"", ""))) {
                // Removes only the first matching SSID, then saves even when nothing matched.
                devList.remove(i);
                break;
            }
        }
        saveListToLocal(context);
    }


    private void saveListToLocal(Context context) {
        String json = gson.toJson(devList, new TypeToken<List<WifiInfo>>() {
        }.getType());
        LogHelper.d(TAG, " 存 " + json);
        SharedPreferencesUtil.setLocalDevice(context, json);
    }


}
