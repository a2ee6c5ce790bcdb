/*
 * Turns a camera's settings menu, given as JSON, into an ordered list of CommCapability items for
 * a settings screen. If no such list exists, a fixed default list is built instead. setData stores
 * the JSON and device attributes and rebuilds at once through xmlToList; getCapabilityList returns
 * the parsed list or falls back to getDefultCapabilityList; getCommCapability looks items up by
 * key. Each item passes through customList, which adds per-key action types, dialog texts,
 * summaries and grouping flags before the item is added to the list. Both builders clear and
 * refill one shared ArrayList in place, so a list returned earlier changes whenever either builder
 * runs again.
 */
package com.selnelor.cameralib.device.mstart;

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

public class MstarCapabilityManager {

    private String TAG = "CommCapabilityManager";
    private Context mContext;
    /**
     * Created lazily and then reused; xmlToList and getDefultCapabilityList both clear and refill
     * this same instance, and getCapabilityList hands it out directly, so callers share it.
     */
    private ArrayList<CommCapability> capabilityList;
    /**
     * Only the element at index 0 is read, and it must hold a "menu" array.
     */
    private JSONArray setItemXml = null;
    private DeviceAttr mDeviceAttr;

    public MstarCapabilityManager(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The rebuild happens right away. With a null array, xmlToList returns before clearing, so the
     * previous list stays as it was.
     */
    public void setData(JSONArray setItemXml, DeviceAttr mDeviceAttr) {
        this.setItemXml = setItemXml;
        this.mDeviceAttr = mDeviceAttr;
        xmlToList();
    }

    /**
     * A JSONException outside the inner handlers stops the parse mid-loop. That covers an empty
     * array, a missing "menu", a missing id or title, or a bad option. The stack trace is printed
     * and the items added so far remain. The Wi-Fi and about entries are then not appended.
     */
    private void xmlToList() {
        if (setItemXml == null) {
            LogHelper.e(TAG, "xmlToList setItemXml == null");
            return;
        }
        if (capabilityList == null) {
            capabilityList = new ArrayList<>();
        }
        capabilityList.clear();
        try {
            // For an empty array this throws, and the catch at the end leaves the list cleared and
            // empty. getCapabilityList then serves the defaults.
            JSONObject setItem = setItemXml.getJSONObject(0);
            JSONArray jitem = setItem.getJSONArray("menu");
            for (int i = 0; i < jitem.length(); i++) {
                JSONObject jt = jitem.getJSONObject(i);
                String id = jt.getString("id");
                String title = jt.getString("title");
                StringBuilder log_comm = new StringBuilder();
                CommCapability comm = new CommCapability();
                log_comm.append("778899 id " + id + " title " + title + "\n");
                // "item" may be an array, a single object, or absent. Each case is tried in turn,
                // and the failures are only recorded in log_comm.
                JSONArray item = null;
                try {
                    item = jt.getJSONArray("item");
                } catch (JSONException e) {
                    log_comm.append("item不是数组" + "\n");
                }
                // A lone object under "item" is wrapped in a one-element array so the option loop
                // below can treat both shapes alike. With no "item" at all, the item becomes type
                // 3 with no options and falls to the click branch.
                if (item == null) {
                    try {
                        item = new JSONArray();
                        JSONObject menu = jt.getJSONObject("item");
                        item.put(menu);
                    } catch (JSONException e) {
                        log_comm.append("不存在item标签" + "\n");
                        item = null;
                        comm.setType(3);
                    }
                }
                // Entries with id SyncTime are built but never added to the list.
                if (!id.equals("SyncTime")) {
                    comm.setKey(id);
                    // A stored preference of 0 selects the MstarDevUtil translation, which also
                    // receives the device's own title. Any other value shows the device title
                    // unchanged.
                    if (SharedPreferencesUtil.getSetItemTranslation(mContext) == 0) {
                        comm.setTitle(MstarDevUtil.getTranslateTitle(id, mContext, title));
                    } else {
                        comm.setTitle(title);
                    }
                    // UserSetMerge is dropped here, after key and title were set but before it is
                    // added.
                    if (id.equals("UserSetMerge")){
                        continue;
                    }
                    if (item != null) {
                        // A one-option switch gets a second option appended so the user has two
                        // choices. For example, [{id:"OFF"}] becomes [{id:"OFF"},{id:"ON"}]. FCWS
                        // and LDWS below do the same but use the id "On", matching their own
                        // casing.
                        if (id.equals("SoundRecord") || id.equals("SoundIndicator")) {
                            if (item.length() == 1) {
                                JSONObject menu = new JSONObject();
                                menu.put("content", mContext.getString(R.string.mstart_entrie_on));
                                menu.put("id", "ON");
                                item.put(menu);
                            }
                        } else if (id.equals("FCWS") || id.equals("LDWS")) {
                            if (item.length() == 1) {
                                JSONObject menu = new JSONObject();
                                menu.put("content", mContext.getString(R.string.mstart_entrie_on));
                                menu.put("id", "On");
                                item.put(menu);
                            }
                        }
                        // These ids are skipped even when they carry options, so they never reach
                        // the list.
                        if (id.equals("EV") || id.equals("VideoTimeLapse")) {
                            // these items are not listed
                            continue;
                        } else {
                            log_comm.append("添加item ").append(item);
                            // Both arrays are sized to the option count and filled by index, so
                            // entries[j] and entryValues[j] describe the same option. In this
                            // loop, content holds the option's "id" (the value sent) and
                            // content_id holds its "content" (the text shown).
                            String[] entries1 = new String[item.length()];
                            String[] entryValues1 = new String[item.length()];
                            for (int j = 0; j < item.length(); j++) {
                                String content = item.getJSONObject(j).getString("id");
                                String content_id = item.getJSONObject(j).getString("content");
                                if (content == null) {
                                    break;
                                }
                                // The translation preference is read again for every option.
                                // Translated labels go to entries only; entryValues keep the raw
                                // id.
                                if (SharedPreferencesUtil.getSetItemTranslation(mContext) == 0) {
                                    entries1[j] = MstarDevUtil.getTranslateEntrie(id, content, mContext, content_id);
                                } else {
                                    entries1[j] = content_id;
                                }
                                entryValues1[j] = content;
                            }
                            comm.setEntries(entries1);
                            comm.setEntryValues(entryValues1);
                            // Items with options are marked for change handling. Items without
                            // options are marked for click handling in the else branch instead.
                            comm.setSetChangeListener(true);
                        }
                    } else {
                        comm.setSetOnClickListener(true);
                    }
                    LogHelper.d(TAG, log_comm.toString());
                    // Per-key customisation runs before the item is added, so the list never holds
                    // an item without its action settings.
                    customList(comm);
                    capabilityList.add(comm);
                    LogHelper.d(TAG, "添加设置项 " + comm.toString());
                }
            }
            //WIFI SET
            boolean hasWifi = false;
            // Any of the three Wi-Fi keys counts as present. If none of them appear, a clickable
            // item keyed Net.WIFI_AP.SSID is appended, and customList gives it action type 1.
            for (CommCapability commCapability : capabilityList) {
                if (commCapability.getKey().equals("Net.WIFI_AP.SSID") || commCapability.getKey().equals("Net.WIFI_AP")
                        || commCapability.getKey().equals("Net.WIFI_AP.CryptoKey")) {
                    hasWifi = true;
                    break;
                }
            }
            if (!hasWifi) {
                CommCapability wifiSetting = new CommCapability();
                wifiSetting.setKey("Net.WIFI_AP.SSID");
                wifiSetting.setTitle(mContext.getString(R.string.modify_wifi_info));
                wifiSetting.setType(3);
                wifiSetting.setSetOnClickListener(true);
                customList(wifiSetting);
                capabilityList.add(wifiSetting);
            }
            //ABOUT camera
            boolean hasAbout = false;
            // As with Wi-Fi, an about item is appended only when the device menu does not already
            // provide Camera.Menu.DevInfo.* . This keeps exactly one such entry.
            for (CommCapability commCapability : capabilityList) {
                if (commCapability.getKey().equals("Camera.Menu.DevInfo.*")) {
                    hasAbout = true;
                    break;
                }
            }
            if (!hasAbout) {
                CommCapability aboutCamera = new CommCapability();
                aboutCamera.setKey("Camera.Menu.DevInfo.*");
                aboutCamera.setTitle(mContext.getString(R.string.about_camera));
                aboutCamera.setType(3);
                aboutCamera.setSetOnClickListener(true);
                customList(aboutCamera);
                capabilityList.add(aboutCamera);
            }
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty list is replaced by the defaults. The defaults overwrite capabilityList, so
     * later calls return them without rebuilding.
     */
    public ArrayList<CommCapability> getCapabilityList() {
        if (capabilityList == null || capabilityList.size() < 1) {
            return getDefultCapabilityList();
        } else {
            // Only the first Net.WIFI_AP.CryptoKey item is removed on each call. Breaking right
            // after the removal keeps the for-each loop from touching the modified list again. The
            // removal is permanent, because the shared list itself is changed.
            for (CommCapability commCapability : capabilityList) {
                if (commCapability.getKey().equals("Net.WIFI_AP.CryptoKey")) {
                    capabilityList.remove(commCapability);
                    break;
                }
            }
            LogWriteFile.write(TAG, "获取设置列表", "logSettings.txt");
            // A ConcurrentModificationException raised while logging is swallowed, so the list is
            // still returned even if the log stays incomplete.
            try {
                for (CommCapability commCapability : capabilityList) {
                    LogWriteFile.write(TAG, commCapability.toString(), "logSettings.txt");
                }
            }catch (ConcurrentModificationException e){
            }
            return capabilityList;
        }
    }

    /**
     * Builds a fixed list with no device data. The order shown here is the order the screen
     * receives. Each choice item pairs display text with a value by index: for VideoClipTime, the
     * second label maps to "3MIN".
     */
    public ArrayList<CommCapability> getDefultCapabilityList() {
        LogWriteFile.write(TAG, "获取默认设置列表", "logSettings.txt");
        if (capabilityList == null) {
            capabilityList = new ArrayList<>();
        }
        // Clearing the shared list discards any parsed device items, so calling this directly
        // replaces them until setData runs again.
        capabilityList.clear();
        CommCapability use_cvbs = new CommCapability();
        use_cvbs.setKey("Camera.Menu.VideoRes");
        use_cvbs.setTitle(mContext.getString(R.string.video_resolution));
        use_cvbs.setSetChangeListener(true);
        String[] str_resolution = {"1080P"};
        use_cvbs.setEntries(str_resolution);
        use_cvbs.setEntryValues(new String[]{"1080P"});
        capabilityList.add(use_cvbs);



        CommCapability mstart_encodetype = new CommCapability();
        mstart_encodetype.setKey("Camera.Menu.EncodeType");
        mstart_encodetype.setTitle(mContext.getString(R.string.video_codec));
        mstart_encodetype.setSetChangeListener(true);
        String[] str_encodetype = {"H264","H265"};
        mstart_encodetype.setEntries(str_encodetype);
        mstart_encodetype.setEntryValues(new String[]{"H264","H265"});
        capabilityList.add(mstart_encodetype);

        CommCapability mstart_sd_format = new CommCapability();
        mstart_sd_format.setKey("SD0");
        mstart_sd_format.setTitle(mContext.getString(R.string.format_sd_card));
        mstart_sd_format.setType(3);
        mstart_sd_format.setSetOnClickListener(true);
        capabilityList.add(mstart_sd_format);


        CommCapability mstart_audiorecord_format = new CommCapability();
        mstart_audiorecord_format.setKey("Camera.Menu.RecordWithAudio");
        mstart_audiorecord_format.setTitle(mContext.getString(R.string.audio_codec));
        mstart_audiorecord_format.setSetChangeListener(true);
        // These two labels are literal strings rather than resources, so they are the same in
        // every locale. The values sent are still OFF and ON.
        String[] str_audiorecord_format = {"关","开"};
        mstart_audiorecord_format.setEntries(str_audiorecord_format);
        mstart_audiorecord_format.setEntryValues(new String[]{"OFF","ON"});
        capabilityList.add(mstart_audiorecord_format);

        CommCapability mstart_videofragment_format = new CommCapability();
        mstart_videofragment_format.setKey("Camera.Menu.VideoClipTime");
        mstart_videofragment_format.setTitle(mContext.getString(R.string.split_time));
        mstart_videofragment_format.setSetChangeListener(true);
        String[] str_videofragment_format = {mContext.getString(R.string.mstart_video_duration_1min),
                mContext.getString(R.string.mstart_video_duration_3min),
                mContext.getString(R.string.mstart_video_duration_5min)};
        String[] str_videofragment_format_values = {"1MIN","3MIN","5MIN"};
        mstart_videofragment_format.setEntries(str_videofragment_format);
        mstart_videofragment_format.setEntryValues(str_videofragment_format_values);
        capabilityList.add(mstart_videofragment_format);

        CommCapability mstart_gsensorrecord_format = new CommCapability();
        mstart_gsensorrecord_format.setKey("Camera.Menu.GSensor");
        mstart_gsensorrecord_format.setTitle(mContext.getString(R.string.gsr_sensitivity));
        mstart_gsensorrecord_format.setSetChangeListener(true);
        String[] str_gsensorrecord_format = {mContext.getString(R.string.mstart_gensor_emr_video_close),
                mContext.getString(R.string.mstart_gensor_emr_video_low),
                mContext.getString(R.string.mstart_gensor_emr_video_middle),
                mContext.getString(R.string.mstart_gensor_emr_video_high)};
        // The display labels come from resources, but the values follow the pattern OFF, LEVEL0,
        // LEVEL1, LEVEL2. The parking, volume and battery items below reuse the LEVEL pattern;
        // battery has no OFF.
        String[] str_gsensorrecord_format_values = {"OFF","LEVEL0","LEVEL1","LEVEL2"};
        mstart_gsensorrecord_format.setEntries(str_gsensorrecord_format);
        mstart_gsensorrecord_format.setEntryValues(str_gsensorrecord_format_values);
        capabilityList.add(mstart_gsensorrecord_format);

        CommCapability mstart_parkrecord_format = new CommCapability();
        mstart_parkrecord_format.setKey("Camera.Menu.ParkingMonitor");
        mstart_parkrecord_format.setTitle(mContext.getString(R.string.screen_stop_car));
        mstart_parkrecord_format.setSetChangeListener(true);
        String[] str_parkrecord_format = {mContext.getString(R.string.mstart_gensor_park_close),
                mContext.getString(R.string.mstart_gensor_park_low),
                mContext.getString(R.string.mstart_gensor_park_middle),
                mContext.getString(R.string.mstart_gensor_park_high)};
        String[] str_parkrecord_format_values = {"OFF","LEVEL0","LEVEL1","LEVEL2"};
        mstart_parkrecord_format.setEntries(str_parkrecord_format);
        mstart_parkrecord_format.setEntryValues(str_parkrecord_format_values);
        capabilityList.add(mstart_parkrecord_format);

        CommCapability mstart_timelapse_format = new CommCapability();
        mstart_timelapse_format.setKey("Camera.Menu.Timelapse");
        mstart_timelapse_format.setTitle(mContext.getString(R.string.low_fps_rec_time));
        mstart_timelapse_format.setSetChangeListener(true);
        String[] str_timelapse_format = {mContext.getString(R.string.mstart_low_fps_duration_close),
                mContext.getString(R.string.mstart_low_fps_duration_10min),
                mContext.getString(R.string.mstart_low_fps_duration_12h),
                mContext.getString(R.string.mstart_low_fps_duration_24h),
                mContext.getString(R.string.mstart_low_fps_duration_48h)};
        String[] str_timelapse_format_values = {"OFF","10MIN","12H","24H","48H"};
        mstart_timelapse_format.setEntries(str_timelapse_format);
        mstart_timelapse_format.setEntryValues(str_timelapse_format_values);
        capabilityList.add(mstart_timelapse_format);

        CommCapability mstart_battery_format = new CommCapability();
        mstart_battery_format.setKey("Camera.Menu.BatProtect");
        mstart_battery_format.setTitle(mContext.getString(R.string.low_voltage_protection_parameters));
        mstart_battery_format.setSetChangeListener(true);
        String[] str_battery_format = {mContext.getString(R.string.mstart_low_voltage_protection_11_8v),
                mContext.getString(R.string.mstart_low_voltage_protection_12v),
                mContext.getString(R.string.mstart_low_voltage_protection_12_2v)};
        String[] str_battery_format_values = {"LEVEL0","LEVEL1","LEVEL2"};
        mstart_battery_format.setEntries(str_battery_format);
        mstart_battery_format.setEntryValues(str_battery_format_values);
        capabilityList.add(mstart_battery_format);

        CommCapability mstart_videovolume_format = new CommCapability();
        mstart_videovolume_format.setKey("Camera.Menu.VoiceSwitch");
        mstart_videovolume_format.setTitle(mContext.getString(R.string.video_volume));
        mstart_videovolume_format.setSetChangeListener(true);
        String[] str_videovolume_format = {mContext.getString(R.string.mstart_speaker_volume_off),
                mContext.getString(R.string.mstart_speaker_volume_level0),
                mContext.getString(R.string.mstart_speaker_volume_level1),
                mContext.getString(R.string.mstart_speaker_volume_level2)};
        String[] str_videovolume_format_values = {"OFF","LEVEL0","LEVEL1","LEVEL2"};
        mstart_videovolume_format.setEntries(str_videovolume_format);
        mstart_videovolume_format.setEntryValues(str_videovolume_format_values);
        capabilityList.add(mstart_videovolume_format);

        CommCapability mstart_antiflicker_format = new CommCapability();
        mstart_antiflicker_format.setKey("Camera.Menu.Flicker");
        mstart_antiflicker_format.setTitle(mContext.getString(R.string.anti_flicker));
        mstart_antiflicker_format.setSetChangeListener(true);
        String[] str_antiflicker_format = {mContext.getString(R.string.mstart_antiflicker_50hz),
                mContext.getString(R.string.mstart_antiflicker_60hz)};
        String[] str_antiflicker_format_values = {"50HZ","60HZ"};
        mstart_antiflicker_format.setEntries(str_antiflicker_format);
        mstart_antiflicker_format.setEntryValues(str_antiflicker_format_values);
        capabilityList.add(mstart_antiflicker_format);

        CommCapability mstart_upsidedown_format = new CommCapability();
        mstart_upsidedown_format.setKey("Camera.Menu.UpsideDown");
        mstart_upsidedown_format.setTitle(mContext.getString(R.string.mirror_and_flip));
        mstart_upsidedown_format.setSetChangeListener(true);
        String[] str_upsidedown_format = {mContext.getString(R.string.mstart_upsidedown_on),
                mContext.getString(R.string.mstart_upsidedown_off)};
        String[] str_upsidedown_format_values = {"ON","OFF"};
        mstart_upsidedown_format.setEntries(str_upsidedown_format);
        mstart_upsidedown_format.setEntryValues(str_upsidedown_format_values);
        capabilityList.add(mstart_upsidedown_format);


        //WIFI SET
        CommCapability wifiSetting = new CommCapability();
        // This default uses the key Net.WIFI_AP, whereas the parsed path uses Net.WIFI_AP.SSID.
        // customList only assigns action type 1 to the SSID key, so this item keeps whatever
        // action type CommCapability starts with.
        wifiSetting.setKey("Net.WIFI_AP");
        wifiSetting.setTitle(mContext.getString(R.string.modify_wifi_info));
        wifiSetting.setType(3);
        wifiSetting.setSetOnClickListener(true);
        capabilityList.add(wifiSetting);

        // The key reset_to_default is one of the two keys customList turns into a warning dialog
        // with action type 3.
        CommCapability mCameraUpdate = new CommCapability();
        mCameraUpdate.setKey("reset_to_default");
        mCameraUpdate.setTitle(mContext.getString(R.string.restore_settings));
        mCameraUpdate.setType(3);
        mCameraUpdate.setSetOnClickListener(true);
        capabilityList.add(mCameraUpdate);

        //ABOUT camera
        CommCapability aboutCamera = new CommCapability();
        aboutCamera.setKey("Camera.Menu.DevInfo.*");
        aboutCamera.setTitle(mContext.getString(R.string.about_camera));
        aboutCamera.setType(3);
        aboutCamera.setSetOnClickListener(true);
        capabilityList.add(aboutCamera);

        // Missing device attributes are only logged here. The default list is still built and
        // returned in full.
        if (mDeviceAttr == null || mDeviceAttr.getVersionPackageName() == null) {
            LogHelper.e(TAG, "没有获取到设备属性");
        }
        // Customisation runs once over the finished list, unlike xmlToList, which customises each
        // item just before adding it.
        for (CommCapability commCapability : capabilityList) {
            customList(commCapability);
        }
        return capabilityList;
    }

    /**
     * Returns the first item whose key matches, or null when none does. If the list was never
     * built, it returns null without falling back to the defaults.
     */
    public CommCapability getCommCapability(String key) {
        if (capabilityList == null) {
            return null;
        }
        for (CommCapability commCapability : capabilityList) {
            if (commCapability.getKey().equals(key)) {
                return commCapability;
            }
        }
        return null;
    }

    /**
     * 定制界面，特殊处理
     */
    private void customList(CommCapability capability) {
        // Each key with a case gets fixed settings, and keys without a case are left untouched.
        // Action types 1 to 6 are assigned per key: 1 Wi-Fi SSID, 2 SD format, 3 reset, 4 about, 5
        // encode type, 6 flicker. The switch needs a non-null key, which both builders always set
        // first.
        switch (capability.getKey()) {
            // Both reset keys share one confirmation dialog with a warning title, whichever key
            // the device reports.
            case "reset_to_default":
            case "FactoryReset":
                capability.setActionType(3);
                capability.setDialogTitle(mContext.getString(R.string.warning));
                capability.setDialogContent(mContext.getString(R.string.restore_settings));
                break;
            case "Net.WIFI_AP.SSID":
                capability.setActionType(1);
                break;
            // SD formatting asks for confirmation with its own tip text and closes a visual group.
            // VideoClipTime and BatProtect also set the group-bottom flag.
            case "SD0":
                capability.setActionType(2);
                capability.setDialogTitle(mContext.getString(R.string.warning));
                capability.setDialogContent(mContext.getString(R.string.format_the_sd_card_tip));
                capability.setGroupBottom(true);
                break;
            case "Camera.Menu.DevInfo.*":
                capability.setActionType(4);
                break;
            case "Camera.Menu.VideoClipTime":
                capability.setGroupBottom(true);
                break;
            // Changing flicker shows a progress dialog with action type 6.
            case "Camera.Menu.Flicker":

                capability.setActionType(6);
                capability.setShowProgressDialog(true);
                break;
            case "Camera.Menu.EncodeType":
                capability.setActionType(5);
                break;
            // The "format" key hides its current value, shows progress and closes a group.
            case "format":
                capability.setHideValue(true);
                capability.setShowProgressDialog(true);
                capability.setGroupBottom(true);
                break;
            case "Camera.Menu.Timelapse":
            case "Camera.Menu.ParkingMonitor":
                // The summary text is looked up through the OEM string table, so its wording
                // depends on the configured OEM.
                capability.setSummary(mContext.getString(GlobalOem.oem.getStringId().tips_fuse_box_power()));
                break;
            case "Camera.Menu.BatProtect":
                capability.setSummary(mContext.getString(GlobalOem.oem.getStringId().tips_fuse_box_power()));
                capability.setGroupBottom(true);
                break;
        }
    }
}
