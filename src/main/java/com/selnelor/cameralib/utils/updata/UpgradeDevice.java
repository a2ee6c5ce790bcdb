/*
 * Keeps a camera's firmware and app package files in an app-private upgrade folder and sends
 * firmware to the camera in resumable blocks. The static helpers list local .sw firmware, fetch
 * and parse the server's file list, queue downloads into the folder with DownloadManager, and
 * compare the app's build date with a server package name. On an instance, upload() counts the
 * blocks and calls getChunck, which resumes from the byte offset, reads each block with getBlock
 * and posts it through uploadFirmware as its own raw multipart request over a socket. The instance
 * fields carry the block size, offset, block count and cancel/failure flags through those calls,
 * and the listener and Handler get progress, success and failure.
 */
package com.selnelor.cameralib.utils.updata;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.Utility;
import com.selnelor.cameralib.utils.net.HttpProxy;
import com.selnelor.cameralib.utils.net.HttpResult;
import com.selnelor.cameralib.utils.okhttp.Api.ApiUtils;
import com.prirolix.base.utils.HiDefine;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance state belongs to one upload at a time; the upload methods are synchronized on the
 * instance, while the file, server and download helpers are static.
 */
public class UpgradeDevice {
    private static final String TAG = "UpgradeDevice";
    /**
     * Base for both the info.json list and every downloaded file name; each URL is passed through
     * ApiUtils.toServer before use.
     */
    private static final String SERVER_BASE_URL = "https://203.0.113.10:8041/firmware/";
    private static final String SERVER_INFO_FILE = "info.json";
    private UploadListener mUploadListener;
    /**
     * Total number of blocks in the package, rounded up, set by upload() and bounding the loops in
     * getChunck.
     */
    private int chuncks = 0;
    /**
     * Byte offset in the package up to which blocks have been sent; it starts at the caller's
     * resume point and grows by one block length per send.
     */
    private long uploadedCount = 0;
    private int blockLength = 0;
    private Handler mHandler = null;
    /**
     * Message code sent to mHandler when upload() catches an exception, so setHandler must be
     * called before an upload that can fail this way.
     */
    private static final int MSG_UPLOAD_FAILED = 0x00002713;
    /**
     * Stops the send loop in uploadFirmware and the block loop in getChunck. It is reset at the
     * start of each block and set by stopUpload, by failures, and once the last byte has been
     * sent.
     */
    private boolean bCancelUpload = false;
    /**
     * Set only on an I/O failure or a 500 reply; upload() clears it and reads it to choose between
     * success and failure.
     */
    private boolean bUploadFailed = false;

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public static interface UploadListener {
        void onUploadSuccess();

        void onUploading(int total, int current);

        void onUploadFailed();
    }

    public void setUploadListener(UploadListener listener) {
        mUploadListener = listener;
    }

    /**
     * Not synchronized, so it can set the flag while an upload holds the instance lock; the
     * running send loop stops at its next read.
     */
    public void stopUpload() {
        bCancelUpload = true;
    }

