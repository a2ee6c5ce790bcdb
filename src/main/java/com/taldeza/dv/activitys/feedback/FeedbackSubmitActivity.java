/*
 * The activity collects a feedback text and a contact field, zips the log directory when it opens,
 * and on submit uploads that zip to an Alibaba Cloud OSS bucket from a background thread. After
 * the upload succeeds, it posts a form describing the device, the app and the feedback to a report
 * endpoint. dataInit stores the archive path in path, and submit does nothing while that path is
 * null. The upload thread sets pathwtap, which sendRequestWithHttpConnection reads to build the
 * log URL, so the report is sent only after putObject returns. Outcomes and errors are shown
 * through a dialog posted to the UI thread.
 */
package com.taldeza.dv.activitys.feedback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.taldeza.dv.view.dialog.Dialogfrag;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.Utility;
import com.selnelor.cameralib.utils.okhttp.Api.ApiUtils;
import com.prirolix.base.R;
import com.prirolix.base.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FeedbackSubmitActivity extends AppCompatActivity {
	private String TAG = "FeedbackSubmitActivity";
	private static final int MSG_UPLOAD_ALI = 100;
	private PackageInfo packageInfo;// 声明一个PackageInfo
	private Button btn_submit;
	private EditText feed_field_cotent;
	private EditText emil_phone;

	private RelativeLayout backlayout;
	/**
	 * path is the full archive path produced in dataInit; pathwtap is only its file name, set by
	 * the upload thread and used as both the OSS object key and the tail of the reported log URL.
	 */
	private String pathwtap, path;
	private String emilPhone;
	private String content;

	AlertDialog dialog;
	View dialogView;
	TextView txtYesorno;
	Button btnConfirm;
	Button btnCancel;
	AlertDialog.Builder builder;

	// ---------------------阿里云-----------------------
	private OSSCredentialProvider ossCredentialProvider;
	/**
	 * Rebuilt on every submit inside the worker thread, together with its credentials provider.
	 */
	private OSSClient oss;
	WifiManager wifiManager;
	private Dialogfrag dialogfrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
		dataInit();
		event();
	}

	/**
	 * If the log directory is unknown the activity closes at once, since there would be nothing to
	 * upload.
	 */
	private void dataInit() {
		String zipPath = LogWriteFile.getLogDir();
		if (null == zipPath) {
			finish();
			return;
		}
		LogWriteFile.d("ssid:" + SharedPreferencesUtil.getLocalDevSSID(this));
		LogWriteFile.d("设备包名:" + SharedPreferencesUtil.getLocalDevPackageName(this));
		LogWriteFile.d("固件版本:" + SharedPreferencesUtil.getLocalDevVersion(this));
		LogWriteFile.d("固件版本号:" + SharedPreferencesUtil.getLocalDevVersionCode(this));
		LogWriteFile.d("App版本:" + Utils.getVersionName(this));
		LogWriteFile.d("设备协议:" + SharedPreferencesUtil.getLocalDevProtocol(this));
		LogWriteFile.d("手机型号:" + Build.MODEL);
		LogWriteFile.d("手机厂商:" + Build.MANUFACTURER);
		LogWriteFile.d("安卓版本:" + Build.VERSION.SDK_INT);
		// The archive prefix sits next to the log directory and is named after the device SSID;
		// for example zipPath "/a/logs" with SSID "CAM1" gives the prefix "/a/CAM1_".
		zipFileString = zipPath.substring(0, zipPath.lastIndexOf("/")) + File.separator
				+ SharedPreferencesUtil.getLocalDevSSID(this) + "_";
		// Whatever FileUtils.zip returns becomes path; a null result makes submit return without
		// uploading.
		path = FileUtils.zip(zipPath, zipFileString);

		LogHelper.d(TAG, "日志压缩成功 " + path);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);// 接下来初始化wifiManager
	}

	private void initView() {
		btn_submit = findViewById(R.id.btn_submit);
		feed_field_cotent = findViewById(R.id.feed_field_cotent);
		emil_phone = findViewById(R.id.emil_phone);
		backlayout = findViewById(R.id.backLayout);
	}

	/**
	 * Set by dataInit and only used there to build the archive prefix.
	 */
	private String zipFileString;
	private void event() {
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});

		backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackSubmitActivity.this.finish();
			}
		});

	}

	/**
	 * Runs on the upload thread because execute blocks; each UI change is posted back with
	 * runOnUiThread.
	 */
	private void sendRequestWithHttpConnection() {
		String result;
		OkHttpClient client = new OkHttpClient();

		FormBody requestBody;
		// 创建一个Request
		try {
			// The log field joins the mapped OSS base URL with the uploaded file name. problemDesc
			// joins content and contact with an underscore, so "Crash" with an empty contact is
			// sent as "Crash_".
			requestBody = new FormBody.Builder()
					.add("uid", "123456")
					.add("log", ApiUtils.toServer("https://vendorapp-logs.oss.example/") + pathwtap)
					.add("os", "Android")
					.add("manufaturer", Build.MANUFACTURER)
					.add("osVersion", String.valueOf(Build.VERSION.SDK_INT))
					.add("mobileModel", Build.MODEL)
					.add("mobileName", Build.BRAND)
					.add("appVersionCode", Utils.getVersionCode(getApplicationContext()) + "")
					.add("appVersionName", Objects.requireNonNull(Utils.getVersionName(getApplicationContext())))
					.add("appPackageName", getApplicationContext().getPackageManager()
							.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).packageName)
					.add("devVersionCode", SharedPreferencesUtil.getLocalDevVersionCode(getApplicationContext()) + "")
					.add("devVersionName", SharedPreferencesUtil.getLocalDevVersion(getApplicationContext()))
					.add("devPackageName", SharedPreferencesUtil.getLocalDevPackageName(getApplicationContext()))
					.add("problemDesc", content + "_" + emilPhone).build();
		} catch (PackageManager.NameNotFoundException e) {
			// Looking up this app's own package is wrapped as unchecked, so it would end the
			// worker thread instead of reaching a dialog.
			throw new RuntimeException(e);
		}

		Request request = new Request.Builder()
				.addHeader("content-type", "application/json")
				.url(ApiUtils.toServer("http://appapi.vendorapp.example/watch/index.php?r=api/feedback/report"))
				.post(requestBody)
				.build();
		// 去执行Request
		try {
			Response response = client.newCall(request).execute();
			// 这里返回的就是最终json串信息，我们拿到该信息之后自可以进行解析了！
			result = response.body().string();
			Log.e("请求服务器", result);
			// The response body is not parsed: any non-2xx status or an empty body counts as
			// failure, and any other reply counts as success.
			if (!response.isSuccessful() || result.isEmpty()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoadingDialogUtils.dismiss();
						showMyDialog(getString(R.string.dialog_tips), getString(R.string.Submission_failed));
					}
				});
				System.out.println("提交失败");
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoadingDialogUtils.dismiss();
						showMyDialog(getString(R.string.dialog_tips), getString(R.string.feedback_successful_prompt));
						// Only the feedback text is cleared on success; the contact field keeps
						// its value for a later submit.
						feed_field_cotent.setText("");
					}
				});
				System.out.println("提交成功");
			}
		} catch (IOException e) {
			// Network errors from execute are shown as the raw exception text.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LoadingDialogUtils.dismiss();
					showMyDialog(getString(R.string.dialog_tips), e.toString());
				}
			});
		}
	}


	/**
	 * Checks run in order: empty feedback, then no network, then a missing archive; only the first
	 * two tell the user why.
	 */
	private void submit() {
		content = feed_field_cotent.getText().toString();
		emilPhone = emil_phone.getText().toString();
		if (content.isEmpty()) {
			Toast.makeText(getApplicationContext(), getString(R.string.Feedback_isnot_empty), Toast.LENGTH_LONG).show();
			LoadingDialogUtils.dismiss();
			return;
		}

		// 检测网络状态
		if (!Utils.isNetworkAvalible(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), getString(R.string.not_networrk), Toast.LENGTH_LONG).show();
			LoadingDialogUtils.dismiss();
			return;
		}
		if (path == null) {
			return;
		}
		// The loading dialog is made non-cancelable so it stays up while the background work runs.
		LoadingDialogUtils.show(FeedbackSubmitActivity.this,true);
		LoadingDialogUtils.setCancelable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// STS鉴权服务的地址。
				ossCredentialProvider = new OSSAuthCredentialsProvider(ApiUtils.toServer("https://www.vendorapp.example/aliyun/sts.php"));
				// 阿里云oss配置
				ClientConfiguration conf = new ClientConfiguration();
				conf.setConnectionTimeout(15 * 1000);  // 连接超时，15秒
				conf.setSocketTimeout(15 * 1000);  // socket超时，15秒
				conf.setMaxConcurrentRequest(5);  // 最大并发请求数，5个
				conf.setMaxErrorRetry(2);  // 失败后最大重试次数，2次
				// 初始化阿里云客户端操作类
				oss = new OSSClient(getApplicationContext(), ApiUtils.toServer("https://oss-cn-shenzhen.aliyuncs.com"),
						ossCredentialProvider, conf);
				try {
					// The object goes into the "vendorapp-logs" bucket under the archive's file
					// name, read from the local path.
					PutObjectRequest put = new PutObjectRequest("vendorapp-logs",
							Utility.getFileName(path), path);

					// 上传文件.zip
					pathwtap = Utility.getFileName(path);
					if (pathwtap == null) {
						return;
					}
					LogHelper.d(TAG, "反馈内容  " + content);

					// The upload is synchronous, so the feedback report below starts only after it
					// completes without an exception.
					PutObjectResult putResult = oss.putObject(put);
					Log.d("PutObject", "UploadSuccess");
					Log.d("ETag", putResult.getETag());
					Log.d("RequestId", putResult.getRequestId());
					LogHelper.d(TAG, "上传文件成功 ");
					sendRequestWithHttpConnection();
				} catch (ClientException e) {
					// 本地异常如网络异常等
					e.printStackTrace();
					LogHelper.d(TAG, "获取权限异常,客户端异常 " + e);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Client errors are sorted by their text: a missing STS endpoint gets
							// a fixed message, a timeout gets the localized timeout string, and
							// anything else shows the raw exception.
							if (e.toString().contains("java.io.FileNotFoundException: " + ApiUtils.toServer("https://www.vendorapp.example/aliyun/sts.php"))) {
								showMyDialog(getString(R.string.dialog_tips), "hy server error");
							} else if (e.toString().contains("TimeoutException")) {
								showMyDialog(getString(R.string.dialog_tips), getString(R.string.connect_timeout));
							} else {
								showMyDialog(getString(R.string.dialog_tips), e.toString());
							}
							LoadingDialogUtils.dismiss();
						}
					});
				} catch (ServiceException serviceException) {
					// 服务异常
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
					LogHelper.d(TAG, "获取权限异常,服务端异常 " + serviceException);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showMyDialog(getString(R.string.dialog_tips), serviceException.toString());
							LoadingDialogUtils.dismiss();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Each call builds a new dialog with cancel and OK labels; the right button's listener does
	 * nothing, and the dialog is not shown once the activity is finishing.
	 */
	private void showMyDialog(String title, String msg) {
		dialogfrag = Dialogfrag.newInstance(title,
				msg,
				getString(R.string.cancel),
				getString(R.string.ok));
		dialogfrag.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		if (!isFinishing()) {
			dialogfrag.show(getFragmentManager(), null);
		}

	}

	/**
	 * Holds the activity only weakly, so a pending handler does not keep it in memory; no message
	 * code is acted on.
	 */
	private class MsgHandler extends Handler {

		private WeakReference<FeedbackSubmitActivity> activity = null;

		public MsgHandler(FeedbackSubmitActivity activity) {
			this.activity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				default:
					break;
			}
		}
	}
}
