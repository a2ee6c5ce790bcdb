/*
 * Keeps a list of SSID strings, stored as a JSON array in shared preferences and mirrored in a
 * static list. Every public method except clearLocalDevice reloads that list from preferences
 * before using it, and each change writes the whole list back through saveListToLocal. Comparisons
 * strip double quotes from both sides, so "\"Cam1\"" and "Cam1" match, and new entries are stored
 * without quotes. getInstance must run before any other method, because it is also where the
 * shared Gson used for loading and saving is created.
 */
package com.selnelor.cameralib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录的过滤设备列表
 */
public class LocalDeviceFilterManager {

    private String TAG = "LocalDevicePwdManager";

    private static LocalDeviceFilterManager instance;

    /**
     * Lazily creates the single instance and the static Gson together; later calls reuse both.
     */
    public static LocalDeviceFilterManager getInstance() {
        if (instance == null) {
            instance = new LocalDeviceFilterManager();
            gson = new GsonBuilder().create();
        }
        return instance;
    }


    //每次获取都会更新列表
    private static List<String> filterList;
    private static Gson gson;

    //添加过滤设备
    public void addFilterDev(String ssid, Context context) {
        LogHelper.d(TAG, " 添加过滤设备 " + ssid);
        // A null SSID is ignored, so nothing is loaded or saved.
        if (ssid == null) return;
        getLocalDevice(context);
        LogHelper.d(TAG, " devList.size " + filterList.size());
        for (int i = 0; i < filterList.size(); i++) {
            LogHelper.d(TAG, " devList.getName " + filterList.get(i));
            // A duplicate still rewrites the unchanged list and returns, so the list never holds
            // two equal SSIDs added this way.
            if (ssid.replace("\"", "").equals(filterList.get(i).replace("\"", ""))) {
                saveListToLocal(context);
                return;
            }
        }
        filterList.add(ssid.replace("\"", ""));
        saveListToLocal(context);
    }

    /**
     * Reloads from preferences on each call, so a change written elsewhere through the same
     * preference is seen.
     */
    public boolean isContainDevice(String ssid, Context context) {
        getLocalDevice(context);
        for (int i = 0; i < filterList.size(); i++) {
            LogHelper.d(TAG, "比较 filterList.get(i) " + filterList.get(i) + " ssid " + ssid);
            if (ssid.replace("\"", "").equals(filterList.get(i).replace("\"", ""))) {
                return true;
            }
        }
        return false;
    }

    public List<String> getLocalDevice(Context context) {
        String json = SharedPreferencesUtil.getLocalDeviceFilter(context);
        LogHelper.d(TAG, " 取 " + json);
        // An empty stored string leaves the static list as it was, so it keeps entries from the
        // last load or save instead of clearing.
        if (!TextUtils.isEmpty(json)) {
            // Gson returns null for the JSON text "null", which the check below turns into an
            // empty list.
            filterList = gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        }
        if (filterList == null) {
            filterList = new ArrayList<>();
        }
        return filterList;
    }

    public void clearLocalDevice(Context context) {
        LogHelper.d("清除本地所有设备密码");
        // If nothing has been loaded yet, an empty list is created so preferences are still cleared.
        if (filterList == null) filterList = new ArrayList<>();
        filterList.clear();
        saveListToLocal(context);
    }

    public void delLocalDevice(Context context, String ssid) {
        getLocalDevice(context);
        for (int i = 0; i < filterList.size(); i++) {
            if (ssid.replace("\"", "").equals(filterList.get(i).replace("\"", ""))) {
                // Only the first match is removed; the break also avoids stepping past the element
                // that shifts into index i.
                filterList.remove(i);
                break;
            }
        }
        saveListToLocal(context);
    }

    private void saveListToLocal(Context context) {
        // The explicit list type makes the JSON a plain array of strings that getLocalDevice can
        // read back with the same type.
        String json = gson.toJson(filterList, new TypeToken<List<String>>() {
        }.getType());
        LogHelper.d(TAG, " 存 " + json);
        SharedPreferencesUtil.setLocalDeviceFilter(context, json);
    }


}
