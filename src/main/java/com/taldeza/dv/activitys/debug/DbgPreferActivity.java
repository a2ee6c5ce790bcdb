/*
 * Debug screen that hosts SettingFragment and passes it the type extra from the launching intent,
 * for example EXTRA_TYPE_SEND_LOG. On back, if the auto-test model preference is anything other
 * than AUTO_TEST_MODEL_CLOSE, it empties the ActivityManager stack and starts DeviceScanActivity.
 * Otherwise it sets RESULT_CANCELED and finishes.
 */
package com.taldeza.dv.activitys.debug;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.taldeza.dv.activitys.base.ActivityManager;
import com.taldeza.dv.activitys.debug.fragment.SettingFragment;
import com.taldeza.dv.activitys.devmanager.DeviceScanActivity;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.prirolix.base.R;

public class DbgPreferActivity extends AppCompatActivity {
    /**
     * 调试界面初始化成首选项还是起传日志
     */
    public static String EXTRA_TYPE = "type";
    public static String EXTRA_TYPE_SEND_LOG = "send_log";

    private String currentType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_layout);
        // This is null when the extra is absent, and the fragment receives it unchanged.
        currentType = getIntent().getStringExtra(EXTRA_TYPE);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingFragment(currentType))
                .commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        // The back event still reaches the superclass after exit() has run.
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        if (SharedPreferencesUtil.getAutoTestModel(getApplicationContext()) != SharedPreferencesUtil.AUTO_TEST_MODEL_CLOSE) {
            reStartApp();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * 重启应用
     */
    private void reStartApp() {
        // The tracked activities are removed before DeviceScanActivity starts, so the scan screen
        // opens as the app's entry point.
        ActivityManager.getActivityManager().removeAll();
        Intent intent = new Intent(this, DeviceScanActivity.class);
        startActivity(intent);
        this.finish();
    }

}
