package com.taldeza.dv.activitys.preview;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import com.taldeza.dv.activitys.base.CheckPermissionActivity;
import com.taldeza.dv.activitys.preview.view.ijk.IjkVideoView;
import com.taldeza.dv.activitys.preview.view.ijk.Settings;
import com.taldeza.dv.manager.handshake.HandShakeManager;
import com.selnelor.cameralib.device.HeartbeatManager;
import com.selnelor.cameralib.device.bean.PreviewToggleInfo;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.struct.SyncStateMessage;
import com.selnelor.cameralib.ui.dialog.ProgressDialog;
import com.selnelor.cameralib.utils.Confecting;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.ToastManager;
import com.prirolix.base.R;
import com.prirolix.mapoper.manager.MapManager;
import com.prirolix.mapoper.view.DashboardView;
import com.prirolix.mapoper.view.MyMapView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Preview Activity
 *
 */
@SuppressLint({"HandlerLeak", "InflateParams"})
public class PreviewActivity extends CheckPermissionActivity {

	private String isGetCapabilityAll;

	/**
	 * 全屏/退出全屏 闪烁 imgAnimation
	 */

	private Animation imgAnimation;

	private SoundPool mSoundPool;

	private boolean isPlayerError;

	private int playerErrorCount = 0;

	private int currentOrientation;

	// (是否)运行同步状态
	private boolean isSyncStating;

	int testCount = 0;

	private int resId = -1;

	private String pipStyleValue;

	private long lastStartIjkTime;
	private FullScreenTask fullScreenTask;

	private ProgressDialog snapDialog;

	// ture显示录制紧急录像；false显示正常录制
	boolean isDisplayedEMC = false;

	boolean audioToggle = false;
	private boolean isRegister;


	private RelativeLayout layoutCommandBar;
	private TextView test2;
	private ImageView lockImg;
	private TextView mRec;
	private ImageView mVideoImg;
	private TextView currentCamera;
	private LinearLayout layoutInfoBar;
	private TableLayout mHudView;
	private IjkVideoView mVideoView;
	private Settings mSettings;
	private Handler mBackgroundHandler;
	private HandlerThread mHandlerThread;
	private boolean isShowOverlay = true;
	private boolean enterSetting;
	private WifiBroadcastReceiver wifiReceiver;
	private MessageReceiver messageReceiver;
	private DashboardView dashboardView;
	private MyMapView mapView;

	/**
	 * 定义handler
	 */
	private final MsgHandler handler = new MsgHandler(this);

	private int mCamId;

