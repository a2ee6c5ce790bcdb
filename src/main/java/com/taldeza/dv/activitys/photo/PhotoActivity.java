/*
 * Full-screen viewer that pages through a list of photos and videos, either on the camera over
 * HTTP or in local files. Three decoded bitmaps are kept for the previous, current and next item,
 * and their flags sit at indexes 0, 1 and 2 of bVideoOrJPG and bDecodeSuccess. onCreate filters
 * the shared file list and derives the start index, then decodes the three neighbours and hands
 * them to SwitchImageView. SwitchImageView reports paging to Pagehandler and taps to
 * onClickHandle. When the current item shows only a fallback image, a worker thread downloads it
 * into a cache path and downloadProgress re-decodes it. Deletes run from a dialog result through
 * DeleteHandle and StartHandleProcess, and setReturnForResult reports the deleted paths to the
 * caller.
 */
package com.taldeza.dv.activitys.photo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldeza.dv.activitys.album.receiver.WifiDisconnectReceiver;
import com.taldeza.dv.activitys.backplay.BackPlayIjkActivity;
import com.taldeza.dv.activitys.debug.FileProcessor;
import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.draggable.library.core.photoview.PhotoView;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.struct.SyncStateMessage;
import com.selnelor.cameralib.ui.SwitchImageView;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.SyncMessageManager;
import com.selnelor.cameralib.utils.ToastManager;
import com.prirolix.base.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class PhotoActivity extends Activity {
    private final static String TAG = "PhotoActivity";

    /**
     * Message codes that downLoadImg posts from its worker thread to downloadProgress, which runs
     * them on the main thread.
     */
    private static final int DOWNLOAD_START = 1;
    private static final int DOWNLOAD_PROGRESS = 2;
    private static final int DOWNLOAD_FINISH = 3;

    /**
     * Sent as the "dlgType" extra of the result intent built by setReturnForResult.
     */
    private static final int NEED_SELECT_DMR = 2;

    /**
     * URIs that belong to NextBitmap and BackBitmap. They move together with the bitmaps on every
     * page change, so mCurrentURI always names the bitmap shown.
     */
    private String nextMediaPath;
    private String preMediaPath;
    private String mCurrentURI;
    private SwitchImageView switchImageView;
    private ImageView ivModeMenu;
    private TextView relTopTitle;
    private DisplayMetrics mDispalyMetrix;
    /**
     * Density-independent width. A decoded bitmap narrower than density * MIN_WIDTH pixels is
     * scaled up; at density 3.0 that is 960 px.
     */
    private static final int MIN_WIDTH = 320;
    private PopupWindow preViewMenuWin;
    private PopupWindow toolbarWindow;
    /**
     * Guards toolbarWindow show and hide across OnSingleClick, showToolBar and the auto-hide
     * message 3 in onClickHandle.
     */
    private final Object toolbarLock = new Object();
    private Bitmap CurBitmap = null;//当前图片
    /**
     * Holds the bitmap that was current before a download finished. It is recycled on the next
     * finish or in onDestroy.
     */
    private Bitmap lastDownloadBitmap = null;//下载中当前图片
    private Bitmap NextBitmap = null;//下一张图片
    /**
     * Slot 0 is back, 1 is current and 2 is next. An entry is true when the device protocol says
     * the path is not a photo, which makes the play button appear. decodeSampledBitmapFromResource
     * sets the slot it is given.
     */
    private boolean[] bVideoOrJPG = new boolean[3];
    private Bitmap BackBitmap = null;//上一张图片

    private ImageView imgPlay = null;
    private View vBack = null;
    /**
     * After onCreate this list is index-aligned with allFileItem, and CurFileIndex indexes both.
     */
    private ArrayList<String> mAllURIs = null;//所有图片的路径列表
    private ArrayList<FileItem> allFileItem = null;
    private int CurFileIndex = -1;//当前查看图片的索引
    /**
     * Item count used for paging and wrap-around, taken from the "PathNum" extra minus skipped
     * items rather than from mAllURIs.size(). It is decremented on each delete.
     */
    private int nPathListlen = -1;
    /**
     * nSkippedBefore counts skipped items that came before the requested start index and is
     * subtracted from "CurIndex". nSkippedTotal counts every skipped item and is subtracted from
     * "PathNum".
     */
    private int nSkippedBefore = 0;
    private int nSkippedTotal = 0;
    private LinearLayout lineDownload;
    private LinearLayout lineShare;
    private LinearLayout lineDelete;
    private LinearLayout lineFileInfo;

    private LinearLayout lineTranscode;
    private LinearLayout lineClipShare;
    private LinearLayout lineSaveToSD;

    private WifiDisconnectReceiver mWifiDisReceiver;
    private MessageReceiver mMsgReceiver;
    /**
     * Becomes true after any delete, so setReturnForResult reports isDeletefile and the list of
     * deleted paths in strFileList.
     */
    private boolean bEditFile = false;
    private ArrayList<String> strFileList = null;
    private LinearLayout layout_ibsetting;
    /**
     * True while a download thread runs. Paging is ignored while it is set, and a back press
     * clears it to cancel the download instead of leaving.
     */
    private boolean bDownload = false;
    /**
     * A false entry means the slot shows a thumbnail, placeholder or undersized file instead of
     * the full photo. A false current slot makes Pagehandler message 3 start a download.
     */
    private boolean[] bDecodeSuccess = new boolean[3];
    private String mStrSSID;
    private PhotoView photo_view;
    private FileProcessor mFileProcessor = new FileProcessor();
    private FileProcessor.FileDownload mDownloadFile = new FileProcessor.FileDownload();
    private FileProcessor.FileDelete mDeleteFile = new FileProcessor.FileDelete();
    private int mToolbarHeight = 0;
    private int mToolbarWidth = 0;
    private View vTopView;

    private Button del;
    private Button share;
    /**
     * Decided in onCreate from whether the first item has an empty HTTP path, and applied to the
     * whole list.
     */
    private boolean isLocalImg = false;//默认是网络图片

     /**
     * 文件删除, 跳转至确认页面
     */
    private Handler DeleteHandle = new Handler() {
        // Runs after the user confirms a delete. A file item that reports missing is passed to the
        // delete dialog helper. Otherwise, when a local path is set, that file is deleted, and on
        // success the path is recorded and the screen closes with its result. In every
        // existing-item case StartHandleProcess is then posted to drop the entry from the lists.
        @Override
        public void handleMessage(Message msg) {
            LogHelper.d(TAG, "删除 DeleteHandle");
            // Reads the item at the index current when the message is handled, not when the delete
            // was requested.
            FileItem fileItem = allFileItem.get(CurFileIndex);
            if (fileItem == null) {
                LogHelper.e(TAG, "删除失败 fileItem == null");
                return;
            }
            // strFileList is created lazily on the first delete and then collects every deleted
            // URI for the result intent.
            if (strFileList == null) {
                strFileList = new ArrayList<String>();
                if (strFileList == null) {
                    LogHelper.e(TAG, "删除 strFileList == null ");
                    return;
                }
            }

            // 判断文件是否存在
            if (fileItem.exists() == false) {
                // For a missing item, a one-element list is handed to startDeleteDlg with a null
                // second argument.
                LogHelper.e(TAG, "删除失败，文件不存在");
                ArrayList<FileItem> list = new ArrayList<>();
                list.add(fileItem);
                mDeleteFile.startDeleteDlg(list, null, PhotoActivity.this);
            } else {
                // A local file is deleted only when the item carries a non-empty local path. A
                // failed delete is only logged.
                if (!TextUtils.isEmpty(fileItem.getFileLocalPath())) {
                    File file = new File(fileItem.getFileLocalPath());
                    if (file.delete()) {
                        LogHelper.d(TAG, "删除成功 " + file.getAbsolutePath());
                        bEditFile = true;
                        strFileList.add(mAllURIs.get(CurFileIndex));
                        setReturnForResult();
                        finish();
                    } else {
                        LogHelper.e(TAG, "删除失败 " + file.getAbsolutePath());
                    }
                }

                // Runs whether or not the local delete happened, so the entry is removed from the
                // in-memory lists either way.
                bEditFile = true;
                StartHandleProcess.sendEmptyMessage(0);
            }
        }
    };

    /**
     * 删除完成
     */
    private Handler StartHandleProcess = new Handler() {
        // Removes the current entry after a delete and shows the following item. When strFileList
        // was never created there is nothing to record, so the message is ignored.
        @Override
        public void handleMessage(Message msg) {
            if (strFileList == null) {
                return;
            }
            LogHelper.d(TAG, mAllURIs.get(CurFileIndex));
            strFileList.add(mAllURIs.get(CurFileIndex));
            // Both mAllURIs and allFileItem lose the entry, so the two lists stay index-aligned
            // after a delete.
            mAllURIs.remove(CurFileIndex);
            allFileItem.remove(CurFileIndex);

            nPathListlen--;
            // After the removal, the item that was at CurFileIndex + 1 now sits at CurFileIndex,
            // so the index only changes when it falls off the end. With 3 items and index 2
            // deleted, nPathListlen becomes 2 and 2 > 1, so the index wraps to 0. When no items
            // remain it becomes -1.
            if (CurFileIndex > nPathListlen - 1) {
                if (nPathListlen > 0) {
                    CurFileIndex = 0;
                    LogHelper.d(TAG, "CurFileIndex=" + CurFileIndex);
                } else {
                    CurFileIndex = -1;
                    LogHelper.d(TAG, "CurFileIndex=" + CurFileIndex);
                }
            }
            if (CurBitmap != null) {
                CurBitmap.recycle();
                CurBitmap = null;
            }
            bEditFile = true;
            // The preloaded NextBitmap becomes current and only the new next neighbour is decoded,
            // while BackBitmap is kept. When the last item was deleted, NextBitmap already holds
            // item 0, because getNextPathName wraps to 0 from the last index.
            if (CurFileIndex >= 0) {
                CurBitmap = NextBitmap;
                mCurrentURI = nextMediaPath;
                bVideoOrJPG[1] = bVideoOrJPG[2];
                bDecodeSuccess[1] = bDecodeSuccess[2];
                NextBitmap = decodeSampledBitmapFromResource(getNextPathName(), 2, getNextPathTHM());
                nextMediaPath = getNextPathName();
                // The view is refreshed only when the promoted bitmap exists. A null next
                // neighbour, as after a single remaining item, leaves the view unchanged.
                if (CurBitmap != null) {
                    switchImageView.setImageBitmap(CurBitmap, NextBitmap, BackBitmap, bVideoOrJPG[1], true);
                }
            } else {
                // The list is empty, so the result is reported and the screen closes.
                setReturnForResult();
                finish();
            }
            ToastManager.displayToast(PhotoActivity.this, R.string.delete_finish2);
        }
    };

    /**
     * Receives camera state broadcasts. The "data" extra is parsed by SyncMessageManager, and only
     * a what == 0 message carrying a SyncStateMessage is acted on. what == 1 leaves stateMsg null,
     * so it is dropped like any other code.
     */
    class MessageReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            //获取消息
            String data = intent.getStringExtra("data");
            LogHelper.d(TAG, "MessageReceiver");
            Message msg = SyncMessageManager.parseSyncMessage(data);
            if (msg == null) {
                return;
            }
            SyncStateMessage stateMsg = null;
            switch (msg.what) {
                case 0:
                    stateMsg = (SyncStateMessage) msg.obj;
                    break;
                case 1:
                    break;
                default:
                    return;
            }
            // 没有状态信息的消息不处理
            if (stateMsg == null) {
                return;
            }

            // A switch to playback, UVC or USB storage work mode, a power-off, or a start event
            // ends this screen without opening anything else.
            if (("STATEMNG_SWITCH_WORKMODE".equals(stateMsg.eventid) && "PLAYBACK".equals(stateMsg.arg2))
                    || ("STATEMNG_SWITCH_WORKMODE".equals(stateMsg.eventid) && "UVC".equals(stateMsg.arg2))
                    || ("STATEMNG_SWITCH_WORKMODE".equals(stateMsg.eventid) && "USB_STORAGE".equals(stateMsg.arg2))
                    || ("STATEMNG_POWEROFF".equals(stateMsg.eventid))
            ) {
                finish();
                return;
            } else if ("STATEMNG_START".equals(stateMsg.eventid) ) {
                finish();
                return;
            }

            // A motion state of "1" and an emergency-recording start finish this screen and open
            // PreviewActivity with CLEAR_TOP. The storage failure events open PreviewActivity
            // without calling finish().
            switch (stateMsg.eventid) {
                case "MD_MOTIONSTATE_CHANGE":
                    if ("1".equals(stateMsg.arg1)) {
                        finish();

                        Intent intent2;
                        // Preview model 3 returns to the live screen, PreviewActivity. Any other model returns to
                        // PreviewActivity.
                        if (SharedPreferencesUtil.getPreModel(getApplicationContext()).intValue() != 3) {
                            intent2 = new Intent(PhotoActivity.this, PreviewActivity.class);
                        } else {
                            intent2 = new Intent(PhotoActivity.this, PreviewActivity.class);
                        }
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PhotoActivity.this.startActivity(intent2);
                    }
                    break;
                case "STORAGEMNG_FS_EXCEPTION":
                case "STORAGEMNG_FS_CHECK_FAILED":
                case "STORAGEMNG_MOUNT_FAILED":
                case "STORAGEMNG_DEV_UNPLUGED":
                case "STORAGEMNG_DEV_ERROR":
                    // No finish() here. With FLAG_ACTIVITY_CLEAR_TOP, if PreviewActivity is
                    // already in this task, the activities above it, including this one, are
                    // closed.
                    Intent intent1;
                    if (SharedPreferencesUtil.getPreModel(getApplicationContext()).intValue() != 3) {
                        intent1 = new Intent(PhotoActivity.this, PreviewActivity.class);
                    } else {
                        intent1 = new Intent(PhotoActivity.this, PreviewActivity.class);
                    }
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PhotoActivity.this.startActivity(intent1);
                    break;
                // After this case, execution falls through into default, which only breaks.
                case "STATEMNG_EMR_BEGIN":
                    finish();

                    Intent intent3;
                    if (SharedPreferencesUtil.getPreModel(getApplicationContext()).intValue() != 3) {
                        intent3 = new Intent(PhotoActivity.this, PreviewActivity.class);
                    } else {
                        intent3 = new Intent(PhotoActivity.this, PreviewActivity.class);
                    }
                    intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PhotoActivity.this.startActivity(intent3);
                default:
                    break;
            }
        }
    }

    /**
     * Setup runs in a fixed order: filter the shared list, compute skip counts, inflate views, set
     * the index and length, then decode. Decoding needs mDispalyMetrix from findView and
     * CurFileIndex from the intent, so it must come after both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The list comes from the shared GlobalData holder. Without it there is nothing to show,
        // so the screen closes.
        allFileItem = GlobalData.getArrayPathlist();
        if (allFileItem == null) {
            finish();
            LogHelper.d(TAG, "mAllURIs == null");
            return;
        } else if (TextUtils.isEmpty(allFileItem.get(0).getFileHttpPath())) {
            isLocalImg = true;
        }
        mAllURIs = new ArrayList<>();
        ArrayList<FileItem> shownItems = new ArrayList<>();
        // Position in the unfiltered list that the caller asked to open.
        int nStartIndex = getIntent().getIntExtra("CurIndex", 0);
        for (FileItem item : allFileItem) {
            if (isLocalImg) {
                // In local mode, an item whose local and transcoded files are both missing is
                // skipped. Skipped items are counted so the index and count can be adjusted.
                if (new File(item.getFileLocalPath()).exists()) {
                    mAllURIs.add(item.getFileLocalPath());
                } else {
                    if (new File(item.getTranscodePath()).exists()) {
                        mAllURIs.add(item.getTranscodePath());
                    }
                }
            } else {
                mAllURIs.add(item.getFileHttpPath());
            }
            // mAllURIs grew this iteration only if the item was kept. A skipped item's original
            // position is shownItems.size() + nSkippedTotal, and it counts toward nSkippedBefore
            // when that is below the start index. With start 3 and items 0 and 2 missing,
            // nSkippedBefore ends at 2, and item 3 lands at filtered index 1.
            if (mAllURIs.size() > shownItems.size()) {
                shownItems.add(item);
            } else {
                if (shownItems.size() + nSkippedTotal < nStartIndex) {
                    nSkippedBefore++;
                }
                nSkippedTotal++;
            }
        }
        // Keeps only the shown items so allFileItem stays aligned with mAllURIs.
        allFileItem = shownItems;
        // If the adjusted start is past the filtered end, forcing nSkippedBefore to nStartIndex
        // makes the start index 0. With 2 items, start 1 and item 1 missing, 1 - 0 >= 1 is true,
        // so the view opens at index 0.
        if (nStartIndex - nSkippedBefore >= mAllURIs.size()) {
            nSkippedBefore = nStartIndex;
        }
        setContentView(R.layout.image_lookover);
        findView();
        // initValut fills CurFileIndex and nPathListlen and sets the title, so it needs mAllURIs
        // and the views from findView. The lines below repeat the same index and length
        // computation.
        initValut();

        Intent intent = this.getIntent();
        CurFileIndex = intent.getIntExtra("CurIndex", 0) - nSkippedBefore;
        nPathListlen = intent.getIntExtra("PathNum", 0) - nSkippedTotal;
        mStrSSID = intent.getStringExtra("wifiSSID");
        // The next and back neighbours pass their own URI as the thumbnail fallback. Each decode
        // writes its own slot in bVideoOrJPG and bDecodeSuccess.
        NextBitmap = decodeSampledBitmapFromResource(getNextPathName(), 2, getNextPathTHM());
        nextMediaPath = getNextPathName();
        BackBitmap = decodeSampledBitmapFromResource(getBackPathName(), 0, getBackPathTHM());
        preMediaPath = getBackPathName();
        mCurrentURI = mAllURIs.get(CurFileIndex);

        // Only the current item falls back to the item's real thumbnail path when the full image
        // is not available.
        CurBitmap = decodeSampledBitmapFromResource(mCurrentURI, 1, allFileItem.get(CurFileIndex).getThmPath());

        // The menu button appears only for non-HTTP paths on this path. onRestoreInstanceState
        // makes it visible unconditionally.
        if (!mCurrentURI.startsWith("http")) {
            layout_ibsetting.setVisibility(View.VISIBLE);
        }
        switchImageView.setImageBitmap(CurBitmap, NextBitmap, BackBitmap, bVideoOrJPG[1], false);
        // SwitchImageView posts swipe results to Pagehandler (1 back, 2 next, 3 settle) and taps
        // to onClickHandle.
        switchImageView.setPageChange(this.Pagehandler, onClickHandle);

        // Local files cannot be downloaded and camera files cannot be shared. In local mode any
        // Wi-Fi receiver is also released, although onStart has not run yet at this point.
        if (CurFileIndex != -1) {
            if (isLocalImg) {
                lineDownload.setVisibility(View.GONE);

                if (null != mWifiDisReceiver) {
                    mWifiDisReceiver.release();
                    this.unregisterReceiver(mWifiDisReceiver);
                    mWifiDisReceiver = null;
                }
            } else {
                lineShare.setVisibility(View.GONE);
            }
        }

        lineFileInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preViewMenuWin.dismiss();
                String mUrl;
                if (isLocalImg) {
                    mUrl = mAllURIs.get(CurFileIndex);
                } else {
                    mUrl = mAllURIs.get(CurFileIndex);
                }
                FileProcessor.FileInfo.fileInfoDialog(PhotoActivity.this, mUrl);
            }
        });

        lineDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preViewMenuWin.dismiss();
                // A confirmed delete comes back through onActivityResult, where dlgType 3 goes to
                // processDeleteConfirm.
                mDeleteFile.confirmDeletefile(PhotoActivity.this);
            }
        });

        lineDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<FileItem> mLstDownload = new ArrayList<FileItem>();
                mLstDownload.add(allFileItem.get(CurFileIndex));
                // Downloads only the current item, using the Wi-Fi SSID from the starting intent.
                mDownloadFile.downloadExceptionDlg(mLstDownload, mStrSSID, PhotoActivity.this);
                preViewMenuWin.dismiss();
            }
        });

        lineShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Wi-Fi receiver is released and nulled before sharing, so onStop later skips
                // unregistering it a second time.
                if (mWifiDisReceiver != null) {
                    mWifiDisReceiver.release();
                    unregisterReceiver(mWifiDisReceiver);
                    mWifiDisReceiver = null;
                }

                ArrayList<String> mUrl = new ArrayList<String>();
                mUrl.add(mAllURIs.get(CurFileIndex));
                FileProcessor.FileShare.shareImg(PhotoActivity.this, mUrl);
                preViewMenuWin.dismiss();
            }
        });

        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first back tap only cancels a running download. A later tap reports the
                // result and closes.
                if (undoDownloadTask()) {
                    return;
                }
                setReturnForResult();
                finish();
            }
        });

        layout_ibsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PhotoActivity.this.toPlayVideoActivity();
            }
        });

    }


    /**
     * Converts the start index and count from the unfiltered intent extras into filtered positions
     * by subtracting the skip counts, then shows the title for that index.
     */
    private void initValut() {
        Intent intent = this.getIntent();
        CurFileIndex = intent.getIntExtra("CurIndex", 0) - nSkippedBefore;
        nPathListlen = intent.getIntExtra("PathNum", 0) - nSkippedTotal;
        mStrSSID = intent.getStringExtra("wifiSSID");
        setTitlieStr(CurFileIndex);
    }

    @Override
    protected void onStart() {
        // The disconnect receiver is registered only for camera images that have a valid index.
        if (CurFileIndex != -1 && !isLocalImg) {
            // Registered only while the screen is started, and paired with the unregister in
            // onStop. On Android O and above the not-exported flag variant of registerReceiver is
            // used.
            mWifiDisReceiver = new WifiDisconnectReceiver(this);
            IntentFilter intent = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(mWifiDisReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mWifiDisReceiver, intent);
            }
        }

        // A new receiver is created on every onStart because onStop unregisters the old one and
        // nulls it.
        mMsgReceiver = new MessageReceiver();
        IntentFilter filter1 = new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mMsgReceiver, filter1, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMsgReceiver, filter1);
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogWriteFile.write(TAG, "进入查看照片界面 " + mCurrentURI, "logUrl.txt");
        // 100 ms after resume, message 1 goes to onClickHandle, which runs OnSingleClick and so
        // shows the toolbar that starts hidden.
        this.onClickHandle.sendEmptyMessageDelayed(1, 100);
    }

    @Override
    protected void onStop() {
        // Each receiver is nulled after unregistering, so a repeated onStop or the share path
        // never unregisters the same receiver twice.
        if (null != mWifiDisReceiver) {
            mWifiDisReceiver.release();
            this.unregisterReceiver(mWifiDisReceiver);
            mWifiDisReceiver = null;
        }
        if (null != mMsgReceiver) {
            this.unregisterReceiver(mMsgReceiver);
            mMsgReceiver = null;
        }
        super.onStop();
    }

    /**
     * Returns null with one item or none, which makes the decode return null. It wraps at the end,
     * so with 5 items index 4 gives item 0 and otherwise CurFileIndex + 1 is used.
     */
    private String getNextPathName() {
        if (nPathListlen <= 1) {
            return null;
        }
        if (CurFileIndex >= (nPathListlen - 1)) {
            return mAllURIs.get(0);
        }
        return mAllURIs.get(CurFileIndex + 1);
    }

    /**
     * Same choice as getNextPathName. The neighbour's own URI serves as its thumbnail fallback,
     * and the result is logged.
     */
    private String getNextPathTHM() {
        if (nPathListlen <= 1) {
            return null;
        }
        String strTHMIamge = "";
        if (CurFileIndex >= (nPathListlen - 1)) {
            strTHMIamge = mAllURIs.get(0);
        } else {
            strTHMIamge = mAllURIs.get(CurFileIndex + 1);
        }

        LogHelper.d(TAG, "strTHMIamge = " + strTHMIamge);
        return strTHMIamge;
    }

    /**
     * Toggles the toolbar. Hiding happens under toolbarLock and also stops SwitchImageView's
     * auto-hide timer. Showing happens outside the lock because showToolBar takes the lock itself.
     */
    private void OnSingleClick() {
        synchronized (toolbarLock) {
            LogHelper.d(TAG, " title123 toolbarWindow.isShowing() " + toolbarWindow.isShowing());
            if (toolbarWindow.isShowing()) {
                vTopView.setVisibility(View.INVISIBLE);
                toolbarWindow.dismiss();
                switchImageView.shutHidetoolbarTime();
                return;
            }
        }

        showToolBar();
    }


    private void OnLongClick() {

    }


    /**
     * Returns null with one item or none. Index 0 wraps to the last item, so with 4 items it gives
     * item 3, and otherwise CurFileIndex - 1 is used.
     */
    private String getBackPathName() {
        if (nPathListlen <= 1) {
            return null;
        }
        if (CurFileIndex == 0) {
            return mAllURIs.get(nPathListlen - 1);
        }
        return mAllURIs.get(CurFileIndex - 1);
    }

    /**
     * Same choice as getBackPathName, returning the neighbour's URI as its thumbnail fallback.
     */
    private String getBackPathTHM() {
        if (nPathListlen <= 1) {
            return null;
        }
        if (CurFileIndex == 0) {
            return mAllURIs.get(nPathListlen - 1);
        }
        return mAllURIs.get(CurFileIndex - 1);
    }


    /**
     * Steps back one item and shifts the slots toward next. Current becomes next and back becomes
     * current, and the back slot is left empty for Pagehandler message 3 to decode. Nothing
     * happens during a download or with a single item.
     */
    private void BackPage() {
        if (bDownload) {
            return;
        }

        if (nPathListlen == 1) {
            return;
        }
        CurFileIndex--;
        LogHelper.d(TAG, "CurFileIndex = " + CurFileIndex);
        // Wraps from the first item to the last; with 4 items index 0 goes to 3.
        if (CurFileIndex < 0) {
            CurFileIndex = nPathListlen - 1;
            LogHelper.d(TAG, "CurFileIndex = " + CurFileIndex);
        }
        // The old next bitmap is pushed out by this shift, so it is recycled before the reference
        // is overwritten.
        if (NextBitmap != null) {
            NextBitmap.recycle();
        }

        NextBitmap = CurBitmap;
        nextMediaPath = mCurrentURI;
        bVideoOrJPG[2] = bVideoOrJPG[1];
        bDecodeSuccess[2] = bDecodeSuccess[1];

        CurBitmap = BackBitmap;
        mCurrentURI = preMediaPath;
        bVideoOrJPG[1] = bVideoOrJPG[0];
        bDecodeSuccess[1] = bDecodeSuccess[0];
        // The back slot stays empty until Pagehandler message 3, which refills back first whenever
        // it is null.
        BackBitmap = null;
        preMediaPath = null;
        switchImageView.setImageBitmap(CurBitmap, NextBitmap, BackBitmap, bVideoOrJPG[1], true);
        setTitlieStr(CurFileIndex);
    }

    /**
     * Steps forward one item and shifts the slots toward back. Current becomes back and next
     * becomes current, and the next slot is left empty for Pagehandler message 3. Paging is
     * blocked during a download and with a single item.
     */
    private void NextpPage() {
        if (bDownload) {
            return;
        }
        if (nPathListlen == 1) {
            return;
        }
        CurFileIndex++;
        LogHelper.d(TAG, "CurFileIndex = " + CurFileIndex);
        if (CurFileIndex > (nPathListlen - 1)) {
            CurFileIndex = 0;
            LogHelper.d(TAG, "CurFileIndex = " + CurFileIndex);
        }
        // The old back bitmap drops out of the three-slot window, so it is recycled here.
        if (BackBitmap != null) {
            BackBitmap.recycle();
        }

        BackBitmap = CurBitmap;
        preMediaPath = mCurrentURI;
        bVideoOrJPG[0] = bVideoOrJPG[1];
        bDecodeSuccess[0] = bDecodeSuccess[1];

        CurBitmap = NextBitmap;
        mCurrentURI = nextMediaPath;
        bVideoOrJPG[1] = bVideoOrJPG[2];
        bDecodeSuccess[1] = bDecodeSuccess[2];

        NextBitmap = null;
        nextMediaPath = null;
        // Null is passed for next because that slot is decoded later by Pagehandler message 3.
        switchImageView.setImageBitmap(CurBitmap, null, BackBitmap, bVideoOrJPG[1], true);
        setTitlieStr(CurFileIndex);
    }

    /**
     * Builds the title from the text after the last '/' plus a 1-based position over
     * mAllURIs.size(). For "/DCIM/A.JPG" at index 2 of 5 this gives "A.JPG(3/5)".
     */
    private void setTitlieStr(int curfile) {
        String str = mAllURIs.get(curfile);
        String str1 = str.substring(str.lastIndexOf("/") + 1, str.length()) + "(" + (curfile + 1) + "/"
                + mAllURIs.size() + ")";
        relTopTitle.setText(str1);
    }

    /**
     * Maps a URI to a file path. An existing local path is returned unchanged. Any other URI maps
     * to externalCacheDir/SSID/key, where the key comes from the device protocol. Null comes back
     * for an empty URI or when GlobalData.localDataPath is null. The mapped file may not exist
     * yet, so callers check it.
     */
    private String getImagePath(String strUrl) {
        if (TextUtils.isEmpty(strUrl)) {
            return null;
        }
        File file = new File(strUrl);
        if (file.exists()) {
            return strUrl;
        }

        String fileName = GlobalData.CAMERA_DEVICE.getDeviceProtocol().pathToKey(strUrl);
        if (GlobalData.localDataPath == null) {
            return null;
        }

        // The cache directory is created on demand, and a failed mkdirs is only logged.
        String imageDir = getExternalCacheDir().getAbsolutePath();
        LogHelper.d(TAG, " imageDir " + imageDir);
        File file1 = new File(imageDir);
        if (!file1.exists()) {
            if (false == file1.mkdirs()) {
                LogHelper.d(TAG, file1.getAbsolutePath() + " mkdirs() failed");
            }
        }

        String strUrlPath = imageDir + File.separator + mStrSSID + File.separator + fileName;
        return strUrlPath;
    }

    /**
     * 解码图片并获取指定大小的图片
     */
    private Bitmap decodeSampledBitmapFromResource(String strUrl, int nIdex, String thmImage) {
        // Decodes the item for slot nIdex (0 back, 1 current, 2 next) and sets that slot's video
        // and success flags. A photo file is decoded at half size. Otherwise the thumbnail is
        // tried, then a system video frame, then a placeholder drawable. Slots that show only a
        // fallback end with success false, which Pagehandler uses to start a download. Narrow
        // results are scaled up to density * MIN_WIDTH.
        LogHelper.d(TAG, "decodeSampledBitmapFromResource");
        if (strUrl == null) {
            return null;
        }

        // The video flag is taken from the original URI, before any mapping to a cache path.
        if (!GlobalData.CAMERA_DEVICE.getDeviceProtocol().fileIsPhoto(strUrl)) {
            bVideoOrJPG[nIdex] = true;
        } else {
            bVideoOrJPG[nIdex] = false;
        }

        Bitmap bitmap = null;
        long nFileLen = 0;

        // When no path can be built, null is returned and the slot's success flag keeps its
        // previous value.
        String strFile = getImagePath(strUrl);
        if (strFile == null) {
            return null;
        }

        LogHelper.d(TAG, "strFile = " + strFile);
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().fileIsPhoto(strFile)) {
            try {
                File file = new File(strFile);
                if (file.exists()) {
                    nFileLen = file.length();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 uses 2 bytes per pixel and a sample size of 2 halves each side. A
                    // 4000x3000 photo decodes to 2000x1500, about 6,000,000 bytes.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inSampleSize = 2;
                    InputStream is = new BufferedInputStream(new FileInputStream(file));
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                    is.close();
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Set optimistically here. The fallback branch below and the file-size check lower it when
        // the full image was not obtained.
        bDecodeSuccess[nIdex] = true;
        LogHelper.d(TAG, "bDecodeSuccess[nIdex] = true 3");
        if (bitmap == null) {//解析失败
            LogHelper.d(TAG, "thmImage = " + thmImage);
            // The thumbnail path goes through the same local or cache mapping as the main image.
            String strPath = getImagePath(thmImage);
            if (TextUtils.isEmpty(strPath)) {
                return null;
            }
            File file = new File(strPath);
            // A thumbnail is not the full image, so the slot starts as unsuccessful.
            bDecodeSuccess[nIdex] = false;
            if (file.exists()) {
                try {
                    InputStream is = new BufferedInputStream(new FileInputStream(file));
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    // A thumbnail that does not decode is replaced by the failure drawable, and
                    // the slot stays unsuccessful.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeStream(getResources().openRawResource(
                                R.drawable.pic_fail_view_img));
                    }

                    else if (!GlobalData.CAMERA_DEVICE.getDeviceProtocol().fileIsPhoto(strFile)) {
                        // A decodable thumbnail of a non-photo counts as success, so no download
                        // is started for a video.
                        LogHelper.d(TAG, "bDecodeSuccess[nIdex] = true 1");
                        bDecodeSuccess[nIdex] = true;
                    }
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no thumbnail file, a video whose URI is outside the device download path
                // gets a frame from the system thumbnailer, sized density * MIN_WIDTH square, and
                // counts as success.
                if (!GlobalData.CAMERA_DEVICE.getDeviceProtocol().fileIsPhoto(strFile)) {
                    if (!strUrl.contains(GlobalData.CAMERA_DEVICE.getDownloadPath())) {//本地
                        bitmap = getVideoThumbnail(strFile, (int) (mDispalyMetrix.density * MIN_WIDTH),
                                (int) (mDispalyMetrix.density * MIN_WIDTH));
                        LogHelper.d(TAG, "bDecodeSuccess[nIdex] = true 2");
                        bDecodeSuccess[nIdex] = true;
                    }
                }
                // Last fallback: the default placeholder drawable is decoded from resources.
                if (bitmap == null) {
                    try {
                        bitmap = BitmapFactory.decodeStream(getResources().openRawResource(
                                R.drawable.pic_default_view_img));
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // For this device name, a photo file under 100 * 1024 = 102400 bytes is flagged
        // unsuccessful, so a download is started. nFileLen stays 0 when no photo file was read,
        // which also flags it.
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HimDvr")
                && nFileLen < (100 * 1024)) {
            LogHelper.d(TAG, "图片大小 " + nFileLen);
            bDecodeSuccess[nIdex] = false;
        }

        if (bitmap == null) {
            return null;
        }
        // Scales up by width and keeps the aspect ratio. At density 2.0 the target is 640 px, so a
        // 320x240 bitmap becomes 640x480 with scale 2.0. The source is recycled once it has been
        // drawn.
        if (bitmap.getWidth() < (mDispalyMetrix.density * MIN_WIDTH)) {
            // 得到新的图片
            try {
                int newWidth = (int) (mDispalyMetrix.density * MIN_WIDTH);
                int newHeight = newWidth * bitmap.getHeight() / bitmap.getWidth();
                Bitmap bb = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                // 把原位图画到指定大小的位图中
                Canvas canvas = new Canvas(bb);
                Matrix matrix = new Matrix();
                matrix.reset();
                float scaleWidth = (float) newWidth / (float) bitmap.getWidth();
                matrix.postScale(scaleWidth, scaleWidth);
                canvas.drawBitmap(bitmap, matrix, null);
                canvas.save();
                canvas.restore();
                bitmap.recycle();
                return bb;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }
        }
        return bitmap;
    }

    /**
     * 获取视频的微型截图 MediaStore.Video.Thumbnails.MICRO_KIND, 再按指定大小裁剪
     *
     * @param videoPath 视频的路径
     * @param width     指定输出视频缩略图的宽度
     * @param height    指定输出视频缩略图的高度度
     * @return 指定大小的视频缩略图
     */
    private Bitmap getVideoThumbnail(String videoPath, int width, int height) {
        Bitmap bitmap;
        try {
            // MICRO_KIND gives a small frame, and extractThumbnail then crops it to width by
            // height, recycling the input because of OPTIONS_RECYCLE_INPUT. Running out of memory
            // returns null.
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Video.Thumbnails.MICRO_KIND);

            // 按照指定的宽度和高度对视频缩略图进行裁剪
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Back first cancels a running download and consumes the key. Otherwise it sets the result and
     * the default handling closes the screen. Menu opens the popup only while the toolbar is
     * visible.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (undoDownloadTask()) {
                return true;
            }
            setReturnForResult();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (toolbarWindow.isShowing()) {
                showMenu();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on a worker thread. It streams the file in 1 KB chunks into "<target>.tmp" and posts
     * START, PROGRESS and FINISH to downloadProgress. Clearing bDownload stops the loop after the
     * current chunk. The temp file is renamed to the target only when the byte count equals
     * Content-Length, and is deleted otherwise. False comes back only when no target path exists
     * or the temp file was never created.
     */
    private boolean downLoadImg(String strUrl) {
        LogHelper.d(TAG, " downLoadImg " + strUrl);
        URL url = null;
        HttpURLConnection conn = null;
        BufferedOutputStream outStream = null;
        BufferedInputStream inStream = null;
        int total_size = 0;
        int content_length = 0;
        File file = null;
        // Without a target path it returns before START is posted, so no progress is shown.
        String strFile = getImagePath(strUrl);
        if (strFile == null) {
            return false;
        }
        String strFileTmp;
        strFileTmp = strFile + ".tmp";

        Message msg = downloadProgress.obtainMessage();
        msg.what = DOWNLOAD_START;
        downloadProgress.sendMessage(msg);
        try {
            // GlobalData.toCamera turns the URI into the camera URL. Connect and read time out
            // after 15 and 16 seconds.
            url = new URL(GlobalData.toCamera(strUrl));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(16000);
            conn.setDoInput(true);
            conn.setDoOutput(false);

            inStream = new BufferedInputStream(conn.getInputStream());
            file = new File(strFileTmp);
            outStream = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buffer = new byte[1024];
            int len = 0;

            content_length = conn.getContentLength();
            int num = 0;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
                outStream.flush();

                num = num + len;
                total_size = num;

                msg = downloadProgress.obtainMessage();
                msg.what = DOWNLOAD_PROGRESS;
                // Percent of the Content-Length received; 512 KB of 2048 KB gives 25.
                msg.arg1 = (int) ((num * 1.0f / content_length) * 100f);
                downloadProgress.sendMessage(msg);

                // Checked after each chunk is written. undoDownloadTask clears the flag from the
                // main thread to cancel.
                if (!bDownload) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        msg = downloadProgress.obtainMessage();
        msg.what = DOWNLOAD_FINISH;
        if (file == null) {
            downloadProgress.sendMessage(msg);
            return false;
        }
        // A loop that stopped early or failed leaves the counts unequal, so the partial file is
        // deleted instead of becoming the cached image.
        if (total_size == content_length) {
            if (!file.renameTo(new File(getImagePath(strUrl)))) {
                LogHelper.d(TAG, file.getAbsolutePath() + " renameTo failed");
            } else {
                file.delete();
            }
        } else {
            file.delete();
        }
        // FINISH is posted on every path that created the file, so the main thread always
        // re-decodes and clears bDownload.
        downloadProgress.sendMessage(msg);
        return true;
    }

    /**
     * Rebuilds the lists, index, length and bitmaps from the saved state. The saved item list is
     * already the filtered one, and isLocalImg still holds the value set in onCreate, which runs
     * before restore. A toolbar, and a menu that was open with it, is shown again after a 10,000
     * ms delay.
     */
    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        mStrSSID = outState.getString("SSID");
        bEditFile = outState.getBoolean("bEditFile");
        CurFileIndex = outState.getInt("CurFileIndex");
        LogHelper.d(TAG, "CurFileIndex = " + CurFileIndex);
        if (bEditFile) {
            strFileList = outState.getStringArrayList("strFileList");
        }

        allFileItem = outState.getParcelableArrayList("strpathList");
        mAllURIs = new ArrayList<>();
        for (FileItem item : allFileItem) {
            if (isLocalImg) {
                if (new File(item.getFileLocalPath()).exists()) {
                    mAllURIs.add(item.getFileLocalPath());
                } else {
                    if (new File(item.getTranscodePath()).exists()) {
                        mAllURIs.add(item.getTranscodePath());
                    }
                }
            } else {
                mAllURIs.add(item.getFileHttpPath());
            }
        }
        // The saved count is used as is, not recomputed from the rebuilt list.
        nPathListlen = outState.getInt("nPathListlen");
        boolean menuIsShowing = outState.getBoolean("menuIsShowing");
        boolean toorbarIsShowing = outState.getBoolean("toorbarIsShowing");

        // Same decode order as onCreate. CurFileIndex and nPathListlen must already be restored
        // because the neighbour lookups read them.
        NextBitmap = decodeSampledBitmapFromResource(getNextPathName(), 2, getNextPathTHM());
        nextMediaPath = getNextPathName();
        BackBitmap = decodeSampledBitmapFromResource(getBackPathName(), 0, getBackPathTHM());
        preMediaPath = getBackPathName();
        CurBitmap = decodeSampledBitmapFromResource(mAllURIs.get(CurFileIndex), 1,
                allFileItem.get(CurFileIndex).getThmPath());
        mCurrentURI = mAllURIs.get(CurFileIndex);
        if (!mCurrentURI.startsWith("http")
                && !GlobalData.CAMERA_DEVICE.ip.equals(GlobalData.DEFAULTE_IP))
            layout_ibsetting.setVisibility(View.VISIBLE);

        switchImageView.setImageBitmap(CurBitmap, NextBitmap, BackBitmap, bVideoOrJPG[1], false);

        if (CurFileIndex != -1) {
            if (isLocalImg) {
                lineDownload.setVisibility(View.GONE);
            } else {
                lineShare.setVisibility(View.GONE);
            }
        }
        // The menu is re-shown only when the toolbar was also showing. Both runnables use the same
        // 10 s delay.
        if (toorbarIsShowing) {
            Handler mHandlerShowToolbar = new Handler();
            mHandlerShowToolbar.postDelayed(runShowToolbar, 10 * 1000);
            if (menuIsShowing) {
                mHandlerShowToolbar.postDelayed(runMenu, 10 * 1000);
            }
        }

        layout_ibsetting.setVisibility(View.VISIBLE);
        super.onRestoreInstanceState(outState);
    }

    /**
     * Saves the values onRestoreInstanceState reads back, plus the popup visibility and the SSID.
     * The item list saved is the filtered one.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("bEditFile", bEditFile);
        outState.putInt("CurFileIndex", CurFileIndex);
        outState.putStringArrayList("strFileList", strFileList);
        outState.putParcelableArrayList("strpathList", allFileItem);
        outState.putInt("nPathListlen", nPathListlen);
        outState.putBoolean("menuIsShowing", preViewMenuWin.isShowing());
        outState.putBoolean("toorbarIsShowing", toolbarWindow.isShowing());
        outState.putString("SSID", mStrSSID);
        if (mLoadingDialog != null) {
            outState.putBoolean("loadingDialogIsShow", mLoadingDialog.isShowing());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Drops the menu below vTopView, offset by mToolbarWidth and mToolbarHeight, which are
     * computed in findView and onConfigurationChanged.
     */
    private void showMenu() {
        preViewMenuWin.showAsDropDown(vTopView, mToolbarWidth, mToolbarHeight);
    }

    /**
     * Posted with a delay from onRestoreInstanceState to re-show the toolbar and the menu.
     */
    Runnable runShowToolbar = new Runnable() {
        public void run() {
            showToolBar();
        }
    };

    Runnable runMenu = new Runnable() {
        public void run() {
            showMenu();
        }
    };

    /**
     * Shows the toolbar under toolbarLock only when it is hidden, and starts SwitchImageView's
     * auto-hide timer. Any exception from showing the popup is logged and dropped.
     */
    private void showToolBar() {
        try {
            synchronized (toolbarLock) {
                LogHelper.d(TAG, " title123 toolbarWindow.isShowing() " + toolbarWindow.isShowing());
                if (!toolbarWindow.isShowing()) {
                    vTopView.setVisibility(View.VISIBLE);
                    toolbarWindow.showAsDropDown(vTopView);
                    switchImageView.openHidetoolbarTime();
                }
            }
        } catch (Exception e) {
            LogHelper.d(TAG, " title123 Exception " + e);
            e.printStackTrace();
        }
    }

    /**
     * Message 1 is a single tap and is also posted by onResume. Message 2 is a long press, which
     * does nothing. Message 3 is the auto-hide, which closes the toolbar only when the menu popup
     * is not open.
     */
    private Handler onClickHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    OnSingleClick();
                    break;
                case 2:
                    OnLongClick();
                    break;
                case 3:
                    synchronized (toolbarLock) {
                        if (toolbarWindow.isShowing() && !preViewMenuWin.isShowing()) {
                            vTopView.setVisibility(View.INVISIBLE);
                            toolbarWindow.dismiss();
                            switchImageView.shutHidetoolbarTime();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must run before any decode because it sets mDispalyMetrix, which the MIN_WIDTH scaling
     * reads. The menu popup is focusable, the toolbar popup is not, and the toolbar height is
     * density * 45.
     */
    private void findView() {
        switchImageView = (SwitchImageView) findViewById(R.id.switch_image_view);
        photo_view = findViewById(R.id.photo_view);
        imgPlay = (ImageView) findViewById(R.id.playVideo);
        tvProgress = (TextView) findViewById(R.id.ibprogress);
        progressBar = (ProgressBar) findViewById(R.id.ibPBarProgress);
        switchImageView.setPlayBtn(imgPlay);

        // Both popups are inflated from layout ids that the GlobalOem configuration supplies.
        View v1 = View.inflate(this.getApplicationContext(), GlobalOem.oem.getLayoutId().menu_file(), null);
        preViewMenuWin = new PopupWindow(v1, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        preViewMenuWin.setBackgroundDrawable(new ColorDrawable(0));

        //设置弹出窗体的宽和高
        View v2 = View.inflate(this.getApplicationContext(), GlobalOem.oem.getLayoutId().title_layout(), null);
        mDispalyMetrix = this.getResources().getDisplayMetrics();
        toolbarWindow = new PopupWindow(v2, WindowManager.LayoutParams.MATCH_PARENT,
                (int) (mDispalyMetrix.density * 45), false);
        toolbarWindow.setBackgroundDrawable(new ColorDrawable(0));

        vBack = v2.findViewById(R.id.backLayout);
        ivModeMenu = (ImageView) v2.findViewById(R.id.ibsetting);
        layout_ibsetting = (LinearLayout) v2.findViewById(R.id.layout_ibsetting);
        ivModeMenu.setImageResource(R.drawable.menu_icon_more);

        relTopTitle = (TextView) v2.findViewById(R.id.title_content);
        vTopView = findViewById(R.id.topView);

        // Menu drop-down offsets. At density 2.0 on a 1080 px wide screen, the width offset is
        // 1080 - 226 = 854 and the height offset is 80.
        mToolbarHeight = (int) (mDispalyMetrix.density * 40);
        mToolbarWidth = mDispalyMetrix.widthPixels - (int) (mDispalyMetrix.density * 113);

        lineDownload = (LinearLayout) v1.findViewById(R.id.ibdownload);
        lineShare = (LinearLayout) v1.findViewById(R.id.ibshare);
        lineDelete = (LinearLayout) v1.findViewById(R.id.ibdelete);
        lineFileInfo = (LinearLayout) v1.findViewById(R.id.ibfileInfo);
        lineTranscode = (LinearLayout) v1.findViewById(R.id.ibTranscode);
        lineClipShare = (LinearLayout) v1.findViewById(R.id.ibClipShare);
        lineSaveToSD = (LinearLayout) v1.findViewById(R.id.ibSave);
        // Transcode, clip share and save entries are always hidden on this screen.
        lineTranscode.setVisibility(View.GONE);
        lineClipShare.setVisibility(View.GONE);
        lineSaveToSD.setVisibility(View.GONE);
    }

    /**
     * Sets RESULT_OK with dlgType NEED_SELECT_DMR. Deleted paths and their count are added only
     * after a delete, with a count of 0 when no list exists. It also stops the toolbar auto-hide
     * timer.
     */
    private void setReturnForResult() {
        Intent intent = new Intent();
        intent.putExtra("dlgType", NEED_SELECT_DMR);
        if (bEditFile) {
            intent.putExtra("isDeletefile", true);
            if (strFileList != null) {
                intent.putExtra("imgPathLen", strFileList.size());
                intent.putStringArrayListExtra("imgPath", strFileList);
            } else {
                intent.putExtra("imgPathLen", 0);
            }
        } else {
            intent.putExtra("isDeletefile", false);
        }
        switchImageView.shutHidetoolbarTime();
        setResult(RESULT_OK, intent);
    }

    /**
     * Recycles all four held bitmaps, stops the toolbar timer and dismisses the loading dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (CurBitmap != null) {
            CurBitmap.recycle();
        }
        if (NextBitmap != null) {
            NextBitmap.recycle();
        }
        if (BackBitmap != null) {
            BackBitmap.recycle();
        }
        if (lastDownloadBitmap != null) {
            lastDownloadBitmap.recycle();
        }
        if (switchImageView != null) {
            switchImageView.shutHidetoolbarTime();
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * Cancels a download by clearing bDownload, which downLoadImg checks after each chunk, and
     * hides the progress views. The play button comes back for a video. True means a download was
     * cancelled and the caller should consume the action.
     */
    private boolean undoDownloadTask() {
        if (bDownload) {
            if (bVideoOrJPG[1]) {
                imgPlay.setVisibility(View.VISIBLE);
            }
            bDownload = false;
            progressBar.setVisibility(View.GONE);
            tvProgress.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles dialog results by their "dlgType" extra: 5 for a download option, 3 for delete
     * confirmation, 4 for a finished delete. A successful 4 posts StartHandleProcess and a failed
     * one only shows a toast. Other types, a null intent or missing extras are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.d(TAG, "删除 onActivityResult");

        if (data == null) {
            LogHelper.e(TAG, "删除 data == null");
            return;
        }

        Bundle mMarsBuddle = data.getExtras();
        if (mMarsBuddle == null) {
            LogHelper.e(TAG, "删除 MarsBuddle == null");
            return;
        }

        switch (mMarsBuddle.getInt("dlgType")) {
            case 5:
                processDownloadOption(mMarsBuddle);
                break;
            case 3:
                processDeleteConfirm(mMarsBuddle);
                break;
            case 4:
                boolean bDelete = mMarsBuddle.getBoolean("bDeleteSuccess");
                if (!bDelete) {
                    ToastManager.displayToast(this, R.string.delete_finish_failed);
                    return;
                }
                StartHandleProcess.sendMessage(StartHandleProcess.obtainMessage());
                break;
            default:
                break;
        }
    }

    /**
     * Forwards the chosen option value to the download helper along with the SSID.
     */
    private void processDownloadOption(Bundle mMarsBuddle) {
        int nOptions = mMarsBuddle.getInt("Option");
        mDownloadFile.downloadFileDialg(PhotoActivity.this, mStrSSID, nOptions);
    }

    /**
     * 处理删除返回值
     *
     * @param mMarsBuddle
     */
    private void processDeleteConfirm(Bundle mMarsBuddle) {
        // "oprateType" defaults to false, so a missing extra counts as a cancelled delete.
        boolean bConfirm = mMarsBuddle.getBoolean("oprateType", false);
        LogHelper.d(TAG, "删除 processDeleteConfirm " + bConfirm);
        if (bConfirm) {
            Message mDeleteMess = DeleteHandle.obtainMessage();
            DeleteHandle.sendMessage(mDeleteMess);
        } else {
            LogHelper.e(TAG, "删除 bConfirm " + bConfirm);
        }
    }

    /**
     * Re-pushes the three bitmaps and recomputes the menu offsets. An open menu is dismissed and
     * shown again at the new offsets.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogHelper.d(TAG, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        switchImageView.setImageBitmap(CurBitmap, NextBitmap, BackBitmap, bVideoOrJPG[1], false);
        mToolbarHeight = (int) (mDispalyMetrix.density * 40);
        mToolbarWidth = mDispalyMetrix.widthPixels - (int) (mDispalyMetrix.density * 113);
        if (preViewMenuWin.isShowing()) {
            preViewMenuWin.dismiss();
            preViewMenuWin.showAsDropDown(vTopView, mToolbarWidth, mToolbarHeight);
        }
    }

    /**
     * Progress views looked up in findView and driven by downloadProgress and undoDownloadTask.
     */
    private TextView tvProgress;
    private ProgressBar progressBar;
    /**
     * Message 1 pages back and 2 pages forward. Message 3 arrives after a page settles: it decodes
     * the one empty neighbour, back first and then next, and if the current slot is not fully
     * decoded it starts a background download.
     */
    private Handler Pagehandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    BackPage();
                    break;
                case 2:
                    NextpPage();
                    break;
                case 3:
                    LogHelper.d(TAG, "Pagehandler HiDefine.DOWNLOAD");
                    // Only one neighbour is filled per message. After BackPage the back slot is
                    // empty, and after NextpPage the next slot is.
                    if (BackBitmap == null) {
                        BackBitmap = decodeSampledBitmapFromResource(getBackPathName(), 0, getBackPathTHM());
                        preMediaPath = getBackPathName();
                        switchImageView.updateImageBack(BackBitmap);
                    } else if (NextBitmap == null) {
                        NextBitmap = decodeSampledBitmapFromResource(getNextPathName(), 2, getNextPathTHM());
                        nextMediaPath = getNextPathName();
                        switchImageView.updateImageNext(NextBitmap);
                    }
                    if (!bDecodeSuccess[1]) {
                        // Guards against an empty list or an index outside the count before
                        // reading from the lists on another thread.
                        if (CurFileIndex == -1 || mAllURIs == null || CurFileIndex >= nPathListlen) {
                            LogHelper.d(TAG, "CurFileIndex = " + CurFileIndex);
                            return;
                        }
                        // Set on the main thread before the thread starts, so paging is blocked at
                        // once.
                        bDownload = true;
                        Thread th = new Thread() {
                            @Override
                            public void run() {
                                // The thread reads CurFileIndex when it runs. For a video the
                                // item's thumbnail path is downloaded instead of the video file.
                                String mStrImageURL = mAllURIs.get(CurFileIndex);
                                boolean isPic = GlobalData.CAMERA_DEVICE.getDeviceProtocol().fileIsPhoto(mStrImageURL);
                                if (!isPic) {
                                    mStrImageURL = allFileItem.get(CurFileIndex).getThmPath();
                                }
                                downLoadImg(mStrImageURL);
                            }
                        };
                        th.start();
                    } else {
                        LogHelper.d(TAG, " bDecodeSuccess[1] " + bDecodeSuccess[1]);
                        switchImageView.updateImageBitmap(null);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * START shows the progress views and PROGRESS writes the percent. FINISH hides them and clears
     * bDownload. It then keeps the old current bitmap in lastDownloadBitmap, recycling the one
     * held before, and re-decodes the current item from the cache file the download produced.
     */
    private Handler downloadProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_START:
                    tvProgress.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case DOWNLOAD_PROGRESS:
                    tvProgress.setText(String.valueOf(msg.arg1) + "%");
                    break;
                case DOWNLOAD_FINISH:
                    tvProgress.setText("");
                    tvProgress.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    if (bVideoOrJPG[1]) {
                        imgPlay.setVisibility(View.VISIBLE);
                    }

                    bDownload = false;
                    if (lastDownloadBitmap != null) {
                        lastDownloadBitmap.recycle();
                    }
                    lastDownloadBitmap = CurBitmap;
                    // A negative index means the list was emptied, so no re-decode is attempted.
                    if (CurFileIndex != -1) {
                        mCurrentURI = mAllURIs.get(CurFileIndex);
                        CurBitmap = decodeSampledBitmapFromResource(mAllURIs.get(CurFileIndex), 1,
                                allFileItem.get(CurFileIndex).getThmPath());
                        switchImageView.updateImageBitmap(CurBitmap);
                        photo_view.setImageBitmap(CurBitmap);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /** 初始化弹窗 */
    private ProgressDialog mLoadingDialog;
    /**
     * The dialog is built once and reused. Showing makes it non-cancelable first, and a hide
     * request dismisses it only when it is showing.
     */
    private void showLoadingDialog(boolean show) {
        if (mLoadingDialog == null){
            mLoadingDialog = new ProgressDialog(this, R.style.ott_process_dialog);
            mLoadingDialog.setView(LayoutInflater.from(this).inflate(R.layout.common_layout_progress_dialog_fullscreen, null));
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setMessage(getResources().getString(R.string.push_waiting));
            mLoadingDialog.setCanceledOnTouchOutside(true);
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        if (show) {
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.setCancelable(false);
                mLoadingDialog.show();
            }
        } else {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    /**
     * Opens the player with every URI ending in ".LRV" or ".MP4"; the suffix check is
     * case-sensitive.
     */
    private void toPlayVideoActivity() {
        ArrayList<String> uriList = new ArrayList<String>();
        for (int i = 0; i < mAllURIs.size(); i++) {
            String uri = mAllURIs.get(i);
            if (uri.endsWith(".LRV") || uri.endsWith(".MP4")) {
                uriList.add(uri);
            }
        }
        LogHelper.d(TAG, "All URI num = " + uriList.size());
        LogHelper.d(TAG, "Current URI = " + mCurrentURI);
        LogHelper.d(TAG, "current URI index = " + uriList.indexOf(mCurrentURI));
        Intent intent = new Intent(this, BackPlayIjkActivity.class);
        // The start position is the current URI's index in the filtered video list, or -1 when the
        // current URI is not in it.
        intent.putExtra("start", uriList.indexOf(mCurrentURI));
        intent.putStringArrayListExtra("list", uriList);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
