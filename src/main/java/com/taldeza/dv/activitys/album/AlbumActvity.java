/*
 * Shows a grid of media files, either local files on the phone (any filebrowserType other than 2)
 * or files listed from the connected camera (filebrowserType 2), and lets the user open, play,
 * share, download, delete, copy or save them. List loads run on worker threads through
 * FileListManager and report back to the main-thread MsgHandler, which hands the new listPathCon
 * to the adapter and both item decorations in one step. listPathCon, the three current tags
 * (camera, file type, storage) and operType are the shared state most methods read. operType
 * switches taps between opening a file (BTN_ALL) and toggling selection: a menu* method enters a
 * mode, btnConfirm runs doOperate, and UndoOperate returns to browsing. Confirm and progress
 * dialogs report back through onActivityResult, where a dlgType in the extras picks the process*
 * handler that finishes the operation.
 */
package com.taldeza.dv.activitys.album;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldeza.dv.activitys.album.adapter.AlbumColumAdapter;
import com.taldeza.dv.activitys.album.adapter.ImageAdapter;
import com.taldeza.dv.activitys.album.iface.OnItemClickListener;
import com.taldeza.dv.activitys.album.iface.OnItemLongClickListener;
import com.taldeza.dv.activitys.album.receiver.WifiDisconnectReceiver;
import com.taldeza.dv.activitys.album.recycler.GridDividerItemDecoration;
import com.taldeza.dv.activitys.album.recycler.ItemHeaderDecoration;
import com.taldeza.dv.activitys.backplay.BackPlayIjkActivity;
import com.taldeza.dv.activitys.backplay.BackPlayVlcActivity;
import com.taldeza.dv.activitys.photo.PhotoActivity;
import com.taldeza.dv.activitys.base.BaseActivity;
import com.taldeza.dv.activitys.debug.FileProcessor;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.taldeza.dv.activitys.videoclip.VideoClipsActivity;
import com.taldeza.dv.app.DashCamApp;
import com.taldeza.dv.manager.handshake.HandShakeManager;
import com.frank.ffmpeg.FFmpegCmd;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.frank.ffmpeg.util.FFmpegUtil;
import com.selnelor.cameralib.bean.PathConnection;
import com.selnelor.cameralib.bean.PlayerInfo;
import com.selnelor.cameralib.device.DevUtil;
import com.selnelor.cameralib.device.HeartbeatManager;
import com.selnelor.cameralib.device.bean.FileDir;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.device.eeasytech.EeasytechAdasBean;
import com.selnelor.cameralib.device.eeasytech.EeasytechUtil;
import com.selnelor.cameralib.file.FileDownloadInterface;
import com.selnelor.cameralib.file.FileListManager;
import com.selnelor.cameralib.file.LocalPathProvider;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.struct.DirectoryBean;
import com.selnelor.cameralib.struct.SyncStateMessage;
import com.selnelor.cameralib.ui.SVDrawRectangleEeasytech;
import com.selnelor.cameralib.ui.dialog.DlgForProcessActivity;
import com.selnelor.cameralib.ui.dialog.PopupWinforPreviewActivity;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.SyncMessageManager;
import com.selnelor.cameralib.utils.TestConst;
import com.selnelor.cameralib.utils.ToastManager;
import com.selnelor.cameralib.utils.Utility;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.prirolix.base.R;
import com.prirolix.base.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 相册界面（本地相册/网络回放）
 */
public class AlbumActvity extends BaseActivity {

    private static final String         TAG                 = "AlbumActvity";
    /**
     * Number of positions, counted from mFirstVisibleItem, whose cached bitmaps are cleared when
     * FileListManager asks to remove all bitmaps.
     */
    private final int                   MAX_VISIBLE_COUNT   = 50;
    /**
     * Grid column count on phones; a header row (view type other than 0) spans all 4 columns, so
     * each header takes a full row of its own.
     */
    private final int                   MAX_LINE_COUNT      = 4;
    /**
     * Grid column count when Utils.isCarDevice() is true; the span lookup gives headers 8 spans on
     * these devices, which equals this count.
     */
    private final int                   MAX_LINE_COUNT_PAD      = 8;

    /**
     * Camera selector buttons in a fixed order; index i here is matched to index i of the
     * protocol's camera tag list in resrefhList and showTopUI, so the order must follow the
     * device's tag order.
     */
    private List<Button>                cameraTags;
    /**
     * Container layouts in the same order as cameraTags; showTopUI checks each entry for null
     * before showing it.
     */
    private List<RelativeLayout>        cameraLayoutTags;
    boolean                             isFront             = true;

    /**
     * Rows shown in the grid, mixing file items (view type 0) and header items (view type 1). It
     * starts null, is replaced on a worker thread by getImageUrlThread, and reaches the adapter
     * and decorations only when MSG_RESREFH_LIST is handled on the main thread.
     */
    private CopyOnWriteArrayList<PathConnection>      listPathCon         = null;
    /**
     * Set when a file is opened or a download dialog reports success; the next onResume then
     * redraws the whole grid once, instead of reloading, and clears the flag.
     */
    private boolean                     isNotifyDataSetChanged;
    private boolean                     bLoadOnce;

    /**
     * Builds and edits the file list and tracks selection; findView gives it priViewHan so its
     * results arrive as handler messages.
     */
    private FileListManager             mFilelistManager    = new FileListManager(this);
    /**
     * Main-thread handler for worker results and timers; it must exist before findView, which
     * passes it to mFilelistManager and albumColumAdapter.
     */
    private MsgHandler                  priViewHan          ;
    /**
     * Album type from the launching intent, defaulting to 1; only 2 means the camera's files, and
     * several branches test for 2 (or 1) directly instead of using isLocalAlbum.
     */
    private int                         mFilebrowserType;

    /**
     * Wi-Fi state receiver, registered only for the camera album in onStart and released in
     * onStop; null whenever it is not registered.
     */
    private WifiDisconnectReceiver      mWifiDisReceiver;
    private ImageAdapter                mImgAdapter;
    private RecyclerView	            hiGridView;
    private RelativeLayout              backLayout;
    /**
     * Supplies the current Wi-Fi SSID, which keys downloads and is compared after a reconnect to
     * decide whether to reload.
     */
    private LocalPathProvider           mGetLocalPath;

    /** UI控件 */
    private ImageView					ivModeMenu;
    /**
     * Select-all toggle for the multi-select modes; hidden in browse mode and in share mode.
     */
    private TextView                    tvSelectAll;
    private TextView                    tvTitle;
    /**
     * Adapter for the file type tabs; pull-to-refresh, load-more and camera or storage switches
     * all go through its refreshData.
     */
    private AlbumColumAdapter           albumColumAdapter;
    private RecyclerView                albumColumRecyclerView;
    /**
     * Its visibility doubles as a busy flag: refresh, load-more, exit and opening a camera file
     * with side files are all refused while it is shown.
     */
    private ProgressBar                 mProgressBar;
    private TextView                    mTextEmrRecording;

    /**
     * Focusable popup holding the operation rows below; showMenu places it under the menu icon.
     */
    private PopupWindow                preViewWindow;
    /**
     * Operation rows inflated from the menu layout; photoOrDVswitch picks which action rows appear
     * for the album type, and showMenu always hides file info, transcode and clip share.
     */
    private LinearLayout                lineShare,lineDownload,lineDelete, lineFileInfo, lineCopyToSD, lineSaveToSD, ibTranscode, ibClipShare;
    private View                        layoutBack;

    /**
     * Confirm and undo buttons on the bottom toolbar; the confirm label carries the mode and, once
     * items are selected, their count.
     */
    private Button                     btnConfirm, btnUndo;

    private Button                      toggleFront, toggleAfter , btnCopyToSd, btnInside;
    private RelativeLayout              frontLayout,afterLayout , insideLayout;
    private LinearLayout                faToggleLayout;

    /**
     * Directory names of the selected camera, file type tab and storage; together they choose
     * which list FileListManager loads, and initDirectoryBeanList sets them from index 0 of each
     * device list.
     */
    private String                      currentCameraTag;
    private String                      currentFileTypeTag;
    private String                      currentStorageTag;
    private LinearLayout            storageBtnLayout;
    private LinearLayout          copyToSdLayout;
    private Button                 tagMemoryStorage;
    private Button                 tagExternalStorage;

    /**
     * Storage buttons, index 0 internal memory and index 1 external; index i is matched to the
     * protocol's storage tag i.
     */
    private List<Button>           storageTags;
    /**
     * Time of the last accepted camera or storage switch; resrefhList refuses another switch
     * within 500 ms of it.
     */
    private long                        lastToggleCameraTime = 0;

    SmartRefreshLayout                  mRefreshLayout; /** 下拉刷新控件*/
    private GridLayoutManager           mLayoutManager;

    private GridDividerItemDecoration                            mGridDividerItemDecoration;  /** 添加分割线 */
    /**
     * Draws the section headers; it gets the same list object as the adapter in MSG_RESREFH_LIST
     * so headers line up with the rows.
     */
    private ItemHeaderDecoration                            mItemHeaderDecoration;

    /**
     * Overlay surface for ADAS drawings; findView sets it to null, and both addadas and the
     * onResume setup check for null before touching it.
     */
    private SVDrawRectangleEeasytech albumSvdraw;

    /**
     * Current mode. BTN_ALL means a tap opens the file; any other value means a tap toggles
     * selection and btnConfirm runs that operation through doOperate.
     */
    private int                         operType            = BTN_ALL;
    /**
     * Each mode value equals the code of the same action in processPopupForWin: 1 delete, 2 share,
     * 3 download, 7 copy, 8 save.
     */
    private static final int            BTN_ALL             = 0;
    private static final int            BTN_DELETE          = 1;
    private static final int            BTN_SHARE           = 2;
    private static final int            BTN_DOWNLOAD        = 3;
    private static final int            BTN_COPY            = 7;
    private static final int            BTN_SAVE_TO_SD      = 8;

    private final FileProcessor       mFileProcessor      = new FileProcessor();
    /**
     * Helpers for the file operations; delete, copy and save are first confirmed through their
     * confirm* calls, and the *Dlg calls that do the work are made from the process*Confirm
     * handlers.
     */
    private final FileProcessor.FileDelete mDeleteFile       = new FileProcessor.FileDelete();
    private final FileProcessor.FileCopyToSd mCopyFile         = new FileProcessor.FileCopyToSd();
    private final FileProcessor.FileDownload mDownloadFile     = new FileProcessor.FileDownload();
    private final FileProcessor.FileSaveToSd mSaveToSdFile     = new FileProcessor.FileSaveToSd();

    /**
     * Id given to the transcode prompt in processPopupForWin; its OK handler checks the shown
     * dialog's id so transcoding starts only from this prompt.
     */
    private static final int            DIALOG_ID_TRANSCODE     = 1;

    /**
     * Number of selected items in the current mode; updateConfirmText uses it for the button label
     * and enabled state, and every mode change resets it to 0.
     */
    private int                         nSelectCount = 0;
    /**
     * Whether select-all is active; the select-all handler flips between marking and clearing on
     * each tap, and every mode change resets it.
     */
    private boolean                     bSelectAll  = false;

    /**
     * SSID saved when Wi-Fi disconnects; on reconnect the list reloads only if a saved SSID exists
     * and differs from the current one.
     */
    private String                      mStrSSID = null;
    /**
     * Grid position of the last long-pressed item, or -1. The process* handlers treat -1 as a
     * multi-select operation and any other value as a single-item operation, and then reset it to
     * -1.
     */
    private int                         mLongPressPos = -1;

    /**
     * Visible range passed to clearAllBitmap; the tab switch in MsgHandler resets all four values
     * to 0.
     */
    private int                         mFirstVisibleItem;
    private int                         mVisibleItemCount;
    private int                         mLastFirstVisibleItem;
    private int                         mLastVisibleItemCount;
    /**
     * Broadcast receiver for camera state messages; created and registered in onStart,
     * unregistered and nulled in onStop so each start has exactly one registration.
     */
    private MessageReceiver            mMessageReceiver;
    /**
     * Set when a delete, copy or save reports success; the next onStart (camera album) or onResume
     * reloads the list once and clears it. A result for request code 0 clears it before the
     * dlgType handlers run.
     */
    private boolean                            isRefresh = false;
    /**
     * Makes onResume request the directory list and reset the mode only on the first resume.
     */
    private boolean                            isRefreshDirectory = false;
    /**
     * Tap and long-press handlers return early while this is false.
     */
    private boolean                            isGridClickEnable= true;
    /**
     * Last storage event id from MessageReceiver; MsgHandler case 8 reads it to choose a toast or
     * a delayed retry.
     */
    private String                      mEvent = "";
    /**
     * Shared by reference with albumColumAdapter, so initDirectoryBeanList clears and refills it
     * in place rather than assigning a new list.
     */
    private List<DirectoryBean>       directoryBeanList = new LinkedList<>();  /** 目录名 */

    /**
     * Private handler codes; MsgHandler also handles the small codes 5 to 13 arriving from the
     * objects that hold priViewHan, so these values must not collide with them.
     */
    private final int                   GET_COLUMN_REFRESH_UI = 27;
    private final int                   MSG_HIDE_PROBRESSBAR = 40;
    private final int                   MSG_RESREFH_LIST = 50;
    private final int                   MSG_RESREFH_IMG_ADAPTER = 60;
    private final int                   MSG_RESREFH_IMGADAPTER_SSID = 70;
    /**
     * Posted 5 s after onCreate for the camera album; each delivery makes one
     * HeartbeatManager.timerSend call and is not reposted by the handler, and exitAcitivty removes
     * a pending one.
     */
    private final int                   MSG_SEND_HEART = 80;
    private RelativeLayout layoutEmrRecording = null; /**< 加载进度布局 */

    /**
     * True from a single-item download until its dialog result (dlgType 5 or 6); while true,
     * onResume keeps DashCamApp.isKillExit false.
     */
    private boolean isDownloading = false;
    /**
     * Prevents overlapping list loads: getImageUrl sets it and refuses to start while it is set,
     * tab switches are ignored while it is set, and only MSG_RESREFH_LIST clears it.
     */
    private boolean isListResrefhing = false;
    private boolean isLocalAlbum = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(GlobalOem.oem.getLayoutId().file_browser_gridview());
        mFilebrowserType = getIntent().getIntExtra("filebrowserType",1 );
        // Only type 2 is the camera album; the default 1 and any other value count as local.
        isLocalAlbum = mFilebrowserType == 2? false:true;
        // Built before findView, which hands it to mFilelistManager and albumColumAdapter.
        priViewHan = new MsgHandler(this);
        // The camera album schedules the first heartbeat after 5 s; the local album releases any
        // heartbeat still running from an earlier screen.
        if (!isLocalAlbum) {
            priViewHan.sendEmptyMessageDelayed(MSG_SEND_HEART, 5000);
        } else {
            HeartbeatManager.getInstance().release();
        }