	private void initIjkPlayer() {
		// 默认解码
		mSettings.setPlayer(4);
		mHudView = (TableLayout) findViewById(R.id.hud_view);
		mVideoView = (IjkVideoView) findViewById(R.id.video_view);
		mVideoView.setVisibility(View.VISIBLE);

		if (SharedPreferencesUtil.isShowHud(this)) {
			mHudView.setVisibility(View.VISIBLE);
		} else {
			mHudView.setVisibility(View.GONE);
		}
		// loadLibrariesOnce must run before profiling or any playback; the null argument leaves
		// library loading to the player's default loader.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		mVideoView.setHudView(mHudView);

		mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				// Message 60 is posted 400 ms after prepare; the surface resize runs on the UI
				// thread because this callback may not.
				handler.sendEmptyMessageDelayed(60, 400);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						resizeSurfaceView(null);
					}
				});

			}
		});

		mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer iMediaPlayer) {
				LogWriteFile.wPreview("PreviewActivity","重连...");
				LogWriteFile.write("PreviewActivity", "预览界面，播放器认为播放结束了", "logException.txt");

				// Clearing lastStartIjkTime before the restart.
				lastStartIjkTime = 0;
				if ((GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("eeasytechDvr"))
						&& (!enterSetting)) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							GlobalData.CAMERA_DEVICE.getDeviceProtocol().registerClient(GlobalData.CAMERA_DEVICE.ip,
									GlobalData.CAMERA_DEVICE.clientIP);
							handler.removeMessages(3);
							// This removes message 3 but posts message 3000 with a 3 ms delay, so
							// the pending message-3 restart is cancelled and not replaced.
							handler.sendEmptyMessageDelayed(3000, 3L);
						}
					}).start();
				} else {
					startIjkPlayer(true);
				}
			}
		});

		mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				LogHelper.d("PreviewActivity", "预览错误 what " + what + " extra " + extra);
				// playerErrorCount is never reset here, so after the fourth error in this activity
				// every later error only shows the toast and hides the progress bar, with no
				// restart.
				playerErrorCount++;
				LogWriteFile.wPreview("PreviewActivity","ijkplayer 报错 what " + what + " extra " + extra);
				if (playerErrorCount > 3) {
					GlobalOem.oem.getEncryptionID();
					String productName = GlobalData.CAMERA_DEVICE.deviceAttr.getProduct();
					if (productName == null) {
						productName = "general";
					}
					if (!productName.contains("encrypted")) {
						ToastManager.displayToast(getApplicationContext(), getString(R.string.player_exception));
					} else {
						ToastManager.displayToast(getApplicationContext(), getString(R.string.encryption_failed));
					}
					hideProgressBar();
					return true;
				}
				// For eeasytechDvr outside settings an error only sets isPlayerError from a new
				// thread; no restart is posted here.
				if ((GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("eeasytechDvr")
				)&&(!enterSetting
				)) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							LogHelper.d("PreviewActivity","url123 exitrecorder");
							isPlayerError = true;
						}

					}).start();

					return true;
				}
				LogWriteFile.wPreview("PreviewActivity","重启播放线程");
				// Removing a pending message 3 before posting keeps repeated errors from stacking
				// restarts; the restart runs 3 s later.
				handler.removeMessages(3);
				handler.sendEmptyMessageDelayed(3, 3000L);

				return true;
			}
		});


	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView!=null){
			LogHelper.d("PreviewActivity","mapOper mapView.savedInstanceState()");
			mapView.onSaveInstanceState(outState);
		}
		outState.putInt("testCount",testCount);

	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reads back the testCount stored in onSaveInstanceState; getInt returns 0 if the key is
		// absent.
		testCount = savedInstanceState.getInt("testCount");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MapManager.getInstance().clearMap();
		if (mapView!=null){
			LogHelper.d("PreviewActivity","mapOper mapView.onPause()");
			mapView.onPause();
		}
		HeartbeatManager.getInstance().setBusystatus(false);

		LogHelper.d("PreviewActivity", "onPause");
		LogWriteFile.wTest("PreviewActivity", "退出了预览界面");
		// wifiReceiver is nulled after unregistering so a later pause does not unregister it
		// twice.
		if (null != wifiReceiver) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
		lastStartIjkTime = 0;
		isRegister = false;
		stopIjkPlayer();
		// Pending sync retries (70) and player restarts (3) are dropped so nothing restarts
		// playback while paused.
		handler.removeMessages(70);
		handler.removeMessages(3);
	}

	@Override
	protected void onDestroy() {
		LogHelper.d("PreviewActivity", "background onDestroy");
		if (mapView!=null){
			LogHelper.d("PreviewActivity","mapOper mapView.onDestroy()");
			mapView.onDestroy();
		}
		LogWriteFile.wPreview("PreviewActivity","退出预览界面");
		// remove all messages
		handler.removeCallbacksAndMessages(null);
		mHandlerThread.quit();
		mBackgroundHandler.removeCallbacksAndMessages(null);
		// Unlike wifiReceiver, messageReceiver is unregistered without a null check, so it must
		// have been registered before destroy.
		unregisterReceiver(messageReceiver);
		messageReceiver = null;
		// Leaves the shared device state idle once preview closes.
		GlobalData.CAMERA_DEVICE.workState = "WORK_STATE_IDLE";

		if (null != mSoundPool) {
			mSoundPool.release();
		}
		super.onDestroy();
	}


	/**
	 * 设置双摄像头切换文字
	 */
	private void updateCamText() {
		int size = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps().size();

		// Guards the list lookup: -1 means no camera chosen, and an index past the RTSP list is
		// ignored without changing the label.
		if (mCamId < size && mCamId != -1) {
			String desc = ((PreviewToggleInfo) GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps().get(mCamId)).getDesc();
			currentCamera.setText(desc);// 双镜头
			LogHelper.d("PreviewActivity", "切换摄像头 设置文字 " + desc);
		}
	}

	private void backToDeviceManage() {
		HandShakeManager.getInstance(this).setExitThread(true);
		goDeviceManagerActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogHelper.d("PreviewActivity", "onConfigurationChanged " + newConfig.orientation);
		// The surface is resized at once; the overlay rebuild is posted as message 8, with any
		// earlier one removed so only one runs.
		resizeSurfaceView(newConfig);
		handler.removeMessages(8);
		handler.sendEmptyMessage(8);
	};


	private void processMsgConfigurationChanged(){
		// 必须放在第一个调用 详情查看findIncludedViews
		findIncludedViews();
		setButtonListeners();// 绑定点击事件
		// Setting true before showOrHideOverlay makes it show the bars and restart the landscape
		// hide timer.
		isShowOverlay = true;
		showOrHideOverlay();
		updateUIByModeAndWorkState();
		hidePopwinMenu();
		setCmdMsgEnable(true);
		if (dashboardView!=null){
			dashboardView.refresh();
		}

	}

	/**
	 * 显示或隐藏首部和底部
	 */
	private void showOrHideOverlay() {

		// The flag means "show on next call": each call toggles the bars and flips the flag.
		if (!isShowOverlay) {

			layoutInfoBar.setVisibility(View.INVISIBLE);
			layoutCommandBar.setVisibility(View.INVISIBLE);
			isShowOverlay = true;
		} else {
			layoutInfoBar.setVisibility(View.VISIBLE);
			layoutCommandBar.setVisibility(View.VISIBLE);
			handler.removeCallbacks(fullScreenTask);
			if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Auto-hide after 5 s is only scheduled in landscape; in portrait the bars stay
				// visible.
				handler.postDelayed(fullScreenTask, 5000);
			}

			isShowOverlay = false;
		}

	}

	private void showSnapingDialog() {
		if (null == snapDialog) {
			ProgressDialog.Builder builder = new ProgressDialog.Builder(this);
			builder.setTitle(R.string.snap_and_download);
			builder.setMessage("");
			snapDialog = builder.create();
			// A system-alert window type lets the dialog be shown from a thread.
			snapDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);// 在线程中使用要添加这句话
			snapDialog.setCanceledOnTouchOutside(false);
			snapDialog.setCancelable(false);
		}
		snapDialog.show();
	}

	private void hideSnapingDialog() {
		if (null != snapDialog) {
			snapDialog.hide();
		}
		// The dialog is dropped after hiding so the next snapshot builds a fresh one.
		snapDialog = null;
	}

	private void processMsgSyncState(SyncStateMessage obj) {
		String state = obj.arg2;
		String type = obj.arg1;
		String result = obj.result;
		String eventId = obj.eventid;
		String message = obj.payload;
		LogHelper.d("PreviewActivity", "socketsocket8 " + " SyncMsg mode = " + state + ", arg1 = " + type
				+ ", result = " + result + ", eventid = " + eventId + ", payload = " + message);

		// Playback, power-off, UVC and USB storage states end live preview, so the handshake
		// thread is stopped and the app returns to device management.
		if ("PLAYBACK".equals(state) || "STATEMNG_POWEROFF".equals(eventId) || "UVC".equals(state) || "USB_STORAGE".equals(state)) {

			if ("PLAYBACK".equals(state)) {
				ToastManager.displayToast(PreviewActivity.this, R.string.playback_mode_no_live_play);
			}
			HandShakeManager.getInstance(this).setExitThread(true);
			goDeviceManagerActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			return;
		}

		// eventId is switched on directly, so a null eventId throws here.
		switch (eventId) {
			case "STORAGEMNG_FS_CHECK_FAILED":
			case "STORAGEMNG_MOUNT_FAILED":
			case "STORAGEMNG_DEV_ERROR":
			case "STORAGEMNG_FS_EXCEPTION":
				// Clearing sdCardInfo before updateInfoBar makes the bar show no card.
				GlobalData.CAMERA_DEVICE.sdCardInfo = null;
				updateInfoBar();
				break;

			case "STATEMNG_TRIGGER":
				if ("SUCCESS".equals(result)) {
					promptSaved(R.string.saved);
				} else {
					promptSaved(R.string.unsaved);
					LogWriteFile.write("PreviewActivity", "拍照异常", "logException.txt");
				}

				break;

			// 紧急录制开始
			case "STATEMNG_EMR_BEGIN":
					if (GlobalOem.oem.getAppConfiguration().isNeedEmrTips() && "SUCCESS".equals(result)) {
						GlobalData.CAMERA_DEVICE.workState = "STATEMNG_EMR_BEGIN";
						lockImg.setVisibility(View.VISIBLE);
						promptSaved(R.string.emr_recording);

						if (Confecting.isAutoTestToggle) {
							test2.setText("Gsensor 检测成功");
							test2.setTextColor(Color.GREEN);
						}
					}
				break;
			// 紧急录制结束
			case "STATEMNG_EMR_END":
					if (GlobalOem.oem.getAppConfiguration().isNeedEmrTips() && "SUCCESS".equals(result)) {
						GlobalData.CAMERA_DEVICE.workState = "STATEMNG_START";
						mVideoImg.setAnimation(imgAnimation);
						mVideoImg.setVisibility(View.VISIBLE);
						mRec.setVisibility(View.VISIBLE);
						lockImg.setVisibility(View.INVISIBLE);
						isDisplayedEMC = false;
					}

				break;

			// 开始录制
			case "STATEMNG_START":
				if ("SUCCESS".equals(result)) {
					GlobalData.CAMERA_DEVICE.workState = "STATEMNG_START";
					mVideoImg.setAnimation(imgAnimation);
					mVideoImg.setVisibility(View.VISIBLE);
					mRec.setVisibility(View.VISIBLE);
				}
				break;

			// 停止录制
			case "STATEMNG_STOP":
				if ("SUCCESS".equals(result)) {
					GlobalData.CAMERA_DEVICE.workState = "STATEMNG_STOP";
					mVideoImg.clearAnimation();
					mVideoImg.setVisibility(View.GONE);
					mRec.setVisibility(View.GONE);
				}
				break;
			// 开关音频设置
			case "STATEMNG_SETTING":
				new Thread(new Runnable() {

					@Override
					public void run() {
						audioToggle = GlobalData.CAMERA_DEVICE.getAudioEncode();
						GlobalData.CAMERA_DEVICE.prefer.audioCodec = audioToggle;
						// Checked on the worker thread after the audio state is refreshed; only
						// AUDIO settings show a toast, but the codec preference is updated for
						// every setting event.
						if (type.equals("AUDIO")) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									promptSaved(audioToggle
											? R.string.open_audio : R.string.close_audio);
								}
							});
						}

					}
				}).start();

				break;

			case "STORAGEMNG_DEV_UNPLUGED":
				GlobalData.CAMERA_DEVICE.sdCardInfo = null;
				break;
		}

		if (eventId.startsWith("STORAGE")) {
			// Any STORAGE event must carry a payload; an unmatched payload leaves resId at its
			// previous value and that prompt is shown again.
			switch (message) {
				case "SDPROMPT_OUT":
					LogHelper.d("PreviewActivity", "未插SD卡");
					resId = R.string.sd_prompt_out;
					GlobalData.CAMERA_DEVICE.workState = null;
					mVideoImg.clearAnimation();
					mVideoImg.setVisibility(View.INVISIBLE);
					mRec.setVisibility(View.INVISIBLE);
					// 插拔SD卡会报状态，之前没有sd卡信息，就不解析更新空间信息
					if (GlobalData.CAMERA_DEVICE.sdCardInfo != null) {
						GlobalData.CAMERA_DEVICE.sdCardInfo.setSdtotalspace(-1);
						GlobalData.CAMERA_DEVICE.sdCardInfo.setSdfreespace(-1);
						updateSdInfo();
					}
					break;
				case "SDPROMPT_PREPARING":
					resId = R.string.sd_prompt_preparing;
					break;
				case "SDPROMPT_DAMAGED_CHANGE":
					resId = R.string.sd_prompt_damaged_change;
					break;
				case "SDPROMPT_NEED_FORMAT":
					resId = R.string.sd_prompt_need_format;
					break;
				case "SDPROMPT_ERROR_PLUG":
					resId = R.string.sd_prompt_error_plug;
					break;
				case "SDPROMPT_AVAILABLE":
					// -1 means no SD prompt.
					resId = -1;
					break;
				case "SDPROMPT_FORMAT_ING":
					resId = R.string.sd_prompt_format_ing;
					break;
				case "SDPROMPT_SPEED_LOW":
					resId = R.string.sd_prompt_speed_low;
					break;
				case "SDPROMPT_BUTT":
					resId = R.string.sd_prompt_butt;
					break;
				case "SDPROMPT_FORMAT_FAILED":
					LogHelper.d("PreviewActivity", " 格式化SD卡 R.string.sd_prompt_format_failed");
					resId = R.string.sd_prompt_format_failed;
					break;
			}
			promptSdInfo(resId);
		}
	}

	private void resetFullScreenTask() {
		LogHelper.d("PreviewActivity", "reset FullScreenTask");
		// Same timer rule as showOrHideOverlay but always shows the bars without touching
		// isShowOverlay.
		handler.removeCallbacks(fullScreenTask);
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			handler.postDelayed(fullScreenTask, 5000);
		}

		layoutInfoBar.setVisibility(View.VISIBLE);
		layoutCommandBar.setVisibility(View.VISIBLE);
	}


	/**
	 * 预览的同步状态
	 */
	private void syncState() {
		// When the connected device is not recognised, the sync is retried through message 70 one
		// second later; removeMessages first keeps only one retry pending.
		if (!isConnectDev()) {
			LogWriteFile.wPreview("PreviewActivity", "不是我们的记录仪");
			LogHelper.d("PreviewActivity", "73687565 不是我们的记录仪");
			handler.removeMessages(70);
			handler.sendEmptyMessageDelayed(70, 1 * 1000);
			return;
		}
		LogWriteFile.write("PreviewActivity", "syncState 线程开始...", "logAutoRecord.txt");
		// Runs the whole handshake on a worker thread; each step blocks on the device. A failed
		// step clears isSyncStating and stops, so later steps assume the earlier ones succeeded.
		new Thread(() -> {

			// Set before the first interrupt check, and the interruptThread() returns leave it
			// true, so it only drops back to false on a failed step or a complete pass.
			isSyncStating = true;

			if (interruptThread())
				return;

			if (!syncRegister()) {
				isSyncStating = false;
				return;
			}

			if (interruptThread())
				return;

			if (!syncTime()) {
				isSyncStating = false;
				return;
			}

			if (interruptThread())
				return;

			getSDInfo();

			if (interruptThread())
				return;

			getSdinfoEmmc();

			if (interruptThread())
				return;

			if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("novatek")) {
				// The pip_style value is only fetched once per activity instance; a non-null
				// pipStyleValue skips the query on later syncs.
				if (pipStyleValue == null) {
					pipStyleValue = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getParameter(GlobalData.CAMERA_DEVICE.ip, GlobalData.CAMERA_DEVICE.getWorkMode(), "pip_style");
					if (pipStyleValue != null) {
						LogHelper.d("PreviewActivity", " 获得 mCamId " + pipStyleValue);
						// mCamId is picked by comparing the device value with localized strings,
						// so 0..3 follow the order front, back, front-big, front-small. A value
						// matching none of them leaves mCamId unchanged.
						if (pipStyleValue.equals(getString(R.string.front_sensor))) {
							mCamId = 0;
						} else if (pipStyleValue.equals(getString(R.string.back_sensor))) {
							mCamId = 1;
						} else if (pipStyleValue.equals(getString(R.string.front_big_after_small))) {
							mCamId = 2;
						} else if (pipStyleValue.equals(getString(R.string.front_samll_after_big))) {
							mCamId = 3;
						}
						LogHelper.d("PreviewActivity", "获得 mCamId " + mCamId);
						runOnUiThread(PreviewActivity.this::updateDoubleCamText);
					}
				}
			}

			if (interruptThread())
				return;

			// Unlike the other failed steps, a false getCamid() returns without clearing
			// isSyncStating.
			if (!getCamid()) {
				return;
			}

			if (interruptThread())
				return;

			if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("eeasytechDvr")) {
				// For eeasytechDvr the capability list is fetched only while getSetItemList() is
				// null; other devices fetch it on every sync.
				if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getSetItemList() == null) {
					GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCapabilityAll(
							GlobalData.CAMERA_DEVICE.ip);
					LogHelper.d("PreviewActivity", "isGetCapabilityAll " + isGetCapabilityAll);
				}
			} else {
				GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCapabilityAll(
						GlobalData.CAMERA_DEVICE.ip);
			}

			if (interruptThread())
				return;

			if (!getDevInfo()) {
				isSyncStating = false;
				return;
			}

			if (interruptThread())
				return;

			// Message 1 is posted as soon as device info is read, before the work state, heartbeat
			// and audio steps, so its handler must not depend on their results.
			handler.sendEmptyMessage(1);

			if (!getWorkState()) {
				isSyncStating = false;
				return;
			}

			if (interruptThread())
				return;

			if (!sendhear()) {
				isSyncStating = false;
				return;
			}

			if (interruptThread()) {
				return;
			}

			if (!getAudio()) {
				isSyncStating = false;
				return;
			}

			if (interruptThread())
				return;

			// getSdinfoEmmc() already ran earlier without its result being checked; only this
			// second call can abort the sync.
			if (!getSdinfoEmmc()) {
				isSyncStating = false;
				return;
			}

			if (interruptThread())
				return;

			isSyncStating = false;
			resetThread();

		}).start();
	}

}