    /**
     * Returns null rather than an empty array when the folder cannot be listed, as File.list does.
     */
    public static String[] getLocalAllFirmware(Context context) {
        String path = getUpgradePath(context);
        File directory = new File(path);

        return directory.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.endsWith(".sw")) {
                    return true;
                }
                return false;
            }
        });
    }

    public static String[] getLocalFirmwareByChip(Context context, final String chipID) {
        String path = getUpgradePath(context);
        File directory = new File(path);
        return directory.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The chip ID may appear anywhere in the name, not just at its start.
                if (name.endsWith(".sw") && name.contains(chipID)) {
                    return true;
                }
                return false;
            }
        });
    }

    public static String[] getLocalFirmwareByPrefix(Context context, final String prefix) {
        String path = getUpgradePath(context);
        File directory = new File(path);
        return directory.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.startsWith(prefix) && name.endsWith(".sw")) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The folder is created on demand, and the returned path ends with a slash, so callers append
     * file names directly.
     */
    public static String getUpgradePath(Context context) {
        String path = getDownloadDevPath(context);
        File file2 = new File(path);
        if (!file2.exists()) {
            file2.mkdirs();
        }
        return path;
    }

    public static boolean exists(Context context, String name) {
        String path = getUpgradePath(context) + name;
        File file = new File(path);
        return file.exists();
    }

    /**
     * Returns true when the server package's build date is strictly later than the app's; equal
     * dates give false.
     */
    public static boolean serverHaveLatestAPK(Context context, String filename) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            String version = pInfo.versionName;
            // The local date is the last eight characters of versionName, used only when a '-'
            // appears after its first character. Otherwise the empty string fails to parse and the
            // catch below answers true.
            String localAPKBuildDate = version.indexOf('-') > 0 ? version.substring(version.length() - 8) : "";

            ApkInfo info = ApkInfo.getApkInfoFromName(filename);
            String serverAPKBuildDate = info.buildDate;


            final SimpleDateFormat formate = new SimpleDateFormat("yyyyMMdd");
            Date localDate = formate.parse(localAPKBuildDate);
            Date serverDate = formate.parse(serverAPKBuildDate);
            if (serverDate.after(localDate)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true; // any failure counts as the server having a newer package
        }
        return false;
    }

    public static String[] getMatchedFirmware(Context context, DeviceAttr deviceAttr) {
        String[] array = null;
        // A version name starting with "HiCam" selects by the four characters after that prefix
        // (index 5 to 8), so shorter names throw StringIndexOutOfBoundsException.
        if (deviceAttr.getVersionName().startsWith("HiCam")) {
            String chuncksID = deviceAttr.getVersionName().substring(5, 9);
            array = getLocalFirmwareByChip(context, chuncksID);
        } else if (deviceAttr.getModel().startsWith(HiDefine.SPORT_CAMERA_NETWORK_PREFIX2)) {
            // The prefix is the model of GlobalData.CAMERA_DEVICE plus an underscore, so "M1"
            // matches "M1_x.sw" but not "M10_x.sw".
            array = getLocalFirmwareByPrefix(context, GlobalData.CAMERA_DEVICE.deviceAttr.getModel() + "_");
        } else {
            array = getLocalAllFirmware(context);
        }

        //sort alpha
        if (array != null && array.length >= 1) {
            // Sorting by name gives callers a stable order; a null result from the listing is
            // passed through unchanged.
            Arrays.sort(array);
        }
        return array;
    }

    public synchronized void uploadFirmware(File pack, byte[] block, long uploadedCount) {
        if (block == null || block.length < 1) {
            LogHelper.e("12233", " block == null || block.length < 1 ");
            return;
        }
        // Clearing the flag per block means a stopUpload that arrives between blocks is undone
        // here.
        bCancelUpload = false;
        Socket socket = null;
        OutputStream out = null;
        InputStream fileSteam = null;
        String serverReply = null;
        // The uploadedCount parameter shadows the field; newStart counts this block's bytes on top
        // of it and is only used for progress and the end-of-file check.
        long start = uploadedCount;
        long newStart = start;
        try {
            // each block is posted to the camera as its own multipart request
            socket = new Socket(GlobalData.toCameraHost(GlobalData.CAMERA_DEVICE.ip), GlobalData.toCameraPort(GlobalData.CAMERA_DEVICE.ip, 80));
            try {
                socket.setSoTimeout(5000);
                out = socket.getOutputStream();
                // This builder is never written; only its length is used, covering the part header
                // plus the closing boundary that wrap the block.
                StringBuilder sbuilder = new StringBuilder();
                sbuilder.append("--------------------------0f063f014f74bfea");
                sbuilder.append("\r\n");

                sbuilder.append("Content-Disposition: form-data; name=\"filename\";");
                sbuilder.append(" filename=\"");
                sbuilder.append(pack.getName());
                sbuilder.append("\"\r\n");
                sbuilder.append("Content-Type: application/octet-stream");
                sbuilder.append("\r\n\r\n");

                sbuilder.append("\r\n--------------------------0f063f014f74bfea");
                sbuilder.append("--\r\n");
                Log.d(TAG, "uploadFirmwares sbuilderLength: >>>3> " + sbuilder.length());

                StringBuilder head = new StringBuilder();
                head.append("POST /sd HTTP/1.1\r\n");
                head.append("Host: ");
                head.append(GlobalData.CAMERA_DEVICE.ip);
                head.append("\r\n");
                head.append("User-Agent: curl/7.50.3\r\n");
                head.append("Accept: */*\r\n");
                head.append("Content-Length: ");
                // Content-Length is the block bytes plus that wrapper, e.g. a 1024-byte block with
                // a 150-character wrapper gives 1174. The character count equals the bytes sent
                // only while the file name encodes to one byte per character.
                head.append(block.length+sbuilder.length());
                head.append("\r\n");
                head.append("Expect: 100-continue");
                head.append("\r\n");
                head.append("Content-Type: multipart/form-data; boundary=------------------------0f063f014f74bfea");
                head.append("\r\n\r\n");
                LogHelper.d("12233", "head 16 进制:" + Utility.str2HexStr(head.toString()));
                LogHelper.d("12233", "head.length " + head.toString().length() + "  head:" + head.toString());
                // The bytes go out in a fixed order: request head, part header, block bytes,
                // closing boundary. The body follows at once without waiting for a 100 Continue
                // reply.
                out.write(head.toString().getBytes(Charset.defaultCharset()));


                StringBuilder sbuilder1 = new StringBuilder();
                sbuilder1.append("--------------------------0f063f014f74bfea");
                sbuilder1.append("\r\n");

                sbuilder1.append("Content-Disposition: form-data; name=\"filename\";");
                sbuilder1.append(" filename=\"");
                sbuilder1.append(pack.getName());
                sbuilder1.append("\"\r\n");
                sbuilder1.append("Content-Type: application/octet-stream");
                sbuilder1.append("\r\n\r\n");
                LogHelper.d("12233", "sbuilder 16 进制:" + Utility.str2HexStr(sbuilder1.toString()));
                LogHelper.d("12233", " sbuilder.length " + sbuilder1.toString().length() + "  sbuilder:" + sbuilder1.toString());
                out.write(sbuilder1.toString().getBytes(Charset.defaultCharset()));

                StringBuilder sEndBuilder1 = new StringBuilder();
                sEndBuilder1.append("\r\n--------------------------0f063f014f74bfea");
                sEndBuilder1.append("--\r\n");
                LogHelper.d("12233", "sEndBuilder 16 进制:" + Utility.str2HexStr(sEndBuilder1.toString()));
                LogHelper.d("12233", " sEndBuilder.length " + sEndBuilder1.toString().length() + "  sEndBuilder:" + sEndBuilder1.toString());


                fileSteam = new ByteArrayInputStream(block);

                byte[] buffer;
                // Blocks of 1024 bytes or more are copied in 1024-byte pieces; a smaller block,
                // usually the package's tail, is sent in one piece.
                if (block.length >= 1024) {
                    buffer = new byte[1024];
                } else {
                    buffer = new byte[block.length];
                    LogHelper.d(TAG, "12233 最后一包的大小 " + block.length);
                }

                int len = 0;
                while (!bCancelUpload && (len = fileSteam.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    newStart += len;
                    if (mUploadListener != null) {
                        // Total and current are cast to int for the listener, so packages over
                        // Integer.MAX_VALUE bytes wrap around.
                        mUploadListener.onUploading((int) pack.length(), (int) newStart);
                    }
                }
                if (bCancelUpload) {
                    return;
                }
                out.write(sEndBuilder1.toString().getBytes(Charset.defaultCharset()));
                // Only the first reply line is read. Any line other than a case-insensitive "http
                // 1.1 500 error" counts as accepted.
                serverReply = StreamTool.readLine(new PushbackInputStream(socket.getInputStream()));
                Log.d(TAG, "response:" + serverReply);
                if ("http 1.1 500 error".equalsIgnoreCase(serverReply)) {
                    bCancelUpload = true;
                    bUploadFailed = true;
                }
            } catch (RuntimeException exx) {
                throw exx;

            } catch (Exception e) {
                e.printStackTrace();
                bCancelUpload = true;
                bUploadFailed = true;
            } finally {
                // The streams and socket are closed here only when a reply line was read.
                if (serverReply != null) {
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (fileSteam != null) {
                            fileSteam.close();
                        }
                        if (socket != null) {
                            socket.close();
                        }
                        // After the block that ends the file, e.g. offset 5000 plus a 500-byte
                        // tail of a 5500-byte package, the flag is set so getChunck sends nothing
                        // more.
                        if (newStart == pack.length()) {
                            bCancelUpload = true;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        bCancelUpload = true;
                    }
                }
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception e) {
            e.printStackTrace();
            bCancelUpload = true;
            bUploadFailed = true;
        }
    }


    /**
     * Reads up to blockLength bytes from startIndex. It returns null at end of file or on an I/O
     * error, and trims a short read, e.g. 500 bytes left with blockLength 1000 gives a 500-byte
     * array.
     */
    private synchronized byte[] getBlock(Long startIndex, File pack, int blockLength) {

        byte[] buffer = new byte[blockLength];
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(pack, "r");
            raf.seek(startIndex);
            int len = raf.read(buffer);
            if (len == -1) {
                return null;
            }

            if (len != blockLength) {
                byte[] newBuffer = new byte[len];
                System.arraycopy(buffer, 0, newBuffer, 0, len);
                buffer = newBuffer;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return buffer;
    }

    /**
     * Both strings are parsed before the try block, so a malformed number throws to the caller. A
     * zero block length throws ArithmeticException inside the try and is reported through
     * mHandler.
     */
    public synchronized void upload(File pack, String startNum, String blockLen) {
        LogHelper.d("12233", "固件升级包上传");
        blockLength = Integer.parseInt(blockLen);
        uploadedCount = Long.parseLong(startNum);
        bUploadFailed = false;
        try {
            // Ceiling division: 5500 bytes in 1000-byte blocks gives 5 with remainder 500, so 6
            // blocks.
            if (0 == (pack.length() % blockLength)) {
                chuncks = (int) (pack.length() / blockLength);
            } else {
                chuncks = (int) (pack.length() / blockLength + 1);
            }
            LogHelper.d("12233", "总块数 " + chuncks);
            int currentChunck = getChunck(0, pack);
            LogHelper.d("12233", "当前第几块 " + currentChunck);
            // Success needs every block index to have been passed and no failure flagged; with 6
            // blocks getChunck returns 6.
            if (currentChunck >= chuncks && !bUploadFailed) {
                LogHelper.d("12233", "当前块数 >= 总块数 上传成功!");
                if (mUploadListener != null) {
                    mUploadListener.onUploadSuccess();
                }
            } else {
                // A stop through stopUpload with no failure leaves the cancel flag set and the
                // failure flag clear, so neither callback fires.
                if (!bCancelUpload || bUploadFailed) {
                    LogHelper.d("12233", "当前块数 < 总块数 上传失败!");
                    if (mUploadListener != null) {
                        mUploadListener.onUploadFailed();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.d("12233", "异常 上传失败!" + e.getLocalizedMessage());
            mHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
        }
    }

    /**
     * Resumes from uploadedCount by finding the block it falls in and the offset inside that
     * block. It first sends the rest of that block, then whole blocks, and returns the index after
     * the last one tried.
     */
    private synchronized int getChunck(int chunk, File pack) {
        long offset = 0;
        for (int i = 1; i <= chuncks; i++) {
            // With blockLength 1000 and uploadedCount 2500 the loop stops at i=3, giving chunk 2
            // and offset 500. If uploadedCount reaches chuncks times blockLength, no i matches and
            // both stay 0, so the read starts at the file's start.
            if (uploadedCount < i * blockLength) {
                chunk = i - 1;
                offset = uploadedCount - (blockLength * chunk);
                break;
            }
        }
        // 获取已经上传的数块
        LogHelper.d("12233", " 获取已经上传数块 块数 " + chunk);
        // The first read covers only the rest of the resumed block: from 2500, 500 bytes, which
        // brings uploadedCount to 3000.
        byte[] block = getBlock(blockLength * chunk + offset, pack, (int) (blockLength - offset));
        LogHelper.d("12233", " block " + block.length);
        uploadFirmware(pack, block, uploadedCount);
        uploadedCount += blockLength - offset;

        int i = chunk + 1;
        // Each later block starts at a whole multiple of blockLength. A cancel or failure during a
        // block ends the loop before the next read.
        while (i < chuncks && !bCancelUpload) {
            byte[] nextBlock = getBlock((long) (blockLength * i), pack, blockLength);

            uploadFirmware(pack, nextBlock, uploadedCount);
            uploadedCount += blockLength;
            i++;
            // With 5500 bytes, sending the tail block at 5000 moves uploadedCount to 6000, past
            // the length, and the loop stops with i=6.
            if (uploadedCount > pack.length()) {
                break;
            }
        }
        return i;
    }

    /**
     * Blocks on the HTTP request, so it must not run on the main thread; any status other than 200
     * yields null.
     */
    public static String getServerInfo() {
        //start http request and wait for response
        String url = SERVER_BASE_URL + SERVER_INFO_FILE;
        String content = null;
        HttpResult result = HttpProxy.doHttpGetForContent(ApiUtils.toServer(url));
        if (result.statusCode == 200) {
            content = result.content;
        } else {
            LogHelper.d(TAG, "getServerInfo() failed");
        }
        return content;
    }

    /**
     * Each array element must be an object with a "name" string. Malformed JSON or an element
     * without "name" stops parsing at that point, and the names already collected are returned.
     */
    public static List<String> parseServerFileList(String serverInfo) {
        List<String> fileList = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONArray(serverInfo);
            if (jsonArray.length() <= 0) {
                return fileList;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.getJSONObject(i);
                String fname = jobj.getString("name");
                if (fname != null) {
                    fileList.add(fname);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fileList;
    }

    /**
     * Returns the DownloadManager id, or 0 when the name would resolve outside the upgrade folder.
     */
    public static long download(Context context, String name) {
        long id = 0;
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String url = SERVER_BASE_URL + name;
        LogHelper.d(TAG, "download() from " + url);
        Uri apkUri = Uri.parse(ApiUtils.toServer(url));
        DownloadManager.Request request = new DownloadManager.Request(apkUri);

        String basePath = getUpgradePath(context);
        String path = basePath + name;

        File saveFile = new File(path);
        // Canonical paths resolve "..", so a name like "../x.sw" leaves the folder and is rejected
        // before anything is queued.
        if (!isInsideFolder(new File(basePath), saveFile)) {
            LogHelper.d(TAG, "download() rejected name: " + name);
            return id;
        }

        LogHelper.d(TAG, "download() to " + path);
        // An existing file of the same name is deleted before the download is queued to that path.
        if (saveFile.exists()) {
            saveFile.delete();
        }
        request.setDestinationUri(Uri.fromFile(saveFile));
        id = downloadManager.enqueue(request);

        LogHelper.d(TAG, "download() id: " + id);
        return id;
    }

    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator stops a sibling folder such as "upgrade2" from matching a
            // base named "upgrade".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns {bytes so far, total bytes}, or the default {0, 100} when no row matches the id.
     * Both counts are read as int.
     */
    public static int[] getDownloadProgress(Context context, long id) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);

        int[] progress = new int[2];

        //set default value
        progress[0] = 0;
        progress[1] = 100;

        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int reasonIdx = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int titleIdx = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);

                int current = cursor.getInt(reasonIdx);
                int total = cursor.getInt(titleIdx);

                progress[0] = current;
                progress[1] = total;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return progress;
    }

    public static int cancelDownload(Context context, long id) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Returns the number of downloads removed, which is 0 when the id is unknown.
        int result = downloadManager.remove(id);
        return result;
    }

    public static void installAPK(Context context, Uri fileUri) {
        String path = fileUri.getEncodedPath();
        // Only paths ending in ".apk" start the package installer; other URIs are ignored without
        // a message.
        if (path.endsWith(".apk")) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            // FLAG_ACTIVITY_NEW_TASK lets the installer start from a Context that is not an
            // Activity; if nothing handles the intent, the exception is only printed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getDownloadDevPath(Context context) {
        // The folder sits under the app's internal files directory, and the trailing slash is what
        // lets callers append file names directly.
        String path = context.getFilesDir().getAbsolutePath() + "/Waycam/upgrade/";
        return path;
    }
}
