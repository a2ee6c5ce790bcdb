/*
 * Builds and caches the list of device settings items, as CommCapability objects, for a dashcam
 * connection. setData stores the JSON settings data and the device attributes, but xmlToList only
 * null-checks the JSON. getCapabilityList therefore returns the cached list, or asks
 * getDefultCapabilityList to build a fixed default set. That set is trimmed by the device's
 * version package name, then customList adds action types, dialogs and summaries by key.
 * getCommCapability searches whichever list was last built.
 */
package com.selnelor.cameralib.device.smdvr;

import static com.selnelor.cameralib.device.smdvr.SmDevConst.*;

import android.content.Context;

import com.selnelor.cameralib.device.bean.CommCapability;
import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.prirolix.base.R;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import org.json.JSONArray;

public class SmCapabilityManager {

    /**
     * Tag written with every LogHelper and LogWriteFile entry from this class.
     */
    private String TAG = "SmCapabilityManager";

    private Context mContext;

    /**
     * Kept by setData; nothing here reads it beyond the null check in xmlToList.
     */
    private JSONArray setItemXml = null;

    /**
     * A single instance is reused, because getDefultCapabilityList clears and refills it, so a
     * list returned earlier changes along with it.
     */
    private ArrayList<CommCapability> capabilityList;

    /**
     * When null, both Novatek flags stay false and the full default list is built.
     */
    private DeviceAttr mDeviceAttr;

