/*
 * A debug settings screen built from a preference resource that the OEM layout provider supplies.
 * onCreatePreferences inflates that resource, then initView loads each entry's current value
 * through SharedPreferencesUtil and installs listeners that write changes back, and then
 * executeAction runs the optional action given to the constructor. The switch entries and the
 * send-log entry go through onPreferenceClick, which writes back the negation of the stored flag.
 * The list entries parse the chosen string into an int before storing it. Sending logs first
 * prunes the log directory, then zips it and hands the archive to the share helper.
 */
package com.taldeza.dv.activitys.debug.fragment;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.taldeza.dv.activitys.debug.DbgPreferActivity;
import com.taldeza.dv.activitys.debug.DebugPreferActivityOld;
import com.taldeza.dv.activitys.debug.FileProcessor;
import com.taldeza.dv.service.MessageService;
import com.selnelor.cameralib.file.FileOper;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.utils.Confecting;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.ToastManager;
import com.prirolix.base.R;
import com.prirolix.base.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the click listener for the three switch entries and the send-log entry, all handled in
 * onPreferenceClick.
 */
public class SettingFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    /**
     * Tag passed to LogHelper by this fragment's own log calls; the log-pruning code uses a
     * separate "log" tag.
     */
    private String TAG = "SettingFragment";

    private SharedPreferences sharedPreferences = null;

    /**
     * These keys must match the keys in the inflated preference resource, and onPreferenceClick
     * switches on four of them, so renaming one here without changing the resource breaks both the
     * lookup and the dispatch.
     */
    public static final String KEY_NETWORK_SPEED = "show_network_speed";
    public static final String KEY_SHOW_RSSI = "show_rssi";
    public static final String KEY_SEND_LOG = "send_log";
    public static final String KEY_GPS_MODEL = "gps_model";
    public static final String KEY_AUTO_TEST = "auto_test_int";
    public static final String KEY_MAP_SELECT = "map_select";
    public static final String KEY_PHONE_MODEL = "phone_model";
    public static final String KEY_PHONE_MANUFACTURER = "phone_manufacturer";
    public static final String KEY_PHONE_ANDROID_VER = "phone_android_version";
    public static final String KEY_BACK_PLAY_MODEL = "back_play_model";
    public static final String KEY_SETTINGS_TRANSLATE = "set_item_translation";
    public static final String KEY_WIFI_CONNECT_TYPE = "wifi_connect_type";
    public static final String KEY_GPS_RSSI = "gps_rssi";
    public static final String KEY_THM_GET_TYPE = "thm_get_type";
    public static final String KEY_SMALL_FRAME = "small_frame";
    public static final String KEY_MAX_CACHED_DURATION = "max_cached_duration";


    private SwitchPreferenceCompat networkSpeed;
    private SwitchPreferenceCompat showRssi;
    private SwitchPreferenceCompat gpsModel;
    private Preference sendLog;
    private ListPreference autoTest;
    private ListPreference mapSelect;
    private Preference phoneModel;
    private Preference phoneManufacturer;
    private Preference phoneAndroidVersion;
    private SwitchPreferenceCompat blackScreenWithSound;
    private ListPreference backPlayModel;
    private ListPreference setTranslate;
    private ListPreference wifiConnectType;
    private ListPreference gpsRssi;
    private ListPreference thmGetType;
    private ListPreference smallFrame;
    private SeekBarPreference maxCachedDuration;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // The resource id comes from GlobalOem.oem, so its contents can vary; findPreference
        // returns null for any key the resource lacks, and only some lookups below check for that.
        setPreferencesFromResource(GlobalOem.oem.getLayoutId().debugpreferences(), rootKey);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());

        // This has to run after setPreferencesFromResource, because findPreference only sees the
        // entries inflated by that call.
        initView();

        // Runs once the screen is bound, so a send-log request from the host starts as soon as the
        // fragment creates its preferences.
        executeAction();
    }

    /**
     * An optional action set by the host; null means the screen only shows settings, and
     * executeAction compares it with DbgPreferActivity.EXTRA_TYPE_SEND_LOG.
     */
    private String mAction;

    public SettingFragment(String action) {
        this.mAction = action;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; it
     * passes null, so a recreated fragment performs no action.
     */
    public SettingFragment() {
        this(null);
    }

    private void initView() {
        // The send-log entry only has a click listener, and onPreferenceClick routes its key to
        // sendLog.
        sendLog = findPreference(KEY_SEND_LOG);
        if (sendLog != null) {
            sendLog.setOnPreferenceClickListener(this);
        }

        phoneModel = findPreference(KEY_PHONE_MODEL);
        // Device model, manufacturer and API level are shown as summaries; the int SDK level
        // becomes text by concatenation, for example 30 becomes "30".
        String model = Build.MODEL;
        phoneModel.setSummary(model);

        phoneManufacturer = findPreference(KEY_PHONE_MANUFACTURER);
        String Manufacturer = Build.MANUFACTURER;
        phoneManufacturer.setSummary(Manufacturer);

        phoneAndroidVersion = findPreference(KEY_PHONE_ANDROID_VER);
        int version = android.os.Build.VERSION.SDK_INT;
        phoneAndroidVersion.setSummary(version + "");

        // Writes device and app identifiers into the log file, so a log archive shared later
        // carries the context it was taken on.
        LogWriteFile.d("ssid:" + SharedPreferencesUtil.getLocalDevSSID(getActivity()));
        LogWriteFile.d("设备包名:" + SharedPreferencesUtil.getLocalDevPackageName(getActivity()));
        LogWriteFile.d("固件版本:" + SharedPreferencesUtil.getLocalDevVersion(getActivity()));
        LogWriteFile.d("固件版本号:" + SharedPreferencesUtil.getLocalDevVersionCode(getActivity()));
        LogWriteFile.d("App版本:" + Utils.getVersionName(requireActivity()));
        LogWriteFile.d("手机型号:" + model);
        LogWriteFile.d("手机厂商:" + Manufacturer);
        LogWriteFile.d("安卓版本:" + version);

        // Values are stored as ints, but ListPreference works with strings, so each list below is
        // set with value + "" and its listener parses the choice back.
        autoTest = (ListPreference) findPreference((KEY_AUTO_TEST));
        if (autoTest != null) {
            int getAutoTest = SharedPreferencesUtil.getAutoTestModel(getActivity());
            autoTest.setValue(getAutoTest + "");
            autoTest.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Entry values must be numeric strings, or parseInt throws
                    // NumberFormatException inside the listener.
                    int status = Integer.parseInt((String) newValue);
                    SharedPreferencesUtil.setAutoTestModel(getActivity(), status);
                    // Any non-zero mode turns the in-memory toggle on: "0" sets it false and "2"
                    // sets it true.
                    Confecting.isAutoTestToggle = status != 0;
                    return true;
                }
            });
        }

        gpsModel = (SwitchPreferenceCompat) findPreference(KEY_GPS_MODEL);
        if (gpsModel != null) {
            Boolean isGpsModel = SharedPreferencesUtil.isGpsModel(getActivity());
            // The checked state comes from SharedPreferencesUtil, not the preference's own
            // persisted value, so the switch starts equal to the flag that onPreferenceClick
            // negates.
            gpsModel.setChecked(isGpsModel);
            gpsModel.setOnPreferenceClickListener(this);
        }

