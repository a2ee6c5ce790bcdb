/*
 * Builds and holds the list of CommCapability setting entries shown for a device. setData stores
 * the device's menu JSON and attributes and parses them at once into capabilityList.
 * getCapabilityList returns that list when it is non-empty, null for Goke and new-Hi devices, and
 * otherwise a fixed default list pruned by model and firmware version. Both the parsed and the
 * default path pass each item through customList, which attaches action numbers, warning dialogs,
 * group-bottom flags and summaries by key. getCommCapability searches whichever list was built
 * last, because capabilityList is shared mutable state that each build clears or replaces.
 */
package com.selnelor.cameralib.device.hidvr;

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

/**
 * Builds the settings list shown for a SelneLor-family device, either from the device's menu JSON
 * or from a fixed default set filtered by model.
 */
public class HiCapabilityManager {

    private String TAG = "CommCapabilityManager";
    private DeviceAttr mDeviceAttr;
    /**
     * Expected shape: an array whose first object holds a "menu" array; each menu entry has "id",
     * "title" and an optional "item" that is either an array or a single object of
     * {"id","content"}.
     */
    private JSONArray setItemXml = null;
    /**
     * Created lazily, cleared and refilled by each parse, and replaced by a fresh copy when the
     * default list is built.
     */
    private ArrayList<CommCapability> capabilityList;

    private Context mContext;

    public HiCapabilityManager(Context context) {
        mContext = context;
    }

    /**
     * Call this before getCapabilityList to get parsed items. A null array leaves the previous
     * list in place, because xmlToList returns before clearing it, although the device attributes
     * are still replaced.
     */
    public void setData(JSONArray setItemXml, DeviceAttr deviceAttr) {
        this.setItemXml = setItemXml;
        this.mDeviceAttr = deviceAttr;
        xmlToList();
    }

