/*
 * Shows a settings list for the camera, built at runtime from the items returned by the device
 * protocol's getSetItemList(), and sends each change back to the camera. The activity starts the
 * heartbeat, skips loading while a firmware upgrade started less than 45 seconds ago, stores the
 * phone's current Wi-Fi name and hosts SettingsFragment. The fragment turns each CommCapability
 * into a preference row and fills it from the cached items. It then re-reads the items from the
 * device on a worker thread. Changes and clicks check the Wi-Fi link, may ask for confirmation and
 * run device calls on a HandlerThread. Results come back as Messages to a main-thread handler,
 * which updates rows or shows a toast, and everything shares the device state in
 * GlobalData.CAMERA_DEVICE.
 */
package com.taldeza.dv.activitys.devsettings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldeza.dv.activitys.aboutdevice.AboutDeviceActivity;
import com.taldeza.dv.activitys.base.ActivityManager;
import com.taldeza.dv.activitys.base.BaseActivity;
import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.taldeza.dv.manager.redbot.RedBotSharedPreUtil;
import com.taldeza.dv.view.dialog.Dialogfrag;
import com.selnelor.cameralib.bean.DevInfo;
import com.selnelor.cameralib.device.HeartbeatManager;
import com.selnelor.cameralib.device.bean.CommCapability;
import com.selnelor.cameralib.device.bean.SdInfo;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.ui.HiCheckBoxPreference;
import com.selnelor.cameralib.ui.HiListPreference;
import com.selnelor.cameralib.ui.HiPreference;
import com.selnelor.cameralib.ui.HiPreferenceSpace;
import com.selnelor.cameralib.ui.WifiAutoConnectManager;
import com.selnelor.cameralib.ui.dialog.CustomDialog;
import com.selnelor.cameralib.ui.dialog.ModifyWifiActivity;
import com.selnelor.cameralib.ui.dialog.ProgressDialog;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.ToastManager;
import com.selnelor.cameralib.utils.Utility;
import com.thanosfisherman.wifiutils.WifiUtils;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;
import com.prirolix.base.R;
import com.prirolix.base.utils.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts SettingsFragment as the whole content view. It also owns the Wi-Fi helpers (isConnect,
 * connect) that the fragment's listeners reach through getActivity().
 */
public class DevicePreferActivity extends BaseActivity {
    private static final String TAG = "PreferActivity";
    private static final int MSG_REFRESH_UI = 100;          //获取能力集成功，并刷新UI
    /**
     * Message code for the result of a setParameter call; arg1 carries the return code and obj the
     * "key#value" string, and the fragment handler routes it to handleSetResult.
     */
    private static final int MSG_SET_PARAMETER = 111;
    /**
     * Message code routed by the fragment handler to handlerWorkModeConfigResult, which reads arg1
     * as the status and arg2 as a config id.
     */
    private static final int MSG_WORK_MODE_CONFIG = 101;
    private static final int MSG_HIDE_DIALOG = 222;

    private static Activity mActivity;
    private SettingsFragment settingsFragment;
    private  WifiAutoConnectManager wac;
    /**
     * Set in onStart and read later by isConnect and by the back-key thread to look up the SSID
     * the phone is on now.
     */
    public WifiManager mWifiManager;

