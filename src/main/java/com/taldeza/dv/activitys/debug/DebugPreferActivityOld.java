/*
 * Builds a debug settings screen whose buttons flip values stored through SharedPreferencesUtil
 * and refresh the matching label, and whose share buttons hand log files under the app data
 * directory to FileProcessor.FileShare. onCreate reads the stored values once to fill the labels,
 * then wires listeners; most of them reread the stored value on each click instead of caching it
 * in fields, so the preferences hold the screen's state. Log pruning in clearCacheForTime sorts
 * the log directory newest first and keeps seven entries, and the clear button, sendLog and the
 * test share call it before they act. Leaving the screen goes through exit, which restarts the app
 * at the device scan screen while auto-test mode is on.
 */
package com.taldeza.dv.activitys.debug;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldeza.dv.activitys.base.ActivityManager;
import com.taldeza.dv.activitys.base.BaseActivity;
import com.taldeza.dv.activitys.devmanager.DeviceScanActivity;
import com.taldeza.dv.activitys.feedback.FeedbackActivity;
import com.selnelor.cameralib.file.FileOper;
import com.selnelor.cameralib.utils.Confecting;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.ToastManager;
import com.selnelor.cameralib.utils.net.HttpProxy;
import com.selnelor.cameralib.utils.net.HttpResult;
import com.selnelor.cameralib.utils.okhttp.Api.ApiUtils;
import com.prirolix.base.R;
import com.prirolix.base.utils.Utils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DebugPreferActivityOld extends BaseActivity {

    private String TAG = "DebugPreferActivityOld";

    Button sendLog, sendLogUtl, sendLogPreview,sendLogConnect,sendLogSpeech,sendLogTest;

    Button clearLog, logToggle;

    Button btnConnectModelToggle,btnUserFeedBack;

    Button btnAutoTestToggle;

    Button btnPlayBackModelToggle, btnPreviewToggle,btnDecodeModelToggle;

    Button btnHudToggle;

    Button btnSpeechActivate;

    TextView tvConnectModel, logState, devModel, tvAutoTestToggle, tvPlayBackModel, tvPreviewModel,tvDecodeModel;
    TextView tvHud;
    LinearLayout hide_layout;
    LinearLayout layoutHud;

    SeekBar seek_live, seek_file, seek_network;
    TextView live_value, file_value, network_value;

    TextView tvSetItemTranslation;
    Button btnSetItemTranslation;

    /**
     * Counts log-toggle clicks since the last onResume; more than ten reveals hide_layout.
     */
    int count = 0;

    /**
     * Storage permissions that clearCache checks before it touches the log directory.
     */
    String[] needPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Labels for the RTSP preview model; a stored value n is shown as entry n-1, so stored values
     * must lie in 1..3.
     */
    String[] previewModelarr = new String[]{"1", "2", "3"};

    /**
     * Labels for the playback model; a stored value n is shown as entry n-1, and the click handler
     * cycles n through 1..length.
     */
    String[] playModelarr = new String[]{"1", "2", "3", "4", "5", "6"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        // This is the connect model from getPreviewModel, a different setting from getPreModel,
        // which drives the RTSP label and the cache bars.
        int previewModel = SharedPreferencesUtil.getPreviewModel(this);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The custom title fills the action bar, and its back area calls exit, so it takes the
            // same path as the hardware back key.
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            View actionBarView = LayoutInflater.from(this).inflate(R.layout.title_layout, null);
            actionBar.setCustomView(actionBarView, layoutParams);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBarView.findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exit();
                }
            });
        }

        sendLog = (Button) findViewById(R.id.sendLog);
        sendLogUtl = (Button) findViewById(R.id.sendLogUtl);
        sendLogConnect = (Button) findViewById(R.id.sendLogConnect);
        sendLogSpeech = (Button) findViewById(R.id.sendLogSpeech);
        sendLogTest = (Button) findViewById(R.id.sendLogTest);

        seek_live = findViewById(R.id.SeekBarLive);
        seek_file = findViewById(R.id.SeekBarFile);
        seek_network =  findViewById(R.id.SeekBarNetwork);

        live_value = findViewById(R.id.live_value);
        file_value = findViewById(R.id.file_value);
        network_value = findViewById(R.id.network_value);

        // Progress is set before the listener is registered below, so these labels keep their
        // layout text plus ":" and the value; once registered, onProgressChanged replaces the
        // whole text with a fixed prefix.
        seek_live.setProgress(SharedPreferencesUtil.getLiveCache(getApplicationContext()));
        live_value.setText(live_value.getText()+":"+SharedPreferencesUtil.getLiveCache(getApplicationContext()));

        seek_file.setProgress(SharedPreferencesUtil.getFileCache(getApplicationContext()));
        file_value.setText(file_value.getText()+":"+SharedPreferencesUtil.getFileCache(getApplicationContext()));

        seek_network.setProgress(SharedPreferencesUtil.getNetWorkCache(getApplicationContext()));
        network_value.setText(network_value.getText()+":"+SharedPreferencesUtil.getNetWorkCache(getApplicationContext()));

        // Visibility is decided only here from LogWriteFile.isTest, so turning logging on later
        // does not show the button until the screen is created again.
        if (LogWriteFile.isTest){
            sendLogTest.setVisibility(View.VISIBLE);
        }

        sendLogPreview = (Button) findViewById(R.id.sendLogPreview);
        clearLog = (Button) findViewById(R.id.clearLog);
        logToggle = (Button) findViewById(R.id.logToggle);
        btnConnectModelToggle = findViewById(R.id.btnConnectModelToggle);
        tvConnectModel = findViewById(R.id.tvConnectModelToggle);
        // Called with toggle false it only displays the value, yet it still writes the same value
        // back to preferences.
        setPreviewModelText(previewModel,false);
        logState = (TextView) findViewById(R.id.logState);
        logState.setText(":" + getString(LogHelper.DEBUG ? R.string.toggle_open : R.string.toggle_close));

        devModel = findViewById(R.id.devModel);

        //Device information
        devModel.setText(getString(R.string.build_model) + android.os.Build.MODEL + "\n" + getString(R.string.build_manufacturer) + Build.MANUFACTURER + "\n"
                + getString(R.string.build_version_sdk_int) + Build.VERSION.SDK_INT);

        // Device and app details are written to the log file each time this screen is created, so
        // shared logs carry them.
        LogWriteFile.d(devModel.getText().toString());
        LogWriteFile.d("ssid:"+SharedPreferencesUtil.getLocalDevSSID(this));
        LogWriteFile.d("设备包名:"+SharedPreferencesUtil.getLocalDevPackageName(this));
        LogWriteFile.d("固件版本:"+SharedPreferencesUtil.getLocalDevVersion(this));
        LogWriteFile.d("固件版本号:"+SharedPreferencesUtil.getLocalDevVersionCode(this));
        LogWriteFile.d("App版本:"+ Utils.getVersionName(this));

        btnAutoTestToggle = findViewById(R.id.btnAutoTestToggle);
        tvAutoTestToggle = findViewById(R.id.tvAutoTestToggle);
        // Any stored value other than AUTO_TEST_MODEL_CLOSE counts as on, e.g. the 2 written by
        // the click handler below.
        Boolean autoTestToggle = (SharedPreferencesUtil.getAutoTestModel(getApplicationContext()) != SharedPreferencesUtil.AUTO_TEST_MODEL_CLOSE) ? true : false;
        tvAutoTestToggle.setText(":" + getString(autoTestToggle == true ? R.string.toggle_open : R.string.toggle_close));

        btnPlayBackModelToggle = findViewById(R.id.btnPlackBackModelToggle);
        tvPlayBackModel = findViewById(R.id.tvPlackBackModelToggle);
        // Assumes the stored playback value is in 1..6; a stored 3 shows the third entry, "3".
        tvPlayBackModel.setText(getString(R.string.back_play_model) + playModelarr[SharedPreferencesUtil.getPlayBackModel(getApplicationContext(), 3) - 1]);

        btnPreviewToggle = findViewById(R.id.btnPreviewModelToggle);
        tvPreviewModel = findViewById(R.id.tvPreviewModelToggle);
        tvPreviewModel.setText(getString(R.string.rtsp_model) + previewModelarr[SharedPreferencesUtil.getPreModel(getApplicationContext()) - 1]);

        btnDecodeModelToggle= findViewById(R.id.btnDecodeToggle);
        tvDecodeModel= findViewById(R.id.tvDecodeToggle);
        int decodeModel=SharedPreferencesUtil.getDecodeModel(getApplicationContext());
        // Stored 0 means hard decoding; any other value is shown as soft.
        tvDecodeModel.setText(getString(R.string.current_codec_model) + getString(decodeModel == 0 ? R.string.decode_model_hard : R.string.decode_model_soft));


        // Shown after the log toggle has been clicked more than 10 times
        hide_layout = findViewById(R.id.hide_layout);

        //Hud Show
        layoutHud = findViewById(R.id.layoutHud);
        btnHudToggle = findViewById(R.id.btnHudToggle);
        tvHud = findViewById(R.id.tvHudToggle);
        //设置hud默认状态
        boolean showHud = SharedPreferencesUtil.isShowHud(this);
        tvHud.setText(getString(showHud ? R.string.show : R.string.hide));
        btnHudToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the stored flag fresh on each click, so repeated clicks alternate show and
                // hide.
                boolean isSHow=!SharedPreferencesUtil.isShowHud(DebugPreferActivityOld.this.getApplicationContext());
                tvHud.setText(getString(isSHow ? R.string.show : R.string.hide));
                SharedPreferencesUtil.setShowHud(DebugPreferActivityOld.this.getApplicationContext(), isSHow);
            }
        });

        btnSpeechActivate = (Button) findViewById(R.id.btnSpeechActivate);
        btnSpeechActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DebugPreferActivityOld.this, ActivateSpeechActivity.class);
                startActivity(i);
            }
        });

        btnDecodeModelToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int decodeModel=SharedPreferencesUtil.getDecodeModel(DebugPreferActivityOld.this.getApplicationContext());
                // 0 becomes 1 and any other value becomes 0, matching the label rule above.
                int changeModel=decodeModel==0?1:0;
                tvDecodeModel.setText(getString(R.string.current_codec_model) + getString(changeModel == 0 ? R.string.decode_model_hard : R.string.decode_model_soft));
                SharedPreferencesUtil.setDecodeModel(DebugPreferActivityOld.this.getApplicationContext(), changeModel);

            }
        });

        sendLogPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> paths = new ArrayList<String>();
                // The path is fixed and its existence is not checked here; the share helper gets a
                // one-entry list.
                paths.add(GlobalData.localDataPath.getAbsolutePath() + "/log/logPreview.txt");
                FileProcessor.FileShare.shareImg(DebugPreferActivityOld.this, paths);
            }
        });

        sendLogTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String logPath=LogWriteFile.getLogDir();
                if (TextUtils.isEmpty(logPath)) {
                    ToastManager.displayToast(getApplicationContext(), "log目录为空");
                    return;
                }
                // Pruning runs first so the archive holds at most the seven newest log entries.
                clearCacheForTime();

                // The archive base sits beside the log directory and is prefixed with the device
                // SSID and an underscore; for logPath "/sdcard/app/log" and SSID "Cam1" the base
                // passed to FileUtils.zip is "/sdcard/app/Cam1_".
                String zipResultFile = FileUtils.zip(logPath, logPath.substring(0, logPath.lastIndexOf("/")) + File.separator + SharedPreferencesUtil.getLocalDevSSID(DebugPreferActivityOld.this.getApplicationContext()) + "_");

                LogHelper.d(TAG,"压缩文件 "+zipResultFile);

                // A null result from zip means no archive, so nothing is shared and no message is
                // shown.
                if (zipResultFile != null) {
                    ArrayList<String> paths = new ArrayList<>();
                    paths.add(zipResultFile);
                    FileProcessor.FileShare.shareImg(DebugPreferActivityOld.this, paths);
                }
            }
        });

        btnPlayBackModelToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int backPlayModel = SharedPreferencesUtil.getPlayBackModel(DebugPreferActivityOld.this.getApplicationContext(), 3);
                // Wraps after the last label: 6 becomes 7, which exceeds the length 6, so it is
                // reset to 1.
                backPlayModel = backPlayModel + 1;
                if (backPlayModel > playModelarr.length) {
                    backPlayModel = 1;
                }
                SharedPreferencesUtil.setPlayBackModel(DebugPreferActivityOld.this.getApplicationContext(), backPlayModel);
                tvPlayBackModel.setText(getString(R.string.back_play_model) + playModelarr[backPlayModel - 1]);
            }
        });

        btnPreviewToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int previewModel = SharedPreferencesUtil.getPreModel(DebugPreferActivityOld.this.getApplicationContext());
                // Cycles between 1 and 2: 1 becomes 2, and 2 becomes 3, which exceeds 2, so it is
                // reset to 1.
                previewModel = previewModel + 1;
                if (previewModel > 2) {
                    previewModel = 1;
                }
                SharedPreferencesUtil.setPrewModel(DebugPreferActivityOld.this.getApplicationContext(), previewModel);
                tvPreviewModel.setText(getString(R.string.rtsp_model) + previewModelarr[previewModel - 1]);
            }
        });

        sendLogConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(GlobalData.localDataPath.getAbsolutePath() + "/log/logConnect.txt");
                FileProcessor.FileShare.shareImg(DebugPreferActivityOld.this, paths);
            }
        });

        sendLogSpeech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(GlobalData.localDataPath.getAbsolutePath() + "/log/logSpeech.txt");
                FileProcessor.FileShare.shareImg(DebugPreferActivityOld.this, paths);
            }
        });

        btnConnectModelToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current connect model to setPreviewModelText with toggle true, which
                // flips it, stores it and updates the label.
                int previewModel = SharedPreferencesUtil.getPreviewModel(DebugPreferActivityOld.this.getApplicationContext());
                DebugPreferActivityOld.this.setPreviewModelText(previewModel,true);
            }
        });

        sendLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prunes the log directory before sharing the main log file.
                clearCacheForTime();
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(GlobalData.localDataPath.getAbsolutePath() + "/log/log.txt");
                FileProcessor.FileShare.shareImg(DebugPreferActivityOld.this, paths);
            }
        });

        sendLogUtl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(GlobalData.localDataPath.getAbsolutePath() + "/log/logUrl.txt");
                FileProcessor.FileShare.shareImg(DebugPreferActivityOld.this, paths);
            }
        });

        clearLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only prunes to the seven newest entries; it does not empty the log directory.
                clearCacheForTime();
            }
        });

        logToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because onResume resets count, the hidden layout needs eleven clicks within one
                // visible session.
                count++;
                if (count > 10) {
                    hide_layout.setVisibility(View.VISIBLE);
                }

                // Flips the static debug flag and copies it into three LogWriteFile flags, so
                // console, file and test logging switch together for the rest of the process, not
                // just this screen.
                LogHelper.DEBUG = !LogHelper.DEBUG;
                LogHelper.DEBUG = LogHelper.DEBUG;
                LogWriteFile.isDeBug = LogHelper.DEBUG;
                LogWriteFile.isTest = LogHelper.DEBUG;
                LogWriteFile.isWrite = LogHelper.DEBUG;
                logState.setText(":" + getString(LogHelper.DEBUG ? R.string.toggle_open : R.string.toggle_close));
            }
        });

        // The static flag and the label both take the inverse of the value read before the write.
        // The stored value is then set to 2 when turning on and 0 when turning off.
        btnAutoTestToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: stored 2 reads as on, so the static flag becomes false, 0 is stored and
                // the label shows closed.
                Boolean autoTestToggle = (SharedPreferencesUtil.getAutoTestModel(DebugPreferActivityOld.this.getApplicationContext()) != SharedPreferencesUtil.AUTO_TEST_MODEL_CLOSE) ? true : false;
                Confecting.isAutoTestToggle = !autoTestToggle;

                SharedPreferencesUtil.setAutoTestModel(DebugPreferActivityOld.this.getApplicationContext(), autoTestToggle ? 0 : 2);

                tvAutoTestToggle.setText(":" + getString(autoTestToggle == false ? R.string.toggle_open : R.string.toggle_close));
            }
        });

        tvSetItemTranslation = findViewById(R.id.tvSetItemTranslation);
        setSetItemTranslationValue();

        btnSetItemTranslation = findViewById(R.id.btnSetItemTranslation);
        btnSetItemTranslation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 becomes 1, and 1 becomes 2, which exceeds 1 and resets to 0, so the setting
                // alternates between 0 and 1.
                int setItemTranslation = SharedPreferencesUtil.getSetItemTranslation(DebugPreferActivityOld.this.getApplicationContext());
                setItemTranslation = setItemTranslation + 1;
                if (setItemTranslation > 1) {
                    setItemTranslation = 0;
                }
                SharedPreferencesUtil.setSetItemTranslation(DebugPreferActivityOld.this.getApplicationContext(), setItemTranslation);
                setSetItemTranslationValue();
            }
        });

        // One listener serves all three bars and branches on the view id; labels follow the thumb
        // live while preferences are written only when the touch ends.
        SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(seekBar.getId() == R.id.SeekBarFile) {
                    file_value.setText("file-caching:"+progress);
                } else if(seekBar.getId() == R.id.SeekBarLive) {
                    live_value.setText("live-caching:"+progress);
                } else if(seekBar.getId() == R.id.SeekBarNetwork) {
                    network_value.setText("network-caching:"+progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving happens only on touch release, so progress set from code without a touch
                // is not stored.
                if(seekBar.getId()==R.id.SeekBarLive) {
                    SharedPreferencesUtil.setLiveCache(DebugPreferActivityOld.this.getApplicationContext(),seekBar.getProgress());
                } else if(seekBar.getId() == R.id.SeekBarFile) {
                    SharedPreferencesUtil.setFileCache(DebugPreferActivityOld.this.getApplicationContext(),seekBar.getProgress());
                } else if(seekBar.getId() == R.id.SeekBarNetwork) {
                    SharedPreferencesUtil.setNetWorkCache(DebugPreferActivityOld.this.getApplicationContext(),seekBar.getProgress());
                }

            }
        };
        //注册监听方法
        seek_live.setOnSeekBarChangeListener(mSeekBarListener);
        seek_file.setOnSeekBarChangeListener(mSeekBarListener);
        seek_network.setOnSeekBarChangeListener(mSeekBarListener);

        int preModel= SharedPreferencesUtil.getPreModel(getApplicationContext());
        // RTSP model 1 hides the live and file cache controls; this is checked only at creation,
        // so changing the model with the button above takes effect the next time the screen is
        // created.
        if (preModel==1)
        {
            seek_live.setVisibility(View.GONE);
            live_value.setVisibility(View.GONE);
            seek_file.setVisibility(View.GONE);
            file_value.setVisibility(View.GONE);
        }

        btnUserFeedBack = findViewById(R.id.btnUserFeedBack);
        btnUserFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(DebugPreferActivityOld.this,FeedbackActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the hidden-layout click count each time the screen returns to the foreground.
        count = 0;
    }

    //Click exit button or physical back button
    private void exit() {
        // While auto-test is on, leaving the screen restarts the app at device scan instead of
        // returning RESULT_CANCELED.
        if (SharedPreferencesUtil.getAutoTestModel(getApplicationContext()) != SharedPreferencesUtil.AUTO_TEST_MODEL_CLOSE) {
            reStartApp();
        } else {
            setResult(RESULT_CANCELED);
            this.finish();
        }
    }

    private void setSetItemTranslationValue() {

        // Stored 1 selects the device label; any other value, including 0, selects the app label.
        String value = SharedPreferencesUtil.getSetItemTranslation(getApplicationContext()) != 1 ? getString(R.string.set_item_translation_app) :
                getString(R.string.set_item_translation_dev);
        tvSetItemTranslation.setText(":" + value);
    }

    /**
     * Without toggle the value is shown and stored unchanged; with toggle 1 becomes 0 and any
     * other value becomes 1. Then 0 shows fluent, 1 shows low latency, anything else shows fluent;
     * e.g. stored 7 with toggle false is kept as 7 and shown fluent, while stored 7 with toggle
     * true becomes 1, low latency.
     */
    private void  setPreviewModelText(int previewModelIn,boolean toggle){

        int previewModel=previewModelIn;
        if (toggle){
            if (previewModel==1)
            {
                previewModel =0;
            }
            else
            {
                previewModel=1;
            }
        }

        String nameValue = "";
        if (previewModel == 0) {
            nameValue = getString(R.string.preview_model_fluent);
        } else if (previewModel == 1) {
            nameValue = getString(R.string.preview_model_low_latency);
        } else {
            nameValue = getString(R.string.preview_model_fluent);
        }

        // Writes on every call, including the display-only call from onCreate.
        SharedPreferencesUtil.setPreviewModel(getApplicationContext(), previewModel);

        tvConnectModel.setText(getString(R.string.preview_model) + nameValue);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs exit first and the event is then still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void reStartApp() {
        // Activities tracked by ActivityManager are removed first, then the scan screen starts and
        // this one finishes.
        ActivityManager.getActivityManager().removeAll();
        Intent intent = new Intent(this, DeviceScanActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * Returns -1 when permission is missing or the log directory cannot be listed; otherwise
     * deletes every entry one level deep and returns the bytes of files removed from
     * subdirectories, while top-level files are deleted but not counted. Example: a top-level
     * log.txt plus a folder with files of 100 and 200 bytes returns 300.
     */
    private int clearCache() {
        if (false == checkPermission(needPermissions)) {
            return -1;
        }
        String path = GlobalData.localDataPath.getAbsoluteFile() + "/log";
        File f = new File(path);
        String[] childFiles = f.list();
        if (childFiles == null) {
            return -1;
        }
        int totalSize = 0;
        for (int i = 0; i < childFiles.length; ++i) {
            File dataFile = new File(path + "/" + childFiles[i]);
            String[] pics = dataFile.list();
            // File.list returns null for a plain file, so that case is deleted directly; a
            // non-null array means a directory.
            if (pics == null) { //is file
                if (dataFile.exists()) {
                    if (!dataFile.delete()) {
                        ToastManager.displayToast(this, dataFile.getAbsolutePath() + " delete failed");
                    }
                }
            } else { // dir
                for (int k = 0; k < pics.length; ++k) {
                    File picFile = new File(path + "/" + childFiles[i] + "/" + pics[k]);
                    if (picFile.exists()) {
                        totalSize += picFile.length();
                        if (!picFile.delete()) {
                            ToastManager.displayToast(this, picFile.getAbsolutePath() + " delete failed");
                        }
                    }
                }
                // After its files are removed, the directory itself is deleted through FileOper.
                if (dataFile.exists()) {
                    if (!FileOper.deleteDirectory(dataFile.getAbsolutePath())) {
                        ToastManager.displayToast(this, dataFile.getAbsolutePath() + " delete failed");
                    }
                }
            }
        }
        return totalSize;
    }


    /**
     * Keeps the seven most recently modified entries of the LogWriteFile log directory and deletes
     * the rest; returns -1 when the directory is unset, unlistable or has fewer than seven
     * entries, otherwise 0.
     */
    private int clearCacheForTime() {

        String logPath = LogWriteFile.getLogDir();
        if (TextUtils.isEmpty(logPath)) {
            ToastManager.displayToast(getApplicationContext(), "log目录为空");
            return -1;
        }
        File file = new File(logPath);

        String[] childFiles = file.list();
        if (childFiles == null) {
            LogHelper.d("log","没有文件 ");
            return -1;
        }
        // With fewer than seven entries nothing is deleted; with exactly seven the delete loop
        // below does not run and 0 is returned.
        if (childFiles.length<7){
            LogHelper.d("log","log文件数太少");
            return -1;
        }

        List<File> fileList=new ArrayList<>();
        for (int i = 0; i < childFiles.length; i++) {
            fileList.add(new File(logPath + "/" + childFiles[i]));
            LogHelper.d("log","添加文件 "+childFiles[i]);
        }

        //排序
        Collections.sort(fileList,new ComparatorValues());

        for (File fss:
                fileList) {
            LogHelper.d("log","排序以后 "+fss.getName());
        }
        // After the newest-first sort, index seven onward is deleted; with ten entries i runs 0..2
        // and removes indexes 7, 8 and 9.
        for (int i=0;i+7<fileList.size();++i){
            File fileDelete=fileList.get(i+7);
            if (fileDelete.exists()) {
                // deleteDirectory is used for files and folders alike; a failure is logged and
                // shown as a toast, and the loop continues with the next entry.
                if (!FileOper.deleteDirectory(fileDelete.getAbsolutePath())) {
                    LogHelper.d("log","删除文件 "+fileDelete.getName()+"失败");
                    ToastManager.displayToast(this, fileDelete.getAbsolutePath() + " delete failed");
                }else {
                    LogHelper.d("log","删除文件 "+fileDelete.getName()+"成功");
                }
            }else {
                LogHelper.d("log","文件不存在 "+fileDelete.getName());
            }
        }
        return 0;
    }
    /**
     * Orders files newest first by lastModified: compare returns 1 when the second file is newer,
     * which places it ahead of the first.
     */
    public final static class ComparatorValues implements Comparator<File> {
        @Override
        public int compare(File file, File t1) {
            if (t1.lastModified()>file.lastModified()){
                return 1;
            }
            return -1;
        }
    }

    //服务器上传日志
    private void uploadLog(){
        // The request runs on its own thread because Android forbids network I/O on the main
        // thread.
        Thread uploadMonitorThread=new Thread(new Runnable() {
            @Override
            public void run() {
                // The request URL is passed through ApiUtils.toServer before the GET request is
                // sent.
                String url=ApiUtils.toServer("http://feedback.example/watch/index.php?r=api/feedback/report");
                HttpResult monitor = HttpProxy.doHttpGetForContent(url);
                // Only HTTP 200 counts as success; the response body is read into a local and the
                // outcome is logged either way.
                if (monitor.statusCode == HttpURLConnection.HTTP_OK) {
                    LogHelper.d("TAG"," 成功");
                    String reportResult=monitor.content;
                }else {
                    LogHelper.d(TAG," 失败");
                }
            }
        });
        uploadMonitorThread.start();
    }
}