    /**
     * 设置
     */
    private void xmlToList() {
        if (setItemXml == null) {
            LogHelper.e(TAG, "xmlToList setItemXml == null");
            return;
        } else if (capabilityList == null) {
            capabilityList = new ArrayList<>();
        }
        // Clearing first stops repeated setData calls from appending duplicate entries.
        capabilityList.clear();
        JSONArray jsonArray;
        try {
            // Only the first element of setItemXml is read. A JSONException anywhere in the loop,
            // such as a menu entry without "title", ends parsing, and the entries added so far
            // stay in the list.
            jsonArray = setItemXml.getJSONObject(0).getJSONArray("menu");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject menuObj = jsonArray.getJSONObject(i);
                final String id = menuObj.getString("id");
                final String title = menuObj.getString("title");
                final StringBuilder sb = new StringBuilder();

                final CommCapability capability = new CommCapability();
                // sb gathers the diagnostic text for this entry, which is logged in one piece
                // after the entry is built.
                sb.append("778899 id " + id + " title " + title + "\n");
                JSONArray array = null;
                try {
                    // getJSONArray throws when "item" is a single object or is missing, leaving
                    // array null so the fallback below can tell the two cases apart.
                    array = menuObj.getJSONArray("item");
                } catch (JSONException e) {
                    sb.append("item不是数组\n");
                }
                if (array == null) {
                    // 1个元素， 所有 item 是直接的JSONObject
                    array = new JSONArray();
                    try {
                        array.put(menuObj.getJSONObject("item"));
                    } catch (JSONException e) {
                        sb.append("不存在item标签\n");
                        // With no "item" at all the entry becomes type 3, the same type the
                        // default list gives its click-only rows.
                        capability.setType(3);
                        // Resetting to null sends the entry into the click-listener branch below.
                        array = null;
                    }
                }
                capability.setKey(id);

                // A translation preference of 0 means the title is looked up via HIDevUtil with
                // the device's own title as the fallback; any other value shows the device text as
                // sent.
                if(SharedPreferencesUtil.getSetItemTranslation(mContext) == 0){
                    capability.setTitle(HIDevUtil.getTranslateTitle(id,mContext, title));
                }else {
                    capability.setTitle(title);
                }

                if (array != null) {
                    sb.append("添加item " + array);
                    // entries and values are parallel arrays: index j holds the display text and
                    // the raw id of the same option.
                    String[] entries = new String[array.length()];
                    String[] values = new String[array.length()];
                    for (int j = 0; j < array.length(); j++) {
                        // getString throws if "id" or "content" is missing, which ends the whole
                        // parse through the outer catch.
                        String item = array.getJSONObject(j).getString("id");
                        String content = array.getJSONObject(j).getString("content");
                        if (item == null) {// 防止 xml 中无 id 的情况
                            break;
                        }
                        if(SharedPreferencesUtil.getSetItemTranslation(mContext) == 0){
                            // The option's id is the lookup value and its content the fallback;
                            // for example id "1" with content "Enable" displays the localized "on"
                            // text.
                            entries[j] = HIDevUtil.getTranslateEntrie(id,item,mContext,content);
                        }else {
                            entries[j] = content;
                        }
                        // values always keep the raw device ids, so translation changes only the
                        // displayed entries.
                        values[j] = item;
                    }
                    capability.setEntries(entries);
                    capability.setEntryValues(values);
                    capability.setSetChangeListener(true);
                } else { // 无 item 标签，作为点击项
                    capability.setSetOnClickListener(true);
                }

                LogHelper.d(TAG, sb.toString());
                // customList runs before the item is added, so parsed items get the same
                // key-specific settings as default items.
                customList(capability); // 自定义 点击 类型监听
                capabilityList.add(capability);
                LogHelper.d(TAG, "添加设置项 " + capability.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public ArrayList<CommCapability> getCapabilityList() {
        // A non-empty list is returned as the shared instance, not a copy. Each item is logged to
        // logSettings.txt, and a ConcurrentModificationException during that logging is swallowed
        // so the list is still returned.
        if (capabilityList != null && capabilityList.size() >= 1) {
            LogWriteFile.write(TAG, "获取设置列表", "logSettings.txt");
            try {
                for (CommCapability capability : capabilityList) {
                    LogWriteFile.write(TAG, capability.toString(), "logSettings.txt");
                }
            } catch (ConcurrentModificationException ignored) {
            }

            return capabilityList;
        } else { // goke 和新海思机型不使用默认列表

            // Callers must handle null here. Once a default list has been built it is non-empty,
            // so later calls return it through the first branch instead of rebuilding.
            if (HIDevUtil.isGoke(mDeviceAttr) || HIDevUtil.isNewHi(mDeviceAttr)) {
                return null;
            } else {
                //默认列表
                return getDefultCapabilityList();
            }

        }

    }

    /**
     * 默认设置列表
     */
    public ArrayList<CommCapability> getDefultCapabilityList() {
        LogWriteFile.write(TAG, "获取默认设置列表", "logSettings.txt");
        if (capabilityList == null) capabilityList = new ArrayList<>();
        // The list is cleared before the context check, so with a null context the list is left
        // empty and null is returned.
        capabilityList.clear();

        if (mContext == null) return null;

        // Items are added in display order; the removals below keep the relative order of the
        // rest.
        CommCapability capabilityItem1 = new CommCapability();
        capabilityItem1.setKey("MEDIAMODE");
        capabilityItem1.setTitle(mContext.getString(R.string.video_resolution));
        capabilityItem1.setSetChangeListener(true);
        capabilityList.add(capabilityItem1); // 视频分辨率

        CommCapability capabilityItem = new CommCapability();
        capabilityItem.setKey("ENC_PAYLOAD_TYPE");
        capabilityItem.setTitle(mContext.getString(R.string.video_codec));
        capabilityItem.setSetChangeListener(true);
        capabilityList.add(capabilityItem); // 视频编码方式
        capabilityItem = new CommCapability();
        capabilityItem.setKey("format");
        capabilityItem.setTitle(mContext.getString(R.string.format_sd_card));
        // Format is a type 3 click row, not a value picker, so it gets a click listener instead of
        // a change listener.
        capabilityItem.setType(3);
        capabilityItem.setSetOnClickListener(true);
        capabilityList.add(capabilityItem); // 格式化
        capabilityItem = new CommCapability();
        capabilityItem.setKey("AUDIO");
        capabilityItem.setTitle(mContext.getString(R.string.audio_codec));
        capabilityItem.setSetChangeListener(true);
        capabilityList.add(capabilityItem); // 音频编码方式

        capabilityItem = new CommCapability();
        capabilityItem.setKey("Rec_Split_Time");
        capabilityItem.setTitle(mContext.getString(R.string.split_time));
        capabilityItem.setSetChangeListener(true);
        capabilityList.add(capabilityItem); // 录像分段时长

        CommCapability itemGsrSensitivity = new CommCapability();
        itemGsrSensitivity.setKey("GSR_SENSITIVITY");
        itemGsrSensitivity.setTitle(mContext.getString(R.string.gsr_sensitivity));
        itemGsrSensitivity.setSetChangeListener(true);
        capabilityList.add(itemGsrSensitivity); // 碰撞传感

        CommCapability itemGsrSensitivity2 = new CommCapability();
        itemGsrSensitivity2.setKey("GSR_PARKING");
        itemGsrSensitivity2.setTitle(mContext.getString(R.string.screen_stop_car));
        itemGsrSensitivity2.setSetChangeListener(true);
        capabilityList.add(itemGsrSensitivity2); // 停车碰撞检测

        CommCapability itemMdSensitivity = new CommCapability();
        itemMdSensitivity.setKey("MD_SENSITIVITY");
        itemMdSensitivity.setTitle(mContext.getString(R.string.md_sensitivity));
        itemMdSensitivity.setSetChangeListener(true);
        capabilityList.add(itemMdSensitivity); // 动态检测灵敏度

        CommCapability item1 = new CommCapability();
        item1.setKey("SCREEN_DORMANT");
        item1.setTitle(mContext.getString(R.string.screen_dormant));
        item1.setSetChangeListener(true);
        capabilityList.add(item1); // 屏幕休眠

        CommCapability itemLowFpsRec = new CommCapability();
        itemLowFpsRec.setKey("LOW_FPS_REC");
        itemLowFpsRec.setTitle(mContext.getString(R.string.low_fps_rec));
        itemLowFpsRec.setSetChangeListener(true);
        capabilityList.add(itemLowFpsRec); // 低帧录像

        CommCapability itemLowFpsRecTime = new CommCapability();
        itemLowFpsRecTime.setKey("LOW_FPS_REC_TIME");
        itemLowFpsRecTime.setTitle(mContext.getString(R.string.low_fps_rec_time));
        itemLowFpsRecTime.setSetChangeListener(true);
        capabilityList.add(itemLowFpsRecTime); // 低帧录像时长

        CommCapability itemLowPowerProtect = new CommCapability();
        itemLowPowerProtect.setKey("LOW_POWER_PROTECT");
        itemLowPowerProtect.setTitle(mContext.getString(R.string.low_voltage_protection_parameters));
        itemLowPowerProtect.setSetChangeListener(true);
        capabilityList.add(itemLowPowerProtect); // 低压保护参数

        CommCapability item5 = new CommCapability();
        item5.setKey("VOLUME");
        item5.setTitle(mContext.getString(R.string.video_volume));
        item5.setSetChangeListener(true);
        capabilityList.add(item5); // 音量调整

        CommCapability itemAntiFlicker = new CommCapability();
        itemAntiFlicker.setKey("ANTIFLICKER");
        itemAntiFlicker.setTitle(mContext.getString(R.string.anti_flicker));
        itemAntiFlicker.setSetChangeListener(true);
        capabilityList.add(itemAntiFlicker); // 抗频闪

        CommCapability itemFlip = new CommCapability();
        itemFlip.setKey("FLIP");
        itemFlip.setTitle(mContext.getString(GlobalOem.oem.getStringId().flip_state()));
        itemFlip.setSetChangeListener(true);
        capabilityList.add(itemFlip); // 翻转

        CommCapability itemMirror = new CommCapability();
        itemMirror.setKey("MIRROR");
        itemMirror.setTitle(mContext.getString(R.string.mirror));
        itemMirror.setSetChangeListener(true);
        capabilityList.add(itemMirror); // 镜像

        itemMirror = new CommCapability();
        itemMirror.setKey("getwifi.cgi?");
        itemMirror.setTitle(mContext.getString(R.string.modify_wifi_info));
        itemMirror.setType(3);
        itemMirror.setSetOnClickListener(true);
        capabilityList.add(itemMirror); // WIFI 模式设置


        CommCapability itemRestore = new CommCapability();
        itemRestore.setKey("reset.cgi?");
        itemRestore.setTitle(mContext.getString(R.string.restore_settings));
        itemRestore.setType(3);
        itemRestore.setSetOnClickListener(true);
        capabilityList.add(itemRestore); // 恢复默认设置

            CommCapability itemAbout = new CommCapability();
            itemAbout.setKey("getdeviceattr.cgi?");
            itemAbout.setTitle(mContext.getString(R.string.about_camera));
            itemAbout.setType(3);
            itemAbout.setSetOnClickListener(true);
            capabilityList.add(itemAbout); // 关于摄像机

        //去除不需要的设置
        if(mDeviceAttr != null && mDeviceAttr.getVersionPackageName() != null) {
            // Through getCapabilityList these devices never reach this point, so this branch
            // applies only when this method is called directly.
            if (HIDevUtil.isGoke(mDeviceAttr) || HIDevUtil.isNewHi(mDeviceAttr)) {
                capabilityList.remove(itemLowFpsRec);
                capabilityList.remove(itemMdSensitivity);
                capabilityList.remove(item1);
            }  else {
                // The checks run in order and the first matching substring wins; a name containing
                // both ".h8" and "M98" is treated as ".h8" and also loses low-voltage protection.
                if (mDeviceAttr.getVersionPackageName().contains(".h8") ) {
                    capabilityList.remove(itemLowFpsRec);
                    capabilityList.remove(itemMdSensitivity);
                    capabilityList.remove(item1);
                    capabilityList.remove(itemLowPowerProtect);
                } else if (mDeviceAttr.getVersionPackageName().contains("D370") ||
                        mDeviceAttr.getVersionPackageName().contains("M113")) {
                    capabilityList.remove(itemMdSensitivity);
                    capabilityList.remove(item1);
                } else if (mDeviceAttr.getVersionPackageName().contains("HY921")) {
                    capabilityList.remove(itemMdSensitivity);
                } else if (mDeviceAttr.getVersionPackageName().contains("M98")) {
                    capabilityList.remove(itemMdSensitivity);
                } else {
                    // Every branch removes motion-detection sensitivity, so it survives only when
                    // the device attributes are missing.
                    capabilityList.remove(itemMdSensitivity);
                    capabilityList.remove(item1);
                }

            }
            // Applies after any model pruning: version 1032 drops low-voltage protection, while
            // 1033 keeps it, unless the ".h8" branch already removed it.
            if (mDeviceAttr.getVersionCode() < 1033) {
                capabilityList.remove(itemLowPowerProtect);
            }

        } else {
            LogHelper.e(TAG,"没有获取到设备属性");
        }

        //自定义内容
        ArrayList<CommCapability> mList = new ArrayList<>(capabilityList);
        for (CommCapability capability : mList) {
            customList(capability);
        }
        capabilityList = mList;
        return mList;
    }

    /**
     * 获取设置项
     */
    public CommCapability getCommCapability(String key) {
        // A linear search that returns the first item whose key equals the given key, or null when
        // no list has been built or nothing matches.
        if (capabilityList == null) return null;
        for (CommCapability capability : capabilityList) {
            if (capability.getKey().equals(key)){
                return capability;
            }
        }
        return null;
    }

    /**
     * 自定义内容
     */
    private void customList(CommCapability capability) {
        String key = capability.getKey();
        // Keys not listed are left with whatever CommCapability holds by default; each listed
        // action key gets its own distinct action number.
        switch (key) {
            case "ENC_PAYLOAD_TYPE": // 视频编码
                capability.setActionType(5);
                break;
            case "ANTIFLICKER": // 抗频闪
                capability.setActionType(6);
                break;
            case"getwifi.cgi?": // WiFi模式
                capability.setActionType(1);
                break;
            case "format": // 格式化
                capability.setActionType(2);
                // Format and reset both show a warning dialog first. Reset's dialog body reuses
                // the restore-settings title string as its content.
                capability.setDialogTitle(mContext.getString(R.string.warning));
                capability.setDialogContent(mContext.getString(R.string.format_the_sd_card_tip));
                // Group-bottom is set only for format, low-frame recording and mirror.
                capability.setGroupBottom(true);
                break;
            case "reset.cgi?": // 恢复默认设置
                capability.setActionType(3);
                capability.setDialogTitle(mContext.getString(R.string.warning));
                capability.setDialogContent(mContext.getString(R.string.restore_settings));
                break;
            case "getdeviceattr.cgi?": // about
                capability.setActionType(4);
                break;
            case "devlog":
                capability.setActionType(9);
                break;
            case "getwifissid.cgi?":
                capability.setActionType(8);
                break;
            case "LOW_FPS_REC": // 低帧录像， 添加提示
                // The power-wiring tip is skipped when the stored local device SSID starts with
                // "DX-DVR"; otherwise the OEM-provided tip becomes the summary.
                if (!SharedPreferencesUtil.getLocalDevSSID(mContext).startsWith("DX-DVR"))
                    capability.setSummary(mContext.getString(GlobalOem.oem.getStringId().tips_fuse_box_power()));
                capability.setGroupBottom(true);
                break;
            case "MIRROR": // 镜像
                capability.setGroupBottom(true);
                break;
            case "LOW_POWER_PROTECT": // 低压保护
            // Low-voltage protection falls through to share the parking-collision summary rule,
            // but neither of them gets the group-bottom flag.
            case "GSR_PARKING": // 停车碰撞检测
                if (!SharedPreferencesUtil.getLocalDevSSID(mContext).startsWith("DX-DVR"))
                    capability.setSummary(mContext.getString(GlobalOem.oem.getStringId().tips_fuse_box_power()));
                break;
        }
    }


}