//        showRssi
        showRssi = (SwitchPreferenceCompat) findPreference(KEY_SHOW_RSSI);
        Boolean isShowRssi = SharedPreferencesUtil.isShowRssi(getActivity());
        showRssi.setChecked(isShowRssi);
        showRssi.setOnPreferenceClickListener(this);

//        networkSpeed
        networkSpeed = (SwitchPreferenceCompat) findPreference(KEY_NETWORK_SPEED);
        Boolean isNetWorkSpeed = SharedPreferencesUtil.isShowNetWorkSpeed(getActivity());
        networkSpeed.setChecked(isNetWorkSpeed);
        networkSpeed.setOnPreferenceClickListener(this);

        backPlayModel = (ListPreference) findPreference((KEY_BACK_PLAY_MODEL));
        int getPlayBackModel = SharedPreferencesUtil.getPlayBackModel(getActivity(), 3);
        backPlayModel.setValue(getPlayBackModel + "");
        backPlayModel.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String key = (String) newValue;
                // Delegates to backPlayModel, which parses the string and stores it.
                backPlayModel(key);
                return true;
            }
        });

        setTranslate = (ListPreference) findPreference((KEY_SETTINGS_TRANSLATE));
        int setItemTranslation = SharedPreferencesUtil.getSetItemTranslation(getActivity());
        setTranslate.setValue(setItemTranslation + "");
        setTranslate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int key = Integer.parseInt((String) newValue);
                SharedPreferencesUtil.setSetItemTranslation(getActivity(), key);
                return true;
            }
        });

        mapSelect = (ListPreference) findPreference(KEY_MAP_SELECT);
        if (mapSelect != null) {
            int mapSelectValue = SharedPreferencesUtil.getMapSelect(getActivity());
            mapSelect.setValue(mapSelectValue + "");
            mapSelect.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    int key = Integer.parseInt((String) newValue);
                    SharedPreferencesUtil.setMapSelect(getActivity(), key);
                    return true;
                }
            });
        }

        wifiConnectType = findPreference(KEY_WIFI_CONNECT_TYPE);
        // The target SDK of the OEM app package picks the choice arrays: above P (API 28), for
        // example 29, uses wifi_connect_type_entries; 28 or lower uses the _28 arrays.
        int targetSdkVersion = Utils.getTargetSdkVersion(requireContext(), GlobalOem.oem.getAppPackageName());
        if (targetSdkVersion > Build.VERSION_CODES.P) {
            wifiConnectType.setEntries(R.array.wifi_connect_type_entries);
            wifiConnectType.setEntryValues(R.array.wifi_connect_type_values);
        } else {
            wifiConnectType.setEntries(R.array.wifi_connect_type_entries_28);
            wifiConnectType.setEntryValues(R.array.wifi_connect_type_values_28);
        }
        if (wifiConnectType != null) {
            int type = SharedPreferencesUtil.getWifiConnectType(getActivity());
            // The stored int must match one of the entry values chosen above; otherwise
            // ListPreference shows no selection.
            wifiConnectType.setValue(type + "");
            wifiConnectType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    int key = Integer.parseInt((String) newValue);
                    SharedPreferencesUtil.setWifiConnectType(getActivity(), key);
                    return true;
                }
            });
        }

        // GPS RSSI, thumbnail fetch type and small frame below all follow the same pattern: load
        // the stored int as a string, then parse and store each new choice.
        gpsRssi = findPreference(KEY_GPS_RSSI);

        int gps_rssi = SharedPreferencesUtil.getGpsRssi(getActivity());
        gpsRssi.setValue(gps_rssi + "");
        gpsRssi.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int key = Integer.parseInt((String) newValue);
                SharedPreferencesUtil.setGpsRssi(getActivity(), key);
                return true;
            }
        });
        thmGetType = findPreference(KEY_THM_GET_TYPE);

        int thm_get_type = SharedPreferencesUtil.getThmGetType(getActivity());
        thmGetType.setValue(thm_get_type + "");
        thmGetType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Logs the raw new value before parsing, which helps when checking what string the
                // list delivered.
                LogHelper.d(TAG, "ffmpeg 获取缩略图 newValue " + newValue);
                int key = Integer.parseInt((String) newValue);
                SharedPreferencesUtil.setThmGetType(getActivity(), key);
                return true;
            }
        });
        smallFrame = findPreference(KEY_SMALL_FRAME);
        int small_frame = SharedPreferencesUtil.getSmallFrame(getActivity());
        smallFrame.setValue(small_frame + "");
        smallFrame.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                LogHelper.d(TAG, "ffmpeg 获取缩略图 newValue " + newValue);
                int key = Integer.parseInt((String) newValue);
                SharedPreferencesUtil.setSmallFrame(getActivity(), key);
                return true;
            }
        });
        maxCachedDuration = findPreference(KEY_MAX_CACHED_DURATION);

        if (maxCachedDuration != null) {
            // The slider's upper bound is 30, and the title shows the current value, for example
            // "value 12ms".
            maxCachedDuration.setMax(30);
            int value = SharedPreferencesUtil.getNetWorkCache(getActivity());
            // Turning the int into a string and parsing it back gives the same int, so this is
            // just setValue(value).
            maxCachedDuration.setValue(Integer.parseInt(value + ""));
            maxCachedDuration.setTitle("value " + value + "ms");
            maxCachedDuration.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // SeekBarPreference hands over its value as an Integer, so the cast holds; the
                    // title is refreshed right away because the slider does not rewrite it.
                    SharedPreferencesUtil.setNetWorkCache(getActivity(), (Integer) newValue);
                    maxCachedDuration.setTitle("value " + newValue + "ms");
                    return true;
                }
            });
        }
    }

    /**
     * Each toggle reads the stored flag and writes its negation instead of reading the switch, so
     * the two stay equal only because initView seeds setChecked from the same stored flag.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        Boolean isGpsModel;
        boolean isShow;
        isGpsModel = SharedPreferencesUtil.isGpsModel(getActivity());
        String key = preference.getKey();
        switch (key) {
            case KEY_GPS_MODEL:
                // Updates the static MessageService flag at the same time as the stored one, so
                // code reading MessageService.isSupportGps sees the change without reading
                // preferences again.
                MessageService.isSupportGps = !isGpsModel;
                SharedPreferencesUtil.setGpsModel(getActivity(), !isGpsModel);
                break;
            case KEY_SHOW_RSSI:
                isShow = SharedPreferencesUtil.isShowRssi(getActivity());
                SharedPreferencesUtil.setShowRssi(getActivity(), !isShow);
                break;
            case KEY_NETWORK_SPEED:
                isShow = SharedPreferencesUtil.isShowNetWorkSpeed(getActivity());
                SharedPreferencesUtil.setShowNetWorkSpeed(getActivity(), !isShow);
                break;
            case KEY_SEND_LOG:
                sendLog();
                break;
        }
        // Returning false lets the framework carry on with its default click handling, so each
        // switch still flips its own checked state after the stored flag changes.
        return false;
    }


    /**
     * 发送日志
     */
    private void sendLog() {
        // Stops with a toast when the log directory is empty; otherwise it prunes the directory,
        // zips it and shares the single archive.
        LogHelper.d(TAG, "发送日志");
        String logDir = LogWriteFile.getLogDir();
        if (TextUtils.isEmpty(logDir)) {
            ToastManager.displayToast(getActivity(), "log目录为空");
            return;
        }

        // Pruning runs before zipping so the archive holds what survives; its return value is
        // ignored, so the log is still zipped when there are fewer than seven entries.
        clearCacheForTime();

        // Takes the parent of the log directory: "/a/b/logs" gives "/a/b". The zip prefix is that
        // parent, a separator, the device SSID and an underscore. logDir must contain a "/", or
        // substring(0, -1) throws.
        String recentLogName = logDir.substring(0, logDir.lastIndexOf("/"));
        String zipPath = FileUtils.zip(logDir, recentLogName + File.separator + SharedPreferencesUtil.getLocalDevSSID(getActivity()) + "_");
        LogHelper.d(TAG, "压缩文件 " + zipPath);
        // A null result from FileUtils.zip skips sharing without telling the user.
        if (zipPath != null) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(zipPath);
            FileProcessor.FileShare.shareImg(getActivity(), paths);
        }
    }

    private void backPlayModel(String key) {
        // key must be a numeric string; the list's entry values supply it.
        SharedPreferencesUtil.setPlayBackModel(getActivity(), Integer.parseInt(key));
    }

    /**
     * Returns -1 when the directory path is empty, cannot be listed, or has fewer than seven
     * entries. Otherwise it returns 0, even when some deletions fail.
     */
    private int clearCacheForTime() {
        String logDir = LogWriteFile.getLogDir();
        if (TextUtils.isEmpty(logDir)) {
            ToastManager.displayToast(getActivity(), "log目录为空");
            return -1;
        }

        // File.list returns null when the path is not a readable directory, which is handled
        // below.
        String[] list = new File(logDir).list();
        if (list == null) {
            LogHelper.d("log", "没有文件 ");
            return -1;
        }
        // With exactly seven entries the method goes on, but the delete loop below runs zero
        // times.
        if (list.length < 7) {
            LogHelper.d("log", "log文件数太少");
            return -1;
        }
        List<File> fileList = new ArrayList<File>();

        for (String key : list) {
            fileList.add(new File(logDir + "/" + key));
            LogHelper.d("log", "添加文件 " + key);
        }
        // Which entries survive depends entirely on the order
        // DebugPreferActivityOld.ComparatorValues produces.
        Collections.sort(fileList, new DebugPreferActivityOld.ComparatorValues());
        for (File file : fileList) {
            LogHelper.d("log", "排序以后 " + file.getName());
        }
        // keep the first 7 entries after sorting, delete the rest
        for (int i = 0; i + 7 < fileList.size(); i++) {
            // With ten entries, i runs from 0 to 2 and removes indexes 7, 8 and 9.
            File deleteFile = fileList.get(i + 7);
            if (!deleteFile.exists()) {
                LogHelper.d("log", "文件不存在 " + deleteFile.getName());
                continue;
            }
            // Each entry is deleted through FileOper.deleteDirectory by its absolute path; a
            // failure is logged and shown as a toast, and the loop continues with the next entry.
            boolean delete = FileOper.deleteDirectory(deleteFile.getAbsolutePath());
            if (!delete) {
                LogHelper.d("log", "删除文件 " + deleteFile.getName() + "失败");
                ToastManager.displayToast(getActivity(), deleteFile.getAbsolutePath() + " delete failed");
            } else {
                LogHelper.d("log", "删除文件 " + deleteFile.getName() + "成功");
            }
        }
        return 0;
    }


    private void executeAction() {
        // A null action, as the no-argument constructor gives, just shows the screen.
        if (mAction == null) {
            LogHelper.d(TAG, "mAction == null");
            return;
        }
        LogHelper.d(TAG, "mAction = " + mAction);
        // Only the send-log action is recognised; any other action string is logged and otherwise
        // ignored.
        if (mAction.equals(DbgPreferActivity.EXTRA_TYPE_SEND_LOG)) {
            sendLog();
        }
    }
}
