/*
 * Static helpers for the file screens. They share files through the system chooser, build a
 * file-details screen, and start the confirm and progress dialog activities for save, copy, delete
 * and download. The list actions pass their files through GlobalData.setArrayPathlist rather than
 * the intent, and mark the operation with a progressType extra for DlgForProcessActivity: 4 save,
 * 3 copy, 1 delete, 2 download. Confirm dialogs use request code 0 and carry an action string, so
 * the reply returns to the calling activity's result handler. FileDownload keeps its lists between
 * downloadExceptionDlg and downloadFileDialg.
 */
package com.taldeza.dv.activitys.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;

import androidx.core.content.FileProvider;

import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.file.FileListManager;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.ui.dialog.ConfirmForActivity;
import com.selnelor.cameralib.ui.dialog.DlgForProcessActivity;
import com.selnelor.cameralib.ui.dialog.DownloadExceptionActivity;
import com.selnelor.cameralib.ui.dialog.FileInfoActivity;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.HiWifiManager;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.Utility;
import com.prirolix.base.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 文件过程（文件复制，文件保存，文件删除，文件下载）
 */
public class FileProcessor {

    //文件分享
    public static class FileShare {
        private static String TAG = "FileShare";

        //分享单个文件
        private static void shareImage(Context context, String strFileName) {
            LogHelper.d(TAG, "分享单个文件");
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The current device protocol decides what counts as a photo; photos and names ending
            // in .DNG (a case-sensitive check) are shared as image/jpg. A name ending in .MP4 in
            // any case is shared as video/mp4, and anything else as text/plain. For example,
            // clip.mp4 passes the toUpperCase test and is sent as video/mp4, while raw.dng falls
            // to text/plain unless fileIsPhoto accepts it.
            if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().fileIsPhoto(strFileName) || strFileName.endsWith(".DNG")) {
                LogHelper.d(TAG, "图片分享");
                intent.setType("image/jpg");
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_image));
            } else if (strFileName.toUpperCase().endsWith(".MP4")) {
                LogHelper.d(TAG, "视频分享");
                intent.setType("video/mp4");
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_video));
            } else {
                LogHelper.d(TAG, "文件分享");
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_file));
            }
            // 由文件得到uri
            Uri uri = FileProvider.getUriForFile(context, GlobalOem.oem.getAppPackageName() + ".fileProvider",
                    new File(strFileName));
            LogHelper.d(TAG, "share uri " + uri);
            // The authority is the OEM package name plus .fileProvider, which must match a
            // FileProvider declared in the manifest. getUriForFile throws IllegalArgumentException
            // for a path outside that provider's configured roots.
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
        }

        //分享多个个文件
        private static void shareImage(Context context, ArrayList<String> arrayPath) {
            // A single path is routed to the single-file overload so its MIME type is chosen by
            // extension. An empty list goes on to the multi-file branch and is shared with no
            // URIs.
            if (arrayPath.size() == 1) {
                shareImage(context, arrayPath.get(0));
                return;
            }
            // 解析多个文件Uri
            ArrayList<Uri> uriArrayList = new ArrayList<>();
            for (int i = 0; i < arrayPath.size(); i++) {
                File file = new File(arrayPath.get(i));
                uriArrayList.add(FileProvider.getUriForFile(context, GlobalOem.oem.getAppPackageName() + ".fileProvider", file));
            }

            LogHelper.d(TAG, "分享多个文件");
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
            // Multi-file shares are always typed image/jpg, whatever their extensions.
            shareIntent.setType("image/jpg");
            Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.share));
            // Starting an activity from a non-Activity context needs NEW_TASK; an Activity context
            // keeps the chooser in its own task.
            if (!(context instanceof Activity)) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
        }

        /**
         * Does nothing unless isAgreeXieyi returns true. If the phone lacks a usable Wi-Fi link or
         * is on a camera network, it drops that network and asks HiWifiManager to connect to an
         * internet network, then hands the paths to shareImage.
         */
        public static void shareImg(Context context, ArrayList<String> arrayPath) {

            if (!SharedPreferencesUtil.isAgreeXieyi(context)) {
                return;
            }
            HiWifiManager wifiManager = new HiWifiManager(context);
            WifiInfo wifiInfo = wifiManager.getConnectWifiInfo();
            // The phone counts as off an internet network when there is no connection info, the IP
            // address is 0, the SSID is null, or Utility.isCameraWifi matches the SSID.
            if (wifiInfo == null || wifiInfo.getIpAddress() == 0 || wifiInfo.getSSID() == null || Utility.isCameraWifi(wifiInfo.getSSID())) {
                //关闭相机wifi
                wifiManager.disconnectWifi();
                // The saved configuration is cleared only when connection info exists to name the
                // SSID.
                if (wifiInfo != null) {
                    wifiManager.clearConfigure(wifiInfo.getSSID());
                }
                wifiManager.connectStartInternet();
            }
            FileProcessor.FileShare.shareImage(context, arrayPath);
        }

    }


    //文件信息处理
    public static class FileInfo {
        private static final String TAG = "FileInfo";

        public static void fileInfoDialog(Context context, String strPath) {
            // A null path or context only logs and returns, so no details screen opens.
            if (strPath == null || context == null) {
                LogHelper.e(TAG, "strPath == null");
                return;
            }
            Intent intent = new Intent(context, FileInfoActivity.class);
            // Takes the text after the last slash, so /a/b/IMG_1.JPG gives IMG_1.JPG; a path with
            // no slash gives the whole string, because lastIndexOf returns -1.
            String fileName = strPath.substring(strPath.lastIndexOf("/") + 1);
            //文件名
            intent.putExtra("Filename", String.format(context.getString(R.string.filename), fileName));
            //存储路径
            intent.putExtra("StoragePath", String.format(context.getString(R.string.storage_path),
                    strPath));
            String strModifyTime = "";
            String duration;
            long fileSize = 0;
            // Files under the camera download path take their time and size from
            // FileListManager.getFileInfo; other files use the filesystem's modified time and
            // length.
            if (strPath.contains(GlobalData.CAMERA_DEVICE.getDownloadPath())) {
                try {
                    FileItem file = new FileItem();
                    FileListManager flm = new FileListManager(context);
                    flm.getFileInfo(strPath, file);
                    strModifyTime = file.getStartTime();
                    fileSize = file.getFileSize();
                } catch (NumberFormatException e) {
                    // Any value not yet read keeps its default set above, an empty time or a size
                    // of 0, so the details screen still opens.
                    e.printStackTrace();
                }
            } else {
                File temp = new File(strPath);
                // lastModified returns 0 for a missing file, which formats as the epoch in the
                // device time zone.
                Date data = new Date(temp.lastModified());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String t = sdf.format(data);
                strModifyTime = t;
                fileSize = temp.length();
            }
            intent.putExtra("ModifyTime", String.format(context.getString(R.string.ibmodifyTime), strModifyTime));
            //文件大小
            if (fileSize < 1024) {
                // The thresholds pick the unit: under 1024 bytes the size is shown raw, and each
                // larger unit divides by 1024 once more. For example, 1572864 bytes is not below
                // 1024*1024 but is below 1024^3, so it shows 1572864/1024/1024 = 1.5 through
                // R.string.filesize plus MB.
                duration = String.format(context.getString(R.string.filesize_bytes), fileSize);
                duration = duration + " B";
                intent.putExtra("FileSize", duration);
            } else if (fileSize < 1024 * 1024) {
                duration = String.format(context.getString(R.string.filesize), ((float) fileSize / (float) 1024));
                duration = duration + " KB";
                intent.putExtra("FileSize", duration);
            } else if (fileSize < 1024 * 1024 * 1024) {
                duration = String.format(context.getString(R.string.filesize), ((float) fileSize / (float) 1024 / (float) 1024));
                duration = duration + " MB";
                intent.putExtra("FileSize", duration);
            } else {
                duration = String.format(context.getString(R.string.filesize), ((float) fileSize / (float) 1024 / (float) 1024 / (float) 1024));
                duration = duration + " GB";
                intent.putExtra("FileSize", duration);
            }

            context.startActivity(intent);
        }

        /**
         * Null gives an empty string, and text already holding both / and : is returned as is.
         * Only a 14-character string is parsed as yyyyMMddHHmmss and rewritten with slashes, a
         * space and colons. Any other length, or a parse failure, returns the input unchanged.
         */
        private static String formatDateTime(String strTime) {
            if (null == strTime) {
                return "";
            }

            // 已经是带有特殊字符，不用额外处理
            if (strTime.contains("/") && strTime.contains(":")) {
                return strTime;
            }

            if (strTime.length() != 14) {
                return strTime;
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String strTimeTmp = strTime;
            try {
                Date date = dateFormat.parse(strTime);
                if (null != date) {
                    strTimeTmp = dateFormat2.format(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return strTimeTmp;
        }

        /**
         * Builds the value digit by digit as num*10 + (char - '0'), so "125" goes 1, 12, 125.
         * Expects only the digits 0-9, with no sign or spaces; an empty string gives 0.
         */
        private static long stringToLong(String strdurtion) {
            LogHelper.d(TAG, "stringToLong strDurtion " + strdurtion);
            int i;
            long num = 0;
            for (i = 0; i < strdurtion.length(); i++) {
                num = num * 10 + (strdurtion.charAt(i) - '0');
            }
            return num;
        }
    }

    //文件保存到手机
    public static class FileSaveToSd {

        /**
         * 保存到手机相册
         */
        public void confirmSaveToSdfile(Activity activity) {
            // The confirm dialog receives action save, and its reply returns to the activity with
            // request code 0.
            Intent dlg = new Intent(activity, ConfirmForActivity.class);
            dlg.putExtra("action", "save");
            activity.startActivityForResult(dlg, 0);
        }


        /**
         * 保存到手机相册
         */
        public void saveToSdDlg(ArrayList<FileItem> list, ArrayList<Integer> nTaskIDArray, Activity activity) {
            Intent intent = new Intent(activity, DlgForProcessActivity.class);
            intent.putExtra("progressType", 4);
            GlobalData.setArrayPathlist(list);
            // The task ID extra is attached only when a list is given; without it the extra is
            // absent from the intent.
            if (nTaskIDArray != null) {
                intent.putIntegerArrayListExtra("nTaskIDArray", nTaskIDArray);
            }
            activity.startActivityForResult(intent, 0);
        }

    }

    //文件复制到手机
    public static class FileCopyToSd {

        public void confirmCopyToSdfile(Activity activity) {
            Intent dlg = new Intent(activity, ConfirmForActivity.class);
            dlg.putExtra("action", "copy");
            activity.startActivityForResult(dlg, 0);
        }

        public void copyToSdDlg(ArrayList<FileItem> list, ArrayList<Integer> nTaskIDArray, Activity activity) {
            LogHelper.d("TAG", "copy copyToSdDlg");
            Intent Myintent = new Intent(activity, DlgForProcessActivity.class);
            // Same flow as save, with progressType 3 marking a copy.
            Myintent.putExtra("progressType", 3);
            GlobalData.setArrayPathlist(list);
            if (nTaskIDArray != null) {
                Myintent.putIntegerArrayListExtra("nTaskIDArray", nTaskIDArray);
            }
            activity.startActivityForResult(Myintent, 0);
        }
    }

    //文件删除
    public static class FileDelete {

        public void confirmDeletefile(Activity activity) {
            LogHelper.d("TAG", "弹出删除对话框");
            Intent dlg = new Intent(activity, ConfirmForActivity.class);
            dlg.putExtra("action", "delete");
            activity.startActivityForResult(dlg, 0);
        }

        public void startDeleteDlg(ArrayList<FileItem> list, final ArrayList<Integer> nTaskIDArray, Activity activity) {
            Intent Myintent = new Intent(activity, DlgForProcessActivity.class);
            // progressType 1 marks a delete; the files go through GlobalData as in the other
            // dialogs.
            Myintent.putExtra("progressType", 1);
            GlobalData.setArrayPathlist(list);
            if (nTaskIDArray != null) {
                Myintent.putIntegerArrayListExtra("nTaskIDArray", nTaskIDArray);
            }
            activity.startActivityForResult(Myintent, 0);
        }
    }

    //下载
    public static class FileDownload {
        private final String TAG = "FileDownload";
        /**
         * Holds the files from the last downloadExceptionDlg call that do not exist locally;
         * downloadFileDialg uses it when ret is 3.
         */
        private ArrayList<FileItem> mNoExistList = new ArrayList<FileItem>();
        /**
         * Holds the full list from the last downloadExceptionDlg call that got past its early
         * return. It is null before then, so a downloadFileDialg call with ret other than 3
         * depends on that earlier call.
         */
        private ArrayList<FileItem> mListPath;

        /**
         * Returns without any dialog when GlobalData.localDataPath is null, leaving both lists as
         * they were. Otherwise it makes sure the download directory exists and counts the files
         * that FileItem.exists reports as present. It then either asks about duplicates through
         * DownloadExceptionActivity (request code 0) or, when there are none, starts downloading
         * every file with option 1.
         */
        public void downloadExceptionDlg(ArrayList<FileItem> list, String ssid, Activity activity) {
            if (GlobalData.localDataPath == null) {
                return;
            }

            mNoExistList.clear();
            String localImageDir=GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDownloadDir();
            String imageDir = GlobalData.localDataPath.getAbsolutePath() + "/" +localImageDir + "/";
            LogHelper.d("FileDownload", "imageDir = " + imageDir);
            File muptimedia = new File(imageDir);
            if (!muptimedia.exists()) {
                // A mkdirs failure is only logged, and the method carries on.
                if (!muptimedia.mkdirs()) {
                    LogHelper.d("FileDownload", muptimedia.getAbsolutePath() + " mkdirs() failed");
                }
            }

            // For example, with 5 files of which 2 exist, sameFileCount is 2, mNoExistList holds
            // the other 3, and the duplicate dialog opens with SameFileCount 2.
            int sameFileCount = 0;
            for (int i = 0; i < list.size(); i++) {
                //处理单个文件
                if (list.get(i).exists()) {
                    sameFileCount++;
                } else {
                    mNoExistList.add(list.get(i));
                }
            }
            mListPath = list;
            if (sameFileCount > 0) {
                Intent intent = new Intent(activity, DownloadExceptionActivity.class);
                intent.putExtra("SameFileCount", sameFileCount);
                activity.startActivityForResult(intent, 0);
            } else {
                downloadFileDialg(activity, ssid, 1);
            }
        }

        /**
         * ret is passed on as the option extra. With 3, only the files in mNoExistList are
         * downloaded, and nothing happens if that list is empty; any other value downloads all of
         * mListPath.
         */
        public void downloadFileDialg(Activity activity, String ssid, int ret) {
            Intent intent = new Intent(activity, DlgForProcessActivity.class);
            if (ret == 3) {
                if (mNoExistList.size() == 0)
                    return;
                else
                    GlobalData.setArrayPathlist(mNoExistList);
            } else {
                GlobalData.setArrayPathlist(mListPath);
            }

            intent.putExtra("progressType", 2);
            intent.putExtra("option", ret);
            intent.putExtra("SSID", ssid);

            // Request code 54 differs from the 0 used by the confirm and duplicate dialogs.
            activity.startActivityForResult(intent, 54);
        }

    }
}
