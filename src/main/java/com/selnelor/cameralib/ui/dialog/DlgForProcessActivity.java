/*
 * Runs one file operation for a connected camera inside a dialog-styled activity: deleting,
 * downloading, copying to the device's SD card, or saving to the phone's gallery. onCreate picks
 * the mode from the intent's "progressType" extra, takes the file list from GlobalData, and starts
 * one background thread. That thread reports per-file progress to the UI by posting Message codes
 * to the shared handler. The UI-thread handler updates the texts and progress bar; on a finish
 * code it sets the activity result, resets the HeartbeatManager request state and closes the
 * activity. The back key, the cancel button, the Home key and an ACTION_CANCEL_DOWNLOAD broadcast
 * set the shared bUndoOperate flag, which each worker loop checks after every file.
 */
package com.selnelor.cameralib.ui.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.frank.ffmpeg.FFmpegCmd;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.frank.ffmpeg.util.FFmpegUtil;
import com.selnelor.cameralib.device.DevUtil;
import com.selnelor.cameralib.device.HeartbeatManager;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.device.eeasytech.EeasytechAdasBean;
import com.selnelor.cameralib.device.mstart.MstarDevUtil;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.ui.SVDrawRectangleEeasytech;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.ToastManager;
import com.selnelor.cameralib.utils.Utility;
import com.prirolix.base.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DlgForProcessActivity extends Activity {
    public static final int REAUST_DOWNLOAD = 54;
    public static final int REAUST_DOWNLOAD_SUCCESS = 55;
    public static final int REAUST_DOWNLOAD_FAIL = 56;
    public static final int REAUST_SAVE_TO_SD = 60;
    private static final String TAG = "DlgForProcessActivity";
    /**
     * Private "what" codes, posted by the worker threads and consumed by the handler; only
     * DOWNLOAD_PROCESS is also posted from the UI thread, by startProcessAnim.
     */
    private static final int DELETE_PROCESS = 0;
    private static final int DELETE_FINISH = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_CANCEL = 3;
    private static final int DOWNLOAD_TOTAL_PROCESS = 4;
    private static final int DOWNLOAD_PROCESS = 5;
    private static final int COPY_PROCESS = 10;
    private static final int COPY_FINISH = 11;
    private static final int SAVE_PROCESS = 20;
    private static final int SAVE_FINISH = 21;
    public static final String ACTION_CANCEL_DOWNLOAD = "action.cancel.download";
    /**
     * Positions from mListID whose operation reported success; the matching result setter hands
     * one of these to GlobalData.setArrayInt so the caller can read it back.
     */
    private final ArrayList<Integer> mListDeleteID = new ArrayList<Integer>();
    private final ArrayList<Integer> mListCopyToSdID = new ArrayList<Integer>();
    private final ArrayList<Integer> mListSaveToSdID = new ArrayList<Integer>();
    /**
     * Taken from GlobalData in findView and cleared by each worker thread once its finish message
     * is posted, so the handler's size-based texts read it while the worker is still running.
     */
    private ArrayList<FileItem> mListStrPath;
    /**
     * 1 = delete, 2 = download, 3 = copy to SD card, 4 = save to phone; the switch in findView
     * defaults to 1 when the extra is missing.
     */
    private int mProgressType;
    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnCancel;
    private ProgressBar mDownloadProcess;
    /**
     * Read only for downloads; 2 makes handleFile pick a free "_N" file name instead of writing to
     * the item's local path.
     */
    private int mOption;
    private boolean bDeleteSuccess = false;
    private boolean bCopySuccess = false;
    private boolean bSaveSuccess = false;
    /**
     * Set by exitPropram and HomeKeyReceiver on the UI thread and polled by the worker loops and
     * the download read loop, which stop after the current file or chunk.
     */
    private boolean bUndoOperate = false;
    /**
     * Caller-supplied IDs for delete, copy and save; index i of the filtered file list is mapped
     * to mListID.get(i), so both lists have to line up position for position.
     */
    private ArrayList<Integer> mListID;
    private HomeKeyReceiver homeKeyReceiver;
    /**
     * Suffix number chosen by the last auto-rename in handleFile, 0 when the plain name was free.
     */
    private int mRenameCount;
    /**
     * Rebuilt at the start of each downloadImage call and appended by it and handleFile; the
     * DOWNLOAD_FINISH toast shows it for a failed single-file download.
     */
    private StringBuffer downloadError = null;
    private String strSSID;
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it binds to the main looper and all view updates below run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 is the 1-based position of the file being deleted, e.g. 2 of 5 for the
                // second item.
                case DELETE_PROCESS: {
                    String strFormat = String.format(DlgForProcessActivity.this.getString(R.string.deletefile_msg2), msg.arg1, mListStrPath.size());
                    tvMessage.setText(strFormat);
                    break;
                }
                // arg1 carries the filtered list size, forwarded as "imgPathLen" in the result
                // intent.
                case DELETE_FINISH: {
                    setReturnForResult(msg.arg1);
                    HeartbeatManager.getInstance().setHttpRequeststatus(false);
                    HeartbeatManager.getInstance().setSendHeart(null);
                    DlgForProcessActivity.this.finish();
                    break;
                }
                case COPY_PROCESS: {
                    String strFormat = String.format(DlgForProcessActivity.this.getString(R.string.copy_file_msg2), msg.arg1, mListStrPath.size());
                    tvMessage.setText(strFormat);
                    // Only for devices that DevUtil.isEmmcDev accepts is a timed fake progress
                    // animation started for each copied file.
                    if (DevUtil.isEmmcDev(GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName())) {
                        if (mListStrPath != null && mListStrPath.size() > 0) {
                            LogHelper.d(TAG, "fileSize " + mListStrPath.get(msg.arg1 - 1));
                            // arg1 is 1-based, so arg1 - 1 selects the file the worker has just
                            // started copying.
                            String strpathFile = mListStrPath.get(msg.arg1 - 1).getFileHttpPath();
                            long fileTime = MstarDevUtil.getCopyEstimateTime(strpathFile);
                            // The estimate from MstarDevUtil is used as a total in milliseconds,
                            // spread over 100 delayed progress steps.
                            DlgForProcessActivity.this.startProcessAnim(fileTime);
                        }
                    }
                    break;
                }
                case COPY_FINISH: {
                    setCopyReturnForResult(msg.arg1);
                    HeartbeatManager.getInstance().setHttpRequeststatus(false);
                    HeartbeatManager.getInstance().setSendHeart(null);
                    DlgForProcessActivity.this.finish();
                    break;
                }
                case SAVE_PROCESS: {
                    String strFormat = String.format(DlgForProcessActivity.this.getString(R.string.save_file_msg2), msg.arg1, mListStrPath.size());
                    tvMessage.setText(strFormat);
                    // This branch only logs a check of the local file; the real copy runs in
                    // StartSaveToSdThread.
                    if (mListStrPath.size() < 1) {
                        LogHelper.e(TAG, "保存到手机失败 mListStrPath.size() < 1");
                    } else {
                        String localPath = mListStrPath.get(msg.arg1 - 1).getFileLocalPath();
                        if (TextUtils.isEmpty(localPath)) {
                            LogHelper.e(TAG, "保存到手机 本地路径为空");
                        } else {
                            File file = new File(localPath);
                            if (!file.exists()) {
                                LogHelper.e(TAG, "保存到手机 本地路径文件不存在 " + localPath);
                            }
                        }
                    }
                    break;
                }
                case SAVE_FINISH: {
                    setSaveReturnForResult(msg.arg1);
                    DlgForProcessActivity.this.finish();
                    break;
                }
                // arg1 is the success count and arg2 the number of files; arg2 == 1 is treated as
                // a single download with an exact success or failure toast.
                case DOWNLOAD_FINISH: {
                    if (msg.arg2 == 1) {
                        final boolean bSuccess;
                        // With one file, arg1 == 1 means it downloaded and any other value means
                        // it failed, so the error text collected in downloadError is shown.
                        if (msg.arg1 == 1) {
                            bSuccess = true;
                            LogWriteFile.write(TAG, "下载成功", "logUrl.txt");
                            ToastManager.displayToast(DlgForProcessActivity.this, R.string.download_finish2);
                        } else {
                            bSuccess = false;
                            LogWriteFile.write(TAG, "下载失败 " + downloadError.toString(), "logUrl.txt");
                            ToastManager.displayToast(DlgForProcessActivity.this, DlgForProcessActivity.this.getString(R.string.download_finish_failed) + " " + downloadError.toString());
                        }
                        setDownloadReturnForResult(bSuccess);
                    } else {
                        setDownloadReturnForResult(true);
                        ToastManager.displayToast(DlgForProcessActivity.this, String.format(DlgForProcessActivity.this.getString(R.string.download_finish), msg.arg1, msg.arg2));
                    }
                    // Every finish path resets the HeartbeatManager request flag and heartbeat
                    // sender before closing, so heartbeat handling resumes after the transfer.
                    HeartbeatManager.getInstance().setHttpRequeststatus(false);
                    HeartbeatManager.getInstance().setSendHeart(null);
                    DlgForProcessActivity.this.finish();
                    break;
                }
                case DOWNLOAD_CANCEL: {
                    HeartbeatManager.getInstance().setHttpRequeststatus(false);
                    HeartbeatManager.getInstance().setSendHeart(null);
                    ToastManager.displayToast(DlgForProcessActivity.this, R.string.download_cancel);

                    DlgForProcessActivity.this.finish();
                    break;
                }
                // arg1 is the 1-based index of the file now downloading; a single file shows a
                // plain message instead of "i of n".
                case DOWNLOAD_TOTAL_PROCESS: {
                    final String filePathString;
                    if (mListStrPath.size() != 1) {
                        filePathString = String.format(DlgForProcessActivity.this.getString(R.string.download_tip), msg.arg1, mListStrPath.size());
                    } else {
                        filePathString = DlgForProcessActivity.this.getString(R.string.download_message);
                    }
                    tvMessage.setText(filePathString);
                    break;
                }
                // arg1 is a 0–100 percentage from downloadImage or a 0–99 step from
                // startProcessAnim.
                case DOWNLOAD_PROCESS: {
                    int nValue = msg.arg1;
                    mDownloadProcess.setProgress(nValue);
                    break;
                }
            }
        }
    };

    /**
     * Builds the dialog, starts the worker for the requested mode via findView, wires the cancel
     * button to exitPropram and registers the receiver for Home-key and cancel broadcasts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Keeps the screen on so the device does not sleep during long transfers.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.dialog_progress);
        findView();
        // A touch outside the dialog window must not finish the activity while a worker thread is
        // still running.
        setFinishOnTouchOutside(false);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPropram();
            }
        });
        // Registered here and unregistered in onDestroy; it listens for system-dialog closing
        // (Home key) and the app's own ACTION_CANCEL_DOWNLOAD.
        homeKeyReceiver = new HomeKeyReceiver();
        final IntentFilter homeKeyIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        homeKeyIntentFilter.addAction(ACTION_CANCEL_DOWNLOAD);
        // From API level O onward the receiver is registered as not exported, so only broadcasts
        // from inside the app reach it for the custom action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(homeKeyReceiver, homeKeyIntentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(homeKeyReceiver, homeKeyIntentFilter);
        }
    }

    /**
     * Marks the running operation as cancelled; returns true only in download mode, where it also
     * sets a failed result and posts DOWNLOAD_CANCEL, which closes the activity.
     */
    private boolean exitPropram() {
            bUndoOperate = true;
        // 下载时直接关闭
        if (mProgressType == 2) {
            // For delete, copy and save it returns false and leaves the activity open, so the
            // worker stops after its current file and closes the dialog through its own finish
            // message.
            setDownloadReturnForResult(false);
            handler.sendEmptyMessage(DOWNLOAD_CANCEL);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Binds the views, then reads the extras and starts the worker matching progressType, so all
     * work begins from onCreate.
     */
    private void findView() {
        tvTitle = (TextView) findViewById(R.id.tvDialogTitle);
        tvMessage = (TextView) findViewById(R.id.tvDialogMessage);
        btnCancel = (Button) findViewById(R.id.btnDialogCancel);
        mDownloadProcess = (ProgressBar) findViewById(R.id.download_progressbar);

        Intent intentValue = this.getIntent();

        // The list is passed through a static slot rather than the intent; clearing the slot right
        // after reading makes each list usable by only one dialog.
        mListStrPath = GlobalData.getArrayPathlist();
        GlobalData.setArrayPathlist(null);

        strSSID = intentValue.getStringExtra("SSID");
        // Default type 1 means an intent without "progressType" starts a delete.
        mProgressType = intentValue.getIntExtra("progressType", 1);

        LogHelper.d("112233", "mProgressType " + mProgressType);

        // Each case sets up the two progress views differently: download shows only the percentage
        // bar, copy shows both, delete and save show only the spinner-style pbDialogProgress.
        switch (mProgressType) {
            case 2: // 下载
                findViewById(R.id.pbDialogProgress).setVisibility(View.GONE);
                mOption = intentValue.getIntExtra("option", 1);
                mDownloadProcess.setVisibility(View.VISIBLE);
                tvTitle.setText(R.string.download_title);
                startDownlaod();
                break;

            case 1: // 删除
                // The "nTaskIDArray" extra is expected here; the size log dereferences it.
                mListID = intentValue.getIntegerArrayListExtra("nTaskIDArray");

                LogHelper.d("112233", "mListID " + mListID.size());

                tvTitle.setText(R.string.deletefile_tip);
                mListDeleteID.clear();
                bDeleteSuccess = false;
                mDownloadProcess.setVisibility(View.GONE);
                findViewById(R.id.pbDialogProgress).setVisibility(View.VISIBLE);
                StartDeleteThread();
                break;
            case 3: // 复制到SD卡
                mListID = intentValue.getIntegerArrayListExtra("nTaskIDArray");
                LogHelper.d("112233", "mListID " + mListID.size());

                tvTitle.setText(R.string.copy_to_sd_tip);
                mListCopyToSdID.clear();
                bCopySuccess = false;
                // Copy shows the percentage bar because COPY_PROCESS can drive it with
                // startProcessAnim.
                mDownloadProcess.setVisibility(View.VISIBLE);
                findViewById(R.id.pbDialogProgress).setVisibility(View.VISIBLE);
                StartCopyThread();
                break;
            case 4: // 保存到手机
                mListID = intentValue.getIntegerArrayListExtra("nTaskIDArray");
                LogHelper.d("112233", "mListID " + mListID.size());

                tvTitle.setText(R.string.to_phone_tip);
                mListSaveToSdID.clear();
                bSaveSuccess = false;
                mDownloadProcess.setVisibility(View.GONE);
                findViewById(R.id.pbDialogProgress).setVisibility(View.VISIBLE);
                StartSaveToSdThread();
                break;
            default:
                break;
        }
    }

    /**
     * Deletes each file on the camera by its HTTP path in a background thread, posting
     * DELETE_PROCESS before each file and DELETE_FINISH at the end.
     */
    private void StartDeleteThread() {
        new Thread() {
            @Override
            public void run() {
                // Entries whose HTTP path equals "item_title" are dropped first, so progress
                // counts and mListID positions refer only to real files.
                List<FileItem> tempList = new ArrayList<FileItem>();


                for (int i = 0; i < mListStrPath.size(); i++) {
                    if (!mListStrPath.get(i).getFileHttpPath().equals("item_title")) {
                        tempList.add(mListStrPath.get(i));
                    }
                }

                // The filtered items replace the list contents in place, so the handler's
                // mListStrPath.size() shows the filtered count.
                mListStrPath.clear();
                mListStrPath.addAll(tempList);

                for (int i = 0; i < mListStrPath.size(); i++) {
                    try {
                        LogHelper.d(TAG, "被删除的对像:" + mListStrPath.get(i));
                        Message message = handler.obtainMessage();
                        message.what = DELETE_PROCESS;
                        // Counts from 1 so the first message reads "1 of n".
                        message.arg1 = i + 1;
                        handler.sendMessage(message);

                        int nResult = -1;
                        String strpathFile = mListStrPath.get(i).getFileHttpPath();

                        // After the filter no "item_title" entries remain, so every item here
                        // reaches deleteFile; a result of 0 counts as success.
                        if (!strpathFile.equals("item_title")) {
                            nResult = GlobalData.CAMERA_DEVICE.deleteFile(strpathFile);
                        }

                        // With mListID present the matching ID is recorded; without it, one
                        // success sets bDeleteSuccess.
                        if (nResult == 0 || strpathFile.equals("item_title")) { //删除成功
                                if (mListID != null) {
                                    mListDeleteID.add(mListID.get(i));
                                } else {
                                    bDeleteSuccess = true;
                                }
                        }
                        
                        // The flag is checked after the current file is processed, so a cancel
                        // never interrupts a deletion already sent.
                        if (bUndoOperate == true) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The finish message is posted even after a cancel, carrying the filtered list
                // size rather than the number of files processed.
                Message message = handler.obtainMessage();
                message.what = DELETE_FINISH;
                message.arg1 = mListStrPath.size();
                handler.sendMessage(message);

                // Clearing after posting is what DELETE_FINISH reads; the list is emptied from
                // this thread while the activity finishes.
                mListStrPath.clear();
                tempList.clear();
            }
        }.start();
    }

    /**
     * Asks the camera to copy each file to its SD card in a background thread, with the same
     * filtering, progress and ID bookkeeping as StartDeleteThread.
     */
    private void StartCopyThread() {
        new Thread() {
            @Override
            public void run() {
                List<FileItem> tempList = new ArrayList<FileItem>();

                for (int i = 0; i < mListStrPath.size(); i++) {
                    if (!mListStrPath.get(i).getFileHttpPath().equals("item_title")) {
                        tempList.add(mListStrPath.get(i));
                    }
                }

                mListStrPath.clear();
                mListStrPath.addAll(tempList);

                for (int i = 0; i < mListStrPath.size(); i++) {
                    try {
                        LogHelper.d(TAG, "被复制的对像:" + mListStrPath.get(i));

                        Message message = handler.obtainMessage();
                        message.what = COPY_PROCESS;
                        message.arg1 = i + 1;
                        handler.sendMessage(message);

                        int nResult = -1;

                        String strpathFile = mListStrPath.get(i).getFileHttpPath();

                        // The map is filled by copyFile with extra output; only the "result" entry
                        // is used.
                        Map<String, String> map = new HashMap<String, String>();
                        nResult = GlobalData.CAMERA_DEVICE.copyFile(strpathFile, map);

                        // Map.put returns the value previously stored under "result", i.e.
                        // whatever text copyFile left there, or null; that text becomes the toast
                        // message.
                        final String tips = map.put("result", "");
                        // Failures are reported one by one with a toast posted to the UI thread,
                        // because this code runs on the worker thread.
                        if (nResult != 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    ToastManager.displayToast(getApplicationContext(), tips);

                                }
                            });

                        }

                        // A result of 0 counts as success and records the matching ID, or sets
                        // bCopySuccess when there is no ID list.
                        if (strpathFile.equals("item_title") || nResult == 0) {
                            if (mListID != null) {
                                mListCopyToSdID.add(mListID.get(i));
                            } else {
                                bCopySuccess = true;
                            }
                        }

                        if (bUndoOperate == true) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Message message = handler.obtainMessage();
                message.what = COPY_FINISH;
                message.arg1 = mListStrPath.size();
                handler.sendMessage(message);


                mListStrPath.clear();
                tempList.clear();
            }
        }.start();
    }

    /**
     * Copies already-downloaded local files into the phone's public storage and adds them to the
     * gallery, one background thread for the whole list.
     */
    private void StartSaveToSdThread() {
        LogHelper.d(TAG, "saveToPhone StartSaveToSdThread()");
        new Thread() {
            @Override
            public void run() {
                List<FileItem> tempList = new ArrayList<FileItem>();

                for (int i = 0; i < mListStrPath.size(); i++) {
                    // Unlike delete and copy, this filter checks the local path against
                    // "item_title", since only local files are used here.
                    if (!mListStrPath.get(i).getFileLocalPath().equals("item_title")) {
                        tempList.add(mListStrPath.get(i));
                    }
                }

                mListStrPath.clear();
                mListStrPath.addAll(tempList);
                LogHelper.d(TAG, "saveToPhone 准备保存 mListStrPath.size() " + mListStrPath.size());

                for (int i = 0; i < mListStrPath.size(); i++) {
                    try {
                        LogHelper.d(TAG, "saveToPhone 被保存的对像:" + mListStrPath.get(i));

                        Message message = handler.obtainMessage();
                        message.what = SAVE_PROCESS;
                        message.arg1 = i + 1;
                        handler.sendMessage(message);

                        int nResult = -1;

                        String localPath = mListStrPath.get(i).getFileLocalPath();
                        // Only a local path inside this app's own data folder is copied, i.e. one
                        // containing both the OEM package name and "data"; anything else is logged
                        // and counted as a failure.
                        if (localPath != null && !localPath.equals("") && localPath.contains(GlobalOem.oem.getAppPackageName()) && localPath.contains("data")) {
                            // FileUtils maps the app-private path to a target path in phone
                            // storage, and copyFile returns the written path, or an empty string
                            // on failure.
                            String savePath = FileUtils.appDirToPhoneDir(getApplicationContext(), localPath);
                            LogHelper.d(TAG, "saveToPhone 保存到手机 savePath " + savePath);
                            String result = FileUtils.copyFile(localPath, savePath);

                            if (TextUtils.isEmpty(result)) {
                                LogHelper.e(TAG, "saveToPhone 保存到手机 失败" + result);
                            } else {
                                LogHelper.d(TAG, "saveToPhone 保存到手机 成功" + result);
                                // Utility.isGoogleVersion picks between the two gallery-insert
                                // helpers for the copied file.
                                if (Utility.isGoogleVersion(getApplicationContext())) {
                                    FileUtils.insertGallery(new File(result), getApplicationContext());
                                } else {
                                    FileUtils.insertGallery28(new File(result), getApplicationContext());
                                }
                                nResult = 0;
                            }
                        } else {
                            LogHelper.e(TAG, "saveToPhone 保存到手机失败 localPath " + localPath + "\n" + "localPath.contains(GlobalOem.oem.getAppPackageName()) " + GlobalOem.oem.getAppPackageName() + "\n" + "localPath.contains(data) " + localPath.contains("data"));
                        }

                        // nResult becomes 0 only after a successful copy and gallery insert, so
                        // any skipped or failed file leaves the ID unrecorded.
                        if (nResult == 0) {
                            if (mListID != null) {
                                mListSaveToSdID.add(mListID.get(i));
                            } else {
                                bSaveSuccess = true;
                            }
                        }

                        if (bUndoOperate == true) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                LogHelper.d(TAG, "saveToPhone 保存结束 mListStrPath.size() " + mListStrPath.size());
                Message message = handler.obtainMessage();
                message.what = SAVE_FINISH;
                message.arg1 = mListStrPath.size();
                handler.sendMessage(message);


                mListStrPath.clear();
                tempList.clear();
            }
        }.start();
    }


    /**
     * Builds the delete result: dlgType 4, the processed-list size and the success flag in the
     * intent, with the successful IDs passed through GlobalData.setArrayInt.
     */
    private void setReturnForResult(int imgPathCount) {
        Intent intent = new Intent();
        intent.putExtra("dlgType", 4);
        intent.putExtra("imgPathLen", imgPathCount);
        LogHelper.d("112233", "mListDeleteID " + mListDeleteID.size());
        GlobalData.setArrayInt(mListDeleteID);
        intent.putExtra("bDeleteSuccess", bDeleteSuccess);
        // -1 is Activity.RESULT_OK; copy and save use the same code and are told apart by
        // "dlgType" (7 and 9).
        setResult(-1, intent);
    }

    private void setCopyReturnForResult(int imgPathCount) {
        Intent intent = new Intent();
        intent.putExtra("dlgType", 7);
        intent.putExtra("imgPathLen", imgPathCount);
        LogHelper.d("112233", "mListDeleteID " + mListCopyToSdID.size());
        GlobalData.setArrayInt(mListCopyToSdID);
        intent.putExtra("bCopySuccess", bCopySuccess);
        setResult(-1, intent);
    }

    private void setSaveReturnForResult(int imgPathCount) {
        LogHelper.d(TAG, "保存到手机 结束");
        Intent intent = new Intent();
        intent.putExtra("dlgType", 9);
        intent.putExtra("imgPathLen", imgPathCount);
        GlobalData.setArrayInt(mListSaveToSdID);
        intent.putExtra("bSaveSuccess", bSaveSuccess);
        setResult(-1, intent);
    }

    /**
     * Download results use REAUST_DOWNLOAD (54) as the result code and dlgType 6, with only a
     * success flag; no ID list is passed.
     */
    private void setDownloadReturnForResult(boolean bSuccess) {
        Intent intent = new Intent();
        intent.putExtra("dlgType", 6);
        intent.putExtra("bDownloadSuccess", bSuccess);
        setResult(REAUST_DOWNLOAD, intent);
    }

    /**
     * Streams one file from the camera over HTTP into "<local path>.TMP", sending percentage
     * progress when fileName is null, then lets handleFile decide success and move the file into
     * place.
     */
    private boolean downloadImage(FileItem fileItem, String fileName) {
        if (fileItem == null) {
            LogHelper.e(TAG, "下载图片和视频 fileItem is null");
            return false;
        }

        int nFileLenght = 0;
        LogHelper.e(TAG, "开始下载... " + fileItem.getFileHttpPath());
        LogWriteFile.write(TAG, "开始下载... " + fileItem.getFileHttpPath(), "logUrl.txt");

        String LocalFileName;
        long lBeginDownloadTime = System.currentTimeMillis();
        int nCount = 0;

        // A fresh buffer per file means a failure toast shows only the errors of the last file
        // tried.
        downloadError = new StringBuffer();
        HttpURLConnection httpClient = null;
        int nProcess = 0;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        // The item's local path is the final target, and its parent folder is created first; a
        // failed mkdirs returns false before any connection is opened.
        LocalFileName = fileItem.getFileLocalPath();
        String destDirPath = DevUtil.getDirPath(LocalFileName);
        java.io.File imageDirFile = new java.io.File(destDirPath);
        if (!imageDirFile.exists()) {
            //如果文件夹不存在，则创建新的的文件夹
            if (!imageDirFile.mkdirs()) {
                LogHelper.e(TAG, "下载失败，原因：创建文件夹失败！" + destDirPath);
                return false;
            }
        }

        LogHelper.d(TAG, "LocalFileName = " + LocalFileName);

        int nPrecent = 0;
        // A null fileName means progress is shown; the bar starts at 1% so the user sees the
        // download has begun.
        if (fileName == null) {
            Message msg = handler.obtainMessage();
            msg.what = DOWNLOAD_PROCESS;
            msg.arg1 = 1;
            handler.sendMessage(msg);
        }

        // Stays null if the connection fails before the temp file is created; handleFile treats
        // that as failure "code 2".
        File mTempFile = null;
        try {
            LogHelper.d(TAG, "Downloading  " + fileItem.getFileHttpPath());
            // GlobalData.toCamera turns the item's camera-side path into the URL that is fetched.
            URL url = new URL(GlobalData.toCamera(fileItem.getFileHttpPath()));
            httpClient = (HttpURLConnection) url.openConnection();
            // A 15 s connect timeout and a 16 s read timeout make a stalled camera end in an
            // IOException instead of hanging the thread.
            httpClient.setConnectTimeout(15000);
            httpClient.setReadTimeout(16000);

            httpClient.setDoInput(true);//打开输入流，以便从服务器获取数据
            httpClient.setDoOutput(false);//不向服务器输出内容

            bis = new BufferedInputStream(httpClient.getInputStream());

            // Writing to a ".TMP" sibling keeps a partial download from ever appearing under the
            // final name.
            String imageTempName = LocalFileName + ".TMP";
            mTempFile = new File(imageTempName);
            bos = new BufferedOutputStream(new FileOutputStream(mTempFile));

            byte[] buffer = new byte[1024];
            int readLenght;
            // The Content-Length header is the expected size; handleFile only accepts the file
            // when exactly this many bytes were read.
            nFileLenght = httpClient.getContentLength();

            LogHelper.d(TAG, "nFileLenght = " + nFileLenght);

            int nPrecentTemp = 0;

            // Reads 1 KB at a time and flushes each chunk, so the bytes on disk always match
            // nProcess.
            while ((readLenght = bis.read(buffer)) != -1) {
                nCount++;
                bos.write(buffer, 0, readLenght);
                bos.flush();

                nProcess += readLenght;
                long lCurrentTime = System.currentTimeMillis();
                if (fileName == null) {
                    // Percentage of the expected length, e.g. 512000 of 1024000 bytes gives 50; a
                    // message is posted only when the whole-number value changes, at most about
                    // 100 per file.
                    nPrecent = (int) (nProcess * 1.0f / nFileLenght * 100);
                    if (nPrecent != nPrecentTemp) {
                        Message msg = handler.obtainMessage();
                        msg.what = DOWNLOAD_PROCESS;
                        msg.arg1 = nPrecent;
                        handler.sendMessage(msg);
                        nPrecentTemp = nPrecent;
                    }
                }
                // Stops as soon as the expected byte count is reached, without waiting for the
                // stream to report end.
                if (nProcess >= nFileLenght) {
                    LogHelper.d(TAG, "nProcess = " + nProcess);
                    break;
                }
                // A cancel stops the read after the current chunk, leaving nProcess short so
                // handleFile deletes the temp file.
                if (bUndoOperate == true) {
                    LogHelper.d(TAG, "bUndoOperate = " + bUndoOperate);
                    break;
                }
            }
        } catch (MalformedURLException e) {
            downloadError.append(e.getMessage() + "\n");
            e.printStackTrace();
            LogHelper.e(TAG, "下载失败:MalformedURLException");
        } catch (FileNotFoundException e) {
            downloadError.append(e.getMessage() + "\n");
            e.printStackTrace();
            LogHelper.e(TAG, "FileNotFoundException");
        } catch (IOException e) {
            downloadError.append(e.getMessage() + "\n");
            e.printStackTrace();
            LogHelper.e(TAG, "IOException");
        } finally {
            // Both streams and the connection are closed before handleFile renames the temp file.
            try {
                if (bis != null) {
                    bis.close();
                }

                if (bos != null) {
                    bos.close();
                }

                if (null != httpClient) {
                    httpClient.disconnect();
                }

            } catch (IOException e) {
                e.printStackTrace();
                LogHelper.d(TAG, "IOException close");
            }
        }
        // All counters are handed over so handleFile can compare bytes read against the expected
        // length and log the timing.
        return handleFile(mTempFile, LocalFileName, fileItem, fileName, destDirPath, nFileLenght, nProcess, nCount, lBeginDownloadTime);
    }

    /**
     * Decides the outcome of one download: renames the temp file into place on a complete read,
     * optionally transcodes it and builds the ADAS output, or deletes the partial file and records
     * why.
     */
    private boolean handleFile(File temp, String LocalFileName, FileItem fileItem, final String fileName, final String destDirPath, int nFileLenght, int nProcess, int nCount, long lBeginDownloadTime) {
        boolean bDeletetemp = true;
        // No temp file means the connection or stream failed before writing started.
        if (temp == null) {
            downloadError.append("code 2 " + "\n");
            return false;//返回文件不存在
        } else if (nProcess == nFileLenght && nFileLenght != 0) {
            // A complete download needs a non-zero expected length equal to the bytes read;
            // mOption 2 then picks a non-clashing name before renaming.
            if (mOption == 2) { // 自动重命名
                LogHelper.d(TAG, "rename 重命名");
                // Splits e.g. "/dir/clip.mp4" into suffix ".mp4" and base "/dir/clip_", used to
                // build candidates like "/dir/clip_1.mp4".
                int lastIndex = LocalFileName.lastIndexOf(".");
                String suffix = LocalFileName.substring(lastIndex);
                String tempFileName = LocalFileName.substring(0, lastIndex) + "_";
                String tempNextFileName = LocalFileName;

                // The rename search runs only when fileName is null; otherwise the temp file goes
                // to the original local path.
                if (fileName == null) {
                    mRenameCount = 0;
                    File fileTemp = new File(LocalFileName);
                    if (fileTemp.exists()) {
                        // Tries "_1" through "_99" and stops at the first free name; if all 99
                        // exist the loop ends on "_99" and mRenameCount is 99.
                        for (int i = 1; i < 100; i++) {
                            tempNextFileName = tempFileName + i + suffix;
                            mRenameCount = i;
                            File fileTemp2 = new File(tempNextFileName);
                            if (!fileTemp2.exists()) {
                                break;
                            }
                        }
                    }
                }

                // A failed rename is only logged; the method still returns true below because the
                // byte count matched.
                if (!temp.renameTo(new File(tempNextFileName))) {
                    LogHelper.d(TAG, "rename" + temp.getAbsolutePath() + " failed");
                } else {
                    LogHelper.d(TAG, "rename1" + temp.getAbsolutePath() + " to " + tempNextFileName + " success");
                }
            } else {
                // Without auto-rename the temp file replaces the item's local path directly.
                if (!temp.renameTo(new File(LocalFileName))) {
                    LogHelper.d(TAG, "rename " + temp.getAbsolutePath() + "failed, unknow OP");
                } else {
                    LogHelper.d(TAG, "rename2" + temp.getAbsolutePath() + " to " + LocalFileName + " success");
                    // Transcoding runs only for items flagged as needing it and whose name does
                    // not contain ".MOV" in any letter case.
                    if (fileItem.isNeedTranscoding() && !LocalFileName.toUpperCase().contains(".MOV")) {
                        LogHelper.d(TAG, "需要转码 " + fileItem.toString());
                        String outputPath = fileItem.getTranscodePath();
                        LogHelper.d(TAG, "转码 输出 " + outputPath);
                        LogHelper.d(TAG, "转码 输入 " + LocalFileName);
                        final String finalLocalFileName = LocalFileName;
                        // FFmpegCmd runs asynchronously with listener callbacks, so this method
                        // returns true before transcoding ends, and the gallery insert and ADAS
                        // step happen later in onEnd.
                        FFmpegCmd.execute(FFmpegUtil.transformVideo(LocalFileName, outputPath), new OnHandleListener() {
                            @Override
                            public void onBegin() {
                                LogHelper.d(TAG, "转码 onBegin ");
                            }

                            @Override
                            public void onMsg(String msg) {
                                LogHelper.d(TAG, "转码 msg " + msg);
                            }

                            @Override
                            public void onProgress(int progress, int duration) {
                                LogHelper.d(TAG, "转码 onProgress() " + progress + " duration " + duration);
                            }

                            @Override
                            public void onEnd(int result, String resultMsg) {
                                LogHelper.d(TAG, "转码 onEnd() " + result + " resultMsg " + resultMsg);
                                // Success is judged by the output file existing, not by the result
                                // code.
                                File file = new File(outputPath);
                                if (file.exists()) {
                                    LogHelper.d(TAG, "转码成功 " + file);
                                    File file1 = new File(finalLocalFileName);
                                    // The downloaded source is removed only when it differs from
                                    // the output path, so a transcode writing to the same path
                                    // keeps its file.
                                    if (file1.exists() && !finalLocalFileName.equals(outputPath)) {
                                        LogHelper.d(TAG, "转码 删除文件 " + finalLocalFileName);
                                        boolean delete = file1.delete();
                                    }
                                } else {
                                    LogHelper.e(TAG, "转码失败 " + finalLocalFileName);
                                }
                                // On Google builds the transcoded output, not the original
                                // download, is added to the gallery.
                                if (Utility.isGoogleVersion(getApplicationContext())) {
                                    FileUtils.insertGallery(new File(outputPath), getApplicationContext());
                                }

                                // Runs after every transcode attempt; addadas returns early when
                                // the transcoded file is missing.
                                addadas(fileItem);
                            }
                        });
                    } else {
                        LogHelper.d(TAG, "不需要转码 " + fileItem.toString());
                        if (Utility.isGoogleVersion(getApplicationContext())) {
                            FileUtils.insertGallery(new File(LocalFileName), getApplicationContext());
                        }
                    }
                }
            }
            // Time from the start of downloadImage, covering the network read and the rename, with
            // nCount as the number of read calls.
            long lEndDownloadTime = System.currentTimeMillis();
            long lCostTime = lEndDownloadTime - lBeginDownloadTime;
            LogHelper.d(TAG, "总耗时 " + lCostTime + " 共读取 " + nCount + " 次");
            LogHelper.e(TAG, "下载结束 " + fileName);
            return true;
        } else {
            // Incomplete or cancelled downloads land here: the partial temp file is deleted.
            boolean bExists = temp.exists();
            if (bExists) {
                bDeletetemp = temp.delete();
                LogHelper.d(TAG, "删除文件10 " + temp.getAbsolutePath());
                if (!bDeletetemp) {
                    LogHelper.d(TAG, temp.getAbsolutePath() + " delete failed");
                }
            }
            LogHelper.d(TAG, "nFileLenght:" + nFileLenght + ":imageFile.length():" + temp.length() + ":nProcess:" + nProcess);
            // Failure details as "code 3 <temp length> <bytes read> <expected> <existed>
            // <deleted>"; after a successful delete File.length() reports 0.
            downloadError.append("code 3 " + temp.length() + " " + nProcess + " " + nFileLenght + " " + bExists + " " + bDeletetemp + "\n");
            LogHelper.d(TAG, "下载失败 " + downloadError.toString());
            return false;
        }
    }


    /**
     * 合成adas算法
     */
    private void addadas(FileItem fileItem) {
        // Needs both the transcoded video and its downloaded ADAS data file; a missing file or an
        // empty parse result returns without drawing anything.
        String sourceVideoPath = fileItem.getTranscodePath();
        String destAdasPath = fileItem.getVideoAdasLocalPath();

        File sourceVideoFile = new File(sourceVideoPath);
        if (!sourceVideoFile.exists()) {
            LogHelper.d(TAG, "合成ADAS 本地视频不存在 " + sourceVideoPath);
            return;
        }

        // A null ADAS path is treated like a missing file.
        File destAdasFile = destAdasPath == null ? null : new File(destAdasPath);
        if (destAdasFile == null || !destAdasFile.exists()) {
            LogHelper.d(TAG, "合成ADAS 本地视频对应adas文件频不存在 " + destAdasPath);
            return;
        }

        // The device protocol parses the ADAS file into one bean per record.
        List<EeasytechAdasBean> eeasytechAdasBeanList = GlobalData.CAMERA_DEVICE.getDeviceProtocol().fileToAdasBeanList(getApplicationContext(), destAdasPath);
        if (eeasytechAdasBeanList == null || eeasytechAdasBeanList.size() < 1) {
            LogHelper.d(TAG, "合成ADAS 本地视频对应adas文件未解析出有效数据 " + destAdasPath);
            return;
        }

        // Built without a surface; saveBitmap is called once per parsed record.
        SVDrawRectangleEeasytech mSVDrawRectangle = new SVDrawRectangleEeasytech(getApplicationContext(), null);
        for (EeasytechAdasBean eeasytechAdasBean : eeasytechAdasBeanList) {
            mSVDrawRectangle.saveBitmap(eeasytechAdasBean);
        }
    }


    /**
     * Downloads every listed item in one background thread: the GPS and ADAS side files first,
     * then the main file with progress, counting successes for DOWNLOAD_FINISH.
     */
    private void startDownlaod() {
            if (mListStrPath == null) {
                return;
            }

            new Thread() {
                @Override
                public void run() {
                    // nTryCount counts files tried, so the loop ending early is detected by
                    // comparing it to the list size afterwards.
                    int nSucessCount = 0;
                    int nTryCount = 0;
                    for (int i = 0; i < mListStrPath.size(); i++) {
                        Message message = handler.obtainMessage();
                        message.what = DOWNLOAD_TOTAL_PROCESS;
                        message.arg1 = i + 1;
                        handler.sendMessage(message);

                        FileItem strpathFile = mListStrPath.get(i);
                        LogHelper.d(TAG, "strpathFile = " + strpathFile.getFileHttpPath());
                        LogWriteFile.write(TAG, "合成ADAS 开始下载adas文件 " + strpathFile.getVideoAdasHttpPath(), "logAdas.txt");
                        LogWriteFile.write(TAG, "合成ADAS 开始下载adas文件 本地路径 " + strpathFile.getVideoAdasLocalPath(), "logAdas.txt");
                        // The side files go through FileUtils.downLoadFile and their results are
                        // ignored; only the main file decides success.
                        FileUtils.downLoadFile(strpathFile.getVideoGpsHttpPath(), strpathFile.getVideoGpsLocalPath(), null, 3000);
                        FileUtils.downLoadFile(strpathFile.getVideoAdasHttpPath(), strpathFile.getVideoAdasLocalPath(), null, 3000);
                        // A null name turns on the percentage messages and the auto-rename search
                        // in handleFile.
                        boolean bSuccess1 = downloadImage(strpathFile, null);
                        LogHelper.d(TAG, "bSuccess = " + bSuccess1);
                        nTryCount++;
                        if (bSuccess1) {
                            LogHelper.d(TAG, "下载成功" + strpathFile.getFileHttpPath());
                            nSucessCount++;
                        }
                        // Checked after each file; a cancel leaves nTryCount below the list size
                        // unless it came during the last file.
                        if (bUndoOperate == true) {
                            break;
                        }
                    }
                    // DOWNLOAD_FINISH is posted only when every file was tried and no cancel was
                    // flagged; after a cancel, exitPropram's DOWNLOAD_CANCEL or the receiver's
                    // finish() closes the activity.
                    if (nTryCount == mListStrPath.size()) {
                        if (!bUndoOperate) {
                            Message message = handler.obtainMessage();
                            message.what = DOWNLOAD_FINISH;
                            message.arg1 = nSucessCount;
                            message.arg2 = mListStrPath.size();
                            handler.sendMessage(message);
                        }
                    }
                    // Emptied after the loop; the handler reads the list size for the "i of n"
                    // text.
                    mListStrPath.clear();
                }
            }.start();
        }

    /**
     * Copies a local file byte for byte in 1 KB chunks; returns false when the source is missing
     * and true only when the copy loop ends without an exception.
     */
    private boolean copyFile(String strSrcFile, String strDestFile) {
        File f1 = new File(strSrcFile);
        if (!f1.exists())//如果源文件不存在,返回false
        {
            return false;
        }
        boolean bSuccess = false;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(strSrcFile);
            out = new FileOutputStream(strDestFile);
            byte[] buffer = new byte[1024];

            int count = 0;
            int readLen = 0;
            // The running byte count goes to standard output once per chunk.
            while ((readLen = in.read(buffer)) != -1) {
                count += readLen;
                System.out.println(count);
                out.write(buffer, 0, readLen);
            }
            bSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LogHelper.d(TAG, "copyfile");
        return bSuccess;
    }


    @Override
    protected void onDestroy() {
            super.onDestroy();
            // Unregisters the receiver from onCreate so it does not outlive the activity.
            if (homeKeyReceiver != null) {
                unregisterReceiver(homeKeyReceiver);
            }
    }

    /**
     * Animates the progress bar over the estimated copy time: 100 delayed DOWNLOAD_PROCESS steps,
     * e.g. 5000 ms gives one step every 50 ms, showing 0 up to 99.
     */
    private void startProcessAnim(long fileTime) {
        // Drops the steps still pending for the previous file, so two animations never interleave
        // on the bar.
        handler.removeMessages(DOWNLOAD_PROCESS);
        long workTime = fileTime;

        long totalTime = workTime;
        // Integer division: an estimate under 100 ms gives a step of 0, and all steps are
        // delivered at once.
        long onceTime = totalTime / 100;

        for (int i = 0; i < 100; i++) {
            Message message = new Message();
            message.what = DOWNLOAD_PROCESS;
            message.arg1 = i;
            handler.sendMessageDelayed(message, onceTime * i);
        }
    }

    /**
     * Sends the back key through exitPropram so it cancels the running operation instead of just
     * closing the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //在这个方法里面定义截获那个按键的动作，这里是返回按键
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Outside download mode the key is reported as unhandled and super.onKeyDown is
                // skipped; the dialog stays until the worker posts its finish message.
                if (!exitPropram()) {
                    return false;
                }
                break;
            default:
                break;
        }

        // In download mode, after the cancel is posted, the back key also goes through the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns a Home-key press (ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey") into a cancel
     * flag, and ACTION_CANCEL_DOWNLOAD into a cancel plus closing the activity.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Other reasons for closing system dialogs, and intents without a reason, leave the
            // operation running.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String strreason = intent.getStringExtra("reason");
                if (null != strreason) {
                    if (strreason.equals("homekey")) {
                        LogHelper.d(TAG, "home健");
                        bUndoOperate = true;
                    }
                }
            } else if (action.equals(ACTION_CANCEL_DOWNLOAD)) {
                // The flag is set before finish() so the download thread stops at its next check
                // even though no DOWNLOAD_FINISH or DOWNLOAD_CANCEL message is sent.
                bUndoOperate = true;
                finish();
            }
        }
    }
}
