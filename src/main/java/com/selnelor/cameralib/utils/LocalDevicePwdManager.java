/*
 * Stores SSID and password pairs as a JSON list of DevInfo in shared preferences, reloading the
 * static list before each lookup or change. Matching ignores double quotes, but names are saved
 * exactly as given. addPwd either updates the password of an existing entry or replaces the whole
 * list with the new pair. getPwd falls back to the default_pwd string resource when no entry
 * matches. getInstance must be called first to create the shared Gson.
 */
package com.selnelor.cameralib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selnelor.cameralib.bean.DevInfo;
import com.prirolix.base.R;

import java.util.ArrayList;
import java.util.List;

public class LocalDevicePwdManager {

    private String TAG = "LocalDevicePwdManager";

    private static LocalDevicePwdManager instance;

    public static LocalDevicePwdManager getInstance() {
        if (instance == null) {
            instance = new LocalDevicePwdManager();
            gson = new GsonBuilder().create();
        }
        return instance;
    }


    //每次获取都会更新列表
    private static List<DevInfo> devList;
    private static Gson gson;


    public void addPwd(String ssid, String pwd, Context context) {
        LogHelper.d(TAG, " 添加密码 " + ssid);
        // A null SSID returns early; it would otherwise fail in the quote-stripping comparison
        // below.
        if (ssid == null) return;
        DevInfo devInfo = new DevInfo();
        // The name is kept with any surrounding quotes; only comparisons strip them.
        devInfo.setName(ssid);
        devInfo.setPwd(pwd);
        getLocalDevice(context);
        LogHelper.d(TAG, " devList.size " + devList.size());
        for (int i = 0; i < devList.size(); i++) {
            LogHelper.d(TAG, " devList.getName " + devList.get(i).getName());
            if (devInfo.getName().replace("\"", "").equals(devList.get(i).getName().replace("\"", ""))) {
                // On a match, only the password changes, and the stored name keeps its original
                // quoting.
                devList.get(i).setPwd(pwd);
                saveListToLocal(context);
                return;
            }
        }

        //只保留当前设备
        devList.clear();
        devList.add(devInfo);
        saveListToLocal(context);
    }



    public boolean isContainDevice(String ssid, Context context) {
        getLocalDevice(context);
        for (int i = 0; i < devList.size(); i++) {
            if (ssid.replace("\"", "").equals(devList.get(i).getName().replace("\"", ""))) {
                return true;
            }
        }
        return false;
    }

    public List<DevInfo> getLocalDevice(Context context) {
        String json = SharedPreferencesUtil.getLocalDevicePwd(context);
        LogHelper.d(TAG, " 取 ");
        if (!TextUtils.isEmpty(json)) {
            devList = gson.fromJson(json, new TypeToken<List<DevInfo>>() {
            }.getType());
        }
        if (devList == null) {
            devList = new ArrayList<>();
        }
        return devList;
    }


    public String getPwd(Context context, String ssid) {
        getLocalDevice(context);
        for (int i = 0; i < devList.size(); i++) {
            if (ssid.replace("\"", "").equals(devList.get(i).getName().replace("\"", ""))) {
                return devList.get(i).getPwd();
            }
        }
        // When no entry matches, including the case of an empty list, the app's default password
        // resource is returned instead of null.
        return context.getString(R.string.defult_pwd);
    }

    public void updateSsidAndPwd(Context context, String oldSSID, String newSSID, String newPwd) {
        LogHelper.d(TAG, " 98765 oldSSID " + oldSSID + " newSSID " + newSSID);
        getLocalDevice(context);
        // There is no break, so every entry whose name matches oldSSID is renamed and given the
        // new password.
        for (int i = 0; i < devList.size(); i++) {
            if (oldSSID.replace("\"", "").equals(devList.get(i).getName().replace("\"", ""))) {
                devList.get(i).setName(newSSID);
                devList.get(i).setPwd(newPwd);
                LogHelper.d(TAG, "98765 更新成功");
            }
        }
        // Saved even when no entry matched, which rewrites the unchanged list.
        saveListToLocal(context);
    }

    public void clearLocalDevice(Context context) {
        LogHelper.d("清除本地所有设备密码");
        // A list never loaded stays null and is saved as "null", which getLocalDevice turns back
        // into an empty list.
        if (devList != null)
            devList.clear();
        saveListToLocal(context);
    }


    public void delLocalDevice(Context context, String ssid) {
        getLocalDevice(context);
        for (int i = 0; i < devList.size(); i++) {
            if (ssid.replace("\"", "").equals(devList.get(i).getName().replace("\"", ""))) {
                // Only the first entry with a matching SSID is removed.
                devList.remove(i);
                break;
            }
        }
        saveListToLocal(context);
    }


    private void saveListToLocal(Context context) {
        String json = gson.toJson(devList, new TypeToken<List<DevInfo>>() {
        }.getType());
        LogHelper.d(TAG, " 存 ");
        SharedPreferencesUtil.setLocalDevicePwd(context, json);
    }


}
