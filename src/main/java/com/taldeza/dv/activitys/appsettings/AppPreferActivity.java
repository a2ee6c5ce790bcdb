/*
 * Hosts the app settings screen: the activity clears any per-process network binding, then fills
 * its whole content with a preference fragment. The fragment inflates an OEM-chosen preferences
 * XML and recursively swaps each item's layout. It then looks items up by key, wires listeners
 * that save choices through SharedPreferencesUtil, and removes items that the OEM configuration or
 * the stored map choice rules out. A Handler inside the fragment carries two messages: one opens
 * the offline map page and one refreshes the red dot on the about item. Both ways back (system
 * back and the title bar's back button) tell HandShakeManager to exit its thread, start
 * DeviceManagerActivity with extra "from" = 2, and finish.
 */
package com.taldeza.dv.activitys.appsettings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.taldeza.dv.activitys.base.ActivityManager;
import com.taldeza.dv.activitys.base.BaseActivity;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.taldeza.dv.activitys.devmanager.dialog.GoSystemWififrag;
import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.taldeza.dv.manager.handshake.HandShakeManager;
import com.taldeza.dv.manager.redbot.RedBotSharedPreUtil;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.ui.HiCheckBoxPreference;
import com.selnelor.cameralib.ui.HiListPreference;
import com.selnelor.cameralib.ui.HiPreference;
import com.selnelor.cameralib.ui.HiPreferenceSpace;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.prirolix.base.R;
import com.prirolix.mapoper.activity.offlinemap.OfflineMapActivity;

/**
 * Settings activity whose only content is the SettingsFragment below; back navigation goes to the
 * device manager screen rather than to whatever screen came before.
 */
public class AppPreferActivity extends BaseActivity {

    private static String TAG = "AppPreferActivity";
    /**
     * Taken from the application context so the reference does not hold on to this activity.
     */
    private ConnectivityManager netConnMgr;

