/*
 * Builds and keeps two row lists for a file browser: one filled from the camera device through the
 * protocol of GlobalData.CAMERA_DEVICE, and one filled by scanning a local directory. In both
 * lists a title row is inserted wherever two neighbouring files fall on different days. For the
 * camera list, getImageUrl with bDV 2 starts a worker that reads the file count, fetches the first
 * page and posts the list to the Handler; if there are more files than fit on a page,
 * getAllFileList pages in the rest on a second thread. refresh compares the camera's current count
 * and newest entry with the cached list, then either clears everything or fetches only what is
 * missing. setHandler and setFileListManagerListen must be called first, because getLastFile and
 * clearFileList use mHandler and the listener without checking them.
 */
package com.selnelor.cameralib.file;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selnelor.cameralib.bean.PathConnection;
import com.selnelor.cameralib.device.DevUtil;
import com.selnelor.cameralib.device.bean.FileDir;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.struct.DirectoryBean;
import com.selnelor.cameralib.utils.DateUtils;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.prirolix.base.utils.HiDefine;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State here is shared between the calling thread and up to two worker threads: the two row lists,
 * the camera file count, the title count and the stop flag.
 */
public class FileListManager {
    //文件列表类
    private CopyOnWriteArrayList<PathConnection> mstrDVListFile = new CopyOnWriteArrayList<>();
    /**
     * File count reported by the camera for the current directory. -1 means not yet asked, which
     * makes the getImageUrl worker query the device. deleteDVFileList decrements it so it keeps
     * matching the device after removals.
     */
    private int mFileCount = -1;
    /**
     * Rows built from the local directory scan. This list is cleared and rebuilt on every
     * non-camera getImageUrl call.
     */
    private CopyOnWriteArrayList<PathConnection> mstrPhotoListFile = new CopyOnWriteArrayList<>();
    private Context mContext;
    private Handler mHandler;
    public static final int FILE_IMAGE = 1;
    public static final int FILE_VIDEO = 2;
    /**
     * Passed as formWhere to setSelectStatusAll. With this value, rows whose FileItem.exists() is
     * true are left unselected and are not counted.
     */
    public static final int FILE_ALL = 3;
    /**
     * Stored as the http path of the FileItem held by title rows. Code that reads getFileHttpPath
     * on a title row sees this marker instead of a path.
     */
    public static final String ITEM_TITLE = "item_title";
    public static final int ITEM_VIEW_TYPE_TITLE = 1;
    public static final int ITEM_VIEW_TYPE_NORMAL = 0;
    /**
     * View type of the single placeholder row that is added when a directory yields no files.
     */
    public static final int ITEM_VIEW_TYPE_EMPTY = 2;
    private static final String TAG = "FileListManager";
    private FileListManagerListener mFilelistManagerListen;
    /**
     * Running id handed to camera rows and title rows as they are appended. It is never reset when
     * the list is cleared, so ids keep rising along mstrDVListFile. splitHalfSort relies on this
     * ordering.
     */
    private int mDVPathID;
    /**
     * strFilePath and mFileInfo carry getFileInfo's arguments into its worker thread.
     */
    private String strFilePath = null;
    private FileItem mFileInfo = null;

    public FileListManager(Context context) {
        mContext = context;
    }

    /**
     * Set when the first request for extra pages is made. Later getImageUrl calls then return the
     * cached list instead of starting another worker. It is reset only when the list is refreshed
     * or cleared.
     */
    private boolean bGetAllFileList = false;
    /**
     * True means no paging worker is running, or a stop has been requested. The getAllFileList
     * worker sets it false when it starts and true when it ends. getRemainderFileList starts
     * paging only while it is true.
     */
    private boolean bStopRunning = true;   //是否停止线程
    private Thread mGetFilelist = null;    //获取文件列表线程
    private Thread mGetImageUrl = null;    //获取文件列表线程

