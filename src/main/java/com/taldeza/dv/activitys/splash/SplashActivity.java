/*
 * Start screen that gates entry on a stored agreement flag. onCreate ticks the checkbox from that
 * flag, and if it is already set, schedules a jump after 1200 ms: to the scan screen in auto-test
 * mode, otherwise to the device manager. While the flag is unset, onResume shows the agreement
 * dialog. Agreeing in the dialog or ticking the checkbox stores the flag and jumps at once. The
 * shared handler carries the delayed jump and is cleared on destroy and on checkbox changes.
 */
package com.taldeza.dv.activitys.splash;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldeza.dv.activitys.base.BaseActivity;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.taldeza.dv.activitys.devmanager.DeviceScanActivity;
import com.taldeza.dv.activitys.splash.dialog.DialogAgreementfrag;
import com.taldeza.dv.manager.handshake.HandShakeManager;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.utils.Confecting;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.prirolix.base.R;
import com.prirolix.base.utils.Utils;

import java.util.List;

public class SplashActivity extends BaseActivity {
	private final static String TAG = "SplashActivity";
	private ImageView img;
	private CheckBox mCheckBox;
	private TextView tv_xieyi;
	private Handler handler;
	private TextView  appVersion;
	final AlertDialog dialog = null;
	private boolean isHavePremission = false;
	private DialogAgreementfrag agreementDialog;
	protected String[] needPermissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GlobalOem.oem.getLayoutId().welcome());
		LogHelper.d(TAG,"onCreate");
		img = (ImageView) findViewById(R.id.guide_iv);
		// For this one package name the start image is set as the view background, which stretches
		// it; all others use it as the image source.
		if(GlobalOem.oem.getAppPackageName().equals("com.yuzheng.hicam")){
			img.setBackgroundResource(GlobalOem.oem.getStartPage(this));
		}else{
			img.setImageResource(GlobalOem.oem.getStartPage(this));
		}
		mCheckBox = (CheckBox) findViewById(R.id.checkBox);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		appVersion = findViewById(R.id.appVersion);
		// The layout is chosen by GlobalOem.oem and may have no version view, so it is filled in
		// only when present.
		if(appVersion != null){
			appVersion.setText(getString(R.string.app_version) + Utils.getVersionName(getApplicationContext()));
		}
		Boolean isReadAgree = SharedPreferencesUtil.isAgreeXieyi(getApplicationContext());
		// The state is set before the listener is attached, so restoring it here does not trigger
		// a jump.
		mCheckBox.setChecked(isReadAgree);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				SharedPreferencesUtil.setAgreeXieyi(getApplicationContext(),b);
				// A change of mind drops the pending delayed jump, so the next screen opens once.
				handler.removeCallbacksAndMessages(null);
				// Unticking only stores false; ticking stores true and leaves immediately.
				if(b){
					if(Confecting.isAutoTestToggle){
						goDeviceScanfActivity();
					}else{
						goMainActivity();
					}
				}
			}
		});
		tv_xieyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAgreementDialog();
			}
		});
		handler=new Handler();
		// Any stored mode other than AUTO_TEST_MODEL_CLOSE turns auto-test on. This is set before
		// any jump reads it, and the delayed runnable reads it when it runs.
		Confecting.isAutoTestToggle =  !(SharedPreferencesUtil.getAutoTestModel(getApplicationContext()) == SharedPreferencesUtil.AUTO_TEST_MODEL_CLOSE);
		// Without prior agreement no jump is scheduled, and onResume shows the dialog instead.
		if(isReadAgree){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(Confecting.isAutoTestToggle){
						goDeviceScanfActivity();
					}else{
						goMainActivity();
					}
				}
			}, 1200);
		}
		GlobalData.LOCAL_DEVICE.loadLocalPreferences(this);
	}
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		LogHelper.d(TAG,"权限被允许");
	}
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {

	}


	/**
	 * 跳转到设备管理界面
	 */
	private void goMainActivity() {
		// Clears the handshake manager's exit flag before the device manager starts; the scan path
		// does not touch it.
		HandShakeManager.getInstance(this).setExitThread(false);
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this,DeviceManagerActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so pressing back on the next screen
		// does not return here.
		finish();
	}
	private void goDeviceScanfActivity(){
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this,DeviceScanActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		LogHelper.d(TAG,"进入了启动界面 onResume");
		// This runs on every return to the front, for example after viewing AgreenActivity. The
		// dialog therefore reappears while the flag is still unset.
		if(!SharedPreferencesUtil.isAgreeXieyi(getApplicationContext())){
			showAgreementDialog();
		}
	}




	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the pending delayed jump stops it from starting another screen after the splash
		// is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// With the flag already stored, any permission result leads to the device manager,
		// whatever was granted and whatever the auto-test mode.
		if(SharedPreferencesUtil.isAgreeXieyi(getApplicationContext())){
			goMainActivity();
			return;
		}
		// Only the first permission's result is checked; an empty result array shows nothing.
		if (grantResults.length > 0
				&& grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			showAgreementDialog();
		}
	}
	// 协议确认
	private void showDialog() {
		AlertDialog xieyi_dialog;
		String yszc = "";
		// The asset file depends on the language: the Chinese text when Utils.isZh is true,
		// otherwise the English one.
		if(Utils.isZh(this)){
			//如果是中文
			yszc = Utils.initAssets(getApplication(), "yszc.txt");
		}else{
			yszc = Utils.initAssets(getApplication(), "yszc_en.txt");
		}
		xieyi_dialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(this, R.layout.dialog_xieyi_yinsi_style, null);
		TextView content = view.findViewById(R.id.tv_content);
		content.setText(yszc);
		TextView title = view.findViewById(R.id.tv_title);
		title.setText(R.string.privacy_policy_and_user_agreement);
		Button cancle = (Button) view.findViewById(R.id.tv_cancle);
		Button ok = (Button) view.findViewById(R.id.tv_ok);
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				xieyi_dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferencesUtil.setAgreeXieyi(getApplicationContext(), true);
				// The flag has just been stored, so the read-back succeeds. isInitBugly keeps
				// crash reporting and file logging from starting twice in the same process.
				if (SharedPreferencesUtil.isAgreeXieyi(getApplicationContext()) && !GlobalData.isInitBugly) {

					CrashReport.initCrashReport(getApplicationContext(), GlobalOem.oem.getBuglyAppId(), true);
					GlobalData.initFileDataPath(getApplicationContext());
					LogWriteFile.init(getApplicationContext());
					GlobalData.isInitBugly = true;
				}
				if(Confecting.isAutoTestToggle){
					goDeviceScanfActivity();
				}else{
					goMainActivity();
				}
			}
		});


		xieyi_dialog.show();
		WindowManager.LayoutParams params =  xieyi_dialog.getWindow().getAttributes();
		// Fixed pixel sizes are used: 600x380 on a pad or in landscape, 800x1200 otherwise.
		if(Utils.isPadOrLand(getApplicationContext())){
			params.width = 600;
			params.height = 380;
		}else{
			params.width = 800;
			params.height = 1200;
		}
		Window mWindow = xieyi_dialog.getWindow();
		mWindow.setContentView(view);
		mWindow.setAttributes(params);
		// A color of 0 is fully transparent, so only the inflated layout's own background shows.
		xieyi_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	private void showAgreementDialog(){
		// The fragment and its listeners are built on the first call only and reused afterwards.
		if (agreementDialog == null) {
			agreementDialog = DialogAgreementfrag.newInstance(getString(R.string.privacy_policy_and_user_agreement),
					null,
					getString(GlobalOem.oem.getStringId().not_used()),
					getString(R.string.agree));
			agreementDialog.setOnLeftClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The left button declines by closing the splash, leaving the flag unset.
					finish();
				}
			});
			agreementDialog.setOnRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SharedPreferencesUtil.setAgreeXieyi(getApplicationContext(), true);
					// This performs the same one-time crash reporting and logging setup as the
					// checkbox-free dialog above, again guarded by isInitBugly.
					if (SharedPreferencesUtil.isAgreeXieyi(getApplicationContext()) && !GlobalData.isInitBugly) {
						CrashReport.initCrashReport(getApplicationContext(), GlobalOem.oem.getBuglyAppId(), true);
						LogWriteFile.init(getApplicationContext());
						GlobalData.isInitBugly = true;
					}
					if(Confecting.isAutoTestToggle){
						goDeviceScanfActivity();
					}else{
						goMainActivity();
					}
				}
			});
			agreementDialog.setOnUserAgreementListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(SplashActivity.this,AgreenActivity.class);
					// The agreement page opens over the splash without finishing it, so returning
					// leads back through onResume.
					intent.putExtra(AgreenActivity.agreement, AgreenActivity.AGREEMENT_USER);
					startActivity(intent);
				}
			});
			agreementDialog.setOnPrivacyAgreementListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(SplashActivity.this,AgreenActivity.class);
					intent.putExtra(AgreenActivity.agreement, AgreenActivity.AGREEMENT_PRIVACY_POLICY);
					startActivity(intent);
				}
			});
			agreementDialog.setHandler(handler);
		}
		// This keeps the fragment from being shown again while it is already visible, for example
		// when onResume and a permission result both call here.
		if(!agreementDialog.isVisible()){
			agreementDialog.show(getFragmentManager(),null);
		}
	}
}