    private static final int MSG_GO_OFFLINE_MAP = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asked for after super.onCreate but before any content is set, because window features
        // must be requested before the content view exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Context applicationContext = getApplicationContext();
        netConnMgr = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // bindProcessToNetwork is API 23+, so older devices skip it; passing null clears any
        // earlier binding, so this process's traffic follows the system default network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 解除进程与特定网络的绑定
            netConnMgr.bindProcessToNetwork(null);
        }

        // Replacing into android.R.id.content makes the fragment the whole screen; no back stack
        // entry is added, so back goes straight to onBackPressed.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, not only on creation, so the log line is written
        // each time the screen is shown.
        super.onResume();
        // write log file
        LogWriteFile.write(TAG,"进入APP设置", "logUrl.txt");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The handshake thread is told to exit before the device manager is started, so it stops
        // whichever way the user leaves this screen.
        HandShakeManager.getInstance(this).setExitThread(true);
        goDeviceManagerActivity(-1);
        finish();
    }

    /**
     * Starts DeviceManagerActivity with "from" = 2, the same extra the fragment's back button
     * sends, so both exits reach the device manager the same way.
     */
    private void goDeviceManagerActivity(int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("from", 2);
        intent.setClass(this, DeviceManagerActivity.class);
        startActivity(intent);
    }

    /**
     * Static nested class with no hold on the outer activity, so the framework can recreate it on
     * its own; all settings logic lives here.
     */
    public static class SettingsFragment extends PreferenceFragment {

        private HiPreference aboutApp;
        //style
        private HiListPreference lpDecodeModel;
        private HiListPreference lpDownloadVideo;
        private HiListPreference lpPreviewVideo;
        private HiCheckBoxPreference cbpSoundPrompt;
        private HiListPreference lpGpsModel;
        private HiCheckBoxPreference cbpGpsModel;


        /**
         * Kept as a field so the permission dialog created in showGoSystemSettingDialog stays
         * referenced after it is shown.
         */
        private GoSystemWififrag persionTipsDialog;


        private HiPreference getOfflineMapGoogle;
        private HiPreference offlineMapGaud;
        private HiPreference connectHelp;
        private HiPreference debugModel;
        private HiPreference userFeedback;
        /**
         * Message id that makes the handler re-read the stored red-dot flag and show or hide the
         * dot on the about item.
         */
        private static final int MSG_GET_UPGRADE_INFO = 1000;

        /**
         * Handles literal 2, which opens OfflineMapActivity and is sent by the Gaode offline map
         * click when the permission is granted, and MSG_GET_UPGRADE_INFO. The handler is also
         * given to GoSystemWififrag, so that dialog can post to it.
         */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                LogHelper.d(TAG, "rightBtn handleMessage");
                switch (msg.what) {

                    case 2:
                        // 打开离线地图页面
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), OfflineMapActivity.class);
                        getActivity().startActivity(intent);

                        break;
                    case MSG_GET_UPGRADE_INFO:
                        // aboutApp is only assigned in findPrefers, so the check covers a message
                        // that arrives when the field is unset.
                        if (aboutApp != null) {
                            if (RedBotSharedPreUtil.isShowRedBotInAboutClient(getActivity())) {
                                aboutApp.showRedBot();
                            } else {
                                aboutApp.hideRedBot();
                            }
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Walks the preference tree depth-first. Screens and categories get a container layout and
         * then recurse into their children; leaves get a layout by type. PreferenceScreen and
         * PreferenceCategory are tested before the leaf types, and the space and checkbox types
         * before the generic case. Example: a root screen holding a category with one checkbox
         * gives the screen preference_screen, the category preference_category and the checkbox
         * preference_check_box.
         */
        private void setLayoutResource(Preference preferences) {
            LogHelper.d("setLayoutResource1");
            if (preferences instanceof PreferenceScreen) {
                LogHelper.d("setLayoutResource PreferenceScreen");
                PreferenceScreen preferenceScreen = (PreferenceScreen) preferences;
                //dialog style
                preferenceScreen
                        .setLayoutResource(GlobalOem.oem.getLayoutId().preference_screen());

                // getDialog is non-null only for a nested screen whose dialog already exists; its
                // list's left and right padding is zeroed and its top and bottom padding is kept.
                Dialog preferenceDialog = preferenceScreen.getDialog();
                if (preferenceDialog != null) {
                    View drawer = preferenceDialog.findViewById(android.R.id.list);
                    if (drawer != null) {
                        LogHelper.d(TAG, "test ....n");
                        drawer.setPadding(0, drawer.getPaddingTop(), 0, drawer.getPaddingBottom());
                    }
                }
                int len = preferenceScreen.getPreferenceCount();
                LogHelper.d(TAG, "preference_screen = " + Integer.toString(len));
                for (int i = 0; i < len; i++) {
                    setLayoutResource(preferenceScreen.getPreference(i));
                }

            } else if (preferences instanceof PreferenceCategory) {
                LogHelper.d("setLayoutResource PreferenceCategory");
                PreferenceCategory preferenceCategory = (PreferenceCategory) preferences;
                preferenceCategory.setLayoutResource(R.layout.preference_category); //custom title category
                int len = preferenceCategory.getPreferenceCount();
                LogHelper.d(TAG, "PreferenceCategory = " + Integer.toString(len));
                for (int i = 0; i < len; i++) {
                    setLayoutResource(preferenceCategory.getPreference(i));
                }
            } else if (preferences instanceof HiPreferenceSpace) {
                LogHelper.d("setLayoutResource HiPreferenceSpace");
                preferences.setLayoutResource(R.layout.preference_space);
            } else if (preferences instanceof HiCheckBoxPreference) {
                LogHelper.d("setLayoutResource HiCheckBoxPreference");
                preferences.setLayoutResource(GlobalOem.oem.getLayoutId().preference_check_box());
            } else {
                LogHelper.d("setLayoutResource Preference");
                preferences.setLayoutResource(GlobalOem.oem.getLayoutId().preference());
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The order matters. The XML must be inflated before anything can be restyled or
            // found, and findPrefers must run before setChangeListeners, which dereferences the
            // fields it fills. Removals come last, so every item has already been styled.
            addPreferencesFromResource(GlobalOem.oem.getLayoutId().phonepreferences());
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            setLayoutResource(preferenceScreen);
            findPrefers();
            setChangeListeners();

            // A map selection of 1 keeps the Gaode offline map item and drops the Google one; any
            // other value drops Gaode and keeps Google.
            if (SharedPreferencesUtil.getMapSelect(getActivity()) == 1) {
                if (getOfflineMapGoogle != null) {
                    preferenceScreen.removePreference(getOfflineMapGoogle);
                }
            } else {
                if (offlineMapGaud != null) {
                    preferenceScreen.removePreference(offlineMapGaud);
                }
            }

            //移除连接帮助，如果无需配置项
            if (connectHelp != null && !GlobalOem.oem.getAppConfiguration().isNeedConnectHelp()) {
                preferenceScreen.removePreference(connectHelp);
            }
            //移除解码模式，如果无需配置项
            if (lpDecodeModel != null && !GlobalOem.oem.getAppConfiguration().isNeedDiaPlayModel()) {
                preferenceScreen.removePreference(lpDecodeModel);
            }
            //是否需要用户反馈
            if (userFeedback != null && !GlobalOem.oem.getAppConfiguration().isNeedFeedback()) {
                preferenceScreen.removePreference(userFeedback);
            }

            //是否需要调试模式
            if (debugModel != null && !GlobalOem.oem.getAppConfiguration().isNeedDebugModel()) {
                preferenceScreen.removePreference(debugModel);
            }

            //移除手机端gps定位开关，如果无需配置项
            if (cbpGpsModel != null && !GlobalOem.oem.getAppConfiguration().isNeedGpsModel()) {
                preferenceScreen.removePreference(cbpGpsModel);
            }

            //移除高德离线地图配置项
            if (offlineMapGaud != null && !GlobalOem.oem.getAppConfiguration().isNeedOfflineMap()) {
                preferenceScreen.removePreference(offlineMapGaud);
            }
            //移除google离线地图配置项
            if (getOfflineMapGoogle != null && !GlobalOem.oem.getAppConfiguration().isNeedOfflineMap()) {
                preferenceScreen.removePreference(getOfflineMapGoogle);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The custom layout replaces PreferenceFragment's default one, so it must contain a
            // list with id android.R.id.list, plus backLayout and title_content, which are used
            // without null checks.
            View view = inflater.inflate(GlobalOem.oem.getLayoutId().preference_list_fragment(), container, false);
            View btnBack = view.findViewById(R.id.backLayout);
            TextView title = view.findViewById(R.id.title_content);
            title.setText(R.string.setting);
            // Does the same as the activity's onBackPressed, but also sets RESULT_CANCELED before
            // finishing.
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HandShakeManager.getInstance(getActivity()).setExitThread(true);
                    Intent intent = new Intent();
                    intent.putExtra("from", 2);
                    intent.setClass(getActivity(), DeviceManagerActivity.class);
                    startActivity(intent);

                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }
            });

            return view;
        }

        /**
         * The casts require each key to map to the matching Hi* type in the XML. decode_model is
         * used without a null check, so it must exist, while the GPS list and switch are optional.
         */
        private void findPrefers() {
            //style
            lpDecodeModel = (HiListPreference) findPreference("decode_model");
            lpDownloadVideo = (HiListPreference) findPreference("download_video");
            lpPreviewVideo = (HiListPreference) findPreference("preview_video");
            cbpSoundPrompt = (HiCheckBoxPreference) findPreference("sound_prompt");
            lpGpsModel = (HiListPreference) findPreference("gps_model_list");
            cbpGpsModel = (HiCheckBoxPreference) findPreference("gps_model_switch");
            if (lpGpsModel != null) {
                // The GPS list values are strings: "1" when GPS mode is stored as on, otherwise
                // "2".
                int gpsSelect = 2;
                if (SharedPreferencesUtil.isGpsModel(getActivity())) {
                    gpsSelect = 1;
                }
                lpGpsModel.setValue("" + gpsSelect);
            }
            // The stored decode mode is an int shown as its string form; for example, 0 becomes
            // "0" and must match an entry value for the list to show a selection.
            int decodeModel = SharedPreferencesUtil.getDecodeModel(getActivity());

            lpDecodeModel.setValue("" + decodeModel);

            if (cbpGpsModel != null) {
                cbpGpsModel.setSummary(getString(R.string.gps_toggle_tips));
                cbpGpsModel.setChecked(SharedPreferencesUtil.isGpsModel(getActivity()));
            }

            aboutApp = (HiPreference) findPreference("about_app");
            userFeedback = (HiPreference) findPreference("user_feedback");

            //高德地图、谷歌地图离线
            offlineMapGaud = (HiPreference) findPreference("offline_map_gaud");
            getOfflineMapGoogle = (HiPreference) findPreference("offline_map_google");

            //连接帮助
            connectHelp = (HiPreference) findPreference("connected_help");

            //调试模式
            debugModel = (HiPreference) findPreference("debug_model");


        }

        private void setChangeListeners() {

            // Returning false makes the framework skip its own update, so the listener saves the
            // mode through SharedPreferencesUtil and then sets the value itself. Integer.valueOf
            // throws if an entry value is not numeric.
            lpDecodeModel
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            LogHelper.d(TAG, "lpDecodeModel " + newValue.toString());
                            SharedPreferencesUtil.setDecodeModel(getActivity(),
                                    Integer.valueOf(newValue.toString()));
                            lpDecodeModel.setValue(newValue.toString());
                            return false;
                        }
                    });
            if (lpGpsModel != null) {
                lpGpsModel
                        .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                            public boolean onPreferenceChange(Preference preference,
                                                              Object newValue) {
                                LogHelper.d(TAG, "lpGpsModel " + newValue.toString());
                                boolean gpsSelect = false;
                                // Only "1" turns GPS mode on; "2" or any other number stores
                                // false.
                                int SelectValue = Integer.parseInt(newValue.toString());
                                if (SelectValue == 1) {
                                    gpsSelect = true;
                                }
                                SharedPreferencesUtil.setGpsModel(getActivity(), gpsSelect);

                                lpGpsModel.setValue(newValue.toString());
                                return false;

                            }
                        });
            }


            if (cbpGpsModel != null) {
                // newValue is the checkbox's new Boolean; its string is parsed back to a boolean.
                // This listener returns true, so the framework also applies the change.
                cbpGpsModel.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean openFlag = Boolean.parseBoolean(newValue.toString());
                        // Besides the mode, a second flag records that the user set it by hand,
                        // and any PreviewActivity is popped from ActivityManager's stack.
                        SharedPreferencesUtil.setGpsModel(getActivity(), openFlag);

                        // 是否设置了手机Gps模式（手动设置）
                        SharedPreferencesUtil.setSetGpsModel(getActivity(), true);

                        // 结束预览页面
                        ActivityManager.getActivityManager().popActivity(PreviewActivity.class);

                        cbpGpsModel.setChecked(openFlag);

                        return true;
                    }
                });
            }


            // The red dot can only be set once the item's view exists, so the refresh is sent from
            // the view-created callback instead of from onCreate.
            aboutApp.setonCreateViewComplete(new HiPreference.onCreateViewComplete() {
                @Override
                public void compleate() {
                    handler.sendEmptyMessage(MSG_GET_UPGRADE_INFO);
                }
            });

            // Clicking clears the stored red-dot flag and refreshes the dot; returning false lets
            // the framework go on with its default click handling.
            aboutApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    LogHelper.d(TAG, "redbot 清除关于记录仪红占");

                    RedBotSharedPreUtil.setShowRedBotInAboutClient(getActivity(), false);
                    handler.sendEmptyMessage(MSG_GET_UPGRADE_INFO);
                    return false;
                }
            });

            // With READ_PHONE_STATE granted, message 2 opens the offline map page; without it, a
            // dialog explains the permission instead. offlineMapGaud is used without a null check,
            // so the XML must define offline_map_gaud.
            offlineMapGaud.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if(XXPermissions.isGranted(getActivity(), Permission.READ_PHONE_STATE)){
                        handler.sendEmptyMessage(2);
                    }else{
                        // 拒绝授权，弹框提示开启相应权限
                        showGoSystemSettingDialog(getString(R.string.permission_desc_for_gaode_offline_map),getString(R.string.cancel),getString(R.string.ok));
                    }
                    return true;
                }
            });

        }

        /**
         * Each call builds a new dialog, replacing the field, hands it this fragment's handler,
         * and shows it with a null tag through the fragment manager.
         */
        private void showGoSystemSettingDialog(String permissionDesc, String cancel, String ok) {
            LogHelper.d(TAG, "onSaveInstanceState showGoSystemSettingDialog");

            persionTipsDialog = GoSystemWififrag.newInstance(permissionDesc, cancel, ok);
            persionTipsDialog.setHandler(handler);
            persionTipsDialog.show(getFragmentManager(), null);
        }

    }


}