        LogWriteFile.write(TAG, isLocalAlbum?"本地相册":"网络相册", "logBackPlayList.txt");

        // For camera albums on device types other than the two named, a stop-recording command is
        // sent on a new thread so the UI thread does not wait on the device.
        if (!isLocalAlbum
                && !GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HiDvr")
                && !GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("eeasytechDvr")
        ) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("stop");
                }
            }).start();
        }

        // Restores the saved device type into the protocol so it is in place before findView
        // builds the buttons and tabs from the protocol's tag lists.
        int type = SharedPreferencesUtil.getDeviceType(getApplicationContext());
        GlobalData.CAMERA_DEVICE.getDeviceProtocol().setDeviceType(type);
        LogWriteFile.d(TAG, "afdafds lastDeviceType "+ type);
        LogWriteFile.d(TAG, "afdafds getDeviceType "+ GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType());

        // Order matters: findView creates the views and the popup rows, then initListener,
        // setTitile and photoOrDVswitch use them.
        findView();
        initListener();
        setTitile();
        photoOrDVswitch();

        // Column count follows the device class: 8 on car devices, 4 elsewhere.
        if (Utils.isCarDevice()) {
            mLayoutManager = new GridLayoutManager(this, MAX_LINE_COUNT_PAD);
        } else {
            mLayoutManager = new GridLayoutManager(this, MAX_LINE_COUNT);
        }
        // Header rows span the whole row and file rows one cell. Example on a phone: a header at
        // position 0 takes all 4 spans, so positions 1 to 4 share the next row.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(position > listPathCon.size()) {
                    return 1;
                }
                // An empty list gives single cells.
                if (listPathCon.size() == 0) {
                    return 1;
                }
                if (Utils.isCarDevice()) {
                    // Car devices use 8 columns, so a header spans 8.
                    return listPathCon.get(position).getViewType() == 0 ? 1 : 8;
                }
                return listPathCon.get(position).getViewType() == 0 ? 1 : MAX_LINE_COUNT;
            }
        });

        // Adapter and both decorations start with listPathCon as it is now, null before the first
        // load; MSG_RESREFH_LIST later gives each of them the loaded list.
        mImgAdapter = new ImageAdapter(this, R.id.ibImgGridView, listPathCon);
        mGridDividerItemDecoration = new GridDividerItemDecoration(this, listPathCon);
        mItemHeaderDecoration = new ItemHeaderDecoration(this, listPathCon);
        /** 添加分割线 */
        //这里是自定义的绘制的row之间的分割线
        hiGridView.addItemDecoration(mGridDividerItemDecoration);
        // Layout manager with the header span lookup set above, attached before the adapter.
        hiGridView.setLayoutManager(mLayoutManager);
        hiGridView.setAdapter(mImgAdapter);

        initRefreshLayout();

        getResources().getDisplayMetrics();
        // FileListManager calls back here to drop cached thumbnails, either for one position or
        // for MAX_VISIBLE_COUNT positions starting at mFirstVisibleItem.
        mFilelistManager.setFileListManagerListen(new FileListManager.FileListManagerListener() {
            @Override
            public void onRemoveBitmap(int position) {
                mImgAdapter.clearAllBitmap(position, 1);
            }
            @Override
            public void onRemoveAllBitmap() {
                mImgAdapter.clearAllBitmap(mFirstVisibleItem, MAX_VISIBLE_COUNT);
            }
        });
        mImgAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tap handler: in browse mode it opens the file, in any selection mode it toggles
                // the item's selection.
                LogHelper.d(TAG, "onItemClick 查看图片 position " + position + " operType " + operType);

                // Header rows ignore taps.
                if (listPathCon.get(position).getViewType() != 0) {
                    return;
                }

                if (!isGridClickEnable) {
                    return;
                }

                // strUrl only feeds logging and the photo check in share mode; opening a file uses
                // the FileItem itself.
                String strUrl = null;

                // Local items prefer the original file and fall back to the transcoded copy; if
                // neither exists strUrl stays null.
                if(isLocalAlbum){
				    if (new File(listPathCon.get(position).getFileItem().getFileLocalPath()).exists())
                        strUrl = listPathCon.get(position).getFileItem().getFileLocalPath();
                    else if (new File(listPathCon.get(position).getFileItem().getTranscodePath()).exists()) {
                        strUrl = listPathCon.get(position).getFileItem().getTranscodePath();
                    }

                } else {
                    // Camera items are identified by their HTTP path.
                    strUrl = listPathCon.get(position).getFileItem().getFileHttpPath();
                }

                LogHelper.d(TAG, "onItemClick operType = "+ operType);

                // Browse mode opens the file; local files open at once.
                if (operType == BTN_ALL) {
                    listPathCon.get(position).getFileItem().getVideoGpsLocalPath();

                    if (isLocalAlbum) {
                        startImageDetail(listPathCon.get(position).getFileItem(), position);

                    } else {
                        // A camera file first fetches its side files when a GPS path exists on a
                        // GPS model, or when an ADAS path is set at all; otherwise it opens
                        // directly.
                        String gpsPath = listPathCon.get(position).getFileItem().getVideoGpsHttpPath();
                        String adasPath = listPathCon.get(position).getFileItem().getVideoAdasHttpPath();
                        // GPS文件存在，并且是定位机型的 或者 ADAS文件存在的 执行下载文件
                        if ((!TextUtils.isEmpty(gpsPath)
                                && SharedPreferencesUtil.isGpsModel(getApplicationContext())) || adasPath != null) {
                            // 显示进度条
                            if (mProgressBar.getVisibility() == View.VISIBLE) {
                                // The progress bar is already shown by another load, so this tap
                                // is dropped.
                                return;
                            }

                            // Starts at "0"; each progress callback then shows the second value it
                            // receives, posted to the UI thread.
                            showProgressBar("0");
                            // 显示myDialog
                            showMyDialog(getString(R.string.waiting), getString(R.string.list_header_loading),
                                    null, null, 888);
                            // Runs on a new thread; the callbacks below post back to the UI thread
                            // before touching views or starting activities.
                            downloadGps(new FileDownloadInterface() {
                                @Override
                                public void progress(float v, float v1) {
                                    LogHelper.d(TAG, "gps123 下载GSP文件进度 " + v1);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgressBar("" + v1);
                                        }
                                    });

                                }

                                // downloadGps reports both success and failure of the GPS download
                                // through complete(), so the file opens either way once the dialog
                                // closes.
                                @Override
                                public void complete(String s) {
                                    LogHelper.d(TAG, "gps123 下载GSP文件完成");
                                    // This callback runs on the download thread, so the view work
                                    // and the activity start are posted to the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissDialog();
                                            hideProgressBar();
                                            startImageDetail(listPathCon.get(position).getFileItem(), position);
                                        }
                                    });
                                }

                                @Override
                                public void fail(int i, String s) {
                                    LogHelper.d(TAG, "gps123 下载GSP文件错误 " + s);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissDialog();
                                            hideProgressBar();
                                            startImageDetail(listPathCon.get(position).getFileItem(), position);
                                        }
                                    });
                                }

                                @Override
                                public void update(int type, String path, String info, String info1) {

                                }
                            }, listPathCon.get(position).getFileItem());
                            // Returns so startImageDetail runs once, from the callback, and not
                            // again below.
                            return;
                        } else {
                            LogHelper.d(TAG, "gps123 设备不支持GPS");
                        }
                        // No side files to fetch, so the file opens directly.
                        startImageDetail(listPathCon.get(position).getFileItem(), position);
                    }
                    LogHelper.d(TAG, "onItemClick:1 operType" +
                            " startImageDetail = " + strUrl + " >");
                    return;

                } else  if (operType == BTN_SHARE
                        && !GlobalData.CAMERA_DEVICE.getDeviceProtocol().fileIsPhoto(strUrl) && nSelectCount > 0) { /** 分享时禁止选择视频 */
                    // Share mode takes only photos once something is selected: an unselected video
                    // is refused with a toast, while tapping an already selected item still
                    // deselects it. With nothing selected yet, the first pick may be any file.
                    boolean isSelected = listPathCon.get(position).isbSelect();
                    if (!isSelected) {
                        ToastManager.displayToast(getApplicationContext(), R.string.multi_file_sharing_only_supports_photos);
                        LogHelper.d(TAG, "onItemClick:2 operType" +
                                " startImageDetail = " + strUrl.endsWith(".JPG") + " >");
                        return;
                    }

                } else if (operType == BTN_DOWNLOAD
                        && view.findViewById(R.id.imgDownload).getVisibility() != View.GONE) {
                    // In download mode an item whose imgDownload view is not GONE counts as
                    // already downloaded and cannot be selected.
                    ToastManager.displayToast(getApplicationContext(), R.string.downloaded);
                    return;
                }

                /** 不是查看图片,就是点击勾选 */
                final View ivSelect = view.findViewById(R.id.imgSelect);
                boolean isSelected = listPathCon.get(position).isbSelect();
                if(isSelected){
                    listPathCon.get(position).setbSelect(false);
                    ivSelect.setVisibility(View.GONE);
                    nSelectCount--;
                } else {
                    listPathCon.get(position).setbSelect(true);
                    ivSelect.setVisibility(View.VISIBLE);
                    nSelectCount++;
                }

                // Refreshes the confirm label and enables it only when the count is above 0.
                updateConfirmText();
            }
        });

        hiGridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    //SCROLL_STATE_IDLE        当屏幕停止滚动时
                    case RecyclerView.SCROLL_STATE_IDLE:
                        LogHelper.d(TAG, "logUrl.txt isScoll false 滑动停止");
                        // Scrolling stopped: thumbnail loading is allowed again and a task starts
                        // for each laid-out child view.
                        mImgAdapter.setScoll(false);
                        GridLayoutManager llm = (GridLayoutManager)recyclerView.getLayoutManager();

                    /** 触动可见项 */
                        int first = llm.findFirstVisibleItemPosition();
                        LogHelper.d(TAG, "滑动停止1 总数量： " + recyclerView.getChildCount() + " 当前位置 " + first);

                        // Loops over attached child views, not adapter positions, so only rows
                        // currently laid out start loading.
                        for (int i = 0; i < recyclerView.getChildCount(); i++) {
                            View view = recyclerView.getChildAt(i);
                            mImgAdapter.startTask(view);
                        }

                        break;
                    //SCROLL_STATE_DRAGGING    此时只是用户手指按在屏幕上，屏幕还未开始滚动
                    //SCROLL_STATE_SETTLING    手指抬起之后，屏幕依惯性滚动
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        LogHelper.d(TAG, "logUrl.txt isScoll false 正在滑动 " + newState);
                        // While dragging or flinging, loading is held off and pending thumbnail
                        // tasks are cancelled, so rows passing by quickly do not queue work.
                        mImgAdapter.setScoll(true);
                        LogHelper.d("onScrollStateChanged", "1 2");
                        mImgAdapter.cancelAllTasks();
                        mImgAdapter.setClearShowNotFresh(true);
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mImgAdapter.setOnLongItemClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemClick(View view, int pos) {
                // Long press opens the preview popup for one file; it is consumed (returns true)
                // in every case.
                LogHelper.d(TAG, "onItemLongClick");

                LogHelper.d(TAG, "7345643 长按");
                // Same gates as a tap: header rows and a disabled grid are ignored.
                if (listPathCon.get(pos).getViewType() != 0) {
                    return true;
                }

                if (!isGridClickEnable) {
                    return true;
                }

                // Long press works only in browse mode; in a selection mode it is consumed and
                // ignored.
                if (operType != BTN_ALL) {
                    return true;
                }

                // The popup gets the HTTP path; when that is empty it gets the local original or,
                // failing that, the transcoded copy.
                String strUrl = listPathCon.get(pos).getFileItem().getFileHttpPath();

                LogWriteFile.write(TAG, "长按 " + strUrl, "logUrl.txt");

                Intent intent = null;
                intent = new Intent(AlbumActvity.this, PopupWinforPreviewActivity.class);

                if (TextUtils.isEmpty(strUrl)) { /** 显示对应的 */
                    if (new File(listPathCon.get(pos).getFileItem().getFileLocalPath()).exists())
                        strUrl = listPathCon.get(pos).getFileItem().getFileLocalPath();
                    else if (new File(listPathCon.get(pos).getFileItem().getTranscodePath()).exists()) {
                        strUrl = listPathCon.get(pos).getFileItem().getTranscodePath();
                    }
                }

                intent.putExtra("OriFileName", strUrl);
                LogHelper.d(TAG, "7345643 选中文件 " + strUrl);

                // Camera item: download is offered only when the file does not already exist
                // locally, share and edit are hidden, push is always offered and save is hidden.
                if(!isLocalAlbum) {
                    boolean bPush = false;
                    boolean bShare = false;
                    boolean bEdit = false;
                    bPush =!listPathCon.get(pos).getFileItem().exists();
                    bEdit = false;
                    bShare = false;

                    intent.putExtra("bDownloadVisiable", bPush);
                    intent.putExtra("bShareVisiable", bShare);
                    intent.putExtra("bPushVisiable", true);
                    intent.putExtra("bEditVisiable", bEdit);
                    intent.putExtra("bSaveVisiable", false);
                    // copyToSD按钮是否可见：当前机型支持copyToSD再去判断保存的目录是否是内置存储
                    if (DevUtil.isShowCopyToSd() && currentStorageTag.equals("emmc_internal_storage")) {
                        // Copy to SD is offered only on models that support it and only while the
                        // internal storage tab is selected.
                        intent.putExtra("bCopyVisiable", true);
                    } else {
                        intent.putExtra("bCopyVisiable", false);
                    }
                } else {
                    // Local item: edit is offered, share, push and copy are hidden, and save
                    // follows the app configuration.
                    boolean bPush = false;
                    boolean bShare = false;
                    boolean bEdit = false;
                    bShare = false;
                    bPush = false;
                    bEdit = true;

                    intent.putExtra("bShareVisiable", bShare);
                    intent.putExtra("bPushVisiable", bPush);
                    intent.putExtra("bEditVisiable", bEdit);
                    intent.putExtra("bCopyVisiable", false);
                    intent.putExtra("bSaveVisiable", GlobalOem.oem.getAppConfiguration().isShowSaveToPhone());

                    // 图片不支持编辑
                    if (!TextUtils.isEmpty(strUrl) &&
                            (strUrl.endsWith(".jpg") || strUrl.endsWith(".JPG"))) {
                        // Photos ending in .jpg or .JPG cannot be edited, so the edit flag set
                        // above is overridden.
                        intent.putExtra("bEditVisiable", false);
                    }
                }

                // processPopupForWin, reached through onActivityResult, finds the item through
                // mLongPressPos, so the position is stored with the launch.
                startActivityForResult(intent, 0);
                mLongPressPos = pos;
                return true;
            }
        });

        /** 预览菜单 */
        ivModeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the operation popup below the menu icon.
                showMenu();
            }
        });

        /** 分享 */
        lineShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row of the mode already active only closes the menu, so the current
                // selection is kept.
                if (operType == BTN_SHARE) {
                    preViewWindow.dismiss();
                    return;
                }
                // Enters share mode; the other rows below follow the same pattern for their own
                // modes.
                menuShare();
            }
        });

        /** 保存 */
        lineSaveToSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operType == BTN_SAVE_TO_SD) {
                    preViewWindow.dismiss();
                    return;
                }
                menuSave();
            }
        });

        /** 删除 */
        lineDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operType == BTN_DELETE) {
                    preViewWindow.dismiss();
                    return;
                }
                menuDelete();
            }
        });

        /** 复制 */
        lineCopyToSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operType == BTN_COPY) {
                    preViewWindow.dismiss();
                    return;
                }

                // Copy works only from internal storage; any other storage tab shows a toast and
                // stays in the current mode.
                if (!currentStorageTag.equals("emmc_internal_storage")) {
                    ToastManager.displayToast(getApplicationContext(), R.string.current_select_not_emmc);
                    preViewWindow.dismiss();
                    return;
                }

                menuCopy();
            }
        });

        /** 下载 */
        lineDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.d("AlbumActvity", "operType = " + operType);
                if (operType == BTN_DOWNLOAD) {
                    preViewWindow.dismiss();
                    return;
                }
                menuDownload();
            }
        });

        /** 确认 */
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the current mode's operation, or nothing in browse mode.
                doOperate();
            }
        });

        btnUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the selection mode and clears all selections.
                UndoOperate();
            }
        });

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogWriteFile.write(TAG, "回放列表页面按了左上角返回", "logUrl.txt");
                // Exits the screen through exitAcitivty, which may refuse while a load is shown.
                exitAcitivty();
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole title area forwards to the back icon, so both run the same exit path.
                layoutBack.performClick();
            }
        });

        tvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Select-all asks mFilelistManager to mark items for the current mode and takes
                // the count it returns; deselect-all clears them. updateConfirmText then disables
                // the button again if that count is 0.
                nSelectCount = 0;

                if (!bSelectAll) { // 全选
                    nSelectCount = mFilelistManager.setSelectStatusAll(mFilebrowserType, true, operType);
                    btnConfirm.setEnabled(true);
                    bSelectAll = true;
                } else { // 取消全选
                    mFilelistManager.setSelectStatusAll(mFilebrowserType, false, operType);
                    nSelectCount = 0;
                    bSelectAll = false;
                }

                updateConfirmText();
                // Redraws the grid so the changed ticks show.
                mImgAdapter.setClearShow(false);
            }
        });

    }

    /** 配置下拉刷新控件属性 */
    private void initRefreshLayout(){
        // These are static fields shared by every refresh header and footer, filled with localized
        // texts before the instances below are created.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.dropdown_can_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.waiting);
        ClassicsHeader.REFRESH_HEADER_LOADING = getString(R.string.loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.release_immediate_refresh);
        ClassicsHeader.REFRESH_HEADER_FINISH  = getString(R.string.refresh_completed);
        ClassicsHeader.REFRESH_HEADER_FAILED  = getString(R.string.refresh_failed);
        ClassicsHeader.REFRESH_HEADER_SECONDARY = "";
        ClassicsHeader.REFRESH_HEADER_UPDATE = getString(R.string.last_refresh_time);
        ClassicsFooter.REFRESH_FOOTER_PULLING = getString(R.string.pull_up_to_load_more);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.release_and_load_immediately);
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = getString(R.string.refreshing);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.loading);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.loading_completed);
        ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.loading_failed);
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.no_more_data_left);

        mRefreshLayout = findViewById(R.id.srf_layout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Pull-to-refresh asks the tab adapter to refresh with type 2; it finishes at once when
        // the progress bar shows another load is running.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                LogWriteFile.write("AlbumActvity", "手动下拉刷新回放列表 " + currentFileTypeTag);
                if(mProgressBar.getVisibility() == View.VISIBLE) {
                    mRefreshLayout.finishRefresh();
                    return;
                }
                if(albumColumAdapter != null) {
                    albumColumAdapter.refreshData(2);
                }
            }
        });
        // Load-more marks the adapter as scrolling and asks the tab adapter for type 3, which
        // getImageUrl and getImageUrlThread load without the progress bar.
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if(mProgressBar.getVisibility() == View.VISIBLE) {
                    mRefreshLayout.finishLoadMore();
                    return;
                }
                LogHelper.d(TAG, "logUrl.txt isScoll true 加载更多");
                mImgAdapter.setScoll(true);
                if(albumColumAdapter != null) {
                    albumColumAdapter.refreshData(3);
                }
            }
        });

        mRefreshLayout.setEnableRefresh(true);

        // Load-more is enabled only for the three device types named here.
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("eeasytechDvr")
                || GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HimDvr")
                || GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HiDvr")
        ){
            mRefreshLayout.setEnableLoadMore(true);
        } else {
            mRefreshLayout.setEnableLoadMore(false);
        }

        // The local album has neither pull-to-refresh nor load-more, overriding the settings
        // above.
        if(isLocalAlbum) {
            mRefreshLayout.setEnableRefresh(false);
            mRefreshLayout.setEnableLoadMore(false);
        }
    }

    /**
     * Downloads the GPS file of every row, one after another, on one new thread. Rows whose local
     * file already exists, or that lack either path, are skipped; progress gets the row index as
     * its second value, and complete(null) follows the loop whatever each download did.
     */
    private void downloadAllGps(final FileDownloadInterface fileDownloadInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Loop bound is read from listPathCon on each pass, so a list replaced by a load
                // during the loop changes what is visited.
                for (int i = 0 ; i< listPathCon.size(); i++) {
                    String gpsHttpPath = listPathCon.get(i).getFileItem().getVideoGpsHttpPath();
                    String gpsLocalPath = listPathCon.get(i).getFileItem().getVideoGpsLocalPath();

                    if (!TextUtils.isEmpty(gpsLocalPath) && new File(gpsLocalPath).exists()) {
                        if (null != fileDownloadInterface)
                            fileDownloadInterface.progress(0.0f, i);
                        continue;
                    }

                    if (TextUtils.isEmpty(gpsHttpPath)
                            || TextUtils.isEmpty(gpsLocalPath)) {
                        if (null != fileDownloadInterface)
                            fileDownloadInterface.progress(0.0f, i);
                        continue;
                    }
                    if (null != fileDownloadInterface)
                        fileDownloadInterface.progress(0.0f, i);
                    // The inner callback ignores every result, so the outer callback only sees
                    // per-row progress and the final complete.
                    FileUtils.downLoadFile(gpsHttpPath, gpsLocalPath, new FileDownloadInterface() {
                        @Override
                        public void progress(float v, float v1) {
                        }

                        @Override
                        public void complete(String s) {
                        }

                        @Override
                        public void fail(int i, String s) {
                        }

                        @Override
                        public void update(int type, String path, String info, String info1) {
                        }
                    }, 3000);
                }
                if (null != fileDownloadInterface)
                    fileDownloadInterface.complete(null);
            }
        }).start();
    }

    /**
     * Fetches one item's side files on a new thread: the ADAS file when its HTTP path is set,
     * whose result is only logged, and then the GPS file. The caller's callback gets
     * complete(null) after the GPS download succeeds or fails, and never progress.
     */
    private void downloadGps(final FileDownloadInterface fileDownloadInterface, final FileItem fileItem) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (fileItem.getVideoAdasHttpPath() != null) {
                    LogWriteFile.write(TAG, "合成ADAS 开始下载adas文件 " + fileItem.getVideoAdasHttpPath(), "logAdas.txt");
                    FileUtils.downLoadFile(fileItem.getVideoAdasHttpPath(),
                            fileItem.getVideoAdasLocalPath(),
                            new FileDownloadInterface() {
                                @Override
                                public void progress(float v, float v1) {

                                }

                                @Override
                                public void complete(String s) {
                                    LogWriteFile.write(TAG, "下载ADAS文件成功:" + s, "logAdas.txt");
                                }

                                @Override
                                public void fail(int i, String s) {
                                    LogWriteFile.write(TAG, "下载ADAS文件失败:" + s, "logAdas.txt");
                                }

                                @Override
                                public void update(int type, String path, String info, String info1) {

                                }
                            }
                    );
                } else {
                    LogWriteFile.write(TAG, "合成ADAS 不下载adas文件，文件路径为空 " + fileItem.toString(), "logAdas.txt");
                }

                LogHelper.d(TAG, "gps123 开始下载GPS文件 " + fileItem.getVideoGpsHttpPath());
                // GPS download runs after the ADAS request in the same thread.
                FileUtils.downLoadFile(fileItem.getVideoGpsHttpPath(),
                        fileItem.getVideoGpsLocalPath(),
                        new FileDownloadInterface() {
                            @Override
                            public void progress(float v, float v1) {

                            }

                            @Override
                            public void complete(String s) {
                                // Success and failure both end in complete(null), which the tap
                                // handler uses to open the file.
                                if (null != fileDownloadInterface)
                                    fileDownloadInterface.complete(null);
                            }

                            @Override
                            public void fail(int i, String s) {
                                if (null != fileDownloadInterface)
                                    fileDownloadInterface.complete(null);
                            }

                            @Override
                            public void update(int type, String path, String info, String info1) {

                            }
                        }, 3000
                );
            }
        }).start();
    }

    /**
     * Camera and storage buttons all funnel into resrefhList, which tells them apart by view id.
     */
    private void initListener() {

        toggleFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resrefhList(toggleFront.getId());
            }
        });
        toggleAfter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resrefhList(toggleAfter.getId());
            }
        });

        btnInside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resrefhList(btnInside.getId());
            }
        });

        // Same checks as the copy row in the menu: repeated mode closes the popup, and a
        // non-internal storage tab is refused.
        btnCopyToSd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operType == BTN_COPY) {
                    preViewWindow.dismiss();
                    return;
                }

                if (!currentStorageTag.equals("emmc_internal_storage")) {
                    ToastManager.displayToast(getApplicationContext(), R.string.current_select_not_emmc);
                    preViewWindow.dismiss();
                    return;
                }

                menuCopy();
            }
        });

        tagMemoryStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resrefhList(tagMemoryStorage.getId());
            }
        });
        tagExternalStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resrefhList(tagExternalStorage.getId());
            }
        });

    }

    /**
     * Switches the selected camera or storage by button id, restyles the matching button group and
     * asks the tab adapter to reload with type 2. Switches within 500 ms of the last accepted one
     * are refused; example: after a switch at 1000 ms, a tap at 1300 ms is refused and one at 1600
     * ms is accepted.
     */
    private void resrefhList(int cameraId) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastToggleCameraTime < 500) {
            ToastManager.displayToast(getApplicationContext(), getString(R.string.too_frequent_oper));
            return;
        }

        boolean isStorage = false;

        // Storage buttons are recognised by id; any other id is looked up among the camera
        // buttons.
        if (cameraId == tagExternalStorage.getId() || cameraId == tagMemoryStorage.getId()) {
            isStorage = true;
        }

        /** 调整相机 */
        if (!isStorage) {

            // Button index i maps to camera tag i; the matching button is styled as selected and
            // all others as normal.
            for (int i = 0; i < cameraTags.size(); i++) {
                Button button = cameraTags.get(i);
                if (button.getId() == cameraId) {
                    // The saved device type is restored into the protocol again before its camera
                    // tags are read.
                    int type = SharedPreferencesUtil.getDeviceType(getApplicationContext());
                    GlobalData.CAMERA_DEVICE.getDeviceProtocol().setDeviceType(type);
                    LogWriteFile.d(TAG, "afdafds lastDeviceType "+ type);
                    LogWriteFile.d(TAG, "afdafds getDeviceType "+ GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType());
                    List<FileDir> cTags = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCameraTag(isLocalAlbum);
                    // More buttons than tags: logs and returns without updating the timestamp or
                    // reloading, though earlier buttons in the loop may already have been
                    // restyled.
                    if(i >= cTags.size()) {
                        LogWriteFile.e(TAG, "afdafds 异常 cameraId " + cameraId + " cTags " + cTags.size());
                        return;
                    }
                    currentCameraTag = cTags.get(i).getDirName();
                    button.setBackgroundResource(GlobalOem.oem.getDrawableId().btn_camera_toggle_selected());
                    button.setTextColor(getResources().getColor(GlobalOem.oem.getColorId().btn_camera_toggle_selected_text_color()));
                } else {
                    button.setBackgroundResource(GlobalOem.oem.getDrawableId().btn_camera_toggle_nor());
                    button.setTextColor(getResources().getColor(GlobalOem.oem.getColorId().btn_camera_toggle_nor_text_color()));
                }
            }

        } else {
            for (int i = 0; i < storageTags.size(); i++) {
                Button button = storageTags.get(i);
                if (button.getId() == cameraId) {
                    // Storage button i maps to storage tag i of the current album type.
                    currentStorageTag = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getStorageTag(isLocalAlbum).get(i).getDirName();
                    button.setBackgroundResource(GlobalOem.oem.getDrawableId().btn_storage_toggle_selected());
                    button.setTextColor(getResources().getColor(GlobalOem.oem.getColorId().btn_storage_toggle_selected_text_color()));
                } else {
                    button.setBackgroundResource(GlobalOem.oem.getDrawableId().btn_storage_toggle_nor());
                    button.setTextColor(getResources().getColor(GlobalOem.oem.getColorId().btn_storage_toggle_nor_text_color()));
                }
            }

        }

        // Only an accepted switch moves the timestamp, so a refused tap does not extend the 500 ms
        // window.
        lastToggleCameraTime = currentTime;

        if(albumColumAdapter != null) {
            albumColumAdapter.refreshData(2);
        }
    }

    private void goDeviceManagerActivity(int from) {
        Intent intent = new Intent();

        // Opens the device manager with the extra from set to 2.
        intent.putExtra("from", 2);
        intent.setClass(AlbumActvity.this, DeviceManagerActivity.class);
        startActivity(intent);
    }

    /**
     * Leaves the album. The local album opens the device manager, stops the handshake thread and
     * finishes. The camera album finishes at once when the phone is no longer on camera Wi-Fi;
     * otherwise it sends device-specific exit commands on a worker thread behind a dialog, then
     * stops the heartbeat and finishes.
     */
    private void exitAcitivty() {
        LogHelper.d(TAG, " background exitAcitivty()");

        // Refused while the progress bar is shown.
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        // Any selection mode is undone before leaving, and thumbnail work is cancelled and its
        // bitmaps released.
        if(operType != BTN_ALL)// 如果是其他状态退出，就撤销操作
            UndoOperate();

        mImgAdapter.cancelAllTasks();
        mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);

        if (isLocalAlbum) {
            goDeviceManagerActivity(-1);
            HandShakeManager.getInstance(this).setExitThread(true);
            finish();
        } else {
            // Current SSID decides whether the camera can still be reached; if not, the exit
            // commands are skipped.
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wfi = wifiManager.getConnectionInfo();
            String currSSID = wfi.getSSID();
            boolean isCameraWifi = Utility.isCameraWifi(currSSID);

            if (!isCameraWifi) {
                finish();
                return;
            }

            showMyDialog(getString(R.string.dialog_tips), getString(R.string.exiting),
                    null, null, -1);
            // Device commands run on a new thread; dialog dismissal and heartbeat cleanup are
            // posted back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String dev = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice();
                    // Each device type gets its own step before exitPlaybackPage: restart
                    // recording and wait 2 s, unregister this client unless the device attribute
                    // check passes, or set work mode 1; other types do nothing extra.
                    switch (dev) {
                        case "fvDvr":
                            GlobalData.CAMERA_DEVICE.getDeviceProtocol().recordCommandStartOrStop(null, "start");
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "eeasytechDvr":
                            if (!EeasytechUtil.is230(GlobalData.CAMERA_DEVICE.deviceAttr, getApplicationContext())) {
                                GlobalData.CAMERA_DEVICE.getDeviceProtocol().unregisterClient(GlobalData.CAMERA_DEVICE.ip, GlobalData.CAMERA_DEVICE.clientIP);
                            }
                            break;
                        case "novatek":
                            GlobalData.CAMERA_DEVICE.getDeviceProtocol().setWorkMode(null, "1");
                            break;
                        default:
                            break;
                    }

                    GlobalData.CAMERA_DEVICE.getDeviceProtocol().exitPlaybackPage();
                    AlbumActvity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            /** 释放心跳线程 */
                            HeartbeatManager.getInstance().release();
                            // Removes a pending heartbeat message so none fires after the release.
                            priViewHan.removeMessages(MSG_SEND_HEART);
                        }
                    });
                    AlbumActvity.this.finish();
                }
            }).start();
        }
    }

    @Override
    protected void onStart() {
        // Starts Wi-Fi monitoring, which starListenWifi limits to the camera album.
        starListenWifi();

        // A pending refresh for the camera album reloads the current list here with type 5 and
        // clears isRefresh, so onResume does not reload it a second time.
        if ((!isLocalAlbum)
                && (listPathCon != null)
                && isRefresh) {
            /** 只有网络相册才能刷新文件列表 */
            mFilelistManager.refresh(5, currentCameraTag, currentFileTypeTag, currentStorageTag);
            isRefresh = false;
        }

        // Registered not exported on Android O and later so only broadcasts from inside this app
        // reach it; onStop unregisters it.
        mMessageReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mMessageReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMessageReceiver, intentFilter);
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        /** 刷新当前的文件列表 */
        LogWriteFile.write(TAG, "进入了回放界面", "logBackPlayList.txt");
        LogWriteFile.write(TAG, "进入了回放界面 onResume()", "logUrl.txt");

        // Camera album sets DashCamApp.isKillExit true and the local album false; a running
        // single-item download forces it false.
        if (!isLocalAlbum) {
            DashCamApp.isKillExit = true;
        } else {
            DashCamApp.isKillExit = false;
        }

        if (isDownloading) {
            DashCamApp.isKillExit = false;
        }

        // After a storage permission grant (onPermissionsGranted), save mode is re-entered once.
        if (isAuthorizedBack) {
            menuSave();
            isAuthorizedBack = false;
        }

        /** 刷新目录 */
        if (!isRefreshDirectory) {
            // First resume only: asks mFilelistManager for the directory list and resets to browse
            // mode.
            mFilelistManager.getImageDirectory();
            isRefreshDirectory = true;
            UndoOperate();
        }

        LogHelper.d(TAG, "1236 isRefresh " + isRefresh + " isNotifyDataSetChanged " + isNotifyDataSetChanged);
        // The local album reloads on every resume; the camera album reloads only when isRefresh is
        // set, and otherwise a pending isNotifyDataSetChanged just redraws the grid.
        if ( isLocalAlbum || isRefresh) {
            isRefresh = false;
            getImageUrl(2);
        }else if (isNotifyDataSetChanged){
            LogHelper.d(TAG, "logUrl.txt 刷新");
            mImgAdapter.notifyDataSetChanged();
            isNotifyDataSetChanged = false;
        }

        super.onResume();

        // The overlay surface is placed on top with a transparent pixel format so its drawings
        // show over the content.
        if(albumSvdraw != null) {
            LogHelper.d(TAG, "合成ADAS albumSvdraw != null");
            albumSvdraw.setZOrderOnTop(true);
            albumSvdraw.setZOrderMediaOverlay(true);
            albumSvdraw.getHolder().setFormat(PixelFormat.TRANSPARENT);
        } else {
            LogHelper.d(TAG, "合成ADAS albumSvdraw == null");
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        // Only records the grant; the save mode is entered from onResume.
        super.onPermissionsGranted(requestCode, permissions);
        LogHelper.d(TAG, "权限被允许");
        isAuthorizedBack = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogWriteFile.wTest(TAG, "离开了回放列表界面");
    }

    /**
     * Set by onPermissionsGranted and cleared in onResume after it re-enters save mode.
     */
    private boolean isAuthorizedBack;

    /**
     * Starts a list load unless one is already running. Camera loads other than type 3 show the
     * progress bar with a 30 s timeout. For type 1 it first fills the tabs and current tags when
     * the tab list is empty, then passes the current camera, file type and storage tags to
     * getImageUrlThread, which replies with MSG_RESREFH_LIST.
     */
    private void getImageUrl(int refreshType){
        LogHelper.d(TAG, " 开始缩略图线程 ");
        if (isListResrefhing) {
            LogHelper.e("afdafds", " isListResrefhing 1  ");
            return;
        }

        LogHelper.d(TAG, "显示加载");
        if (mFilebrowserType == 2
                && refreshType != 3) {

            showProgressBar(getString(R.string.list_header_loading));
            timeOutHideProgressBar(30 * 1000);
        }

        // Set before the thread starts; MSG_RESREFH_LIST clears it.
        isListResrefhing = true;

        // Type 1 builds the tabs and tags here; the camera album gets them through MsgHandler case
        // 11.
        if (mFilebrowserType == 1) {
            if (directoryBeanList != null && directoryBeanList.size() <= 0) {
                LogHelper.d(TAG, "afdafds initDirectoryBeanList() getImageUrl");
                initDirectoryBeanList();
                albumColumAdapter.notifyDataSetChanged();
                LogHelper.d("774411", " 获取对应目录下的文件 "+currentCameraTag+" "+currentFileTypeTag + " " + currentStorageTag);
            }
        }
        getImageUrlThread(mFilebrowserType, currentCameraTag, currentFileTypeTag, currentStorageTag,
                true, MSG_RESREFH_LIST, refreshType);
    }

    /**
     * 初始化目录列表信息，由设备提供
     *
     */
    private void initDirectoryBeanList() {
        // Each current tag is taken from index 0 of the device's lists, so each list must have at
        // least one entry.
        if(null == directoryBeanList) {
            directoryBeanList = new ArrayList<>();
        }
        directoryBeanList.clear();

        List<DirectoryBean> temp = getDirList();
        directoryBeanList.addAll(temp);

        LogHelper.d(TAG, "afdafds directoryBeanList size "+directoryBeanList.size());

        currentCameraTag = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCameraTag(isLocalAlbum).get(0).getDirName();
        LogHelper.d(TAG, "afdafds currentCameraTag initDirectoryBeanList "+currentCameraTag);
        currentFileTypeTag = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getFileTypeTag().get(0).getDirName();
        currentStorageTag = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getStorageTag(isLocalAlbum).get(0).getDirName();
    }
    /**
     * 加入目录列表数据
     */
    private List<DirectoryBean> getDirList() {
        // Turns the device's file type list into tab beans: id is the index as a string, and only
        // the first tab starts checked.
        LogHelper.d(TAG, " getDirList()");
        List<DirectoryBean> temp = new ArrayList<>();
        // 定义缩略图目录状态
        List<FileDir> fileTypeList = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getFileTypeTag();
        LogHelper.d(TAG, " 获取目录 " + fileTypeList.size());
        for (int i = 0; i < fileTypeList.size(); i++) {
            DirectoryBean bean = new DirectoryBean();
            bean.setChecked(i == 0);
            bean.setId(i + "");
            bean.setNoteName(fileTypeList.get(i).getDirNoteName());
            bean.setName(fileTypeList.get(i).getDirName());
            temp.add(bean);

            LogHelper.d(TAG, " 获取目录 " + fileTypeList.get(i).getDirNoteName());
        }

        return  temp;
    }

    /**
     * Shows the camera buttons only when the device has more than one camera tag or a test flag
     * forces it, labelling button i with tag i; storage buttons are labelled only when there is
     * more than one storage tag. There are three camera buttons and two storage buttons, which
     * bounds how many tags can be shown.
     */
    private void showTopUI() {
        // 显示或影藏
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCameraTag(isLocalAlbum).size() > 1 || TestConst.IMITATE_DOUBLE_CAMERA) {
            faToggleLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCameraTag(isLocalAlbum).size(); i++) {
                String cTitle = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCameraTag(isLocalAlbum).get(i).getDirNoteName();
                // 设置前后视按钮文字
                cameraTags.get(i).setText(cTitle);
                cameraTags.get(i).setVisibility(View.VISIBLE);
                if (cameraLayoutTags.get(i) != null) {
                    cameraLayoutTags.get(i).setVisibility(View.VISIBLE);
                }
            }
        } else {
            faToggleLayout.setVisibility(View.GONE);
        }

        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getStorageTag(isLocalAlbum).size() > 1) {
            for (int i = 0; i < GlobalData.CAMERA_DEVICE.getDeviceProtocol().getStorageTag(isLocalAlbum).size(); i++) {
                String cTitle = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getStorageTag(isLocalAlbum).get(i).getDirNoteName();
                storageTags.get(i).setText(cTitle);
                storageTags.get(i).setVisibility(View.VISIBLE);
            }
        }

        // Camera album: the storage row and copy button follow model support. Local album: the
        // storage row appears only for the emmc camera setting, and copy is always hidden.
        if (!isLocalAlbum) {
            if (DevUtil.isShowCopyToSd()) {
                storageBtnLayout.setVisibility(View.VISIBLE);
                btnCopyToSd.setVisibility(View.VISIBLE);
                if (copyToSdLayout != null) {
                    copyToSdLayout.setVisibility(View.VISIBLE);
                }
            } else {
                storageBtnLayout.setVisibility(View.GONE);
                btnCopyToSd.setVisibility(View.GONE);
                if (copyToSdLayout != null) {
                    copyToSdLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // 本地相册是否显示切换界面就看是不是emmc_camera
            if (SharedPreferencesUtil.isEmmcCamera(this)) {
                storageBtnLayout.setVisibility(View.VISIBLE);
            } else {
                storageBtnLayout.setVisibility(View.GONE);
            }
            btnCopyToSd.setVisibility(View.GONE);
            if (copyToSdLayout != null) {
                copyToSdLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 开启工作线程，获取文件列表
     */
    private void getImageUrlThread(final int bDV, final String cameraTag, final String fileTypeTag, final String storageTag,final boolean isReset, final int what, final int refreshType) {
        // Loads the list on a new thread and sends `what` to priViewHan when done. While the
        // progress text reads the connecting string, it shows a toast and returns without loading.
        LogHelper.d(TAG, "afdafds getImageUrlThread what"+what);

        if (isConnecting(false)) { // 正在获取
            ToastManager.displayToast(getApplicationContext(),
                    getString(R.string.dev_connecting));
            return;
        }

        /** 显示加载 */
        if (mFilebrowserType == 2
                && refreshType != 3) {
            showProgressBar(getString(R.string.list_header_loading));
            timeOutHideProgressBar(30 * 1000);
        }

        Thread mImageThread = new Thread(new Runnable() {
            @Override
            public void run() {

                if(listPathCon != null) {
                    LogHelper.d(TAG, "afdafds start listPathCon size " + listPathCon.size());
                }
                LogHelper.d("afdafds", " 开始搜索目录 "+cameraTag+" "+fileTypeTag+" "+storageTag);
                LogHelper.d("afdafds", " appName " + getString(GlobalOem.oem.getNotificaionName()));
                // mFilelistManager receives the current list and returns the new one; the field is
                // replaced on this worker thread, and the handler message sent next lets the UI
                // thread pick it up.
                listPathCon = mFilelistManager.getImageUrl(bDV, cameraTag, fileTypeTag, storageTag, isReset, refreshType, listPathCon);
                LogHelper.d("afdafds", " 结束搜索目录 "+cameraTag+" "+fileTypeTag+" "+storageTag);

                if(listPathCon != null) {
                    LogHelper.d(TAG, "afdafds end listPathCon size " + listPathCon.size());
                }

                // `what` selects the follow-up: MSG_RESREFH_LIST rebinds adapter and decorations,
                // MSG_RESREFH_IMG_ADAPTER only redraws, MSG_RESREFH_IMGADAPTER_SSID also updates
                // the SSID.
                Message msg = priViewHan.obtainMessage();
                msg.what = what;
                priViewHan.sendMessage(msg);

                // Ends the pull-to-refresh animation on the UI thread whatever the load produced.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.finishRefresh();
                    }
                });
            }
        });
        mImageThread.start();
    }

    @Override
    protected void onStop() {
        // Undoes onStart: stops Wi-Fi monitoring, exits the file list manager, cancels thumbnail
        // tasks and unregisters MessageReceiver.
        LogHelper.d(TAG, "oneflytech_fun onStop()");
        stopLislenWifi();
        mFilelistManager.exit();
        mImgAdapter.cancelAllTasks();

        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
            mMessageReceiver = null;
        }
        super.onStop();
    }

    /**
     * Binds views, builds the operation popup and the tab list, and fills the camera and storage
     * button lists before showTopUI uses them; priViewHan must already exist because it is handed
     * to mFilelistManager and the tab adapter here.
     */
    private void findView() {
        LogHelper.d(TAG, "oneflytech_fun findView()");

        hiGridView = (RecyclerView) findViewById(R.id.ibImgGridView);

        albumSvdraw = null;
        ivModeMenu = (ImageView) findViewById(R.id.ibPreviewMenu);
        tvSelectAll = (TextView) findViewById(R.id.ibSelectAll);
        tvTitle = (TextView) findViewById(R.id.ibtvTitle);
        backLayout = (RelativeLayout) findViewById(R.id.title_back);
        btnConfirm = (Button) findViewById(R.id.ibConfirm);
        btnUndo = (Button) findViewById(R.id.ibUndo);
        layoutBack = findViewById(R.id.imgBack);

        mFilelistManager.setHandler(priViewHan);
        // The menu is inflated detached and shown only through preViewWindow.
        View view = View.inflate(getApplicationContext(), GlobalOem.oem.getLayoutId().menu_file(), null);

        lineDownload = (LinearLayout) view.findViewById(R.id.ibdownload);
        lineShare = (LinearLayout) view.findViewById(R.id.ibshare);
        lineSaveToSD = (LinearLayout) view.findViewById(R.id.ibSave);
        lineDelete = (LinearLayout) view.findViewById(R.id.ibdelete);
        lineCopyToSD = (LinearLayout) view.findViewById(R.id.ibCopyToSd);
        lineFileInfo = (LinearLayout) view.findViewById(R.id.ibfileInfo);
        ibTranscode = (LinearLayout) view.findViewById(R.id.ibTranscode);
        ibClipShare = (LinearLayout) view.findViewById(R.id.ibClipShare);

        // Focusable popup with a transparent background drawable, which PopupWindow needs on older
        // Android versions to close on an outside touch.
        preViewWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        preViewWindow.setBackgroundDrawable(new ColorDrawable(0));

        /** 获取本地图片路径 */
        mGetLocalPath = new LocalPathProvider(this);

        /** 文件类型目录列表 */
        albumColumRecyclerView = findViewById(R.id.recycler_view);
        albumColumRecyclerView.setHasFixedSize(true);
        // One column per file type, so all tabs sit in a single row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, GlobalData.CAMERA_DEVICE.getDeviceProtocol().getFileTypeTag().size());
        gridLayoutManager.setAutoMeasureEnabled(true);
        albumColumRecyclerView.setLayoutManager(gridLayoutManager);
        albumColumRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The tab adapter shares directoryBeanList and priViewHan; MsgHandler case 12 expects a
        // file type tag in obj and a refresh type in arg1.
        albumColumAdapter = new AlbumColumAdapter(this, priViewHan, directoryBeanList);
        albumColumRecyclerView.setAdapter(albumColumAdapter);

        /** 显示加载 */
        layoutEmrRecording = (RelativeLayout) findViewById(R.id.layoutEmrRecording);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mTextEmrRecording = (TextView) findViewById(R.id.textEmrRecording);

        faToggleLayout =  findViewById(R.id.frontAfterToggleLayout);

        toggleAfter = findViewById(R.id.btnAfter);
        toggleFront = findViewById(R.id.btnFront);
        btnInside = findViewById(R.id.btnInside);
        btnCopyToSd = findViewById(R.id.btnCopyToSd);

        frontLayout = findViewById(R.id.btnFrontLayout);
        afterLayout = findViewById(R.id.btnAfterLayout);
        insideLayout = findViewById(R.id.btnInsideLayout);

        // Camera按钮初始化
        cameraTags = new ArrayList <>();
        // Order front, after, inside must match the device's camera tag order.
        cameraTags.add(toggleFront);
        cameraTags.add(toggleAfter);
        cameraTags.add(btnInside);

        cameraLayoutTags = new ArrayList <>();
        cameraLayoutTags.add(frontLayout);
        cameraLayoutTags.add(afterLayout);
        cameraLayoutTags.add(insideLayout);

        // Storage按钮初始化
        storageBtnLayout = findViewById(R.id.storageBtnLayout);
        copyToSdLayout = findViewById(R.id.copyToSdLayout);
        tagMemoryStorage = findViewById(R.id.btnMemoryStorage);
        tagExternalStorage = findViewById(R.id.btnExternalStorage);

        // Order internal then external must match the device's storage tag order.
        storageTags = new ArrayList<>();
        storageTags.add(tagMemoryStorage);
        storageTags.add(tagExternalStorage);

        // Runs last, after both button lists are filled.
        showTopUI();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogHelper.d(TAG, "onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {/** /< 如果不是主界面，就按系统返回键撤销操作 */
            if(operType != BTN_ALL) {
                UndoOperate();
                return true;
            }

            // Cleanup runs here before exitAcitivty, so thumbnails are released even when
            // exitAcitivty refuses because a load is shown.
            mImgAdapter.cancelAllTasks();
            mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
            LogWriteFile.wTest(TAG, "回放列表页面按了系统返回");
            exitAcitivty();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        LogHelper.d(TAG , "background onDestroy");
        mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);/** 清除所有bitmap */
        // Releases the adapter's resources after clearing the visible bitmaps.
        mImgAdapter.release();

        super.onDestroy();
    }

    /**
     * 处理弹框及子界面返回的结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two kinds of results arrive here: request 33 from the video player, and dialog or popup
        // results carrying a dlgType in their extras that picks the handler below.
        LogHelper.d(TAG, "oneflytech_fun onActivityResult() requestCode " + requestCode + " resultCode " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 0 cancels any pending reload; a dlgType handler below may set it
        // again in the same call.
        if (requestCode == 0) {
            isRefresh = false;
        } else if (requestCode == 33) {
            if (data != null) {
                // Player reports a download; only the row at pos is redrawn.
                boolean img = data.getBooleanExtra("isDownload", false);

                if (img) {
                    int pos = data.getIntExtra("pos", 0);
                    mImgAdapter.notifyItemChanged(pos);
                }
            }
        }

        if (data == null) // 按手机BACK返回时，data为空
            return;
        Bundle extras = data.getExtras();
        if (extras == null)
            return;

        // A missing dlgType reads as 0 and matches no case.
        int nDlgType = extras.getInt("dlgType");
        LogHelper.d(TAG, "1236 onActivityResult nDlgType " + nDlgType);
        switch (nDlgType) {
            case 1: {
                processPopupForWin(extras);
                break;
            }
            case 2: {
                processSwitchImage(extras);
                break;
            }
            case 3: {
                processDeleteConfirm(extras);
                break;
            }
            case 4: {
                processDeleteFresh(extras);
                break;
            }
            // Download dialogs end the single-item download state; 6 also records whether the grid
            // should be redrawn on resume.
            case 5: {
                isDownloading = false;
                processDownloadOption(extras);
                break;
            }
            case 6: {
                isDownloading = false;
                boolean bConnect = extras.getBoolean("bDownloadSuccess");
                isNotifyDataSetChanged = bConnect;
                LogHelper.d(TAG, "1236 isNotifyDataSetChanged " + isNotifyDataSetChanged);
                break;
            }
            case 7: {
                processCopyFresh(extras);
                break;
            }
            case 8: {
                processCopyConfirm(extras);
                break;
            }
            case 9: {
                processSaveFresh(extras);
                break;
            }
            // Save to phone on Android 11 and later needs all-files access, requested through
            // XXPermissions after isKillExit is cleared; older versions need the classic read and
            // write permissions already granted.
            case 10: {
                LogHelper.d(TAG, "申请权限 android.permission.MANAGE_EXTERNAL_STORAGE");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    DashCamApp.isKillExit = false;
                    XXPermissions.with(this)
                            .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    // A partial grant shows a toast and does not save.
                                    if (!all) {
                                        Toast.makeText(getApplicationContext(),
                                                "获取部分权限成功，但部分权限未正常授予",
                                                Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    LogHelper.d(TAG, "保存到手机 doOperate() 准备");
                                    processSaveConfirm(extras);
                                }
                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // Permanently denied: a toast, then the permission settings
                                    // page opens.
                                    if (never) {
                                        Toast.makeText(getApplicationContext(),
                                                "被永久拒绝授权，请手动授予存储权限",
                                                Toast.LENGTH_LONG).show();
                                        XXPermissions.startPermissionActivity(getApplicationContext(),
                                                permissions);
                                    } else {
                                        Toast.makeText(getApplicationContext(),
                                                "获取存储权限失败",
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                } else {
                    // Older versions only check; no request is made from here.
                    if (!checkPermission(needPermissions)) {
                        ToastManager.displayToast(this, getString(R.string.missing_permission));
                        return;
                    }

                    processSaveConfirm(extras);
                }
                break;
            }
        }
    }

    /**
     * Read and write permissions checked before saving on versions below Android 11.
     */
    String[] needPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    String[] needPermissions30 = new String[]{
            Manifest.permission.MANAGE_EXTERNAL_STORAGE
    };

    /**
     * 切换图片
     */
    private void processSwitchImage(Bundle extras) {
        // Applies deletions made in the photo viewer: when isDeletefile is set and imgPathLen is
        // not 0, cached bitmaps for those paths are dropped and the paths are removed from the
        // camera or local list. The shared path list is cleared in every case.
        LogHelper.d(TAG, "oneflytech_fun processSwitchImage()");
        if (extras.getBoolean("isDeletefile") && (extras.getInt("imgPathLen") != 0)) {

            ArrayList<String> imgPath = extras.getStringArrayList("imgPath");

            mImgAdapter.removeBitmap(imgPath);

            int length;
            // Camera list and local list keep their entries apart, so each is cleaned through its
            // own call.
            if (mFilebrowserType == 2) {
                length = imgPath.size();
                for (int i = 0; i < length; i++) {
                    mFilelistManager.deleteDVFileList(imgPath.get(i));
                }
            } else {
                length = imgPath.size();
                for (int i = 0; i < length; i++) {
                    mFilelistManager.deletePhotoFileList(imgPath.get(i));
                }
            }
        }

        GlobalData.setArrayPathlist(null);
    }

    /**
     * Feeds every ADAS record parsed from the item's local ADAS file into the overlay; it stops
     * quietly when the overlay, the transcoded video or the ADAS file is missing, or when nothing
     * parses.
     */
    private void addadas(FileItem fileItem) {
        if(albumSvdraw == null) {
            return;
        }

        String videoPath = fileItem.getTranscodePath();
        String videoAdasLocalPathDir = fileItem.getVideoAdasLocalPath();
        if (!new File(videoPath).exists()) {
            LogHelper.d(TAG, "合成ADAS 本地视频不存在 " + videoPath);
            return;
        }

        if (!new File(videoAdasLocalPathDir).exists()) {
            LogHelper.d(TAG, "合成ADAS 本地视频对应adas文件频不存在 " + videoAdasLocalPathDir);
            return;
        }

        List<EeasytechAdasBean> list = GlobalData.CAMERA_DEVICE.getDeviceProtocol().fileToAdasBeanList(getApplicationContext(), videoAdasLocalPathDir);
        if ( list == null || list.size() < 1) {
            LogHelper.d(TAG, "合成ADAS 本地视频对应adas文件未解析出有效数据 " + videoAdasLocalPathDir);
            return;
        }

        for (EeasytechAdasBean item : list) {
            albumSvdraw.saveResult(item);
        }
    }

    /**
     * 处理长按弹框选择的操作
     */
    private void processPopupForWin(Bundle extras) {
        // Runs the action picked in the long-press popup (oprateType) on the item at
        // mLongPressPos. Codes: 1 delete, 2 share, 3 download, 4 file info, 6 clip, 7 copy, 8
        // save.
        LogHelper.d(TAG, "oneflytech_fun processPopupForWin()");
        int operateType = extras.getInt("oprateType");
        String path = null;

        // 本地相册原文件不存在时使用转码文件
        if(isLocalAlbum) {
            // Local path is the original, or the transcoded copy when the original is missing, or
            // null when both are missing; camera items use the HTTP path.
            path = listPathCon.get(mLongPressPos).getFileItem().getFileLocalPath();
            String tsPath = listPathCon.get(mLongPressPos).getFileItem().getTranscodePath();

            if (!new File(path).exists()) {
                if (new File(tsPath).exists())
                    path = tsPath;
                else
                    path = null;
            }
        } else {
            path = listPathCon.get(mLongPressPos).getFileItem().getFileHttpPath();
        }

        Intent intent = null;

        switch (operateType) {
            case 2: {/** 分享 */
                LogWriteFile.write(TAG, "分享 " + path, "logUrl.txt");
                stopLislenWifi();
                ArrayList<String> strPaths = new ArrayList<>();
                // A file needing transcoding is shared as its converted .mp4 under the app's
                // videoEdit folder; example: for clip.TS the target is the files folder, then the
                // app name, videoEdit, the device folder, and clip.mp4. If that file is missing
                // the user is asked to transcode first.
                if (Utility.isShowTranscode(getApplicationContext(),
                        path)) {
                    String strTransformPath = getApplicationContext().getFilesDir().getAbsolutePath()
                            + File.separator + getString(GlobalOem.oem.getNotificaionName())
                            + File.separator + "videoEdit" + File.separator
                            + "HimDvr" + File.separator
                            + FileUtils.getFileNameNoSuffix(path)
                            + ".mp4";
                    File fileTransform = new File(strTransformPath);
                    if (!fileTransform.exists()) {/** 不存在就显示弹框转换 */
                        showDialog(getString(R.string.dialog_tips), getString(R.string.dialog_tips_transcode), getString(R.string.cancel), getString(R.string.ok), DIALOG_ID_TRANSCODE, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mTipsDialog.getDialogId() == DIALOG_ID_TRANSCODE) {
                                    goVideoPlayActivityToTranscode(listPathCon.get(mLongPressPos).getFileItem());
                                }
                            }
                        });
                        // Returns without clearing mLongPressPos, so the transcode prompt's
                        // handler can still look up the item.
                        return;
                    } else {
                        strPaths.clear();
                        strPaths.add(strTransformPath);
                    }
                } else {
                    strPaths.add(path);
                }
                FileProcessor.FileShare.shareImg(AlbumActvity.this, strPaths);
                mLongPressPos = -1;
                break;
            }
            case 3: { /** 下载 */
                // Marks the single-item download so onResume keeps isKillExit false until dlgType
                // 5 or 6 arrives.
                isDownloading = true;
                DashCamApp.isKillExit = false;
                LogWriteFile.write(TAG, "... 下载 " + path, "logUrl.txt");
                ArrayList<FileItem> arrPath = new ArrayList<>();
                arrPath.add(listPathCon.get(mLongPressPos).getFileItem());
                mDownloadFile.downloadExceptionDlg(arrPath, mGetLocalPath.getStrSSID(), AlbumActvity.this);
                mLongPressPos = -1;
                break;
            }
            case 4: { /** 文件信息 */
                LogWriteFile.write(TAG, "文件信息 " + path, "logUrl.txt");
                // Shows the file info dialog for the path chosen above.
                FileProcessor.FileInfo.fileInfoDialog(AlbumActvity.this, path);
                mLongPressPos = -1;
                break;
            }
            case 6: { /** 视频剪辑 */
                LogWriteFile.write(TAG, "跳转视频剪辑 " + path, "logUrl.txt");
                // A file needing transcoding is converted with FFmpeg to the same videoEdit .mp4
                // before the clip editor opens; an existing converted file is used directly.
                if (Utility.isShowTranscode(getApplicationContext(), path)) {
                    final String outputEdit = getApplication().getFilesDir().getAbsolutePath()
                            + File.separator + getString(GlobalOem.oem.getNotificaionName())
                            + File.separator + "videoEdit" + File.separator + "HimDvr"
                            + File.separator + FileUtils.getFileNameNoSuffix(path)
                            + ".mp4";
                    File fileTransform = new File(outputEdit);
                    if (!fileTransform.exists()) {
                        showMyDialog(getString(R.string.dialog_tips),
                                getString(R.string.waiting),
                                null,
                                null, -1);
                        // 转码
                        final String filePath = path;
                        // Conversion runs on a new thread behind a wait dialog; path is reassigned
                        // later, so the thread reads its own final copy.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LogHelper.d(TAG, "转码 输出 " + outputEdit);
                                LogHelper.d(TAG, "转码 输入 " + filePath);
                                String[] cmd = FFmpegUtil.transformVideo(filePath, outputEdit);
                                FFmpegCmd.execute(cmd, new OnHandleListener() {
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
                                    public void onEnd(int resultCode, String resultMsg) {
                                        LogHelper.d(TAG, "转码 onEnd() " + resultCode + " resultMsg " + resultMsg);

                                        // FFmpeg callbacks are not on the UI thread, so the dialog
                                        // close and editor launch are posted back.
                                        AlbumActvity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissDialog();

                                                Intent intent = new Intent();
                                                intent.setClass(AlbumActvity.this, VideoClipsActivity.class);
                                                intent.putExtra("video_path", outputEdit);
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                });
                            }
                        }).start();
                        // The editor opens from onEnd; this path returns without starting it
                        // twice.
                        return;
                    } else {
                        path = outputEdit;
                    }
                }

                intent = new Intent();
                intent.setClass(AlbumActvity.this, VideoClipsActivity.class);
                intent.putExtra("video_path", path);
                startActivity(intent);
                break;
            }
            case 1: { /** 删除 */
                LogWriteFile.write(TAG, "删除文件 " + path, "logUrl.txt");
                // Delete and copy only open a confirmation here; processDeleteConfirm and
                // processCopyConfirm then read mLongPressPos.
                mDeleteFile.confirmDeletefile(AlbumActvity.this);
                break;
            }
            case 7: { /** 复制 */
                LogWriteFile.write(TAG, "复制文件 " + path, "logUrl.txt");
                mCopyFile.confirmCopyToSdfile(AlbumActvity.this);
                break;
            }
            case 8: { /** 保存到手机 */
                LogWriteFile.write(TAG, "保存到SD卡 " + path, "logUrl.txt");
                // Save maps the local path to its phone folder path first and stops with a toast
                // when there is none.
                String filePath = listPathCon.get(mLongPressPos).getFileItem().getFileLocalPath();
                String phonePath = FileUtils.appDirToPhoneDir(getApplicationContext(), filePath);
                if (TextUtils.isEmpty(phonePath)) {
                    ToastManager.displayToast(getApplicationContext(), "error phonePath is null");
                    return;
                }
                mSaveToSdFile.confirmSaveToSdfile(AlbumActvity.this);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 删除刷新
     */
    private void processDeleteFresh(Bundle extras) {
        // After the delete dialog, removes each deleted id from the camera list held by
        // mFilelistManager; any deletion sets isRefresh so the next start or resume reloads, and
        // shows a success toast.
        LogHelper.d(TAG, "oneflytech_fun processDeleteFresh()");
        ArrayList<Integer> listArrayListID = GlobalData.getArrayInt();
        int nSize = listArrayListID.size();
        LogHelper.d("112233", "listArrayListID "+listArrayListID.size());

        for (int i = 0; i < nSize; i++) {
            mFilelistManager.deleteDVFileList(listArrayListID.get(i));
        }
        if (nSize > 0) {
            LogHelper.d(TAG, "isRefresh = true;");
            isRefresh = true;
            LogHelper.d(TAG, "1236 delete success isRefresh " + isRefresh);
            ToastManager.displayToast(AlbumActvity.this, R.string.deletefile_success);
        }

        mImgAdapter.setClearShow(false);
    }

    /**
     * Same pattern after copying, without removing entries: a non-empty id list sets isRefresh and
     * shows the copy toast.
     */
    private void processCopyFresh(Bundle extras) {
        LogHelper.d(TAG, "oneflytech_fun processDeleteFresh()");
        ArrayList<Integer> listArrayListID = GlobalData.getArrayInt();
        int nSize = listArrayListID.size();
        LogHelper.d("112233", "listArrayListID "+listArrayListID.size());

        if (nSize > 0) {
            LogHelper.d(TAG, "isRefresh = true;");
            isRefresh = true;
            LogHelper.d(TAG, "1236 delete success isRefresh " + isRefresh);
            ToastManager.displayToast(AlbumActvity.this, R.string.copy_file_success);
        }

        mImgAdapter.setClearShow(false);
    }

    /**
     * Same pattern after saving to the phone.
     */
    private void processSaveFresh(Bundle extras) {
        ArrayList<Integer> listArrayListID = GlobalData.getArrayInt();
        int nSize = listArrayListID.size();
        LogHelper.d("112233", "listArrayListID "+listArrayListID.size());

        if (nSize > 0) {
            LogHelper.d(TAG, "isRefresh = true;");
            isRefresh = true;
            LogHelper.d(TAG, "1236 delete success isRefresh " + isRefresh);
            ToastManager.displayToast(AlbumActvity.this, R.string.save_file_success);
        }

        mImgAdapter.setClearShow(false);
    }

    private void processDownloadOption(Bundle extras) {
        LogHelper.d(TAG, "oneflytech_fun processDownloadOption()");
        int nOption = extras.getInt("Option");
        // Hands the chosen option and the current SSID back to the download helper.
        mDownloadFile.downloadFileDialg(AlbumActvity.this, mGetLocalPath.getStrSSID(), nOption);
    }

    private void processDeleteConfirm(Bundle extras) {
        // Confirmed delete ends multi-select mode when no long press is pending; cancel clears the
        // selection and undoes the mode.
        boolean bConfirmResult = extras.getBoolean("oprateType", false);

        if (bConfirmResult) { /** 确定删除 */

            if ( mLongPressPos == -1) { /** 退出删除模式 */
                operType = BTN_ALL;
                findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
                tvSelectAll.setVisibility(View.GONE);
                setTitile();
                bSelectAll = false;
            }

            // Camera album: gathers the selected items, or the long-pressed one, plus their ids,
            // and starts the delete dialog, whose result returns as dlgType 4.
            if (mFilebrowserType == 2) {
                ArrayList<Integer> arrayListID = new ArrayList<>();
                ArrayList<FileItem> arrFileItem;

                int pos = mLongPressPos;
                if (pos == -1) {
                    arrFileItem = mFilelistManager.getSelectPath(mFilebrowserType, false, true, arrayListID);
                } else {
                    arrFileItem = mFilelistManager.getDeleteItem(pos, arrayListID);
                }

                LogHelper.d("112233", "arrayListID "+arrayListID.size());

                mDeleteFile.startDeleteDlg(arrFileItem, arrayListID, this);
            } else { /** 删除我的相片 */
                int pos = mLongPressPos;

                if (pos == -1) {
                    // Local album with no long press: mFilelistManager deletes every selected
                    // file.
                    mFilelistManager.deleteSelectFile(mFilebrowserType);
                } else {
                    // Path order is HTTP, then local original, then transcoded; the first
                    // non-empty one is deleted.
                    String fileName = listPathCon.get(pos).getFileItem().getFileHttpPath();
                    if(TextUtils.isEmpty(fileName)) {
                        fileName = listPathCon.get(pos).getFileItem().getFileLocalPath();
                    }
                    if(TextUtils.isEmpty(fileName)) {
                        fileName = listPathCon.get(pos).getFileItem().getTranscodePath();
                    }
                    File mFile = new File(fileName);
                    if (mFile.exists())
                        if (!mFile.delete())
                            LogHelper.d(TAG, mFile.getAbsolutePath() + " delete failed");

                    // Replaces the last four characters with .THM to reach the thumbnail; example:
                    // /x/a.MP4 becomes /x/a.THM, which assumes a three-letter extension.
                    fileName = fileName.substring(0, fileName.length() - 4) + ".THM";
                    new File(fileName).delete();
                    LogHelper.d(TAG, "删除文件1 " + fileName);
                    // Bitmap at pos is cleared before the row is removed, while the cache entry
                    // still belongs to this item.
                    mImgAdapter.clearAllBitmap(pos, 1);
                    listPathCon.remove(pos);
                }

                mImgAdapter.setClearShow(false);
                ToastManager.displayToast(this, R.string.deletefile_success);
            }
        } else {
            LogHelper.d(TAG, "删除 文件操作 清空选中");

            nSelectCount = 0;
            updateConfirmText();
            UndoOperate();
        }
        // Reset in every outcome so the next operation starts as multi-select unless a new long
        // press sets it.
        mLongPressPos = -1;
    }

    private void processCopyConfirm(Bundle extras) {
        LogHelper.d(TAG, "7345643 点了复制按钮 ");
        LogHelper.d(TAG, "copy processCopyConfirm() 点了复制按钮");
        // Confirmed copy ends multi-select mode when no long press is pending; the camera album
        // then gathers the selected items, or the long-pressed one, and starts the copy dialog,
        // whose result returns as dlgType 7.
        boolean bConfirmResult = extras.getBoolean("oprateType", false);

        if (bConfirmResult) { /** 确定复制 */
            if ( mLongPressPos == -1) { /** 退出选择模式 */
                operType = BTN_ALL;
                findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
                tvSelectAll.setVisibility(View.GONE);
                setTitile();
                bSelectAll = false;
            }

            if (mFilebrowserType == 2) {
                ArrayList<Integer> arrayListID = new ArrayList<>();
                ArrayList<FileItem> listStrPath = null;
                if (mLongPressPos == -1) {
                    LogHelper.d(TAG , "7345643 多选复制 ");
                    listStrPath = mFilelistManager.getSelectPath(mFilebrowserType, false, false, arrayListID);
                } else {
                    LogHelper.d(TAG , "7345643 长按复制 ");
                    listStrPath = new ArrayList<>();
                    listStrPath.add(listPathCon.get(mLongPressPos).getFileItem());
                }


                LogHelper.d(TAG , "7345643  listStrPath.size() "+ listStrPath.size());

                LogHelper.d("7345643", "arrayListID "+arrayListID.size());

                mCopyFile.copyToSdDlg(listStrPath, arrayListID, this);
            } else { /** 删除我的相片 */
                int pos = mLongPressPos;

                if (pos == -1) {
                    mFilelistManager.deleteSelectFile(mFilebrowserType);
                } else {
                    String fileName = listPathCon.get(pos).getFileItem().getFileHttpPath();
                    File mFile = new File(fileName);
                    if (mFile.exists())
                        if (!mFile.delete())
                            LogHelper.d(TAG, mFile.getAbsolutePath() + " delete failed");

                    fileName = fileName.substring(0, fileName.length() - 4) + ".THM";
                    new File(fileName).delete();
                    LogHelper.d(TAG, "删除文件2 " + fileName);
                    mImgAdapter.clearAllBitmap(pos, 1);
                    listPathCon.remove(pos);
                }

                mImgAdapter.setClearShow(false);
                ToastManager.displayToast(this, R.string.copy_file_success);
            }
        }
        mLongPressPos = -1;
    }

    private void processSaveConfirm(Bundle extras) {
        LogHelper.d(TAG, "点了保存到手机按钮 ");
        LogHelper.d(TAG, "processSaveConfirm() 点了保存到手机按钮");
        // Confirmed save ends multi-select mode when no long press is pending; only the local
        // album gathers items and starts the save dialog, whose result returns as dlgType 9.
        boolean bConfirmResult = extras.getBoolean("oprateType", false);

        if (bConfirmResult) { /** 确定保存 */
            if ( mLongPressPos == -1) { /** 退出选择模式 */
                operType = BTN_ALL;
                findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
                tvSelectAll.setVisibility(View.GONE);
                setTitile();
                bSelectAll = false;
            }

            if (isLocalAlbum) {
                ArrayList<Integer> arrayListID = new ArrayList<>();
                ArrayList<FileItem> listStrPath = null;
                if (mLongPressPos == -1) {
                    LogHelper.d(TAG , "保存到手机 多选 ");
                    listStrPath = mFilelistManager.getSelectPath(mFilebrowserType, false, false, arrayListID);
                } else {
                    LogHelper.d(TAG , "保存到手机 长按 ");
                    listStrPath = new ArrayList<>();
                    listStrPath.add(listPathCon.get(mLongPressPos).getFileItem());
                    // Single long-pressed item is passed with id 0 so the id list is not empty.
                    arrayListID.add(0);
                }


                LogHelper.d(TAG , "保存到手机  listStrPath.size() "+ listStrPath.size());

                LogHelper.d("保存到手机", "arrayListID "+arrayListID.size());

                mSaveToSdFile.saveToSdDlg(listStrPath, arrayListID, this);
            }
        }
        mLongPressPos = -1;
    }

    // 以上为DialogActivity类回调函数

    // 以下为监听wifi断开

    /**
     * wifi
     */
    private void starListenWifi() {
        // Camera album only, one receiver at a time. On disconnect the SSID is stored and the
        // cached one cleared; on connect the list reloads with type 10 only when a disconnect was
        // seen and the SSID now differs.
        LogHelper.d(TAG, "oneflytech_fun starListenWifi()");
        if(mFilebrowserType == 2) {
            if (mWifiDisReceiver == null) {
                mWifiDisReceiver = new WifiDisconnectReceiver(AlbumActvity.this);
                mWifiDisReceiver.setOnWifilistener(new WifiDisconnectReceiver.setNetworkListener() {
                    @Override
                    public void onWifiStateChanged(NetworkInfo.DetailedState state) {
                        switch (state) {
                            case CONNECTED: {
                                if (mStrSSID == null)
                                    return;
                                if (mStrSSID.equals(mGetLocalPath.getStrSSID()))
                                    return;
                                mFilelistManager.refresh(10, currentCameraTag, currentFileTypeTag, currentStorageTag);
                                break;
                            }
                            case DISCONNECTED: {
                                mStrSSID = mGetLocalPath.getStrSSID();
                                LogHelper.d(TAG, "mStrSSID:" + mStrSSID);
                                mGetLocalPath.setClearSSID();
                                break;
                            }
                        }
                    }

                });
                IntentFilter mFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    registerReceiver(mWifiDisReceiver, mFilter, RECEIVER_EXPORTED);
                } else {
                    registerReceiver(mWifiDisReceiver, mFilter);
                }
            }
        }
    }

    private void stopLislenWifi() {
        LogHelper.d(TAG, "oneflytech_fun stopLislenWifi()");
        // Does nothing when no receiver is registered, so onStop and the share paths may both call
        // it.
        if (mWifiDisReceiver != null) {
            mWifiDisReceiver.release();
            unregisterReceiver(mWifiDisReceiver);
            mWifiDisReceiver = null;
        }

    }

    /**
     * Hides the rows this screen never uses, waits until the popup reports a width, then drops it
     * under the menu icon shifted left by 60 dp and up by 10 dp; example at density 3.0: offsets
     * of -180 px and -30 px.
     */
    @SuppressWarnings("deprecation")
    private void showMenu() {
        LogHelper.d(TAG, "oneflytech_fun showMenu()");

        lineFileInfo.setVisibility(View.GONE);
        ibTranscode.setVisibility(View.GONE);
        ibClipShare.setVisibility(View.GONE);

        while(preViewWindow.getWidth() == 0){
            LogHelper.d(TAG , "showMenu");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        preViewWindow.showAsDropDown(ivModeMenu, -(int) (dm.density * 60.0F),
                (int) (dm.density * -10.0F));
    }


    /** 根据相册类型，显示不同的文件操作菜单 */
    private void photoOrDVswitch() {

        // Local album: share shown, download and copy hidden, save by app configuration. Camera
        // album: download shown, share and save hidden, copy by model support.
        if (isLocalAlbum) { /** 本地相册 */
            lineDownload.setVisibility(View.GONE);
            lineShare.setVisibility(View.VISIBLE);
            lineCopyToSD.setVisibility(View.GONE);

            if (!GlobalOem.oem.getAppConfiguration().isShowSaveToPhone()) {
                lineSaveToSD.setVisibility(View.GONE);
            } else {
                lineSaveToSD.setVisibility(View.VISIBLE);
            }
        } else {
            lineDownload.setVisibility(View.VISIBLE);
            lineShare.setVisibility(View.GONE);
            lineSaveToSD.setVisibility(View.GONE);
            if (!DevUtil.isShowCopyToSd()) {
                lineCopyToSD.setVisibility(View.GONE);
            } else {
                lineCopyToSD.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each menu* method enters its mode the same way: show the toolbar, label and disable
     * btnConfirm, close the popup, clear all selections for the new mode, and forget any
     * long-press position.
     */
    private void menuDelete() {
        LogHelper.d(TAG, "oneflytech_fun menuDelete()");
        findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
        btnConfirm.setText(R.string.action_delete);
        operType = BTN_DELETE;
        tvSelectAll.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        preViewWindow.dismiss();
        nSelectCount = 0;
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false, operType);
        mImgAdapter.setClearShow(false);
        mLongPressPos = -1;
        bSelectAll = false;
    }

    /**
     * Copy mode; reachable from the menu row and from btnCopyToSd, both of which check the storage
     * tab first.
     */
    private void menuCopy() {
        LogHelper.d(TAG, "oneflytech_fun menuCopy()");
        findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
        btnConfirm.setText(R.string.action_copy);
        operType = BTN_COPY;
        tvSelectAll.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        preViewWindow.dismiss();
        nSelectCount = 0;
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false, operType);
        mImgAdapter.setClearShow(false);
        mLongPressPos = -1;
        bSelectAll = false;
    }

    /**
     * Share mode hides select-all, as taps restrict videos one item at a time.
     */
    private void menuShare() {
        findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);

        btnConfirm.setText(R.string.share);
        operType = BTN_SHARE;
        tvSelectAll.setVisibility(View.GONE);
        btnConfirm.setEnabled(false);
        preViewWindow.dismiss();
        nSelectCount = 0;
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false, operType);
        mImgAdapter.setClearShow(false);
        mLongPressPos = -1;
        bSelectAll = false;
    }

    /**
     * Download mode; tapping already downloaded items is refused in the tap handler.
     */
    private void menuDownload() {
        LogHelper.d(TAG, "menuDownload()");
        findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
        btnConfirm.setText(R.string.action_download);
        operType=BTN_DOWNLOAD;
        tvSelectAll.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        preViewWindow.dismiss();
        nSelectCount = 0;
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false, operType);
        mImgAdapter.setClearShow(false);
        mLongPressPos = -1;
        bSelectAll = false;
    }

    /**
     * Save mode, also re-entered from onResume after a permission grant. updateConfirmText has no
     * case for it, so the label stays as set here and only the enabled state follows the count.
     */
    private void menuSave() {
        findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
        btnConfirm.setText(R.string.action_save_to_phone);
        operType=BTN_SAVE_TO_SD;
        tvSelectAll.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        preViewWindow.dismiss();
        nSelectCount = 0;
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false, operType);
        mImgAdapter.setClearShow(false);
        mLongPressPos = -1;
        bSelectAll = false;
    }

    /**
     * Returns to browse mode and clears every selection; used on back, on cancel, before exit and
     * on the first resume.
     */
    private void UndoOperate() {
        LogHelper.d(TAG, "oneflytech_fun UndoOperate()");
        operType = BTN_ALL;
        findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
        tvSelectAll.setVisibility(View.GONE);
        setTitile();
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false, operType);
        mImgAdapter.setClearShow(false);
        bSelectAll = false;
        nSelectCount = 0;
    }

    /**
     * Runs the current mode's operation when btnConfirm is pressed.
     */
    private void doOperate() {
        LogHelper.d(TAG, "copy doOperate()");

        switch (operType) {
            case BTN_ALL:
                break;
            case BTN_DELETE:
                LogHelper.d(TAG, "oneflytech_fun doOperate() 准备删除");
                // Delete and copy only ask for confirmation; the work continues in
                // processDeleteConfirm or processCopyConfirm.
                mDeleteFile.confirmDeletefile(AlbumActvity.this);
                break;
            case BTN_COPY:
                LogHelper.d(TAG, "copy doOperate() 准备复制");
                mCopyFile.confirmCopyToSdfile(AlbumActvity.this);
                break;
            case BTN_SHARE: {
                // Share collects each selected item as its original or transcoded local file,
                // skipping items with neither, then returns to browse mode.
                stopLislenWifi();
                ArrayList<FileItem> listStrPath = mFilelistManager.getSelectPath(mFilebrowserType, false, false, null);
                ArrayList<String> paths = new ArrayList<>();
                String path = null;
                for (FileItem item : listStrPath) {
                    path = item.getFileLocalPath();
                    String tsPath = item.getTranscodePath();
                    if (new File(path).exists()) {
                        paths.add(path);
                    } else if (new File(tsPath).exists()) {
                        paths.add(tsPath);
                    }
                }

                // Only the first path is checked: if it needs transcoding, its converted .mp4
                // alone is shared, and sharing is refused when that file does not exist.
                if (Utility.isShowTranscode(getApplicationContext(),
                   paths.get(0))) {
                    String transformPath = getApplicationContext().getFilesDir().getAbsolutePath()
                            + File.separator + getString(GlobalOem.oem.getNotificaionName())
                            + File.separator + "videoEdit" + File.separator
                            + "HimDvr" + File.separator
                            + FileUtils.getFileNameNoSuffix(paths.get(0))
                            + ".mp4";
                    File fileTransform = new File(transformPath);
                    if (!fileTransform.exists()) {/** 不存在就提示不支持分享 */
                        ToastManager.displayToast(getApplicationContext(), getString(R.string.ts_not_supper_share));
                        return;
                    } else {
                        paths.clear();
                        paths.add(transformPath);
                    }
                }

                FileProcessor.FileShare.shareImg(this, paths);
                operType = BTN_ALL; /** 恢复普通操作 */
                findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
                nSelectCount = 0;
                tvSelectAll.setVisibility(View.GONE);
                setTitile();
                bSelectAll = false;
                break;
            }
            case BTN_DOWNLOAD: {
                DashCamApp.isKillExit = false;
                LogWriteFile.write(TAG, "下载 ");
                LogHelper.d(TAG, "oneflytech_fun doOperate() 准备下载");
                // Download passes the selection with the current SSID, then returns to browse
                // mode.
                ArrayList<FileItem> listStrPath = mFilelistManager.getSelectPath(mFilebrowserType, false, false, null);
                mDownloadFile.downloadExceptionDlg(listStrPath, mGetLocalPath.getStrSSID(), AlbumActvity.this);

                Message msg = priViewHan.obtainMessage();
                msg.what = 0;
                msg.arg1 = 1;
                priViewHan.sendMessage(msg);
                operType = BTN_ALL;
                findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
                nSelectCount = 0;
                tvSelectAll.setVisibility(View.GONE);
                setTitile();
                bSelectAll = false;

                LogHelper.d("2475245 刷新2 ");

                // Full redraw so the selection ticks disappear.
                mImgAdapter.notifyDataSetChanged();
                break;
            }
            case BTN_SAVE_TO_SD:
                // Same permission split as dlgType 10 in onActivityResult, but a grant leads to
                // the save confirmation instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    DashCamApp.isKillExit = false;
                    LogHelper.d(TAG , "申请权限 android.permission.MANAGE_EXTERNAL_STORAGE");
                    XXPermissions.with(AlbumActvity.this)
                            .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    if (!all) {
                                        Toast.makeText(getApplicationContext(),
                                                "获取部分权限成功，但部分权限未正常授予",
                                                Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    LogHelper.d(TAG, "保存到手机 doOperate() 准备");
                                    mSaveToSdFile.confirmSaveToSdfile(AlbumActvity.this);
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    if (never) {
                                        Toast.makeText(getApplicationContext(),
                                                "被永久拒绝授权，请手动授予存储权限",
                                                Toast.LENGTH_LONG).show();
                                        XXPermissions.startPermissionActivity(getApplicationContext(),
                                                permissions);
                                    } else {
                                        Toast.makeText(getApplicationContext(),
                                                "获取存储权限失败",
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                } else {
                    LogHelper.d(TAG, "申请权限 android.permission.WRITE_EXTERNAL_STORAGE");
                    if (!checkPermission(needPermissions)) {
                        ToastManager.displayToast(this, getString(R.string.missing_permission));
                        return;
                    }

                    LogHelper.d(TAG, "保存到手机 doOperate() 准备");
                    mSaveToSdFile.confirmSaveToSdfile(AlbumActvity.this);
                }
                break;
        }
    }

    /**
     * Opens BackPlayVlcActivity in transcode mode at the item's index in the list from
     * getImageUrl(type, list, 2); the list goes through GlobalData.param rather than the intent.
     */
    private void goVideoPlayActivityToTranscode(FileItem fileItem) {
        LogHelper.d(TAG, "查看视频 goVideoPlayActivityToTranscode");
        ArrayList<FileItem> strUrl = mFilelistManager.getImageUrl(mFilebrowserType, listPathCon, 2);
        Intent intent = new Intent(this, BackPlayVlcActivity.class);
        int pos = strUrl.indexOf(fileItem);
        intent.putExtra("start", pos);
        GlobalData.param = strUrl;
        intent.putExtra("isTranscode", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 0);
    }
    /**
     * Opens one file: videos go to a player, photos to PhotoActivity. The adapter remembers the
     * clicked path and isNotifyDataSetChanged asks onResume to redraw on return.
     */
    private void startImageDetail(final FileItem fileItem, final int position) {
        mImgAdapter.setLastClickPath(fileItem.getFileHttpPath());
        isNotifyDataSetChanged = true;
        mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);

        if (!GlobalData.CAMERA_DEVICE.getDeviceProtocol().fileIsPhoto(fileItem.getFileLocalPath())) { /** 查看的文件是视频 */
            LogWriteFile.write(TAG, "查看视频 "+ fileItem.getFileName(), "logUrl.txt");
            ArrayList<FileItem> pathList = mFilelistManager.getImageUrl(mFilebrowserType,
                                                                                         listPathCon,
                                                                                         2);
            // Player choice: the saved mode is used if the device's range for this album type
            // contains it; otherwise the default player is used and saved. Example: saved 5 with 5
            // in the range opens BackPlayVlcActivity; with no player info, mode falls back to 6
            // and 6 is saved.
            PlayerInfo info = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getPlayerInfo(fileItem.getFileHttpPath());
            int[] range;
            boolean bSetPlayBack = false;
            int player = 6;
            int mode = 6;

            if (info != null) {
                if(isLocalAlbum) {
                    range = info.getLocalRange();
                    player = info.getDefultLocalPlayer();
                    mode = SharedPreferencesUtil.getPlayBackModelLocal(getApplicationContext(),
                            player);
                } else {
                    range = info.getHttpRange();
                    player = info.getDefultHttpPlayer();
                    mode = SharedPreferencesUtil.getPlayBackModel(getApplicationContext(),
                            player);
                }

                for (int i : range) {
                    if (mode == i) {
                        bSetPlayBack = true;
                    }
                }
            }
            if (!bSetPlayBack) {
                mode = player;
                if(!isLocalAlbum) {
                    SharedPreferencesUtil.setPlayBackModel(getApplicationContext(), player);
                }else{
                    SharedPreferencesUtil.setPlayBackModelLocal(getApplicationContext(), player);
                }
            }

            LogWriteFile.write(TAG , "播放器类型 " + mode, "logUrl.txt");
            final Intent intent;
            if (mode == 5) {
                intent = new Intent(this, BackPlayVlcActivity.class);
            } else {
                intent = new Intent(this, BackPlayIjkActivity.class);
            }
            LogHelper.d(TAG, "strUrl " + fileItem.getFileHttpPath() + " pos " + pathList.indexOf(fileItem));
            // Index of this item in the player list, or -1 when it is not in it.
            intent.putExtra("start", pathList.indexOf(fileItem));
            GlobalData.param = pathList;

            intent.putExtra("player", mode);

            // Request 33 lets onActivityResult redraw the row when the player reports a download.
            startActivityForResult(intent, 33);
            mImgAdapter.setClearShowNotFresh(false);
        } else { /** 查看图片 */
            LogWriteFile.write(TAG, "查看照片 " + fileItem.getFileHttpPath(), "logUrl.txt");
            Intent intent = new Intent(this, PhotoActivity.class);
            intent.putExtra("", isLocalAlbum);
            intent.putExtra("CurIndex", getPhotoPosition(position));
            // PhotoActivity gets only file rows, so CurIndex is adjusted by getPhotoPosition to
            // skip the headers.
            int length = listPathCon.size();
            ArrayList<FileItem> listStrPath = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                if (listPathCon.get(i).getViewType() == 0) {
                    listStrPath.add(listPathCon.get(i).getFileItem());
                }
            }
            intent.putExtra("PathNum", listStrPath.size());
            intent.putExtra("wifiSSID", mGetLocalPath.getStrSSID());
            LogHelper.d(TAG, "mGetLocalPath.wifiSSID = " + mGetLocalPath.getStrSSID());
            GlobalData.setArrayPathlist(listStrPath);
            startActivityForResult(intent, 0);
            mImgAdapter.setClearShowNotFresh(true);
        }
    }

    /**
     * Posted to the UI thread so worker threads, such as download callbacks, can call it.
     */
    private void showProgressBar(String msg) {
        LogHelper.d(TAG, "显示加载 showProgressBar");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layoutEmrRecording.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mTextEmrRecording.setVisibility(View.VISIBLE);
                mTextEmrRecording.setText(msg);
            }
        });
    }

    private void timeOutHideProgressBar(long time) {
        /**
         * 防止卡在一直转加载
         */
        priViewHan.removeMessages(MSG_HIDE_PROBRESSBAR);
        // The earlier timeout was removed just above, so only the latest request's countdown can
        // hide the spinner.
        priViewHan.sendEmptyMessageDelayed(MSG_HIDE_PROBRESSBAR, time);
    }

    /**
     * Hides through the handler so it can be called from any thread; a pending timeout is dropped
     * first so it cannot fire later.
     */
    private void hideProgressBar(){
        priViewHan.removeMessages(MSG_HIDE_PROBRESSBAR);
        priViewHan.sendEmptyMessage(MSG_HIDE_PROBRESSBAR);
        LogHelper.d(TAG, "ivBrowseFile Click 加载完成");

        HeartbeatManager.getInstance().setSendHeart(null);
    }

    /**
     * Busy check: true only while the progress bar shows the connecting text; other loading texts
     * do not count.
     */
    private boolean isConnecting(boolean isToast) {
        if (mProgressBar.getVisibility() == View.VISIBLE
                && mTextEmrRecording.getText().toString().equals(getString(R.string.connecting))) { // 正在获取
            LogHelper.d(TAG, "ivBrowseFile Click 正在加载...");

            if (isToast) {
            ToastManager.displayToast(getApplicationContext(),
                        getString(R.string.dev_connecting));
            }

            return true;
        }

        return false;
    }

    /**
     * function:计算显示的照片位置
     *
     * @param pos
     * @return
     */
    private int getPhotoPosition(int pos) {
        // Turns a grid position into an index among file rows by subtracting the headers before
        // it. Example: rows [header, a, b, header, c]; position 4 (c) has two headers before it,
        // giving 2.
        LogHelper.d(TAG, "oneflytech_fun getPhotoPosition() position" + pos);
        int imgPos = pos;
        for (int i = 0; i < pos; i++) {
            if (listPathCon.get(i).getViewType() == 1)
                imgPos--;
        }
        return imgPos;
    }

    /**
     * Title follows the album type: 2 shows the playback title, anything else the phone gallery
     * title.
     */
    private void setTitile() {
        LogHelper.d(TAG, "oneflytech_fun setTitile() ");
        if (mFilebrowserType == 2) {
            tvTitle.setText(R.string.back_play);
        } else {
            tvTitle.setText(R.string.phone_gallery);
        }

    }

    /**
     * Orders DirectoryBean by id compared as strings, so "10" sorts before "2".
     */
    public static final class ComparatorValues implements Comparator<DirectoryBean> {
        public ComparatorValues() {}
        @Override
        public int compare(DirectoryBean directoryBean1, DirectoryBean directoryBean2) {
            if (directoryBean1.getId() == null || directoryBean2.getId() == null) {
                return -1;
            }
            if (directoryBean2.getId().compareTo(directoryBean1.getId()) > 0) {
                return -1;
            } else
                return 1;
        }
    }

    /**
     * Nothing selected: the mode name and a disabled button. Otherwise the mode's format string
     * with the count, for example 3 selected in delete mode, and an enabled button.
     */
    private void updateConfirmText() {
        if (nSelectCount == 0) {
            switch (operType) {
                case BTN_DELETE:
                    btnConfirm.setText(getString(R.string.action_delete));
                    break;
                case BTN_COPY:
                    btnConfirm.setText(getString(R.string.action_copy));
                    break;
                case BTN_DOWNLOAD:
                    btnConfirm.setText(getString(R.string.action_download));
                    break;
                case BTN_SHARE:
                    btnConfirm.setText(getString(R.string.share));
                    break;
            }
            btnConfirm.setEnabled(false);
        } else {
            switch (operType) {
                case BTN_DELETE:
                    btnConfirm.setText(String.format(getString(R.string.delete_format), nSelectCount));
                    break;
                case BTN_COPY:
                    btnConfirm.setText(String.format(getString(R.string.copy_format), nSelectCount));
                    break;
                case BTN_DOWNLOAD:
                    btnConfirm.setText(String.format(getString(R.string.download_format), nSelectCount));
                    break;
                case BTN_SHARE:
                    btnConfirm.setText(String.format(getString(R.string.share_format), nSelectCount));
                    break;
            }
            btnConfirm.setEnabled(true);
        }
    }

    /**
     * Main-thread dispatcher for list loads, tab switches, storage events, load-more ends,
     * progress hiding and the heartbeat. As an inner class it reads and writes the activity's
     * fields directly.
     */
    private class MsgHandler extends Handler {

        private WeakReference<AlbumActvity> activity = null;
        /**
         * Retries after a mount event with an empty list are capped at 3 delayed refreshes before
         * the counter resets.
         */
        private static final int MAX_FRESH_COUNT = 3;
        private int mFreshCount = 0;

        public MsgHandler(AlbumActvity activit) {
            activity = new WeakReference<>(activit);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Cases 5 and 6 expect a Boolean in obj; on success the list reloads without reset
                // and afterwards the grid is only redrawn.
                case 5:
                case 6: { /** 获取回放图片列表 */
                    LogHelper.d(TAG, "oneflytech_fun handler what = HiDefine.PREVIEW_GET_REMAINDER_FILE");
                    boolean isSuccess = (boolean) msg.obj;
                    if (isSuccess) {
                        bLoadOnce = false;
                        /** 获取成功,重新刷新 */
                        getImageUrlThread(mFilebrowserType, currentCameraTag, currentFileTypeTag, currentStorageTag, false, MSG_RESREFH_IMG_ADAPTER, 2);
                        LogHelper.d(TAG, "oneflytech_fun handler what = HiDefine.PREVIEW_GET_REMAINDER_FILE listPathCon = " + String.valueOf(listPathCon));
                    }
                    mImgAdapter.setClearShow(false);
                    break;
                }
                // A successful reload after a Wi-Fi change also updates the adapter's SSID.
                case 10: {
                    boolean isSuccess = (boolean) msg.obj;
                    if (isSuccess) {
                        getImageUrlThread(mFilebrowserType, currentCameraTag, currentFileTypeTag, currentStorageTag, false, MSG_RESREFH_IMGADAPTER_SSID, 2);
                    }
                    break;
                }
                // Fills the tabs and tags on the first call, while currentCameraTag is still null,
                // then loads files with type 2.
                case 11:
                    LogHelper.d(TAG, "afdafds initDirectoryBeanList() PREVIEW_GET_DIRECTORY_LIST");
                    if (currentCameraTag == null) {
                        initDirectoryBeanList();
                    }
                    albumColumAdapter.notifyDataSetChanged();
                    LogHelper.d("PREVIEW_GET_DIRECTORY_LIST");
                    getImageUrl(2);
                    break;
                case 12: { /** 切换文件类型目录 */
                    // Tab switches are ignored while a load is running.
                    if (isListResrefhing) {
                        LogHelper.e("afdafds", " isListResrefhing ");
                        return;
                    }
                    if (directoryBeanList != null && directoryBeanList.size() > 0) {
                        albumColumAdapter.notifyDataSetChanged();
                        LogHelper.d("afdafds", " albumColumAdapter.notifyDataSetChanged() ");
                    }
                    currentFileTypeTag = (String) msg.obj;
                    // Selection count is kept while load-more is running and reset otherwise.
                    if (!mRefreshLayout.isLoading()) {
                        nSelectCount = 0;
                        updateConfirmText();
                    }
                    LogWriteFile.write(TAG, "afdafds 点击了 " + currentFileTypeTag, "logUrl.txt");
                    LogHelper.d("afdafds", " currentDirectory " + currentCameraTag
                            + " currentFileTypeTag " + currentFileTypeTag
                            + " currentStorageTag " + currentStorageTag);
                    // Visible range restarts at 0 for the new tab.
                    mFirstVisibleItem = 0;
                    mVisibleItemCount = 0;
                    mLastFirstVisibleItem = 0;
                    mLastVisibleItemCount = 0;
                    getImageUrl(msg.arg1);
                    LogHelper.d(TAG, "logUrl.txt isScoll false 点击选项卡");
                    mImgAdapter.setScoll(false);
                    break;
                }
                // After load-more: scrolls to the end, starts the thumbnail task for the first
                // attached child, and stops the load-more and progress indicators.
                case 13:
                    LogHelper.d(TAG, "2475245 移动到最底部 " + mImgAdapter.getItemCount());
                    hiGridView.scrollToPosition(listPathCon.size());
                    View view = hiGridView.getChildAt(0);

                    mImgAdapter.startTask(view);

                    mRefreshLayout.finishLoadMore();
                    hideProgressBar();
                    break;
                // Full redraw after the list changed: selection count reset and all indicators
                // stopped.
                case 7:
                    LogHelper.d(TAG, "2475245 刷新界面 PREVIEW_GET_FILE_LIST");
                    mImgAdapter.notifyDataSetChanged();
                    nSelectCount = 0;
                    updateConfirmText();
                    mRefreshLayout.finishRefresh();
                    hideProgressBar();
                    break;
                /**
                 * 通知SD卡正常/异常
                 */
                case 8:
                    // obj true reloads the list and reports an unplug or error event from mEvent
                    // with a toast. obj false after a mount with an empty list retries every 2 s,
                    // up to MAX_FRESH_COUNT times; example: counts 0, 1 and 2 each schedule a
                    // retry, and at 3 the counter resets instead.
                    boolean status = (boolean) msg.obj;
                    if (status) {
                        getImageUrlThread(mFilebrowserType,
                                currentCameraTag,
                                currentFileTypeTag,
                                currentStorageTag,
                                false,
                                MSG_RESREFH_IMG_ADAPTER,
                                2);

                        switch (mEvent) {
                            case "STORAGEMNG_DEV_UNPLUGED":
                                mFilelistManager.clearDownloadCache(mGetLocalPath.getStrSSID());
                                ToastManager.displayToast(AlbumActvity.this, R.string.event_sdcard_not_exist);
                                mFreshCount = 0;
                                break;
                            case "STORAGEMNG_MOUNT_FAILED":
                            case "STORAGEMNG_DEV_ERROR":
                            case "STORAGEMNG_FS_CHECK_FAILED":
                            case "STORAGEMNG_FS_EXCEPTION":
                                ToastManager.displayToast(AlbumActvity.this, R.string.event_sdcard_error);
                                mFreshCount = 0;
                                break;
                        }
                    } else {
                        if ("STORAGEMNG_MOUNTED".equals(mEvent)
                                && listPathCon.size() == 0
                                && mFreshCount < MAX_FRESH_COUNT) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mFilelistManager.refresh(8, currentCameraTag, currentFileTypeTag, currentStorageTag);
                                    mFreshCount++;
                                }
                            }, 2000);
                        } else
                            mFreshCount = 0;
                    }
                    break;
                // Target of both hideProgressBar and the 30 s timeout; also ends the refresh
                // animation.
                case MSG_HIDE_PROBRESSBAR:
                    layoutEmrRecording.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mTextEmrRecording.setVisibility(View.GONE);
                    mRefreshLayout.finishRefresh();
                    break;
                // New list goes to the adapter and both decorations together so row types and
                // drawn headers match, then the next load is allowed.
                case MSG_RESREFH_LIST:
                    mImgAdapter.setFileList(listPathCon);
                    mGridDividerItemDecoration.setFileList(listPathCon);
                    mItemHeaderDecoration.setFileList(listPathCon);
                    mImgAdapter.setClearShow(true);
                    isListResrefhing = false;
                    break;
                case MSG_RESREFH_IMG_ADAPTER:
                    mImgAdapter.setClearShow(false);
                    break;
                case MSG_RESREFH_IMGADAPTER_SSID:
                    mImgAdapter.setClearShow(false);
                    bLoadOnce = false;
                    mImgAdapter.updateSSID();
                    break;
                // Sends one heartbeat; the handler does not schedule another.
                case MSG_SEND_HEART:
                    HeartbeatManager.getInstance().timerSend();
                    break;
            }
        }
    }

    class MessageReceiver extends BroadcastReceiver { // handler 接收到广播消息后调用该方法
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Only dataType 1 messages, the default when the extra is missing, are parsed;
            // anything else is ignored.
            String cmd = arg1.getStringExtra("data");
            int type = arg1.getIntExtra("dataType", 1);

            if (type != 1) {
                return;
            }

            Message msg = SyncMessageManager.parseSyncMessage(cmd);

            if (msg == null)
                return;

            SyncStateMessage syncStateMessage = (SyncStateMessage) msg.obj;
            LogHelper.d(TAG, "syncStateMessage.state is " + syncStateMessage.eventid);

            // Storage events reload the camera list with refresh type 8 and are kept in mEvent for
            // MsgHandler case 8.
            switch (syncStateMessage.eventid) {
                case "STORAGEMNG_MOUNTED": /* SD卡加载 */
                case "STORAGEMNG_DEV_UNPLUGED": /** 掉卡 */
                case "STORAGEMNG_MOUNT_FAILED": /*加载失败*/
                case "STORAGEMNG_FS_CHECK_FAILED": /*校验失败*/
                case "STORAGEMNG_DEV_ERROR": /*设备异常*/
                case "STORAGEMNG_FS_EXCEPTION": /*文件系统异常*/
                    if (mFilebrowserType == 2) {
                        mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
                        mFilelistManager.refresh(8, currentCameraTag, currentFileTypeTag, currentStorageTag);
                    }
                    mEvent = syncStateMessage.eventid;
                    break;
                case "STATEMNG_EMR_BEGIN": // 开始紧急录制
                    // 此时下载应该取消
                    Intent intent = new Intent();
                    // The cancel broadcast is limited to this app's package before the screen
                    // closes.
                    intent.setAction("action.cancel.download");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    finish();
                    break;
                case "MD_MOTIONSTATE_CHANGE": /* 移动边框状态切换通知 */
                    if ("1".equals(syncStateMessage.arg1)) { // 退出工作状态
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the device's album access flag on a new thread.
     */
    private void setAccessAlbum(final boolean accessAlbum) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GlobalData.CAMERA_DEVICE.setAccessAlbum(accessAlbum);
            }
        }).start();
    }

}