    public SmCapabilityManager(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Does not clear capabilityList, so once a non-empty list is cached, getCapabilityList keeps
     * returning it without re-reading the new device attributes.
     */
    public void setData(JSONArray setItemXml, DeviceAttr deviceAttr) {
        this.setItemXml = setItemXml;
        this.mDeviceAttr = deviceAttr;
        xmlToList();
    }

    private void xmlToList() {
        if (setItemXml == null) {
            LogHelper.e(TAG, "xmlToList setItemXml == null");
            return;
        }
    }

    /**
     * 获取设备项列表
     */
    public ArrayList<CommCapability> getCapabilityList() {
        // A null or empty cache falls through to the default builder, which also fills the cache
        // for later calls.
        if (capabilityList == null || capabilityList.size() < 1) {
            return getDefultCapabilityList();
        }
        LogWriteFile.write(TAG,"获取设置列表","logSettings.txt");

        // If the list changes while it is being logged, the exception only cuts the logging short
        // and the list is still returned.
        try {
            for (CommCapability capability : capabilityList) {
                LogWriteFile.write(TAG,capability.toString(),"logSettings.txt");
            }
        } catch (ConcurrentModificationException e) {
            // nothing todo
        }
        return capabilityList;
    }

    public ArrayList<CommCapability> getDefultCapabilityList() {
        LogWriteFile.write(TAG,"获取默认设置列表","logSettings.txt");

        // contains("Novatek") drops the sensor and power items, while exact equality only drops
        // volume. For "Novatek" both flags are true and 9 items result; "NovatekX" gives 10; any
        // name without "Novatek" gives 14.
        boolean isNovatek = false;
        boolean isNovatekPlatfrom = false;
        if (capabilityList == null) {
            capabilityList = new ArrayList();
        }
        // Clearing first makes repeated calls rebuild rather than append duplicates.
        capabilityList.clear();
        if (mDeviceAttr != null) {
            isNovatek = mDeviceAttr.getVersionPackageName().contains("Novatek");
            isNovatekPlatfrom = mDeviceAttr.getVersionPackageName().equals("Novatek");
        }
        // 分辨率
        CommCapability mediaMode = new CommCapability();
        mediaMode.setKey(SM_SET_KEY_MEDIAMODE);
        mediaMode.setTitle(mContext.getString(R.string.video_resolution));
        mediaMode.setSetChangeListener(true);
        capabilityList.add(mediaMode);
        // 格式化
        CommCapability setup = new CommCapability();
        setup.setKey(SM_SET_KEY_FORMAT_SD);
        setup.setTitle(mContext.getString(R.string.format_sd_card));
        // Type 3 with a click listener marks action items, as with Wi-Fi, reset and about, while
        // the other items register a change listener.
        setup.setType(3);
        setup.setSetOnClickListener(true);
        capabilityList.add(setup);
        // 音频开关
        CommCapability audio = new CommCapability();
        audio.setKey(SM_SET_KEY_AUDIO);
        audio.setTitle(mContext.getString(R.string.audio_codec));
        audio.setSetChangeListener(true);
        capabilityList.add(audio);
        // 循环录像录制时间
        CommCapability recSplitTime = new CommCapability();
        recSplitTime.setKey(SM_SET_KEY_REC_SPLIT_TIME);
        recSplitTime.setTitle(mContext.getString(R.string.split_time));
        recSplitTime.setSetChangeListener(true);
        capabilityList.add(recSplitTime);
        // The four items in this block are added only when the package name lacks "Novatek", and
        // customList gives three of them a summary.
        if (!isNovatek) {
            // 碰撞触发灵敏度
            CommCapability gsr = new CommCapability();
            gsr.setKey(SM_SET_KEY_GSR_SENSITIVITY);
            gsr.setTitle(mContext.getString(R.string.gsr_sensitivity));
            gsr.setSetChangeListener(true);
            capabilityList.add(gsr);
            // 停车灵敏度
            CommCapability gsrParking = new CommCapability();
            gsrParking.setKey(SM_SET_KEY_GSR_PARKING);
            gsrParking.setTitle(mContext.getString(R.string.screen_stop_car));
            gsrParking.setSetChangeListener(true);
            capabilityList.add(gsrParking);

            //低帧录制时间
            CommCapability lowFpsRecTime = new CommCapability();
            lowFpsRecTime.setKey(SM_SET_KEY_LOW_FPS_REC_TIME);
            lowFpsRecTime.setTitle(mContext.getString(R.string.low_fps_rec_time));
            lowFpsRecTime.setSetChangeListener(true);
            capabilityList.add(lowFpsRecTime);

            CommCapability lowPowerProtect = new CommCapability();
            lowPowerProtect.setKey(SM_SET_KEY_LOW_POWER_PROTECT);
            lowPowerProtect.setTitle(mContext.getString(R.string.low_voltage_protection_parameters));
            lowPowerProtect.setSetChangeListener(true);
            capabilityList.add(lowPowerProtect);
        }
        // Volume is left out only when the name is exactly "Novatek".
        if (!isNovatekPlatfrom) {
            CommCapability volume = new CommCapability();
            volume.setKey(SM_SET_KEY_VOLUME);
            volume.setTitle(mContext.getString(R.string.video_volume));
            volume.setSetChangeListener(true);
            capabilityList.add(volume);
        }
        //防闪烁
        CommCapability antiFlicker = new CommCapability();
        antiFlicker.setKey(SM_SET_KEY_ANTIFLICKER);
        antiFlicker.setTitle(mContext.getString(R.string.anti_flicker));
        antiFlicker.setSetChangeListener(true);
        capabilityList.add(antiFlicker);

        //翻转/镜像
        CommCapability flipAndMirror = new CommCapability();
        flipAndMirror.setKey(SM_SET_KEY_FLIP_AND_MIRROR);
        flipAndMirror.setTitle(mContext.getString(R.string.mirror_and_flip));
        flipAndMirror.setSetChangeListener(true);
        capabilityList.add(flipAndMirror);

        // WIFI信息
        CommCapability wifiInfo = new CommCapability();
        wifiInfo.setKey(SM_SET_KEY_MODIFY_WIFI);
        wifiInfo.setTitle(mContext.getString(R.string.modify_wifi_info));
        wifiInfo.setType(3);
        wifiInfo.setSetOnClickListener(true);
        capabilityList.add(wifiInfo);

        // 恢复出厂设置
        CommCapability reset = new CommCapability();
        reset.setKey(SM_SET_KEY_RESTORE_FACTORY);
        reset.setTitle(mContext.getString(R.string.restore_settings));
        reset.setType(3);
        reset.setSetOnClickListener(true);
        capabilityList.add(reset);

        // 设备信息
        CommCapability devInfo = new CommCapability();
        devInfo.setKey(SM_SET_KEY_ABOUT_CAMERA);
        devInfo.setTitle(mContext.getString(R.string.about_camera));
        devInfo.setType(3);
        devInfo.setSetOnClickListener(true);
        capabilityList.add(devInfo);

        //定制化操作
        for (CommCapability commCapability : capabilityList) {
            customList(commCapability);
        }
        LogHelper.d(TAG, "获取到设备项的数量 " + capabilityList.size());
        return capabilityList;
    }

    /**
     * 获取key对应设置项
     */
    public CommCapability getCommCapability(String key) {
        // capabilityList is created only by getDefultCapabilityList, so a list getter must run
        // first; an unknown key returns null.
        for (CommCapability capability : capabilityList) {
            if (capability.getKey().equals(key)) {
                return capability;
            }
        }
        return null;
    }

    private void customList(CommCapability capability) {
        // Action types set here: 1 Wi-Fi, 2 format, 3 reset, 4 about, 6 anti-flicker. Keys without
        // a case keep only what the builder set.
        switch (capability.getKey()) {
            case SM_SET_KEY_FORMAT_SD:
                capability.setActionType(2);
                capability.setDialogTitle(mContext.getString(R.string.warning));
                capability.setDialogContent(mContext.getString(R.string.format_the_sd_card_tip));
                // Format and low-power protect are the items marked as group bottoms.
                capability.setGroupBottom(true);
                break;
            case SM_SET_KEY_GSR_PARKING:
                capability.setSummary(mContext.getString(GlobalOem.oem.getStringId().tips_fuse_box_power()));
                break;
            case SM_SET_KEY_LOW_FPS_REC_TIME:
                capability.setSummary(mContext.getString(GlobalOem.oem.getStringId().tips_fuse_box_power()));
                break;
            case SM_SET_KEY_LOW_POWER_PROTECT:
                capability.setGroupBottom(true);
                capability.setSummary(mContext.getString(GlobalOem.oem.getStringId().tips_fuse_box_power()));
                break;
            case SM_SET_KEY_ABOUT_CAMERA:
                capability.setActionType(4);
                break;
            case SM_SET_KEY_MODIFY_WIFI:
                capability.setActionType(1);
                break;
            case SM_SET_KEY_RESTORE_FACTORY:
                capability.setActionType(3);
                capability.setDialogTitle(mContext.getString(R.string.warning));
                capability.setDialogContent(mContext.getString(R.string.restore_settings));
                break;
            case SM_SET_KEY_ANTIFLICKER:
                capability.setActionType(6);
                capability.setShowProgressDialog(true);
                break;
            default:
                break;
        }
    }

}
