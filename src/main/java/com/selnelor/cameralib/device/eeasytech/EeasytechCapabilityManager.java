/*
 * Turns a device settings description in JSON into an ordered list of CommCapability rows for a
 * settings screen. setData stores the JSON and device attributes and rebuilds the list at once;
 * every row passes through customList, which attaches the action type, dialog text or summary for
 * specific keys. After the device rows come four fixed action rows: format card, Wi-Fi details,
 * reset and about. getCapabilityList and getCommCapability then read the list that was built.
 */
package com.selnelor.cameralib.device.eeasytech;

import android.content.Context;

import com.selnelor.cameralib.device.bean.CommCapability;
import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.prirolix.base.R;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EeasytechCapabilityManager {
    private final String TAG = "EeasytechCapabilityManager";
    private Context mContext;
    /**
     * Rebuilt in place on each setData call; the same list object is returned to callers, so later
     * rebuilds change what they already hold.
     */
    private ArrayList<CommCapability> capabilityList;

    private JSONArray setItemXml = null;
    private DeviceAttr mDeviceAttr;
    /**
     * Read only while the list is built, so setIsShowSoundToggle must be called before setData for
     * the filter to apply; 0 hides the voice rows.
     */
    private int isShowSoundToggle = 1;

    public EeasytechCapabilityManager(Context pContext) {
        this.mContext = pContext;
    }

    /**
     * mDeviceAttr is stored here but not read anywhere in this class.
     */
    public void setData(JSONArray pSetItemXml,
                        DeviceAttr pDeviceAttr) {
        this.setItemXml = pSetItemXml;
        this.mDeviceAttr = pDeviceAttr;
        xmlToList();
    }

    private void xmlToList() {
        // With no JSON the method returns early and keeps any list built by an earlier call.
        if (setItemXml == null) {
            LogHelper.e(TAG, "xmlToList setItemXml == null");
            return;
        }

        if (capabilityList == null) {
            capabilityList = new ArrayList<>();
        }
        capabilityList.clear();

        try {
            // Only the first element of the array is read; any further elements are ignored.
            JSONObject jsonObject = setItemXml.getJSONObject(0);
            JSONArray jsonArray = jsonObject.getJSONArray("info");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                String key = jsonObject2.getString("name");
                // Rows named empty, "switchcam" or "rec" never become settings rows.
                if (key.equals("") || key.equals("switchcam")
                        || key.equals("rec")) continue;
                String title = jsonObject2.getString("name");
                // Labels come from items and values from index; the loop runs over items, so an
                // index array shorter than items throws a JSONException at getInt.
                JSONArray jsonArray1 = jsonObject2.getJSONArray("items");
                JSONArray jsonArray2 = jsonObject2.getJSONArray("index");
                String[] entries = new String[jsonArray1.length()];
                String[] entryValues = new String[jsonArray2.length()];
                for (int j = 0; j < jsonArray1.length(); j++) {
                    // A stored preference of 0 means labels are translated, with the raw text
                    // passed as a fallback; any other value keeps the device text.
                    if (SharedPreferencesUtil.getSetItemTranslation(mContext)
                            == 0) {
                        entries[j] = EeasytechUtil.getTranslateEntrie(key,
                                jsonArray1.getString(j),
                                mContext, jsonArray1.getString(j));
                    } else {
                        entries[j] = jsonArray1.getString(j);
                    }
                    // Values are stored as strings, so an index of 2 becomes "2".
                    entryValues[j] = jsonArray2.getInt(j) + "";

                }

                StringBuilder builder = new StringBuilder();
                CommCapability commCapability = new CommCapability();
                builder.append("778899 id " + key
                        + " title " + title + "\n");

                commCapability.setEntries(entries);
                commCapability.setEntryValues(entryValues);
                commCapability.setType(0);
                commCapability.setKey(key);
                if (SharedPreferencesUtil.getSetItemTranslation(mContext) == 0) {
                    commCapability.setTitle(EeasytechUtil.getTranslateTitle(key,
                            mContext, title));
                } else {
                    commCapability.setTitle(title);
                }
                commCapability.setSetChangeListener(true);
                LogHelper.d(TAG, builder.toString());
                // customList runs before the sound filter, so a filtered row is still configured
                // even though it is never added.
                this.customList(commCapability);
                // Only these two keys are subject to the isShowSoundToggle filter.
                if (commCapability.getKey().equals("voice_control")
                        || commCapability.getKey().equals("audio_change")) {
                    if (isShowSoundToggle == 0) {
                        LogWriteFile.write(TAG, "过滤声控开关,能力集第10位为0",
                                "logSettings.txt");
                        continue;
                    }
                }
                this.capabilityList.add(commCapability);
                LogHelper.d(TAG, "添加设置项 " + commCapability.toString());
            }
            // Marks the last device row as the end of its group, so the fixed action rows below
            // start a new group.
            if (!capabilityList.isEmpty()) {
                capabilityList.get(capabilityList.size() - 1)
                        .setGroupBottom(true);
            }

            // The four fixed rows are type 3 with click handling and are appended after every
            // device row; a JSONException earlier skips them all.
            CommCapability commCapability = new CommCapability();
            commCapability.setKey("SD0");
            commCapability.setTitle(mContext.getString(R.string.format_sd_card));
            commCapability.setType(3);
            commCapability.setSetOnClickListener(true);
            this.customList(commCapability);
            capabilityList.add(commCapability);

            commCapability = new CommCapability();
            commCapability.setKey("Net.WIFI_AP.SSID");
            commCapability.setTitle(mContext.getString(R.string.modify_wifi_info));
            commCapability.setType(3);
            commCapability.setSetOnClickListener(true);
            this.customList(commCapability);
            capabilityList.add(commCapability);

            commCapability = new CommCapability();
            commCapability.setKey("reset_to_default");
            commCapability.setTitle(mContext.getString(R.string.restore_settings));
            commCapability.setType(3);
            commCapability.setSetOnClickListener(true);
            this.customList(commCapability);
            capabilityList.add(commCapability);

            commCapability = new CommCapability();
            commCapability.setKey("Camera.Menu.DevInfo.*");
            commCapability.setTitle(mContext.getString(R.string.about_camera));
            commCapability.setType(3);
            commCapability.setSetOnClickListener(true);
            this.customList(commCapability);
            capabilityList.add(commCapability);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogHelper.d(TAG, "capabilityList 大小 " + capabilityList.size());
    }


    /**
     * Returns null rather than an empty list when nothing was built, so callers must handle null.
     */
    public ArrayList<CommCapability> getCapabilityList() {
        if (capabilityList == null || capabilityList.size() < 1) {
            LogHelper.e(TAG, "capabilityList 为空");
            return null;
        }
        LogWriteFile.write(TAG, "获取设置列表",
                "logSettings.txt");
        // A ConcurrentModificationException from a rebuild during logging only cuts the log short;
        // the list is still returned.
        try {
            for (CommCapability commCapability : capabilityList) {
                LogWriteFile.write(TAG, commCapability.toString(),
                        "logSettings.txt");

            }
        } catch (ConcurrentModificationException e) {

        }
        return capabilityList;
    }



    /**
     * Linear scan that returns the first row whose key matches, or null when the key is absent or
     * the list was never built.
     */
    public CommCapability getCommCapability(String pKey) {
        if (capabilityList == null) return null;
        for (CommCapability commCapability :
                capabilityList) {
            if (commCapability.getKey().equals(pKey)) {
                return commCapability;
            }
        }
        return null;
    }

    public void setIsShowSoundToggle(int pIsShowSoundToggle) {
        isShowSoundToggle = pIsShowSoundToggle;
    }

    /**
     * Action types used here: 1 Wi-Fi, 2 format card, 3 reset, 4 about, 5 encodec, 6 light_fre;
     * other keys keep the CommCapability defaults.
     */
    private void customList(CommCapability pCommCapability) {
        switch (pCommCapability.getKey()) {
            case "Camera.Menu.DevInfo.*":
                pCommCapability.setActionType(4);
                break;
            case "SD0":
                pCommCapability.setActionType(2);
                pCommCapability.setDialogTitle(mContext
                        .getString(R.string.warning));
                pCommCapability.setDialogContent(mContext
                        .getString(R.string.format_the_sd_card_tip));
                break;
            case "Net.WIFI_AP.SSID":
                pCommCapability.setActionType(1);
                break;
            case "reset_to_default":
                pCommCapability.setActionType(3);
                pCommCapability.setDialogTitle(mContext
                        .getString(R.string.warning));
                pCommCapability.setDialogContent(mContext
                        .getString(R.string.restore_settings));
                break;
            case "format":
                pCommCapability.setHideValue(true);
                pCommCapability.setShowProgressDialog(true);
                pCommCapability.setGroupBottom(true);
                break;
            case "rec_split_duration":
                pCommCapability.setGroupBottom(true);
                break;
            // Both keys get the fuse-box power summary; only low_power_protect also ends a group.
            case "parking_monitor":
            case "low_power_protect":
                pCommCapability.setSummary(mContext.getString(
                        GlobalOem.oem.getStringId().tips_fuse_box_power()));
                if (pCommCapability.getKey().equals("low_power_protect")) {
                    pCommCapability.setGroupBottom(true);
                }
                break;
            case "park_record_time":
            case "park_gsr_sensitivity":
                pCommCapability.setSummary(mContext.getString(
                        GlobalOem.oem.getStringId().tips_fuse_box_power()));
                break;
            case "encodec":
                pCommCapability.setActionType(5);
                break;
            // light_fre gets its own action type and also shows a progress dialog.
            case "light_fre":
                pCommCapability.setActionType(6);
                pCommCapability.setShowProgressDialog(true);
                break;
            default:
                break;
        }
    }
}