    private static boolean isFormatTF = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Starts the device heartbeat for the life of this screen; onDestroy calls release() on
        // the same singleton.
        HeartbeatManager.getInstance().timerSend();
    }

    /**
     * 功能描述: 当前处于下载升级包，或者升级状态
     * @return boolean
     */
    private boolean isDevUpgradeing() {
        // The stored start time and the current time are both compared in whole seconds, so the
        // stored value must be a seconds-based timestamp.
        int downloadTime = SharedPreferencesUtil.getDevUpgradeStartTime(this);
        int currentTime = (int) (System.currentTimeMillis()/1000);
        // A start time in the future, for example one saved under a different clock, is not
        // treated as an upgrade in progress.
        if (downloadTime > currentTime) {
            return false;
        }

        // Only the 45 seconds after the start count as upgrading: with a start of 1000 and a
        // current time of 1030 the difference is 30, which returns true; at 1050 the difference is
        // 50, which returns false.
        if (currentTime - downloadTime < 45) {
            return true;
        }

        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 设备升级中不加载设置页
        if (isDevUpgradeing()) {
            LogHelper.d(TAG, "设备正在升级");
            return;
        }

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        // WifiManager usually returns the SSID wrapped in double quotes, so the quotes are removed
        // before the name is stored for the device.
        String ssid = mWifiManager.getConnectionInfo().getSSID();
        if (ssid != null) {
             // Both ends must be quotes, so "\"CamA\"" becomes CamA, while an unquoted name passes
             // through unchanged.
             if (ssid.startsWith("\"") && ssid.endsWith("\"")){
                 ssid = ssid.substring(1,ssid.length()-1);
             }
            GlobalData.CAMERA_DEVICE.prefer.wifiSSID = ssid;
        }
        // A new fragment replaces the old one on every onStart, so coming back from a child screen
        // such as ModifyWifiActivity rebuilds the list and fetches the values again.
        settingsFragment = new SettingsFragment();
       getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogWriteFile.write(TAG, "进入记录仪设置", "logUrl.txt");
        // If the upgrade window is active, onStart returned without adding the fragment, so the
        // activity closes instead of showing an empty screen.
        if (isDevUpgradeing()) {
            finish();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with timerSend() in onCreate and stops the heartbeat when this screen goes away.
        HeartbeatManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here; every other key goes to the default behaviour.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Shows an "exiting" dialog while the device is told the settings page is closing; the
        // dialog stays up until the activity finishes.
        showMyDialog(getString(R.string.dialog_tips), getString(R.string.exiting), null, null, -1);
        // exitSettingPage() talks to the camera, so it runs on a plain thread to keep the UI
        // thread free.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GlobalData.CAMERA_DEVICE.getDeviceProtocol().exitSettingPage();

                WifiInfo info = mWifiManager.getConnectionInfo();
                // When the phone is no longer on the camera's Wi-Fi, the preview screen is removed
                // from the app's activity stack as well, since it cannot show the camera.
                if (info != null && !Utility.isCameraWifi(info.getSSID())) {
                    ActivityManager.getActivityManager().popActivity(PreviewActivity.class);
                }
                finish();
            }
        }).start();
        // Returning true consumes the back key, so the activity does not close until the worker
        // thread calls finish().
        return true;
    }



    /**
     * Builds the setting rows and handles their changes. Device calls run on mHandlerThread or on
     * short worker threads, and the results are sent as Messages to the main-thread field handler.
     */
    public static class SettingsFragment extends PreferenceFragment {


        /**
         * Holds the rows created by findPrefers. Each row is matched to its CommCapability only by
         * key, through getPreference and getCommCapability.
         */
        private List<Preference> preferenceList;
        /**
         * The device's setting items, read in onCreate from getSetItemList(); it stays null when
         * the device returns none, and then no rows are built.
         */
        private List<CommCapability> commCapabilityList;
        private ProgressDialog progressdlg;
        /**
         * A single looper thread, so every setParameter and SD-state request posted to
         * mBackgroundHandler runs one after another, in the order posted.
         */
        private HandlerThread mHandlerThread;
        private Handler mBackgroundHandler;
        private WifiManager mWifiManager;
        /**
         * Created in a field initializer with no looper argument, so it binds to the thread that
         * builds the fragment, here the main thread; that lets it touch views and show toasts.
         */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Any progress dialog is closed on every message, whichever result arrives, so
                // each device call that shows one must end by sending a message here.
                if( progressdlg != null ) {
                    progressdlg.dismiss();
                    progressdlg = null;
                }

                if( msg.what == MSG_SET_PARAMETER ) {
                    handleSetResult(msg);
                } else {
                    // Code 0 comes from ClickListener (its msgID is 0) and shows msg.obj as a
                    // toast; MSG_REFRESH_UI comes from GetPreferenceAndRefreshUI.
                    switch (msg.what) {
                        case 0:
                            String obj = (String) msg.obj;
                            ToastManager.displayToastShort(getActivity(), obj);
                            break;
                        case MSG_REFRESH_UI:
                            setPreferValues();
                            break;
                        case MSG_WORK_MODE_CONFIG:
                            handlerWorkModeConfigResult(msg);
                            break;
                    }
                }
                super.handleMessage(msg);
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The order matters: the XML rows are loaded and styled first, then the dynamic rows
            // are appended. setLayoutResource therefore only walks the XML rows, and the rows
            // added by findPrefers keep their own layouts.
            addPreferencesFromResource(R.xml.mypreferences);
            setLayoutResource(getPreferenceScreen());
            LogHelper.d(TAG, "778899 从设备获取设置列表...");
            // Reads the items the device protocol already holds; GetPreferenceAndRefreshUI below
            // asks the device for fresh values.
            commCapabilityList = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getSetItemList();
            // On null the method returns before the handler thread is created, so
            // mBackgroundHandler stays null; no listeners are attached in that case either, so
            // nothing posts to it.
            if(commCapabilityList == null) {
                LogHelper.d(TAG, "778899 commCapabilityList == null return");
                return;
            }

            findPrefers();
            // Shows the cached values right away so the list is not blank while the device is
            // queried.
            setPreferValues();

             // Fetches capabilities and values from the device off the UI thread, then posts
             // MSG_REFRESH_UI to redraw the rows.
             GetPreferenceAndRefreshUI getPreferenceThread = new GetPreferenceAndRefreshUI();
            getPreferenceThread.start();

            // Started after the rows exist but before any listener can fire, because listeners
            // only react to user input that arrives later on the main thread.
            mHandlerThread = new HandlerThread("Thread for Setting CGI");
            mHandlerThread.start();
            mBackgroundHandler = new Handler(mHandlerThread.getLooper());
            mWifiManager = (WifiManager)getActivity().getApplicationContext().getSystemService(WIFI_SERVICE);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // The layout comes from the OEM layout table and must contain backLayout and
            // title_content, since both are looked up and used without a null check.
            View rootView =  inflater.inflate(GlobalOem.oem.getLayoutId().preference_list_fragment(), container, false);
            View btn_back = rootView.findViewById(R.id.backLayout);
            TextView textView = rootView.findViewById(R.id.title_content);
            textView.setText(R.string.settings);
            // Hook back button up to listener
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same exit flow as the activity's back key: show a progress dialog, tell the
                    // device on a worker thread, then finish the hosting activity.
                    showProgressDialog(getString(R.string.dialog_tips),getString(R.string.exiting));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            GlobalData.CAMERA_DEVICE.getDeviceProtocol().exitSettingPage();

                            WifiInfo info = null;
                            if (mWifiManager != null) {
                                info = mWifiManager.getConnectionInfo();
                            }

                            // The preview screen is removed only when the SSID could be read and
                            // it is not a camera network.
                            if (info != null) {
                                String ssid = info.getSSID();
                                if (!Utility.isCameraWifi(ssid)) {
                                    ActivityManager.getActivityManager().popActivity(PreviewActivity.class);
                                }
                            }
                            getActivity().finish();
                        }
                    }).start();


                }
            });
            return rootView;
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            super.onPreferenceTreeClick(preferenceScreen, preference);
            // A nested PreferenceScreen opens in its own Dialog, so its action bar and list
            // background are styled here, after the super call has shown that dialog.
            if (preference instanceof PreferenceScreen) {
                initializeActionBar((PreferenceScreen) preference);
                setBackgroundColor((PreferenceScreen) preference);
            }
            // Returning false leaves the click unconsumed, so the row's own click listener still
            // runs.
            return false;
        }
        public void setBackgroundColor(PreferenceScreen preferenceScreen) {
            // Does nothing when the screen has no dialog open or the dialog has no list view.
            final Dialog dialog = preferenceScreen.getDialog();
            if (dialog != null) {
                View view = dialog.findViewById(android.R.id.list);
                if (view != null) {
                    view.setBackgroundColor(getResources().getColor(R.color.dialog_background));
                }
            }
        }
        /**
         * Replaces the dialog's action bar with title_layout, which must provide title_content and
         * backLayout, shows the screen's title and closes the dialog when back is tapped.
         */
        public static void initializeActionBar(PreferenceScreen preferenceScreen) {
            final Dialog dialog = preferenceScreen.getDialog();

            if (dialog != null) {
                ActionBar mActionBar = dialog.getActionBar();
                // MATCH_PARENT on both axes with CENTER gravity makes the custom title fill the
                // whole action bar.
                ActionBar.LayoutParams lp =
                        new ActionBar.LayoutParams(
                                ActionBar.LayoutParams.MATCH_PARENT,
                                ActionBar.LayoutParams.MATCH_PARENT,
                                Gravity.CENTER
                        );
                mActionBar.setCustomView(LayoutInflater.from(dialog.getContext()).inflate(R.layout.title_layout, null), lp);
                // Setting DISPLAY_SHOW_CUSTOM alone clears the other display flags, so only the
                // custom view appears.
                mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                mActionBar.setDisplayShowCustomEnabled(true);

                TextView title_content = (TextView) dialog.findViewById(R.id.title_content);
                title_content.setText(preferenceScreen.getTitle());
                RelativeLayout backLayout = (RelativeLayout) dialog.findViewById(R.id.backLayout);
                backLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Closes any open progress dialog so it does not outlive the fragment's window.
            if( progressdlg != null ) {
                progressdlg.dismiss();
                progressdlg = null;
            }

            // quit() drops messages that have not run yet, so a queued setParameter or SD query is
            // discarded when the screen is destroyed.
            if( mHandlerThread != null ) {
                mHandlerThread.quit();
            }

            if( mBackgroundHandler != null) {
                mBackgroundHandler.removeCallbacksAndMessages(null);
            }
        }

        private  final static  int MSG_GET_UPGRADE_INFO = 1000;
        /**
         * Walks the preference tree depth first. Containers (screens and categories) get their own
         * layout and pass each child back into this method; leaves get a layout by type.
         */
        private void setLayoutResource(Preference preference) {
            LogHelper.d("setLayoutResource1");
            if (preference instanceof PreferenceScreen) {
                LogHelper.d("setLayoutResource PreferenceScreen");
                PreferenceScreen preferenceScreen = (PreferenceScreen) preference;
                preferenceScreen.setLayoutResource(GlobalOem.oem.getLayoutId().preference_screen());
                // When the screen is already shown as a dialog, its list's left and right padding
                // are set to 0 while top and bottom padding are kept.
                final Dialog dialog = preferenceScreen.getDialog();
                if (dialog != null) {
                    View list = dialog.findViewById(android.R.id.list);
                    if (list != null) {
                        LogHelper.d(TAG, "test ....n");
                        list.setPadding(0, list.getPaddingTop(), 0, list.getPaddingBottom());
                    }
                }
                int preferenceNum = preferenceScreen.getPreferenceCount();
                LogHelper.d(TAG, "preference_screen = " + Integer.toString(preferenceNum));
                for (int i = 0; i < preferenceNum; i++) {
                    setLayoutResource(preferenceScreen.getPreference(i));
                }
            }
            else if (preference instanceof PreferenceCategory) {
                LogHelper.d("setLayoutResource PreferenceCategory");
                PreferenceCategory preferenceCategory = (PreferenceCategory) preference;
                preferenceCategory.setLayoutResource(R.layout.preference_category);
                int preferenceNum = ((PreferenceCategory) preference).getPreferenceCount();
                LogHelper.d(TAG, "PreferenceCategory = " + Integer.toString(preferenceNum));
                for (int i = 0; i < preferenceNum; i++) {
                    setLayoutResource(preferenceCategory.getPreference(i));
                }
            }
            else if (preference instanceof HiPreferenceSpace) {
                LogHelper.d("setLayoutResource HiPreferenceSpace");
                preference.setLayoutResource(R.layout.preference_space);
            }
            else if (preference instanceof HiCheckBoxPreference) {

                LogHelper.d("setLayoutResource HiCheckBoxPreference");
                preference.setLayoutResource(GlobalOem.oem.getLayoutId().preference_check_box());
            } else {
                LogHelper.d("setLayoutResource Preference");
                preference.setLayoutResource(GlobalOem.oem.getLayoutId().preference());
            }
        }


        /**
         * Appends one row per CommCapability, in list order, to the root screen and to
         * preferenceList. Spacer rows are inserted before the first item, after each group bottom
         * and after the last item.
         */
        private void findPrefers() {
            if(preferenceList == null) {
                preferenceList = new ArrayList<>();
            }

            if(commCapabilityList == null) {
                LogHelper.e(TAG, "778899 没有获取到设置项");
                return;
            }

            // One listener instance of each kind is shared by all rows; each callback tells rows
            // apart by the preference key.
            ChangeListener changeListener = new ChangeListener();
            ClickListener mClickListener = new ClickListener();

            LogHelper.d(TAG, "778899 获取到设置项数量 " + commCapabilityList.size());


            for(int i=0; i<commCapabilityList.size(); i++) {
                CommCapability item = commCapabilityList.get(i);
                if (i == 0) {
                    HiPreferenceSpace hiSpace = new HiPreferenceSpace(getActivity());
                    getPreferenceScreen().addPreference(hiSpace);
                }
                // Type 1 becomes a check box and type 3 a HiPreference. Every other type,
                // including any value not listed, falls to default and becomes a HiListPreference;
                // the position of default before case 3 does not change which case type 3 takes.
                switch (item.getType()) {
                    case 1:
                    {
                        CheckBoxPreference checkBoxPreference = new CheckBoxPreference(getActivity());
                        checkBoxPreference.setKey(item.getKey());
                        checkBoxPreference.setTitle(item.getTitle());
                        if(item.isSetChangeListener()) {
                            checkBoxPreference.setOnPreferenceChangeListener(changeListener);
                        }

                        if(item.isSetOnClickListener()) {
                            checkBoxPreference.setOnPreferenceClickListener(mClickListener);
                        }

                        preferenceList.add(checkBoxPreference);
                        getPreferenceScreen().addPreference(checkBoxPreference);
                        break;
                    }
                    default:
                    {
                        HiListPreference listPreference = new HiListPreference(getActivity());
                        listPreference.setKey(item.getKey());
                        listPreference.setTitle(item.getTitle());
                        // List rows always get the change listener, so isSetChangeListener only
                        // adds the same listener again for this type.
                        listPreference.setOnPreferenceChangeListener(changeListener);

                        if(item.isSetChangeListener()) {
                            LogHelper.d(TAG, "添加单击事件");
                            listPreference.setOnPreferenceChangeListener(changeListener);
                        }

                        if(item.isSetOnClickListener()) {
                            listPreference.setOnPreferenceClickListener(mClickListener);
                        }

                        if (item.isHideValue()) {
                            listPreference.hideValue();
                        }
                        // Picks rounded corner backgrounds so each group looks like one card; one
                        // specific app package name skips this. Example with five items where item
                        // 2 is a group bottom: item 0 gets round_up, item 1 keeps the default,
                        // item 2 gets round_low, item 3 follows a group bottom and gets round_up,
                        // and item 4 is last and gets round_low. A last item directly after a
                        // group bottom would get the fully rounded background.
                        if (!GlobalOem.oem.getAppPackageName().equals("com.yuzheng.hicam")) {
                            if (i == 0) {
                                listPreference.setLayoutBg(R.drawable.selector_dialog_item_bg_round_up);
                            } else if (item.isGroupBottom()) {
                                listPreference.setLayoutBg(R.drawable.selector_dialog_item_bg_round_low);
                            } else if (commCapabilityList.get(i - 1).isGroupBottom() && i == commCapabilityList.size() - 1) {
                                listPreference.setLayoutBg(R.drawable.selector_dialog_item_bg_round);
                            } else if (commCapabilityList.get(i - 1).isGroupBottom()) {
                                listPreference.setLayoutBg(R.drawable.selector_dialog_item_bg_round_up);
                            } else if (i == commCapabilityList.size() - 1) {
                                listPreference.setLayoutBg(R.drawable.selector_dialog_item_bg_round_low);
                            }
                        }
                        preferenceList.add(listPreference);
                        getPreferenceScreen().addPreference(listPreference);
                        break;
                    }
                    case 3:
                    {
                       HiPreference hiPreference = new HiPreference(getActivity());
                        hiPreference.setKey(item.getKey());
                        hiPreference.setTitle(item.getTitle());
                        // HiPreference rows always get the click listener; isSetOnClickListener
                        // below only sets the same listener again.
                        hiPreference.setOnPreferenceClickListener(mClickListener);

                        if(item.isSetChangeListener()) {
                            hiPreference.setOnPreferenceChangeListener(changeListener);
                        }

                        if(item.isSetOnClickListener()) {
                            hiPreference.setOnPreferenceClickListener(mClickListener);
                        }
                        if (!GlobalOem.oem.getAppPackageName().equals("com.yuzheng.hicam")) {
                            if (i == 0) {
                                hiPreference.setLayoutBg(R.drawable.selector_dialog_item_bg_round_up);
                            } else if (item.isGroupBottom()) {
                                hiPreference.setLayoutBg(R.drawable.selector_dialog_item_bg_round_low);
                            } else if (commCapabilityList.get(i - 1).isGroupBottom() && i == commCapabilityList.size() - 1) {
                                hiPreference.setLayoutBg(R.drawable.selector_dialog_item_bg_round);
                            } else if (commCapabilityList.get(i - 1).isGroupBottom()) {
                                hiPreference.setLayoutBg(R.drawable.selector_dialog_item_bg_round_up);
                            } else if (i == commCapabilityList.size() - 1) {
                                hiPreference.setLayoutBg(R.drawable.selector_dialog_item_bg_round_low);
                            }
                        }
                        preferenceList.add(hiPreference);
                        getPreferenceScreen().addPreference(hiPreference);
                        break;
                    }
                }
                // A group bottom that is also the last item gets two spacers, one from this check
                // and one from the next.
                if (item.isGroupBottom()) {
                    HiPreferenceSpace hiSpace = new HiPreferenceSpace(getActivity());
                    getPreferenceScreen().addPreference(hiSpace);
                }
                if (i == commCapabilityList.size() - 1) {
                    HiPreferenceSpace hiSpace = new HiPreferenceSpace(getActivity());
                    getPreferenceScreen().addPreference(hiSpace);
                }
            }
        }

        /**
         * 功能描述:刷新各个设置项的值
         */
        private void setPreferValues() {
            LogHelper.d(TAG, "设置项的值 刷新UI 开始");
            LogHelper.d(TAG, "778899 刷新设置项的value");

            if(preferenceList == null) {
                LogHelper.e(TAG, "778899 preferenceList == null");
                return;
            }
            if(commCapabilityList == null) {
                LogHelper.e(TAG, "778899 commCapabilityList == null");
                return;
            }

            // Rows and items are matched by key with a linear search, so each refresh costs rows ×
            // items comparisons; rows whose key is no longer in the list are skipped.
            for(Preference preference : preferenceList) {
                String key = preference.getKey();

                CommCapability commCapability = getCommCapability(key);
                if(commCapability == null) {
                    LogHelper.e(TAG, "778899 获取 commCapability 失败 key = " + key);
                    continue;
                }

                // HiPreference is checked first, then CheckBoxPreference; any other row is cast to
                // HiListPreference, which holds because findPrefers creates only these three types
                // in preferenceList.
                if( preference instanceof HiPreference ) {
                    LogHelper.d(TAG, "778899 HiPreference " + preference.getTitle());
                    HiPreference hiPreference = (HiPreference) preference;
                    hiPreference.setTitle(commCapability.getTitle());
                    hiPreference.setTips(commCapability.getSummary());
                    // The red-dot badge applies only to the row whose title equals the
                    // about-camera string. It follows the flag in RedBotSharedPreUtil, which the
                    // click handler sets to false once that row is opened.
                    if(getActivity() != null && hiPreference.getTitle().equals(getString(R.string.about_camera))){
                        if(RedBotSharedPreUtil.isShowRedBotInAboutDev(getActivity())){
                            LogHelper.d(TAG, "显示红点");
                            hiPreference.showRedBot();
                        }else {
                            LogHelper.d(TAG, "隐藏红点");
                            hiPreference.hideRedBot();
                        }
                        LogHelper.d(TAG, "剩余容量 commCapability.getSummary() " + commCapability.getSummary());
                        LogHelper.d(TAG, "剩余容量 commCapability.getKey() " + commCapability.getKey());
                    }
                } else if( preference instanceof CheckBoxPreference ) {
                    LogHelper.d(TAG, "778899 CheckBoxPreference " + preference.getTitle());
                    CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
                    checkBoxPreference.setTitle(commCapability.getTitle());
                } else {
                    LogHelper.d(TAG, "778899 HiListPreference " + preference.getTitle()+ " key " + preference.getKey());
                    LogHelper.d(TAG, "刷新设置项的值 " + commCapability.toString());
                    HiListPreference listPreference = (HiListPreference) preference;

                    listPreference.setTitle(commCapability.getTitle());
                    listPreference.setTips(commCapability.getSummary());
                    // Entries and entry values are set before the value, so the new value can be
                    // matched against the current choices.
                    listPreference.setEntries(commCapability.getEntries());
                    listPreference.setEntryValues(commCapability.getEntryValues());
                    listPreference.setValue(commCapability.getValue());
                }
            }
            LogHelper.d(TAG, "设置项的值 刷新UI 结束");
        }

        /**
         * Returns the first item whose key equals the given key, or null if none matches; it
         * expects commCapabilityList to be set.
         */
        private CommCapability getCommCapability(String key) {
            for(CommCapability item : commCapabilityList) {
                if(item.getKey().equals(key)) {
                    return item;
                }
            }
            return null;
        }

        /**
         * Returns the first row in preferenceList with the given key, or null if none matches.
         */
        private Preference getPreference(String key) {
            for(Preference item : preferenceList) {
                if(item.getKey().equals(key)) {
                    return item;
                }
            }
            return null;
        }

        private void bindConfig(Preference preference, String configid) {
            Bundle bn = preference.getExtras();
            bn.putString("configid", configid);
        }

        /**
         * 功能描述:处理模式选择配置结果
         */
        private void handlerWorkModeConfigResult(Message msg) {
            // arg1 other than 0 means failure; otherwise arg2 is turned into a config name by
            // Common.intToConfig and obj holds the new text for that config.
            if (msg.arg1 != 0) {
                ToastManager.displayToast(getActivity(), R.string.operation_failed);
            } else {
                String configID = Common.intToConfig(msg.arg2);
                LogHelper.d(TAG, "configID = " + configID);
                LogHelper.d(TAG, "msg.arg2 = " + msg.arg2/100);
                String tip = msg.obj.toString();

                // Only the MEDIAMODE and ENC_PAYLOAD_TYPE configs are stored, as the normal-video
                // resolution and codec; other ids only refresh the list.
                switch (configID) {
                    case "MEDIAMODE":
                        GlobalData.CAMERA_DEVICE.modeConfig.videoNormalResolution = tip;
                        break;
                    case "ENC_PAYLOAD_TYPE":
                        GlobalData.CAMERA_DEVICE.modeConfig.videoNormalCodec = tip;
                        break;
                    default:
                        break;
                }
                setPreferValues();
            }
        }


        /**
         * Runs once per fragment creation. It asks the device for all capabilities, then for the
         * parameter and capability of each item that has a change listener, and then asks the main
         * handler to redraw.
         */
        class GetPreferenceAndRefreshUI extends Thread {
            public GetPreferenceAndRefreshUI() {
                super("getPreferenceThread");
            }

            @Override
            public void run() {
                LogHelper.d(TAG, "56a64564 GetPreferenceAndRefreshUI() run()");

                // This blocking network call is why the refresh runs on its own thread instead of
                // the UI thread.
                GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCapabilityAll(GlobalData.CAMERA_DEVICE.ip);

                // Reads the outer field again, because onCreate may have stored null and this
                // thread must not walk a missing list.
                if(commCapabilityList == null) {
                    return ;
                }

                // Loops over a copy of the outer list, so this thread does not iterate the same
                // list object that the main thread reads in setPreferValues.
                List<CommCapability> commCapabilityList = new ArrayList<>(SettingsFragment.this.commCapabilityList);

                for (CommCapability item : commCapabilityList) {
                    // Only items that can be changed are queried again, each under the "NORM_REC"
                    // mode; the values reach the shared device state rather than this method.
                    if (item.isSetChangeListener()) {
                        GlobalData.CAMERA_DEVICE.getParameter("NORM_REC", item.getKey());
                        GlobalData.CAMERA_DEVICE.getCapability("NORM_REC", item.getKey());
                    }
                }
                // The redraw happens on the main thread through handler, which also dismisses any
                // progress dialog.
                handler.sendEmptyMessage(MSG_REFRESH_UI);
            }
        }

        /**
         * Handles the result of a setParameter call. arg1 is 0 on success, and obj is "key#value".
         * After success only list preferences are updated; a row of another type for the key is
         * left as it is.
         */
        private void handleSetResult(Message msg) {
            String obj = null;
            // On failure this method returns before any row changes. If the activity reports a
            // Wi-Fi link it calls connect(); otherwise a failure toast is shown if the fragment is
            // still attached.
            if( msg.arg1 != 0 ) {
                DevicePreferActivity mDevicePreferActivity = (DevicePreferActivity) getActivity();
                if (mDevicePreferActivity != null && mDevicePreferActivity.isConnect()) {
                    mDevicePreferActivity.connect();
                } else {
                    if (isAdded()) {
                        ToastManager.displayToast(getActivity(), R.string.operation_failed);
                    }
                }
                return ;
            } else {
                // isAdded() stops getString and the toast from running after the fragment has
                // detached while the request was in flight.
                if( isAdded() ) {
                    ToastManager.displayToastShort(getActivity(), getString(R.string.operation_success));
                }
            }

            if( msg.obj instanceof String ) {
                obj = (String)msg.obj;
                LogHelper.d(TAG, "obj " + obj);
            }

            // The obj string is split on "#": "format#emmc" gives key "format" and value "emmc";
            // at least one "#" is expected, since index 1 is read.
            String key = obj.split("#")[0];
            String value = obj.split("#")[1];

            if( key == null ) {
                return ;
            }

            Preference preference = getPreference(key);
            // Only list rows are updated; a key that maps to a check box or HiPreference ends the
            // method here.
            HiListPreference hiListPreference = preference instanceof HiListPreference ? (HiListPreference) preference : null;
            CommCapability commCapability = getCommCapability(key);

            if(hiListPreference == null) {
                LogHelper.e(TAG,"hiListPreference == null");
                return ;
            }

            if(commCapability == null) {
                LogHelper.e(TAG, "commCapability == null");
                return ;
            }

            // After a successful format, the cached SD info for that storage is reset and then
            // fetched again on a new thread. An "emmc" value, in any letter case, selects the
            // internal-storage info; any other value selects the SD card.
            if (key.equals("format")) { // 格式化
                if (value.toLowerCase().contains("emmc")) {
                    // The field is set to null before the thread starts, so until the new SdInfo
                    // is filled, a repeated format attempt in ChangeListener sees null and shows
                    // the "preparing" toast.
                    GlobalData.CAMERA_DEVICE.emmcSdCardInfo = null;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            GlobalData.CAMERA_DEVICE.emmcSdCardInfo = new SdInfo();
                            GlobalData.CAMERA_DEVICE.getDeviceProtocol().getEmmcSdState(null, GlobalData.CAMERA_DEVICE.emmcSdCardInfo);

                        }
                    }).start();
                } else {
                    GlobalData.CAMERA_DEVICE.sdCardInfo = null;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            GlobalData.CAMERA_DEVICE.sdCardInfo = new SdInfo();
                            GlobalData.CAMERA_DEVICE.getDeviceProtocol().getSdState(GlobalData.CAMERA_DEVICE.ip, GlobalData.CAMERA_DEVICE.sdCardInfo);
                        }
                    }).start();
                }
            }

            LogHelper.d(TAG,"设置值 key " +key + " value " + commCapability.getValue());
            // The row takes its value from the capability item, not from the value carried in the
            // message, so the row shows whatever that item holds after the call.
            hiListPreference.setValue(commCapability.getValue());
        }

        private void debug(String key, String value) {
            if( key == null ) {
                CommCapability parking = getCommCapability("Camera.Menu.ParkingMonitor");
                if(parking == null) {
                    LogHelper.d(TAG, "debug parking == null");
                    return ;
                }
                String parkingValue = parking.getValue();
                CommCapability lowFps = getCommCapability("Camera.Menu.Timelapse");
                if(lowFps == null) {
                    LogHelper.d(TAG, "debug lowFps == null");
                    return ;
                }
                String lowFpsValue = lowFps.getValue();

                LogHelper.d(TAG, "debug parkingValue " + parkingValue + " lowFpsValue " + lowFpsValue);
                if( lowFpsValue.equals("OFF") || parkingValue.equals("OFF") ) {
                    return ;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_SET_PARAMETER;
                        msg.obj = "Camera.Menu.ParkingMonitor#OFF";
                        msg.arg1 = GlobalData.CAMERA_DEVICE.getDeviceProtocol().setParameter(GlobalData.CAMERA_DEVICE.ip, "NORM_REC", "Camera.Menu.ParkingMonitor", "OFF");
                        handler.sendMessage(msg);
                        LogHelper.d(TAG, "debug 关闭停车监控 ");
                    }
                }).start();
                return ;
            }  else {
                LogHelper.d(TAG, "debug Message msg1 ");
                Message msg = handler.obtainMessage();
                if( key.equals("Camera.Menu.Timelapse") ) {
                    if( !value.equals("OFF") ) {
                        LogHelper.d(TAG, "debug 关闭停车监控 ");
                        msg.what = MSG_SET_PARAMETER;
                        msg.obj = "Camera.Menu.ParkingMonitor#OFF";
                        msg.arg1 = GlobalData.CAMERA_DEVICE.getDeviceProtocol().setParameter(GlobalData.CAMERA_DEVICE.ip, "NORM_REC", "Camera.Menu.ParkingMonitor", "OFF");
                    }
                }
                if( key.equals("Camera.Menu.ParkingMonitor") ) {
                    if( !value.equals("OFF") ) {
                        msg.what = MSG_SET_PARAMETER;
                        msg.obj = "Camera.Menu.Timelapse#OFF";
                        msg.arg1 = GlobalData.CAMERA_DEVICE.getDeviceProtocol().setParameter(GlobalData.CAMERA_DEVICE.ip, "NORM_REC", "Camera.Menu.Timelapse", "OFF");
                    }
                }
                handler.sendMessage(msg);
            }
        }

        private void showProgressDialog(String title, String msg) {
            // Any earlier dialog is closed before the field is replaced, so only one progress
            // dialog is on screen and tracked at a time.
            if( progressdlg != null ) {
                progressdlg.dismiss();
            }

            ProgressDialog.Builder builder = new ProgressDialog.Builder(getActivity());
            builder.setTitle(title);
            builder.setMessage(msg);
            progressdlg = builder.create();
            progressdlg.show();
        }

        /**
         * 设备固件版本号是否不低于指定版本号
         */
        private boolean versionCompare(int code) {
            if (Utility.isFvDvr()) {
                return true;
            }
            if (GlobalData.CAMERA_DEVICE.deviceAttr == null) {
                return false;
            }
            if (TextUtils.isEmpty(GlobalData.CAMERA_DEVICE.deviceAttr.getVersionName())) {
                return false;
            }
            if (GlobalData.CAMERA_DEVICE.deviceAttr.getVersionName().length() < 7) {
                return false;
            }
            int currentCode = GlobalData.CAMERA_DEVICE.deviceAttr.getVersionCode();
            LogHelper.d(TAG, " currentCode " + currentCode + " code " + code);
            return currentCode >= code;
        }

        /**
         * Handles a change to any row that has this listener. The new value is never stored by the
         * preference itself: the listener checks the link, may ask the user to confirm, then sends
         * setParameter in the background, and the row changes only when the result comes back.
         */
        class ChangeListener implements Preference.OnPreferenceChangeListener {
            /**
             * Holds the last change, so a confirmation dialog can send it later; a new change
             * before the user confirms replaces these values.
             */
            String value = null;
            String key = null;
            Object object =null;
            private Dialogfrag mTipsDialog;
            public static final int DIALOG_ID_VIDEO_RECORD = 1;
            public static final int DIALOG_ID_LOW_FPS_REC_VERSION = 2;
            public static final int DIALOG_ID_LIGHT_FREQENCY = 3;
            public static final int DIALOG_ID_LOW_FPS_REC_USE = 4;
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                DevicePreferActivity mDevicePreferActivity = (DevicePreferActivity) getActivity();
                // With no link to the camera's Wi-Fi the change is refused and a reconnect is
                // started.
                if (!mDevicePreferActivity.isConnect()) {
                    ToastManager.displayToast(getActivity(), R.string.un_connect);
                    mDevicePreferActivity.connect();
                    return false;
                }
                value = newValue.toString();
                key = preference.getKey();
                object = newValue;
                CommCapability commCapability = getCommCapability(key);

                LogHelper.d(TAG,"key = " + key + " value = " + value);
                if(commCapability != null) {
                    // Action type 5 asks for confirmation when the value contains "265", type 6
                    // when it contains "60", and type 7 always; the change is sent only from the
                    // dialog's confirm button.
                    switch (commCapability.getActionType()) {
                        case 5:
                            if (value.contains("265")) {
                                showDialog(getString(R.string.dialog_tips),
                                        getString(R.string.h265_set_tips),
                                        getString(R.string.cancel),
                                        getString(R.string.ok), DIALOG_ID_VIDEO_RECORD);
                                return false;
                            }
                            break;
                        case 6:
                            if (value.contains("60")) {
                                showDialog(getString(R.string.dialog_tips),
                                        getString(R.string.light_source_frequency_tips),
                                        getString(R.string.cancel),
                                        getString(R.string.ok), DIALOG_ID_LIGHT_FREQENCY);
                                return false;
                            }
                            break;
                        case 7:
                            showDialog(getString(R.string.dialog_tips),
                                    getString(R.string.low_fps_rec_use_tips),
                                    getString(R.string.cancel),
                                    getString(R.string.ok), DIALOG_ID_LOW_FPS_REC_USE);
                            return false;
                        default:
                            break;
                    }

                    // Before a format, the cached state of the chosen storage must be known and
                    // usable. If it is missing, or its state is 6 or 2, a fresh query is queued, a
                    // toast is shown and the change is refused.
                    if (key.equals("format")) {
                        if (value.toLowerCase().contains("emmc")) {
                            // Null means no query result yet: for example, on the first format tap
                            // after a previous format, the "preparing" toast shows and a fetch is
                            // queued for the next try.
                            if(GlobalData.CAMERA_DEVICE.emmcSdCardInfo == null) {
                                getSdInfoEmmc();
                                ToastManager.displayToast(getActivity(), R.string.event_sdcard_preparing);
                                return  false;
                            } else {
                                if (GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState() == 6) {
                                    // 格式化中
                                    getSdInfoEmmc();
                                    ToastManager.displayToast(getActivity(), R.string.sd_prompt_format_ing_emmc);
                                    return false;
                                } else if (GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState() == 2) {
                                    // SD卡已拔出
                                    getSdInfoEmmc();
                                    ToastManager.displayToast(getActivity(), R.string.sd_prompt_out);
                                    return false;
                                }
                            }
                        } else {
                            if(GlobalData.CAMERA_DEVICE.sdCardInfo == null) {
                                getSdInfo();
                                ToastManager.displayToast(getActivity(), R.string.event_sdcard_preparing);
                                return  false;
                            } else {
                                if (GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState() == 6) {
                                    // 格式化中
                                    getSdInfo();
                                    ToastManager.displayToast(getActivity(), R.string.sd_format_ing);
                                    return false;
                                } else if (GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState() == 2) {
                                    // SD卡已拔出
                                    getSdInfo();
                                    ToastManager.displayToast(getActivity(), R.string.sd_prompt_out);
                                    return false;
                                }
                             }
                        }
                    }

                    // The progress dialog shown here is dismissed by the handler when the
                    // MSG_SET_PARAMETER result arrives.
                    if(commCapability.isShowProgressDialog()) {
                        showProgressDialog("", getString(R.string.please_wait));
                    }
                }

                onProcess(key, value, object);
                // Always false, so the list never shows a value the device has not accepted;
                // handleSetResult sets it after a success.
                return false;
            }

            private void getSdInfo() {
                // Posted to the same background queue as setParameter, so the query runs after any
                // requests already waiting there.
                mBackgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (GlobalData.CAMERA_DEVICE.sdCardInfo == null) {
                            GlobalData.CAMERA_DEVICE.sdCardInfo = new SdInfo();
                        }
                        GlobalData.CAMERA_DEVICE.getDeviceProtocol().getSdState(GlobalData.CAMERA_DEVICE.ip, GlobalData.CAMERA_DEVICE.sdCardInfo);
                    }
                });
            }

            private void getSdInfoEmmc() {
                mBackgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (GlobalData.CAMERA_DEVICE.emmcSdCardInfo == null) {
                            GlobalData.CAMERA_DEVICE.emmcSdCardInfo = new SdInfo();
                        }
                        GlobalData.CAMERA_DEVICE.getDeviceProtocol().getEmmcSdState(null,GlobalData.CAMERA_DEVICE.emmcSdCardInfo);
                    }
                });
            }

            /**
             * 弹出确认提示框，确认后再下发设置
             */
             private void showDialog(String title, String content, String rightText, String leftText, int tag){
                 // Right-click runs onProcess with the stored key, value and object for the three
                 // confirmation ids; no other button handler is set here.
                 mTipsDialog = Dialogfrag.newInstance(
                         title,
                         content,
                         rightText,
                         leftText
                 );
                 mTipsDialog.setStyle(0,R.style.CustomDialog);

                 mTipsDialog.setOnRightClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         // The id is read when the button is clicked, so setting it after the
                         // listener, as below, still takes effect.
                         int tagValue = mTipsDialog.getDialogId();
                         switch (tagValue) {
                             case DIALOG_ID_VIDEO_RECORD:
                             case DIALOG_ID_LIGHT_FREQENCY:
                             case DIALOG_ID_LOW_FPS_REC_USE:
                                 onProcess(key, value, object);
                                 break;
                         }
                     }
                 });
                 mTipsDialog.setDialogId(tag);
                 mTipsDialog.show(getFragmentManager(), null);
             }
            /**
             * Posts one setParameter call to the background queue. The Runnable captures these
             * parameters, not the listener fields, so a later change does not alter a request that
             * is already queued.
             */
            private void onProcess(String key, String value, Object object) {
                LogHelper.d(TAG,"选则一个选项 key " + key + " value " + value);
                mBackgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_SET_PARAMETER;
                        // obj uses the "key#value" form that handleSetResult splits; a value
                        // containing "#" would end up split into extra parts.
                        msg.obj = key+ "#" + value;

                            // The device's return code goes into arg1, where 0 is read as success
                            // by handleSetResult.
                            msg.arg1 = GlobalData.CAMERA_DEVICE.getDeviceProtocol().setParameter(GlobalData.CAMERA_DEVICE.ip, "NORM_REC", key, value);

                        handler.sendMessage(msg);
                    }
                });
            }
        }


        /**
         * Handles taps on action rows: format and factory reset go through a confirmation dialog
         * and the background queue, while Wi-Fi edits and the about page open other activities.
         */
        class ClickListener implements Preference.OnPreferenceClickListener {
            Dialogfrag dialogfrag;
            /**
             * Stays 0, so every result from confirmTips goes to the handler's case 0 and shows
             * msg.obj as a toast.
             */
            int msgID = 0;
            /**
             * Builds an OK/Cancel dialog. OK checks the link, shows progress for a format
             * (actionType 2), then queues the device action and closes the dialog at once, without
             * waiting for the result.
             */
            public void confirmTips(String content,final String strTitle, final int actionType){
                LogHelper.d(TAG, "confirmTips() " + content + " strTitle " + strTitle);
                CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(getActivity());
                dialogBuilder.setMessage(content);
                dialogBuilder.setTitle(strTitle);
                dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()  {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DevicePreferActivity mDevicePreferActivity = (DevicePreferActivity) getActivity();
                        // The connection is checked again at confirm time, because the link may
                        // have dropped while the dialog was open.
                        if (!mDevicePreferActivity.isConnect()) {
                            ToastManager.displayToast(getActivity(), R.string.un_connect);
                            mDevicePreferActivity.connect();
                            return;
                        }
                        if( actionType == 2 ) {
                            showProgressDialog(strTitle, getString(R.string.please_wait));
                        }
                        mBackgroundHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the device action if the activity is already closing by
                                // the time the queued job runs.
                                if (getActivity().isFinishing()) {
                                    return;
                                }
                                Message msg = handler.obtainMessage();
                                // Starts as -1 so every branch that does not call the device
                                // reports a non-success code.
                                msg.arg1 = -1;
                                switch (actionType) {
                                    //格式化
                                    case 2:
                                        // For a format: if the SD info is missing, or its state is
                                        // 6, a fresh query is made and a wait message is sent in
                                        // place of the format; only a known state other than 6
                                        // formats the card.
                                        if (GlobalData.CAMERA_DEVICE.sdCardInfo == null) {
                                            msg.obj = getString(R.string.event_sdcard_preparing);
                                            GlobalData.CAMERA_DEVICE.sdCardInfo = new SdInfo();
                                            GlobalData.CAMERA_DEVICE.getDeviceProtocol().getSdState(GlobalData.CAMERA_DEVICE.ip, GlobalData.CAMERA_DEVICE.sdCardInfo );

                                        } else if (GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState() == 6) {
                                            // 格式化中
                                            GlobalData.CAMERA_DEVICE.sdCardInfo = new SdInfo();
                                            GlobalData.CAMERA_DEVICE.getDeviceProtocol().getSdState(GlobalData.CAMERA_DEVICE.ip, GlobalData.CAMERA_DEVICE.sdCardInfo );

                                            msg.obj = getString(R.string.sd_prompt_format_ing);
                                        } else {
                                            // 执行格式化
                                            msg.arg1 = GlobalData.CAMERA_DEVICE.formatSdCard(null);
                                            // A return code of 0 gives the success text and any
                                            // other code the failure text.
                                            msg.obj = msg.arg1 == 0? getString(R.string.operation_success):getString(R.string.operation_failed);
                                        }
                                        break;
                                    case 3:
                                        // For a "HimDvr" device a factory reset also needs known
                                        // SD info: when it is missing the info is read once, and
                                        // the reset is skipped for that tap.
                                        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HimDvr")) {
                                            if (GlobalData.CAMERA_DEVICE.sdCardInfo == null) {
                                                LogHelper.d(TAG, "SD卡信息为null");
                                                GlobalData.CAMERA_DEVICE.getSdCardInfo();
                                                if (GlobalData.CAMERA_DEVICE.sdCardInfo == null) {
                                                    msg.obj = getString(R.string.too_frequent_oper);
                                                } else if (GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState() == 6) {
                                                    msg.obj = getString(R.string.sd_format_ing);
                                                }
                                            } else {
                                                GlobalData.CAMERA_DEVICE.restoreFactorySettings();
                                                msg.obj = getString(R.string.operation_success);
                                                msg.arg1 = 0;
                                            }
                                        } else {
                                            GlobalData.CAMERA_DEVICE.restoreFactorySettings();
                                            msg.obj = getString(R.string.operation_success);
                                            msg.arg1 = 0;
                                        }
                                        break;
                                }

                                // Set after the switch so both actions report through the same
                                // message code.
                                msg.what = msgID;
                                handler.sendMessage(msg);
                            }
                        });

                        // Closes the dialog right away; the result arrives later as a toast
                        // through the handler.
                        dialog.dismiss();

                    }
                });
                dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                CustomDialog dialog = dialogBuilder.create();
                dialog.show();
            }

            private void showDialog(String title, String content, String rightText, String leftText){
                dialogfrag = Dialogfrag.newInstance(
                        title,
                        content,
                        rightText,
                        leftText
                );
                dialogfrag.show(getFragmentManager(), null);
            }
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Same link check as the change listener: no camera Wi-Fi means no action and a
                // reconnect attempt.
                DevicePreferActivity mDevicePreferActivity = (DevicePreferActivity) getActivity();
                if (!mDevicePreferActivity.isConnect()) {
                    ToastManager.displayToast(getActivity(), R.string.un_connect);
                    mDevicePreferActivity.connect();
                    return false;
                }
                String key = preference.getKey();

                CommCapability commCapability = getCommCapability(key);
                if (commCapability == null) {
                    return false;
                }
                String title = commCapability.getDialogTitle();
                String content = commCapability.getDialogContent();

                // Action type 3 confirms a factory reset, 2 confirms a format, 8, 1 and 10 open
                // ModifyWifiActivity in the modes given by the "type" extra, 4 opens the about
                // page, and other types do nothing.
                switch (commCapability.getActionType()) {
                    case 3:
                        LogWriteFile.write(TAG, "点击 恢复出厂设置", "logSettings.txt");
                        confirmTips(content, title, 3);

                        break;
                    case 2:
                        LogWriteFile.write(TAG, "点击 格式化TF卡", "logSettings.txt");
                        confirmTips(content, title, 2);
                        break;
                    case 8:
                        LogWriteFile.write(TAG, "点击 修改WIFI密码", "logSettings.txt");
                        Intent intent_wifi_pwd = new Intent(getActivity(), ModifyWifiActivity.class);
                        intent_wifi_pwd.putExtra("type", "modify_pwd");
                        startActivity(intent_wifi_pwd);
                        break;
                    case 4:
                        LogWriteFile.write(TAG, "点击 关于记录仪", "logSettings.txt");
                        // Opening the about page clears the badge on the row and saves the flag,
                        // so setPreferValues keeps it hidden on later refreshes.
                        if(preference instanceof  HiPreference){
                            ((HiPreference) preference).hideRedBot();
                            RedBotSharedPreUtil.setShowRedBotInAboutDev(getActivity(),false);
                        }
                        Intent intent_about_dev = new Intent(getActivity(), AboutDeviceActivity.class);
                        startActivity(intent_about_dev);
                        break;
                    case 1:
                        LogWriteFile.write(TAG, "点击 修改WIFI名和密码", "logSettings.txt");
                        Intent intent_wifi_modify_dv_name = new Intent(getActivity(), ModifyWifiActivity.class);
                        intent_wifi_modify_dv_name.putExtra("type", "modify_dv_name");
                        startActivity(intent_wifi_modify_dv_name);
                        break;
                    case 10:
                        LogWriteFile.write(TAG, "点击 修改WIFI名", "logSettings.txt");
                        Intent intent_wifi_modify_name = new Intent(getActivity(), ModifyWifiActivity.class);
                        intent_wifi_modify_name.putExtra("type", "modify_name");
                        startActivity(intent_wifi_modify_name);
                        break;
                    default:
                        break;
                }

                LogHelper.d(TAG, "onPreferenceClick key " + key);

                // Returning false leaves the click unconsumed, so any default handling of the row
                // still takes place.
                return false;
            }


        }
    }

    /**
     *  连接设备Wi-Fi
     */
    private void connect() {
        // Connects to the camera SSID held in GlobalData, using the password of the first locally
        // saved device; nothing happens when no device list is stored.
        List<DevInfo> devInfos = LocalDevicePwdManager.getInstance().getLocalDevice(getApplicationContext());
        if(devInfos != null) {
            String pwd = devInfos.get(0).getPwd();
            LogHelper.d(TAG, "准备连接 " +GlobalData.CAMERA_DEVICE.SSID);
            int value = SharedPreferencesUtil.getWifiConnectType(getApplicationContext());
            // Quick mode is used only when the saved connect type equals
            // WIFI_CONNECT_TYPE_AUTO_SDK_28.
            boolean connectProcessIsQuick = value == SharedPreferencesUtil.WIFI_CONNECT_TYPE_AUTO_SDK_28;
            // The attempt gives up after 15 × 1000 = 15000 ms; both result callbacks are empty, so
            // the outcome only shows later through isConnect.
            WifiUtils.withContext(this).connectWith(GlobalData.CAMERA_DEVICE.SSID, pwd, null, true, connectProcessIsQuick).setTimeout(15 *1000)
                    .onConnectionResult(new ConnectionSuccessListener() {
                        @Override
                        public void success() {
                        }

                        @Override
                        public void failed(ConnectionErrorCode errorCode) {
                        }
                    })
                    .start();
        }
    }
    /**
     *  判断是否连接设备Wi-Fi
     */
    private boolean isConnect() {
        // Uses a substring test, so a quoted SSID such as "\"CamA\"" still matches a stored name
        // CamA.
        String currentSSID = mWifiManager.getConnectionInfo().getSSID();
        if(currentSSID.contains(SharedPreferencesUtil.getLocalDevSSID(this))){
            return true;
        }

        return false;
    }


}