    /**
     * Raises the stop flag and blocks the caller until both workers finish. The paging loop checks
     * the flag only after each page, so the join waits for the page request in progress. The
     * first-page worker never checks the flag, so join waits for its whole run.
     */
    public void exit() {
        bStopRunning = true;
        try {
            if (mGetFilelist != null) {
                mGetFilelist.join();
            }
            if (mGetImageUrl != null) {
                mGetImageUrl.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mGetFilelist = null;
        mGetImageUrl = null;
    }

    /**
     * Fetches the camera files not yet in mstrDVListFile, page by page, on a new thread. It does
     * nothing unless mFileCount is already known and positive. Each page is appended with day
     * titles, so the list keeps growing while the UI holds it.
     */
    private void getAllFileList(final String currentCameraTag, final String currentFileTypeTag, final String currentStroageTag, final int getType) {
        LogHelper.d(TAG, "oneflytech_fun getAllFileList() directory " + currentCameraTag + " " + currentFileTypeTag);
        if (mFileCount > 0) {
            LogHelper.d(TAG, "123456 总大小 " + mFileCount + " 标题数 " + titleSize);
            int max_count;
            // The "park" tag uses a fixed page size of 1000. Every other tag uses the maximum the
            // device protocol reports.
            if (currentFileTypeTag.equals("park")) {
                max_count = 1000;
            } else {
                max_count = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getMaxFileCount();
            }

            LogWriteFile.write(TAG, "max_count " + max_count + " currentFileTypeTag " + currentFileTypeTag + " EeasytechConst.FILE_TYPE_TAG_PARK park");
            final int maxCount = max_count;
            mGetFilelist = new Thread() {
                public void run() {
                    // Remaining files are the total minus the file rows already loaded, where file
                    // rows are the list size minus titleSize. Example: 250 files, 100 loaded plus
                    // 3 titles gives 250 - 103 + 3 = 147.
                    int nCount = mFileCount - mstrDVListFile.size() + titleSize;
                    LogHelper.d(TAG, "123456: nCountIndex " + nCount);
                    // Nothing left to load. The thread exits without touching bStopRunning.
                    if (nCount <= 0) {
                        return;
                    }
                    ArrayList<FileItem> arrayList = new ArrayList<>();
                    // Number of passes. For 147 remaining with a page size of 100, this is 147 /
                    // 100 + 1 = 2.
                    int nStart = nCount / maxCount + 1;
                    LogHelper.d(TAG, "123456: nStart " + nStart);
                    GlobalData.CAMERA_DEVICE.getDownloadPath();
                    GlobalData.CAMERA_DEVICE.isDownloadBigVideo();
                    // Marks paging as running, so getRemainderFileList will not start a second
                    // pager, and so a stop raised from now on is noticed after the current page.
                    bStopRunning = false;
                    while (nStart > 0) {
                        // The start index counts file rows only, because title rows do not exist
                        // on the device.
                        int nStartIndex = mstrDVListFile.size() - titleSize;
                        int nEndIndex;
                        // On every pass but the last, the end index is start + maxCount. On the
                        // last pass it is start + remaining % maxCount - 1. Continuing the
                        // example: the first pass asks for 100..200; if 100 files arrive, 47
                        // remain and the last pass asks for 200..246.
                        if (nStart > 1) {
                            nEndIndex = mstrDVListFile.size() - titleSize + maxCount;
                        } else {
                            nEndIndex = mstrDVListFile.size() - titleSize + nCount % maxCount - 1;
                        }
                        // getFileList fills arrayList and returns how many items it produced. A
                        // value below 1 is treated as failure.
                        int nFileCount = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getFileList(GlobalData.CAMERA_DEVICE.ip, currentCameraTag, currentFileTypeTag, currentStroageTag, nStartIndex, nEndIndex, arrayList, getType);

                        LogHelper.d(TAG, "123456 startPos = " + nStartIndex + " endPos " + nEndIndex + " nFileCount " + nFileCount);
                        // A failed or empty page ends paging, leaving the rows already appended in
                        // place.
                        if (nFileCount < 1) {
                            LogHelper.d(TAG, "getFileList is failed");
                            break;
                        }

                        // Day tracking restarts at each page's first item. That item is compared
                        // with its own time, so within a page, titles appear only before later
                        // items.
                        lastItemTime = (arrayList.get(0).getEndTimeStamp());
                        for (int k = 0; k < nFileCount; k++) {
                            FileItem fileItem = new FileItem();
                            //注意这里必须是字符的copy，如果是直接用这个引用的话，引用会变化，导致最后都是一样的值，就悲剧了
                            arrayList.get(k).copy(fileItem);
                            LogHelper.d(TAG, "getFileHttpPath1 " + fileItem.getFileHttpPath());
                            PathConnection pathConnection = new PathConnection();
                            pathConnection.setFileItem(fileItem);
                            pathConnection.setViewType(ITEM_VIEW_TYPE_NORMAL);
                            pathConnection.setNameTime(fileItem.getEndTimeStamp());
                            // A file whose day differs from the previous row's gets a fresh title
                            // row placed before it. The title takes its time from that file, and
                            // titleSize is counted so index maths above stay on file rows.
                            if (!DateUtils.isSameDay(lastItemTime, pathConnection.getNameTime())) {
                                FileItem item = new FileItem();
                                item.setFileHttpPath(ITEM_TITLE);
                                PathConnection test1 = new PathConnection();
                                test1.setViewType(ITEM_VIEW_TYPE_TITLE);
                                test1.setFileItem(item);
                                // The title takes the next id before the file does, so ids stay
                                // increasing in row order.
                                test1.setnPathID(mDVPathID++);
                                test1.setNameTime(pathConnection.getNameTime());
                                mstrDVListFile.add(test1);
                                titleSize++;
                                LogHelper.d("111111", "getAllFileList 添加标题 SameDay " + DateUtils.longToString(pathConnection.getNameTime(), null) + " header " + pathConnection.getFileItem().getFileHttpPath());
                            }
                            pathConnection.setnPathID(mDVPathID++);
                            mstrDVListFile.add(pathConnection);
                            lastItemTime = (pathConnection.getNameTime());
                        }
                        // arrayList is reused across passes, so it is emptied before the next
                        // getFileList fills it.
                        arrayList.clear();
                        nCount = nCount - nFileCount;
                        nStart--;
                        // A stop request drops the whole camera list and its title count instead
                        // of leaving a partial page.
                        if (bStopRunning) {
                            mstrDVListFile.clear();
                            titleSize = 0;
                            break;
                        }
                    }
                    // Marks paging idle on every exit taken after the loop starts.
                    bStopRunning = true;
                }
            };
            mGetFilelist.start();
        }
    }


    /**
     * Number of title rows in mstrDVListFile. It is subtracted from the list size to turn row
     * positions into device file positions, and it is reset whenever that list is cleared.
     */
    private int titleSize = 0;
    /**
     * Time of the last camera row appended. It is shared by both camera workers to decide where
     * day titles go.
     */
    long lastItemTime = -1;

    /**
     * Returns the FileItems of the normal rows of mPathConnections, in list order. Title and empty
     * placeholder rows are skipped.
     */
    public ArrayList<FileItem> getImageUrl(final int bDV, final CopyOnWriteArrayList<PathConnection> mPathConnections, final int nLocationType) {
        LogHelper.d(TAG, "oneflytech_fun getImageUrl() fileType " + nLocationType);
        ArrayList<FileItem> url = new ArrayList<>();
        for (int i = 0; i < mPathConnections.size(); i++) {
            if (mPathConnections.get(i).getViewType() == ITEM_VIEW_TYPE_NORMAL) {
                LogHelper.d(TAG, " 查看视频2 " + mPathConnections.get(0).getFileItem().getTranscodePath());
                url.add(mPathConnections.get(i).getFileItem());
            }
        }
        return url;
    }

    /**
     * Callbacks for row images. clearFileList calls onRemoveAllBitmap before emptying the camera
     * list. deleteSelectFile and deleteDVFileList(int) pass the row index to onRemoveBitmap before
     * removing that row.
     */
    public interface FileListManagerListener {
        void onRemoveAllBitmap();

        void onRemoveBitmap(int index);
    }

    public void setFileListManagerListen(FileListManagerListener listen) {
        mFilelistManagerListen = listen;
    }

    /**
     * Reverse natural String order. For example, "B.JPG" sorts before "A.JPG". It sorts local file
     * names before rows are built.
     */
    public static final class ComparatorValues implements Comparator<String> {

        @Override
        public int compare(String f1, String f2) {
            //倒序
            return f2.compareTo(f1);
        }
    }

    /**
     * On a background thread, turns the device's directory tags into DirectoryBeans. Each bean's
     * id is its index as a string, and only the first bean is checked. The list is posted as
     * message 11. When the device returns no directories, nothing is posted.
     */
    public void getImageDirectory() {
        LogHelper.d(TAG, "oneflytech_fun getImageDirectory()  ");
        new Thread() {
            public void run() {
                List<FileDir> fileDirs = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getFileTypeTag();
                if (fileDirs != null && fileDirs.size() > 0) {
                    ArrayList<DirectoryBean> list = new ArrayList<>();
                    for (int i = 0; i < fileDirs.size(); i++) {
                        DirectoryBean directoryBean = new DirectoryBean();
                        directoryBean.setId("" + i);
                        directoryBean.setName(fileDirs.get(i).getDirName());
                        if (i == 0) {
                            directoryBean.setChecked(true);
                        } else {
                            directoryBean.setChecked(false);
                        }
                        list.add(directoryBean);
                        LogHelper.d(TAG, " directoryBean " + directoryBean.getName());
                    }
                    if (mHandler != null) {
                        LogHelper.d(TAG, "size = " + list.size());
                        Message message = mHandler.obtainMessage();
                        message.what = 11;
                        message.obj = list;
                        mHandler.sendMessage(message);
                    } else {
                        LogHelper.e(TAG, "mHandler = null ");
                    }
                }

            }
        }.start();
    }

    /**
     * Returns a list at once. For bDV 2 this is the live mstrDVListFile: a worker started here
     * fills it later and announces it with message 7, or 13 when mDeviceType is 3. Any other bDV
     * scans the local directory on the calling thread and returns mstrPhotoListFile, or null when
     * the protocol gives no local directory.
     */
    public CopyOnWriteArrayList<PathConnection> getImageUrl(final int bDV, final String currentCameraTag, final String currentFileTypeTag, final String currentStroageTag, boolean bRefresh, final int mDeviceType, CopyOnWriteArrayList<PathConnection> strQueryList) {
        LogHelper.d(TAG, "oneflytech_fun getImageUrl()  bDV" + bDV + " diretory " + currentCameraTag + " " + currentFileTypeTag + " " + currentStroageTag + " " + bRefresh + bRefresh);
        CopyOnWriteArrayList<PathConnection> mPathConnection = new CopyOnWriteArrayList<>();
        // Rows from strQueryList are copied up front. They are added to the camera list only when
        // the device type is 3.
        if (strQueryList != null) {
            mPathConnection.addAll(strQueryList);
        }

        final String phDS = currentCameraTag;
        final String fTypeTag = currentFileTypeTag;
        final String strPath = currentStroageTag;
        final int getType = mDeviceType;
        int max_count;
        // A refresh stops and joins both workers, blocking the caller. It then empties the camera
        // list under HiDefine.mFileListLock and forgets the count and the extra-page request.
        if (bRefresh) {
            bStopRunning = true;   //是否停止线程
            try {
                if (mGetFilelist != null) {
                    mGetFilelist.join();
                }
                if (mGetImageUrl != null) {
                    mGetImageUrl.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mGetFilelist = null;
            mGetImageUrl = null;
            bStopRunning = false;
            synchronized (HiDefine.mFileListLock) {
                mstrDVListFile.clear();
                titleSize = 0;
            }

            // -1 makes the new worker ask the device for the count again.
            mFileCount = -1;
            bGetAllFileList = false;
        }

        if (currentFileTypeTag.equals("park")) {
            max_count = 1000;
        } else {
            max_count = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getMaxFileCount();
        }
        LogWriteFile.write(TAG, "max_count " + max_count + " currentFileTypeTag " + currentFileTypeTag + " EeasytechConst.FILE_TYPE_TAG_PARK park");
        final int maxCount = max_count;

        if (bDV == 2) {
            // Once the count is known, a second call starts no fetch when: a page-size worth of
            // rows is already loaded (titles included in the size), every file is loaded, or extra
            // pages were already requested.
            if (mFileCount > 0) {
                if (maxCount <= mstrDVListFile.size() || mstrDVListFile.size() == mFileCount) {
                    LogHelper.d(TAG, "2475245 return mstrDVListFile" + mstrDVListFile.size());
                    return mstrDVListFile;
                }
                if (bGetAllFileList) {
                    LogHelper.d(TAG, "2475245 return mstrDVListFile1" + mstrDVListFile.size());
                    return mstrDVListFile;
                }
                bGetAllFileList = true;
                LogHelper.d(TAG, "mstrDVListFile.size = " + mstrDVListFile.size());
            }

            mGetImageUrl = new Thread() {
                public void run() {
                    // The device count is queried only when it is unknown. A count that is already
                    // positive is reused.
                    if (mFileCount < 0) {
                        mFileCount = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDirFileCount(GlobalData.CAMERA_DEVICE.ip, phDS, fTypeTag, strPath);
                        LogHelper.d(TAG, " mFileCount = " + mFileCount + " currentCameraTag = " + currentCameraTag + " " + currentFileTypeTag);
                        // Zero or a negative count means nothing to show. One empty placeholder
                        // row is added if the list is empty, the list is posted, and the worker
                        // ends. The returned count is kept in mFileCount.
                        if (mFileCount <= 0) {
                            if (mstrDVListFile == null || mstrDVListFile.size() < 1) {
                                PathConnection pathConnection = new PathConnection();
                                pathConnection.setViewType(ITEM_VIEW_TYPE_EMPTY);
                                mstrDVListFile.add(pathConnection);
                            }
                            if (mHandler != null) {
                                if (mDeviceType != 3) {
                                    Message message = mHandler.obtainMessage();
                                    message.what = 7;
                                    message.obj = mstrDVListFile;
                                    mHandler.sendMessage(message);
                                } else {
                                    Message message = mHandler.obtainMessage();
                                    message.what = 13;
                                    message.obj = mstrDVListFile;
                                    mHandler.sendMessage(message);
                                }
                            }
                            LogHelper.e(TAG, "文件数(getDirFileCount())小于等于0，不刷新");
                            return;
                        }
                    }
                    ArrayList<FileItem> arrayList = new ArrayList<>();
                    PathConnection pathConnection;
                    int nFileCount = -1;
                    // Unlike getAllFileList, the start here is the raw row count with titles
                    // included. After a refresh the list is empty, so the first page starts at 0.
                    int nStart = mstrDVListFile.size();
                    LogHelper.d(TAG, "nStart = " + nStart + ", strDVListFile.size() = " + mstrDVListFile.size() + ", mFileCount = " + mFileCount);
                    int nEnd = 0;
                    // The end index is capped at one page. Example: 250 files, an empty list and a
                    // page of 100 give 249 > 100, so nEnd is 99. With 50 files, nEnd is 49.
                    if (mFileCount - mstrDVListFile.size() - 1 > maxCount) {
                        nEnd = maxCount - 1;
                    } else {
                        nEnd = mFileCount - mstrDVListFile.size() - 1;
                    }
                    nFileCount = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getFileList(GlobalData.CAMERA_DEVICE.ip, phDS, fTypeTag, strPath, nStart, nEnd, arrayList, mDeviceType);
                    // Failure branch. For device types other than 3, an empty placeholder row is
                    // added and message 7 is posted. For type 3, message 13 is posted with arg1
                    // equal to 0, because arrayList is empty.
                    if (nFileCount == -1 || arrayList.size() <= 0) {
                        if (getType != 3) {
                            pathConnection = new PathConnection();
                            pathConnection.setViewType(ITEM_VIEW_TYPE_EMPTY);
                            mstrDVListFile.add(pathConnection);
                            if (mHandler != null) {
                                Message message = mHandler.obtainMessage();
                                message.what = 7;
                                message.obj = mstrDVListFile;
                                mHandler.sendMessage(message);
                            }
                        } else {
                            Message message = mHandler.obtainMessage();
                            message.what = 13;
                            message.arg1 = arrayList.size();
                            message.obj = mstrDVListFile;
                            mHandler.sendMessage(message);
                        }
                    } else {
                        LogHelper.d(TAG, "nFileCount = " + nFileCount);

                        //标题
                        FileItem item = new FileItem();
                        // The first fetched item always gets a title row, timed from that item.
                        // Every later title row of this page reuses this same FileItem object.
                        item.setFileHttpPath(ITEM_TITLE);
                        PathConnection test1 = new PathConnection();
                        test1.setnPathID(mDVPathID++);
                        test1.setNameTime(arrayList.get(0).getEndTimeStamp());
                        test1.setViewType(ITEM_VIEW_TYPE_TITLE);
                        test1.setFileItem(item);
                        mstrDVListFile.add(test1);
                        titleSize++;
                        LogHelper.d("111111", "getImageUrl 添加标题 k == 0 " + DateUtils.longToString(test1.getNameTime(), null));
                        lastItemTime = (test1.getNameTime());

                        for (int k = 0; k < nFileCount; k++) {
                            FileItem fileItem = new FileItem();
                            //注意这里必须是字符的copy，如果是直接用这个引用的话，引用会变化，导致最后都是一样的值，就悲剧了
                            arrayList.get(k).copy(fileItem);
                            LogHelper.d(TAG, "getFileHttpPath2 " + fileItem.getFileHttpPath() + " strListFile.get(n).getFileHttpPath() " + arrayList.get(k).toString());
                            PathConnection pathConnection1 = new PathConnection();
                            pathConnection1.setFileItem(fileItem);
                            pathConnection1.setViewType(ITEM_VIEW_TYPE_NORMAL);
                            pathConnection1.setNameTime(fileItem.getEndTimeStamp());
                            // The same day-break rule as getAllFileList: a change of day inserts a
                            // title row before the file and counts it in titleSize.
                            if (!DateUtils.isSameDay(lastItemTime, pathConnection1.getNameTime())) {
                                PathConnection test = new PathConnection();
                                test.setViewType(ITEM_VIEW_TYPE_TITLE);
                                test.setFileItem(item);
                                test.setnPathID(mDVPathID++);
                                test.setNameTime(pathConnection1.getNameTime());
                                mstrDVListFile.add(test);
                                titleSize++;
                                LogHelper.d("111111", "getImageUrl 添加标题 k == 0 " + DateUtils.longToString(test.getNameTime(), null));
                            }
                            pathConnection1.setnPathID(mDVPathID++);
                            mstrDVListFile.add(pathConnection1);
                            lastItemTime = (pathConnection1.getNameTime());
                        }
                        // The post, and the paging of the remaining files, happen only when a
                        // Handler is set. Paging is chained from this worker only when the device
                        // holds more than one page.
                        if (mHandler != null) {
                            LogHelper.d(TAG, "2475245 刷新界面");
                            Message message = mHandler.obtainMessage();
                            if (getType != 3) {
                                message.what = 7;
                            } else {
                                message.what = 13;
                                message.arg1 = arrayList.size();
                            }
                            message.obj = mstrDVListFile;
                            mHandler.sendMessage(message);
                            if (mFileCount > maxCount) {
                                getAllFileList(phDS, fTypeTag, strPath, getType);
                            }
                        }
                    }
                    arrayList.clear();
                }
            };
            mGetImageUrl.start();
            LogHelper.d(TAG, "2475245 return mstrDVListFile2 " + mstrDVListFile.size());
            // For device type 3, the rows copied from strQueryList are appended on the calling
            // thread after the worker has started.
            if (getType == 3) {
                mstrDVListFile.addAll(mPathConnection);
            }

            // The caller gets the list object the worker is still filling. It may be empty until
            // message 7 or 13 arrives.
            return mstrDVListFile;
        } else {
            // The local list is rebuilt from scratch on every call.
            mstrPhotoListFile.clear();
            // The protocol saved in preferences is re-applied before the local directory is
            // requested, so getLocalDir answers for that protocol.
            String local_dev_protocol = SharedPreferencesUtil.getLocalDevProtocol(mContext);
            if (local_dev_protocol != null) {
                GlobalData.CAMERA_DEVICE.initProtocol(local_dev_protocol);
            }
            LogHelper.d("afdafds", "当前协议 " + GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice());
            String strPhotoPath = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getLocalDir(phDS, fTypeTag, strPath);
            LogHelper.d("afdafds", "搜索目录 " + strPhotoPath);
            if (strPhotoPath == null) {
                return null;
            }
            File fileRoot = new File(strPhotoPath);
            if (!fileRoot.exists()) {
                // mkdir creates only the last path level. A failure is logged, and listing then
                // yields no files.
                if (fileRoot.mkdir() == false) {
                    LogHelper.d(TAG, fileRoot.getAbsolutePath() + " mkdir failed");
                }
            }
            LogHelper.d(TAG, "fileRoot2 == " + fileRoot.getAbsolutePath());

            // fileFilter matches these suffixes case-insensitively. For example, "a.mp4" passes
            // ".MP4".
            String[] strTypes = new String[]{".MP4", ".JPG", ".lrv", ".mov", ".ts", ".h264"};
            String[] imageUrls = fileRoot.list(new fileFilter(strTypes));
            LogHelper.d("afdafds", "搜索到文件 " + Arrays.toString(imageUrls));
            // No matching files. Because the list was just cleared, it ends with exactly one empty
            // placeholder row.
            if (imageUrls == null || imageUrls.length == 0) {
                LogHelper.e(TAG, "imageUrls == null");
                if (mstrPhotoListFile == null || mstrPhotoListFile.size() < 1) {
                    PathConnection pathConnection = new PathConnection();
                    pathConnection.setViewType(ITEM_VIEW_TYPE_EMPTY);
                    mstrPhotoListFile.add(pathConnection);
                }
            } else {
                List<String> fileList2 = Arrays.asList(imageUrls);
                List<String> imagePercentUrls = new ArrayList<>(fileList2);
                // Names are sorted in reverse string order before rows are built, so day breaks
                // follow that order.
                Collections.sort(imagePercentUrls, new ComparatorValues());
                String rootPath = fileRoot.getAbsolutePath();
                LogHelper.d(TAG, "strPath == " + rootPath + " imageUrls.length " + imagePercentUrls.size());

                FileItem item = new FileItem();
                item.setFileHttpPath(ITEM_TITLE);
                PathConnection tes2 = new PathConnection();
                tes2.setnPathID(mDVPathID++);
                // The first title's time comes from DateUtils.nameToTime on the first sorted name.
                // File rows below use the protocol's nameToTime instead.
                tes2.setNameTime(DateUtils.nameToTime(FileUtils.getFileName(rootPath + "/" + imagePercentUrls.get(0))));
                tes2.setViewType(ITEM_VIEW_TYPE_TITLE);
                tes2.setFileItem(item);
                mstrPhotoListFile.add(tes2);
                long lastNameTime = tes2.getNameTime();

                for (int i = 0; i < imagePercentUrls.size(); i++) {
                    File fileTemp = new File(strPhotoPath + "/" + imagePercentUrls.get(i));
                    FileItem fileItem = new FileItem();
                    // GPS and ADAS companion names come from the protocol, based on the name
                    // without its suffix. Both are expected in the same folder as the file.
                    String gps = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getGpsFileName(DevUtil.delSuffix(fileTemp.getName()));
                    fileItem.setVideoGpsFileName(gps);
                    String gpsLocalPath = Objects.requireNonNull(fileTemp.getParentFile()).getAbsolutePath() + File.separator + gps;
                    LogHelper.d(TAG, "gps123 拼接本地路径 " + gpsLocalPath);
                    fileItem.setVideoGpsLocalPath(gpsLocalPath);
                    String adas = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getAdasFileName(DevUtil.delSuffix(fileTemp.getName()));
                    fileItem.setVideoAdasFileName(adas);
                    String adasLocalPath = Objects.requireNonNull(fileTemp.getParentFile()).getAbsolutePath() + File.separator + adas;
                    LogHelper.d(TAG, "adas123 拼接本地路径 " + adasLocalPath);
                    fileItem.setVideoAdasLocalPath(adasLocalPath);
                    fileItem.setFileLocalPath(fileTemp.getAbsolutePath());
                    fileItem.setFileName(fileTemp.getName());
                    // The length is cast to int, so a file of 2 GiB or more gets a wrapped size.
                    fileItem.setFileSize((int) fileTemp.length());
                    // Any path containing ".ts" in lower case is marked for transcoding. The
                    // transcode path swaps ".ts" in any case for ".mp4".
                    fileItem.setNeedTranscoding(fileItem.getFileLocalPath().toLowerCase().contains(".ts"));
                    fileItem.setTranscodePath(fileItem.getFileLocalPath().replaceAll("(?i)\\.ts", ".mp4"));
                    LogHelper.d(TAG, "本地文件 " + fileItem);
                    String name = fileItem.getFileName();
                    long time = GlobalData.CAMERA_DEVICE.getDeviceProtocol().nameToTime(name);
                    fileItem.setEndTimeStamp(time);
                    LogHelper.d(TAG, "设置本地路径 " + name + "\n " + time + "\n " + imagePercentUrls.get(i) + "\n " + DateUtils.longToString(fileItem.getEndTimeStamp(), null));
                    PathConnection testOther = new PathConnection();
                    testOther.setFileItem(fileItem);
                    testOther.setViewType(ITEM_VIEW_TYPE_NORMAL);
                    // Local file ids are the position in the sorted name list, not the row
                    // position, because title rows are interleaved. Later title rows get no id
                    // here.
                    testOther.setnPathID(i);
                    testOther.setNameTime(testOther.getFileItem().getEndTimeStamp());
                    // A change of day inserts a title row sharing the first title's FileItem.
                    // Local title rows are not counted in titleSize.
                    if (!DateUtils.isSameDay(lastNameTime, testOther.getNameTime())) {
                        PathConnection bean = new PathConnection();
                        bean.setViewType(ITEM_VIEW_TYPE_TITLE);
                        bean.setFileItem(item);
                        bean.setNameTime(testOther.getNameTime());
                        mstrPhotoListFile.add(bean);
                    }
                    mstrPhotoListFile.add(testOther);
                    lastNameTime = (testOther.getNameTime());
                }
                return mstrPhotoListFile;
            }

        }

        // Reached only when no files matched, so the list holds the single placeholder row.
        return mstrPhotoListFile;
    }

    /**
     * Collects selected rows, resetting each one's flag to bSelect. For bDV 2 with clearFileItem
     * and a non-null mSelect, title rows are added first, but only for days whose every file is
     * selected. Example: rows T1, A(sel), B(sel), T2, C(unsel) yield items [T1, A, B] and ids to
     * match. The other list ignores titles.
     */
    public ArrayList<FileItem> getSelectPath(int bDVorPhoto, boolean bSelect, boolean clearFileItem, ArrayList<Integer> mSelect) {
        LogHelper.d(TAG, "7345643 获取选中的视频或照片 getSelectPath() bDVorPhoto " + bDVorPhoto);
        ArrayList<FileItem> mSelectFile = new ArrayList<>();
        PathConnection mTem = null;
        if (bDVorPhoto == 2) {
            for (int i = 0; i < mstrDVListFile.size(); i++) {
                // Each title is added provisionally and remembered in mTem until a file of its day
                // proves unselected.
                if (clearFileItem && mstrDVListFile.get(i).getViewType() == ITEM_VIEW_TYPE_TITLE) {
                    mTem = mstrDVListFile.get(i);
                    if (mSelect != null) {
                        LogHelper.d("7345643", "添加 currentTitle.getnPathID() " + mTem.getnPathID());
                        mSelectFile.add(mTem.getFileItem());
                        mSelect.add(mTem.getnPathID());
                    }
                } else if (mstrDVListFile.get(i).getViewType() == ITEM_VIEW_TYPE_NORMAL) {
                    if (mTem != null && !mstrDVListFile.get(i).isbSelect()) {
                        //标题下有未选中的同一天文件时，撤回已加入的标题
                        LogHelper.d("7345643", "getStrPath() " + mstrDVListFile.get(i).getFileItem().getFileHttpPath() + "   " + mstrDVListFile.get(i).isbSelect() + "   " + mTem.getNameTime());
                        // Removing the last entry withdraws the remembered title. This holds
                        // because in this first pass only titles are ever added, so the title is
                        // always last.
                        if (DateUtils.isSameDay(mTem.getNameTime(), mstrDVListFile.get(i).getNameTime())) {
                            if (mSelect != null) {
                                LogHelper.d("7345643", "删除 currentTitle.getnPathID() " + mTem.getnPathID());
                                mSelect.remove(mSelect.size() - 1);
                                mSelectFile.remove(mSelectFile.size() - 1);
                                mTem = null;
                            }
                        }
                    }
                }
            }
            // Second pass: every selected row, including any selected title, is added and its flag
            // set to bSelect.
            for (int i = 0; i < mstrDVListFile.size(); i++) {
                if (mstrDVListFile.get(i).isbSelect()) {
                    mSelectFile.add(mstrDVListFile.get(i).getFileItem());
                    if (mSelect != null) {
                        LogHelper.d("7345643", "添加删除视频 " + mstrDVListFile.get(i).getFileItem().getFileHttpPath() + " id " + mstrDVListFile.get(i).getnPathID());
                        mSelect.add(mstrDVListFile.get(i).getnPathID());
                    }
                    mstrDVListFile.get(i).setbSelect(bSelect);
                }
            }
        } else {
            for (int i = 0; i < mstrPhotoListFile.size(); i++) {
                if (mstrPhotoListFile.get(i).isbSelect()) {
                    mSelectFile.add(mstrPhotoListFile.get(i).getFileItem());
                    if (mSelect != null) {
                        mSelect.add(mstrPhotoListFile.get(i).getnPathID());
                    }
                    mstrPhotoListFile.get(i).setbSelect(bSelect);
                }
            }
        }
        return mSelectFile;
    }

    /**
     * For the camera row at nID, returns its item and records its id in mSelect, which must not be
     * null. When the row directly follows a title and is the last row or is followed by another
     * title, the row's item and id are appended once more and then the title's. An out-of-range
     * nID returns an empty list.
     */
    public ArrayList<FileItem> getDeleteItem(int nID, ArrayList<Integer> mSelect) {
        PathConnection pathConnection;
        ArrayList<FileItem> mSelectFile = new ArrayList<>();
        LogHelper.d(TAG, "7345643 长按复制1 ");
        if (nID < 0 || nID >= mstrDVListFile.size()) {
            LogHelper.d(TAG, "7345643 长按复制2 ");
            return mSelectFile;
        }
        LogHelper.d(TAG, "7345643 长按复制3 ");
        pathConnection = mstrDVListFile.get(nID);
        mSelectFile.add(pathConnection.getFileItem());
        mSelect.add(pathConnection.getnPathID());
        LogHelper.d(TAG, "7345643 长按复制4 ");
        if (nID == 0) {
            LogHelper.d(TAG, "7345643 长按复制5 ");
            return mSelectFile;
        }
        LogHelper.d(TAG, "7345643 长按复制6 ");
        PathConnection pathConnection2 = mstrDVListFile.get(nID - 1);
        PathConnection pathConnection3 = mstrDVListFile.get(nID);
        LogHelper.d(TAG, "7345643 长按复制7 ");
        if (pathConnection2.getViewType() == ITEM_VIEW_TYPE_TITLE) {
            LogHelper.d(TAG, "7345643 长按复制8 ");
            if (nID + 1 < mstrDVListFile.size()) {
                LogHelper.d(TAG, "7345643 长按复制9 ");
                if (mstrDVListFile.get(nID + 1).getViewType() == ITEM_VIEW_TYPE_TITLE) {
                    LogHelper.d(TAG, "7345643 长按复制10 ");
                    mSelectFile.add(pathConnection3.getFileItem());
                    mSelect.add(pathConnection3.getnPathID());
                    mSelectFile.add(pathConnection2.getFileItem());
                    mSelect.add(pathConnection2.getnPathID());
                }
            } else {
                LogHelper.d(TAG, "7345643 长按复制11 ");
                mSelectFile.add(pathConnection3.getFileItem());
                mSelect.add(pathConnection3.getnPathID());
                mSelectFile.add(pathConnection2.getFileItem());
                mSelect.add(pathConnection2.getnPathID());
            }
        }
        return mSelectFile;

    }

    //设置全选或全不选
    public int setSelectStatusAll(int bDVorPhoto, boolean bSelect, int formWhere) {
        int nCount = 0;
        if (mstrDVListFile.size() < 1) {
            if (bDVorPhoto == 2) {
                LogHelper.d(TAG, "取消全选 mstrDVListFile.size() < 1");
                return 0;
            }

        }
        if (bDVorPhoto == 2) {
            for (int i = 0; i < mstrDVListFile.size(); i++) {
                if (mstrDVListFile.size() == 0) {
                    break;
                }
                if (mstrDVListFile.get(i).getViewType() == ITEM_VIEW_TYPE_NORMAL) {
                    if (formWhere == FILE_ALL) {
                        if (mstrDVListFile.get(i).getFileItem().exists()) {
                            continue;
                        } else {
                            mstrDVListFile.get(i).setbSelect(bSelect);
                        }
                    } else {
                        if (mstrDVListFile.size() > 0) {
                            mstrDVListFile.get(i).setbSelect(bSelect);
                        }
                    }
                    nCount++;
                }
            }
            LogHelper.d(TAG, "选择了 " + nCount + " 个");
        } else {
            LogHelper.d(TAG, "取消全选 mstrPhotoListFile.size() = " + mstrPhotoListFile.size());
            for (int i = 0; i < mstrPhotoListFile.size(); i++) {
                if (mstrPhotoListFile.get(i).getViewType() == ITEM_VIEW_TYPE_NORMAL) {
                    mstrPhotoListFile.get(i).setbSelect(bSelect);
                    nCount++;
                }
            }
        }
        return nCount;
    }

    /**
     * For bDV 2, selected normal rows only get deleteOnExit on a File made from their http path.
     * Java removes such files when the VM terminates, and these rows stay in the list. For local
     * rows, the file, its transcode output when flagged, and its thumbnail are deleted, then the
     * row is removed.
     */
    public void deleteSelectFile(int bDVorPhoto) {
        //将选定的内容删除
        if (bDVorPhoto == 2) {
            // Walking from the end means each remove by index leaves the positions of rows not yet
            // visited unchanged.
            for (int i = mstrDVListFile.size() - 1; i >= 0; i--) {
                if (mstrDVListFile.get(i).getViewType() == ITEM_VIEW_TYPE_NORMAL) {
                    if (mstrDVListFile.get(i).isbSelect()) {
                        new File(mstrDVListFile.get(i).getFileItem().getFileHttpPath()).deleteOnExit();
                    }
                }
            }
        } else {
            LogHelper.d(TAG, "mstrPhotoListFile.size() = " + mstrPhotoListFile.size());
            for (int i = mstrPhotoListFile.size() - 1; i >= 0; i--) {
                if (mstrPhotoListFile.get(i).getViewType() == ITEM_VIEW_TYPE_NORMAL) {
                    if (mstrPhotoListFile.get(i).isbSelect()) {
                        File mTempdle = new File(mstrPhotoListFile.get(i).getFileItem().getFileLocalPath());
                        if (mTempdle.exists()) {
                            if (!mTempdle.delete()) {
                                LogHelper.d(TAG, mTempdle.getAbsolutePath() + " delete failed");
                            }
                        }
                        if (mstrPhotoListFile.get(i).getFileItem().isNeedTranscoding()) {
                            File mTranFile = new File(mstrPhotoListFile.get(i).getFileItem().getTranscodePath());
                            if (!mTranFile.delete()) {
                                LogHelper.d(TAG, mTempdle.getAbsolutePath() + "transcodeing delete failed");
                            }
                        }
                        String thm = mstrPhotoListFile.get(i).getFileItem().getThmPath();
                        if (!TextUtils.isEmpty(thm)) {
                            mTempdle = new File(thm);
                            if (mTempdle.exists()) {
                                if (!mTempdle.delete()) {
                                    LogHelper.d(TAG, mTempdle.getAbsolutePath() + " delete failed");
                                }
                            }
                        }
                        if (mFilelistManagerListen != null) {
                            // The listener gets the row's index before removal, while it still
                            // points at this row. Title rows stay even if their day becomes empty.
                            mFilelistManagerListen.onRemoveBitmap(i);
                        }
                        mstrPhotoListFile.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Binary search for the index of the row whose nPathID equals temp, or -1. Ids rise by at
     * least one per row, so the row with id temp cannot be past index temp, and high starts at
     * min(size - 1, temp). Example: ids [5, 6, 8, 9], temp 8: high 3 holds 9; middle 1 holds 6 so
     * low becomes 2; middle 2 holds 8, so the result is 2.
     */
    private int splitHalfSort(CopyOnWriteArrayList<PathConnection> arrayPath, int temp) {
        int high;
        if (arrayPath.size() - 1 < temp) {
            high = arrayPath.size() - 1;
        } else {
            high = temp;
        }
        LogHelper.d(TAG, " high " + high + " arrayPath.size " + arrayPath.size());
        // An empty list gives high -1 and returns -1 before any get.
        if (high < 0) {
            return -1;
        }
        if (arrayPath.get(high).getnPathID() == temp) {
            return high;
        }
        LogHelper.d(TAG, temp - (arrayPath.get(high).getnPathID() - temp) + ":" + temp + ":" + arrayPath.get(high).getnPathID());
        int low = 0;
        int middle = 0;

        while (low <= high) {
            middle = (low + high) / 2;
            if (arrayPath.get(middle).getnPathID() == temp) {
                return middle;
            } else if (arrayPath.get(middle).getnPathID() < temp) {
                low = middle + 1;
            } else {
                high = middle - 1;
            }
        }
        return -1;
    }

    /**
     * Used as message.what for the result that getLastFile posts.
     */
    private int mFreshState = -1;//   刷新状态

    /**
     * Stores the message code and rechecks the camera directory on a background thread, using
     * device type 2.
     */
    public void refresh(int freshState, String phDS, String fTypeTag, String strPath) {
        LogHelper.d(TAG, "refresh " + phDS + " " + fTypeTag);
        mFreshState = freshState;
        getLastFile(phDS, fTypeTag, strPath, 2);
    }

    //这里就是获取SD卡里的文件来显示
    private void getLastFile(final String phDS, final String fTypeTag, final String strPath, final int getType) {
        LogHelper.d(TAG, "oneflytech_fun getLastFile() " + fTypeTag);
        //先判断SD中文件是已存在列表中
        new Thread() {
            public void run() {
                int nFileCount = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDirFileCount(GlobalData.CAMERA_DEVICE.ip, phDS, fTypeTag, strPath);
                LogHelper.d(TAG, "oneflytech_fun getLastFile() nFileCount " + nFileCount + " mFileCount " + mFileCount);
                Message message = mHandler.obtainMessage();
                message.what = mFreshState;
                if (nFileCount < 0) {
                    message.obj = true;
                    clearFileList();
                    mHandler.sendMessage(message);
                    LogHelper.d(TAG, "oneflytech_fun getLastFile() nFileCount < 0 " + nFileCount);
                    return;
                }
                // Before any load, mFileCount is -1, so any count returned here differs and the
                // list is cleared.
                if (mFileCount != nFileCount) {
                    LogHelper.d(TAG, "oneflytech_fun getLastFile() mFileCount != nFileCount ");
                    message.obj = true;
                    clearFileList();
                    mHandler.sendMessage(message);
                } else {
                    ArrayList<FileItem> strListFile = new ArrayList<>();
                    if (mFileCount > 0) {
                        LogHelper.d(TAG, "oneflytech_fun getLastFile() mFileCount > 0 " + mFileCount);
                        // Asks for just the single entry at index mFileCount - 1 to compare with
                        // the cached row 1.
                        GlobalData.CAMERA_DEVICE.getDeviceProtocol().getFileList(GlobalData.CAMERA_DEVICE.ip, phDS, fTypeTag, strPath, mFileCount - 1, mFileCount - 1, strListFile, getType);
                        if (strListFile.size() == 1 && mstrDVListFile.size() > 0) {
                            // Row 1 is taken as the first file, since row 0 is a title. A list
                            // holding only the empty placeholder has no row 1 and is reloaded.
                            // When big videos are not downloaded, the last three characters of an
                            // .MP4 name are dropped, so the cached row matches under another extension.
                            FileItem firstItem = mstrDVListFile.size() > 1 ? mstrDVListFile.get(1).getFileItem() : null;
                            // Example: for "0101.MP4", the code drops the last three characters
                            // and looks for "0101." in row 1's http path.
                            if (firstItem != null && !GlobalData.CAMERA_DEVICE.isDownloadBigVideo() && strListFile.get(0).getFileName().endsWith(".MP4") && firstItem.getFileHttpPath().contains(strListFile.get(0).getFileName().substring(0, strListFile.get(0).getFileName().length() - 3))) {
                                message.obj = false;
                                getRemainderFileList(phDS, fTypeTag, strPath);
                                mHandler.sendMessage(message);
                                LogHelper.d(TAG, "oneflytech_fun getLastFile() for 1 ");
                                return;
                            }
                            if (firstItem != null && firstItem.getFileHttpPath().contains(strListFile.get(0).getFileName())) {
                                message.obj = false;
                                getRemainderFileList(phDS, fTypeTag, strPath);
                            } else {
                                message.obj = true;
                                clearFileList();
                            }
                            LogHelper.d(TAG, "oneflytech_fun getLastFile() for 2 " + message.obj);
                            mHandler.sendMessage(message);
                        }
                        LogHelper.d(TAG, "oneflytech_fun getLastFile() 3 ");
                    } else {
                        LogHelper.d(TAG, "oneflytech_fun getLastFile() 4 ");
                        message.obj = false;
                        // With a count of 0, getRemainderFileList finds nothing missing, so only
                        // the post happens.
                        getRemainderFileList(phDS, fTypeTag, strPath);
                        mHandler.sendMessage(message);
                    }
                }
            }
        }.start();
    }

    /**
     * Starts paging only when the device holds more files than the list has rows (titles included)
     * and no paging worker is running.
     */
    private void getRemainderFileList(final String phDS, final String fTypeTag, final String strPath) {
        if (mFileCount > mstrDVListFile.size() && bStopRunning) {
            getAllFileList(phDS, fTypeTag, strPath, 2);
        }
    }

    /**
     * The same reset as a refresh in getImageUrl, plus onRemoveAllBitmap. It joins both workers,
     * so it blocks until they end; getLastFile calls it from its own thread.
     */
    private void clearFileList() {
        bStopRunning = true;
        try {
            if (mGetFilelist != null) {
                mGetFilelist.join();
            }
            if (mGetImageUrl != null) {
                mGetImageUrl.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mGetFilelist = null;
        mGetImageUrl = null;
        bStopRunning = false;
        mFilelistManagerListen.onRemoveAllBitmap();
        synchronized (HiDefine.mFileListLock) {
            mstrDVListFile.clear();
            titleSize = 0;
        }
        mFileCount = -1;
        bGetAllFileList = false;
    }

    /**
     * Empties the cache subfolder named by path, under the local data path.
     */
    public void clearDownloadCache(String path) {
        clearCache("cache" + "/" + path);
    }

    /**
     * Empties the whole cache folder. Returns the bytes freed, or -1 when the local data path is
     * unset or the folder cannot be listed.
     */
    public static int clearDownloadCache() {
        return clearCache("cache");
    }

    /**
     * Clears two levels below strPath. Entries that cannot be listed are deleted directly.
     * Listable entries have their children deleted, with the children's lengths summed, and are
     * then deleted themselves. Deleting a non-empty grandchild directory fails and is only logged.
     * strPath itself is kept.
     */
    private static int clearCache(final String path) {
        int size = 0;
        if (GlobalData.localDataPath == null) {
            return -1;
        }
        String strPath = GlobalData.localDataPath.getAbsolutePath() + "/" + path;
        File fileRoot = new File(strPath);
        final String[] mFileType = new String[]{""};
        // The no-argument fileFilter accepts every entry.
        String[] dirs = fileRoot.list(new fileFilter());
        if (dirs == null) {
            return -1;
        }
        for (int i = 0; i < dirs.length; i++) {
            File fileChild = new File(strPath + "/" + dirs[i]);
            String[] childDirs = fileChild.list(new fileFilter(mFileType));
            if (childDirs == null) {
                if (fileChild.exists()) {
                    if (!fileChild.delete()) {
                        LogHelper.d(TAG, fileChild.getAbsolutePath() + " delete failed");
                    }
                }
            } else {
                for (int n = 0; n < childDirs.length; n++) {
                    File fileTemp = new File(strPath + "/" + dirs[i] + "/" + childDirs[n]);
                    if (fileTemp.exists()) {
                        // The long length is added to an int, so totals past the int range wrap.
                        size += fileTemp.length();
                        if (!fileTemp.delete()) {
                            LogHelper.d(TAG, fileTemp.getAbsolutePath() + " delete failed");
                        }
                    }
                }
                if (fileChild.exists()) {
                    if (!fileChild.delete()) {
                        LogHelper.d(TAG, fileChild.getAbsolutePath() + " delete failed");
                    }
                }
            }
        }
        return size;
    }

    /**
     * Removes only the first local row whose http path equals strPath. It stops at that first
     * match.
     */
    public void deletePhotoFileList(String strPath) {
        LogHelper.d(TAG, "oneflytech_fun deletePhotoFileList()  strPath" + strPath);
        for (int i = 0; i < mstrPhotoListFile.size(); i++) {
            if (strPath.equals(mstrPhotoListFile.get(i).getFileItem().getFileHttpPath())) {
                mstrPhotoListFile.remove(i);
                break;
            }
        }
    }

    /**
     * Removes the first camera row with that http path and lowers mFileCount, so the
     * remaining-count maths in getAllFileList stay in step.
     */
    public void deleteDVFileList(String strPath) {
        LogHelper.d(TAG, "oneflytech_fun deleteDVFileList()  strPath" + strPath);
        for (int i = 0; i < mstrDVListFile.size(); i++) {
            if (strPath.equals(mstrDVListFile.get(i).getFileItem().getFileHttpPath())) {
                mstrDVListFile.remove(i);
                mFileCount--;
                break;
            }
        }
    }

    /**
     * Finds the row by id through splitHalfSort. If it exists, the listener gets the row index,
     * then the row is removed and the count lowered. An unknown id changes nothing.
     */
    public void deleteDVFileList(int nId) {
        LogHelper.d(TAG, "112233 想删除ID " + nId);
        LogHelper.d(TAG, "oneflytech_fun deleteDVFileList()  nID " + nId);
        int n = splitHalfSort(mstrDVListFile, nId);
        if (n != -1) {
            if (mFilelistManagerListen != null) {
                mFilelistManagerListen.onRemoveBitmap(n);
            }
            LogHelper.d(TAG, "112233 实际删除ID " + nId);
            mstrDVListFile.remove(n);
            mFileCount--;
        }
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Only paths containing the camera's download path are queried. The request runs on a new
     * thread that is joined at once, so the caller blocks until the protocol has filled media.
     */
    public void getFileInfo(String strPath, FileItem media) {
        LogHelper.d(TAG, "oneflytech_fun getFileInfo() strPath " + strPath);
        if (strPath == null || GlobalData.CAMERA_DEVICE.getDownloadPath() == null) {
            return;
        }
        if (!strPath.contains(GlobalData.CAMERA_DEVICE.getDownloadPath())) {
            return;
        }
        strFilePath = strPath;
        LogHelper.d(TAG, strPath);
        mFileInfo = media;
        Thread queryfileinfo = new Thread() {
            public void run() {
                getFileInfoThread(mFileInfo);
            }
        };
        queryfileinfo.start();
        try {
            queryfileinfo.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void getFileInfoThread(FileItem mFileItem) {
        LogHelper.d(TAG, "oneflytech_fun getFileInfoThread()");
        LogHelper.d(TAG, strFilePath);
        GlobalData.CAMERA_DEVICE.getDeviceProtocol().getFileInfo(GlobalData.CAMERA_DEVICE.ip, strFilePath, mFileItem);
    }

    /**
     * Depth-first search under strPath, in listFiles order. Returns the absolute path of the first
     * regular file whose name occurs anywhere in fileName's absolute path. Because this is a
     * substring test, a file "01.MP4" matches ".../VID01.MP4". Returns null when a directory is
     * empty or unreadable, or nothing matches.
     */
    private static String searchDir(String strPath, File fileName) {
        if (strPath == null) {
            LogHelper.d(TAG, "path == null");
            return null;
        }
        File filePath = new File(strPath);
        File[] fileArr = filePath.listFiles();
        StringBuilder directoryName = new StringBuilder();
        if (fileArr == null || fileArr.length < 1) {
            LogHelper.d(TAG, "目录为空:" + strPath);
            return null;
        }
        LogHelper.d(TAG, "开始遍历:" + strPath);
        for (File file : fileArr) {
            directoryName.append(file.getName());
            directoryName.append(",");
        }
        LogHelper.d(TAG, "(" + directoryName.toString() + ")");
        for (File file : fileArr) {
            if (file.isFile()) {
                LogHelper.d(TAG, "文件" + file.getName());
                String fileName1 = file.getName();
                if (fileName.getAbsolutePath().contains(fileName1)) {
                    String absolutePath = file.getAbsolutePath();
                    LogHelper.d(TAG, "匹配 " + fileName.getAbsolutePath());
                    return absolutePath;
                } else {
                    LogHelper.d(TAG, "不匹配 " + fileName.getAbsolutePath());
                }
            } else if (file.isDirectory()) {
                LogHelper.d(TAG, "目录 " + file.getName());
                // A match in a subdirectory ends the search at once. An empty result continues
                // with the next sibling.
                String temp = searchDir(file.getAbsolutePath(), fileName);
                if (!TextUtils.isEmpty(temp)) {
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * Two modes. The no-argument constructor accepts every name. The array form accepts names
     * ending with any listed suffix, compared case-insensitively.
     */
    static class fileFilter implements FilenameFilter {
        private String[] mtype;
        private boolean bGetDir = false;

        public fileFilter(String[] fileType) {
            mtype = fileType;
        }

        public fileFilter() {
            this.bGetDir = true;
        }

        @Override
        public boolean accept(File dir, String name) {
            if (bGetDir) {
                return true;
            }
            for (int j = 0; j < mtype.length; j++) {
                // Both sides are lowercased, so ".JPG" accepts "photo.jpg" and "PHOTO.JPG".
                if (name.toLowerCase().endsWith(mtype[j].toLowerCase())) {
                    return true;
                }
            }
            return false;
        }
    }
}
