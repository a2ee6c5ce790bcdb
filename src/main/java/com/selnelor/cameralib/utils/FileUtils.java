/*
 * Provides static helpers that create, read, write, copy, delete and zip files on external
 * storage, publish photos and videos to the system media store, and download files over HTTP.
 * getSDCardRoot is the base path for createMkdirsAndFiles and appDirToPhoneDir. zip walks folders
 * through the recursive zipFileOrDirectory, and downLoadFile uses getfileDir to find the folder it
 * must create. The only shared state is the log tag, so the methods can be called in any order.
 * Many methods log and swallow I/O errors and return null or false, but createMkdirsAndFiles and
 * deleteFile throw a RuntimeException on empty input, and copyBigDataToSD passes IOException to
 * its caller.
 */
package com.selnelor.cameralib.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.selnelor.cameralib.file.FileDownloadInterface;
import com.selnelor.cameralib.oem.GlobalOem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    /**
     * Log tag for this class, the simple class name "FileUtils".
     */
    private static String TAG = FileUtils.class.getSimpleName();

    /**
     * 判断SD卡是否可用
     */
    public static boolean isSDCardMounted() {
        // Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    /**
     * 获取SD卡的根路径
     *
     * @return 如果SD卡可用，返回sd卡的根路径；如果SD卡不可用，返回""
     */
    public static String getSDCardRoot() {
        System.out.println(isSDCardMounted()+Environment.getExternalStorageState());
        // Callers get "" rather than null when storage is not mounted, so string concatenation
        // with the result does not throw.
        if (isSDCardMounted()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            return "";
        }
    }

    /**
     * 创建SD卡中的文件夹 和文件
     */
    public static String createMkdirsAndFiles(String folderName, String fileName) {
        // A null or empty folder name is a caller error and throws; the folder is always resolved
        // under the external storage root.
        if (TextUtils.isEmpty(folderName)) {
            Log.e(TAG, "log_test createMkdirsAndFiles 路径为空 " + folderName);
            throw new RuntimeException("路径为空");
        }
        String sdCardRoot = FileUtils.getSDCardRoot();
        // Appends a slash unless the last slash is at index 0. For "/storage/emulated/0" the last
        // slash is at index 9, so the root becomes "/storage/emulated/0/". For an unmounted "" the
        // index is -1, so the root becomes "/".
        if (sdCardRoot.lastIndexOf("/") != 0) {
            sdCardRoot = sdCardRoot + "/";
        }
        // Example: root "/storage/emulated/0/", folder "Cam/log" and file "a.txt" give the
        // returned path "/storage/emulated/0/Cam/log/a.txt".
        folderName = sdCardRoot + folderName;
        File folderFile = new File(folderName);
        boolean isExist;
        isExist = folderFile.exists();
        // 判断文件夹是否存在
        if (!isExist) {
            try {
                folderFile.mkdirs();
            } catch (Exception e) {
                Log.e(TAG, "log_test 创建文件夹不成功 " + folderName);
                throw new RuntimeException("创建文件夹不成功");
            }
        }
        // An existing file is kept as it is, with its content, and its path is still returned.
        File file = new File(folderFile, fileName);
        isExist = file.exists();
        if (!isExist) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "log_test 创建文件不成功 file " + folderFile + " filename " + fileName + " getMessage " + e.getMessage());
                throw new RuntimeException("创建文件不成功");
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * 写数据到文件中
     */
    public static void write2File(String path, String content, boolean mode) {
        // Writes content and then a line separator, so repeated append calls produce one line per
        // call. I/O errors are logged and not passed to the caller.
        BufferedWriter writer = null;
        try {
            // mode true opens the file for appending; false truncates it first.
            writer = new BufferedWriter(new FileWriter(path, mode));
            writer.write(content);
            writer.newLine();
            writer.flush();
        } catch (IOException e) {
            Log.e("log_test", "写 log 异常 " + e.getMessage());
            e.printStackTrace();
        } finally {
            // The writer is closed in finally so the file handle is released even when the write
            // failed.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(String path) {
        // An empty path throws. Otherwise the method returns true when the file existed and delete
        // was reached, and false when there was no file at the path.
        if (TextUtils.isEmpty(path)) {
            throw new RuntimeException("路径为空");
        }
        File file = new File(path);
        if (file.exists()) {
            try {
                file.delete();
                LogHelper.d(TAG, "删除文件11 " + path);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }


    /**
     * 读文件
     */
    public static byte[] readFile(String path) {
        byte[] buffer = null;
        // Returns null for an empty path or a missing file, so callers must handle null as well as
        // an array.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
            // The array is sized from available() and filled by a single read call.
            buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If opening the stream failed, buffer is still null here.
        return buffer;
    }

    /**
     * 将byte流保存在文件中
     */
    public static void saveFile(String path, String fileName, byte[] data) {
        // Does nothing when either argument is empty. Missing folders are created, and any
        // exception is only printed.
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fileName)) {
            File file;
            FileOutputStream outputStream;
            try {
                File fileDir = new File(path);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                // A separator is added only when the folder path lacks a trailing slash:
                // "/sdcard/a" and "b.jpg" give "/sdcard/a/b.jpg", while "/sdcard/a/" gives the
                // same result without doubling the slash.
                if (path.substring(path.length() - 1, path.length()).equals("/")) {
                    path = path + fileName;
                } else {
                    path = path + "/" + fileName;
                }
                file = new File(path);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // FileOutputStream without append replaces any earlier content of the file.
                outputStream = new FileOutputStream(file);
                outputStream.write(data);
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * API 28  插入图库
     */
    public static void insertGallery28(File file, Context context) {
        // Registers an existing file with the gallery in place, without copying it. A missing file
        // is only logged.
        LogHelper.d(TAG, "插入相册 insertGallery28");
        if (!file.exists()) {
            LogHelper.e(TAG, "文件不存在，无法插入图库 " + file.getAbsolutePath());
            return;
        }
        // Video detection lowercases both the name and the pattern, so "A.MP4" and "clip.MOV"
        // count as video. Because it uses contains, a name like "x.mp4.jpg" also counts.
        try {
            //判断是否是视频文件
            if (file.getName().toLowerCase().contains(".MP4".toLowerCase()) || file.getName().toLowerCase().contains(".mov".toLowerCase())) {
                // Videos are handed to a MediaScannerConnection with type video/mp4, and the scan
                // is requested only if the connection reports as connected.
                MediaScannerConnection msc = new MediaScannerConnection(context, null);
                LogHelper.d(TAG, "插入图库 视频文件" + file.getAbsolutePath());
                msc.connect();
                if (msc.isConnected()) {
                    msc.scanFile(file.getPath(), "video/mp4");
                }
                msc.disconnect();
            } else {
                //图片文件
                LogHelper.d(TAG, "插入图库 音频文件" + file.getAbsolutePath());
                // Every other file is inserted as an image/jpeg row whose DATA column points at
                // the file's own absolute path.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            //再发送一次扫描广播
            LogHelper.d(TAG, "插入图库 file://" + file.getAbsolutePath());
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
        } catch (IllegalArgumentException iae) {
            LogHelper.e(TAG, "插入图库错误，类型不匹配 " + file.getAbsolutePath());
            iae.printStackTrace();
        }
    }

    /**
     * Copies a photo or video into a public media folder named after the app string, rather than
     * registering the original in place. On Android Q and newer the row is created through
     * MediaStore with a relative path. Older versions use a file path under the public DCIM or
     * Pictures folder.
     */
    public static void insertGallery(File file, Context context) {
        LogHelper.d(TAG, "插入相册 insertGallery");
        //判断文件存在
        if (!file.exists()) {
            LogHelper.e(TAG, "文件不存在，无法插入图库 " + file.getAbsolutePath());
            return;
        }
        String title = file.getName();
        boolean isVideo = false;
        // Same case-insensitive ".mp4"/".mov" name test as insertGallery28; it picks the DCIM
        // video folder or the Pictures image folder.
        if (file.getName().toLowerCase().contains(".MP4".toLowerCase()) || file.getName().toLowerCase().contains(".mov".toLowerCase())) {
            isVideo = true;
        }
        // Relative folder, for example "DCIM/<app name>" for video. The name is read with
        // context.getString from the resource id given by GlobalOem.oem.getNotificaionName().
        String TARGET_FOLDER = isVideo ? Environment.DIRECTORY_DCIM + "/" +
                context.getString(GlobalOem.oem.getNotificaionName())
                : Environment.DIRECTORY_PICTURES + "/" +
                context.getString(GlobalOem.oem.getNotificaionName());
        //创建保存的路径
        ContentResolver mContentResolver = context.getContentResolver();
        ContentValues mContentValues = new ContentValues();
        Uri mImageUri;
        File mImageFile;
        // On Q and newer no file path is set; the media store decides the location from
        // RELATIVE_PATH, and mImageFile stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mContentValues.put(MediaStore.Images.Media.RELATIVE_PATH, TARGET_FOLDER);
            mContentValues.put(MediaStore.MediaColumns.TITLE, title);
            mContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
            mContentValues.put(MediaStore.Images.Media.MIME_TYPE, isVideo ? "video/mp4" : "image/jpeg");
            mContentValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            // Video rows go to the Video collection and image rows to the Images collection on the
            // primary external volume. insert may return null, which the failure path below
            // checks.
            mImageUri = isVideo ? mContentResolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), mContentValues) :
                    mContentResolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), mContentValues);
            mImageFile = null;
        } else {
            // Before Q the public DCIM or Pictures folder is used directly, and the app subfolder
            // is created with mkdir, which makes only the last level.
            String insertPath = isVideo ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() :
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
            String fileStr = insertPath + "/" + context.getString(GlobalOem.oem.getNotificaionName());
            File appDir = new File(fileStr);
            if (!appDir.exists()) {
                appDir.mkdir();
            }
            LogHelper.e(TAG, "插入路径" + appDir.getAbsolutePath());
            // The target file name is the source name followed by ".mp4" or ".jpg".
            mImageFile = new File(appDir, title + (isVideo ? ".mp4" : ".jpg"));

            mContentValues.put(MediaStore.MediaColumns.TITLE, title);
            mContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
            mContentValues.put(MediaStore.Images.Media.MIME_TYPE, isVideo ? "video/mp4" : "image/jpeg");
            mContentValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            // Before Q the DATA column tells the media store where the content will be written.
            mContentValues.put(MediaStore.Images.Media.DATA, mImageFile.getAbsolutePath());
            mImageUri = isVideo ? context.getContentResolver()
                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mContentValues) :
                    context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mContentValues);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mContentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            mContentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
        }


        try {
            // The data is written through the inserted row's URI, not through a file path, so the
            // same code serves both API branches.
            if (isVideo) {
                //not support compress
                ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(mImageUri, "w");
                FileOutputStream fos = new FileOutputStream(fd.getFileDescriptor());
                FileInputStream fis = new FileInputStream(file);
                int byteread = 0; // 读取的字节数
                // Videos are copied byte for byte in 8 KB chunks through a writable file
                // descriptor.
                byte[] buffer = new byte[8192];
                while ((byteread = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, byteread);
                }

                fos.close();
                fis.close();
                fd.close();
            } else {
                // Images are decoded to a Bitmap and re-encoded instead of copied, so the stored
                // picture is always JPEG.
                OutputStream fop = context.getContentResolver().openOutputStream(mImageUri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                // Quality 90 on the 0–100 JPEG scale; the bitmap is recycled afterwards to free
                // its pixel memory.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fop);
                fop.close();
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the half-written row is removed so the gallery does not show an empty
            // entry, and the method returns early.
            if (mImageUri != null) {
                context.getContentResolver().delete(mImageUri, null, null);
            }
            return;
        }


        // On Q and newer, setting IS_PENDING to 0 makes the finished row visible to other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mContentValues.clear();
            mContentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
            context.getContentResolver().update(mImageUri, mContentValues,
                    null, null);
        } else {
            // Before Q a scan broadcast for the written file makes the gallery pick it up.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(mImageFile));
            context.sendBroadcast(mediaScanIntent);
        }

    }

    /**
     * 复制单个文件
     *
     * @param oldPath String  原文件路径
     * @param newPath String  复制后路径
     * @return 复制完成的新文件路径，null：复制失败
     */
    public static String copyFile(String oldPath, String newPath) {
        // newPath must contain "/": the parent folder is everything before the last slash, and
        // without one lastIndexOf gives -1 and substring throws.
        String newFileDir = newPath.substring(0, newPath.lastIndexOf("/"));
        File newFileDirPath = new File(newFileDir);
        //创建目录
        if (!newFileDirPath.exists() && !newFileDirPath.mkdirs()) {
            LogHelper.e("保存到手机", "copyFile:  创建目录失败 " + newFileDir);
            return null;
        }

        // The target file is created before the source is checked, and an existing target is
        // reused.
        File newFile = new File(newPath);
        //创建文件
        boolean createRet = true;
        // createNewFile returns false when the file cannot be made; an IOException is treated the
        // same way.
        if (!newFile.exists()) {
            try {
                createRet = newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                createRet = false;
            }
        }
        if (!createRet) {
            LogHelper.e("保存到手机", "copyFile:  创建文件失败 " + newPath);
            return null;
        }

        try {
            int byteread = 0;
            //1.判断源文件是否存在
            File oldfile = new File(oldPath);
            // The source must exist, be a regular file and be readable; any failed check returns
            // null.
            if (!oldfile.exists()) {
                LogHelper.e("保存到手机", "copyFile:  oldFile not exist.");
                return null;
            } else if (!oldfile.isFile()) {
                LogHelper.e("保存到手机", "copyFile:  oldFile not file.");
                return null;
            } else if (!oldfile.canRead()) {
                LogHelper.e("保存到手机", "copyFile:  oldFile cannot read.");
                return null;
            }
            //2.复制文件
            //1）打开
            FileInputStream fis = new FileInputStream(oldPath);
            //2） 输出流      文件不存在系统自动创建  文件存在则覆盖
            FileOutputStream fos = new FileOutputStream(newPath);
            //3） 读取数据，写入数据
            byte[] bs = new byte[1024];
            // Copies in 1 KB chunks until read returns -1. The output stream overwrites the
            // target, so an older, longer file is not left with trailing bytes.
            while (-1 != (byteread = fis.read(bs))) {
                fos.write(bs, 0, byteread);
            }
            //4)关闭
            fis.close();
            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Success returns the same newPath string the caller passed in.
        return newPath;
    }

    /**
     * Copies the asset named strOutFileName to the file path fileName, overwriting it. I/O errors
     * go to the caller.
     */
    public static void copyBigDataToSD(Context context, String strOutFileName, String fileName) throws IOException {
        OutputStream myOutput = new FileOutputStream(fileName);
        InputStream myInput = context.getAssets().open(strOutFileName);
        byte[] buffer = new byte[1024];
        int length = myInput.read(buffer);
        // The loop stops when read returns 0 or -1.
        while (length > 0) {
            myOutput.write(buffer, 0, length);
            length = myInput.read(buffer);
        }

        myOutput.flush();
        myInput.close();
        myOutput.close();
    }

    /**
     * 获取文件名  去后缀
     *
     * @param fileMsg 文件名
     */
    public static String getFileNameNoSuffix(String fileMsg) {
        // Returns null for empty input or a string without "/". It expects a dot after the last
        // slash: "/a/b/c.jpg" gives "c".
        if (TextUtils.isEmpty(fileMsg)) {
            return null;
        } else {
            int start = fileMsg.lastIndexOf("/");
            int end = fileMsg.lastIndexOf(".");
            if (start != -1) {
                // With no dot, end is -1 and substring throws; a dot that sits only in a folder
                // name before the last slash also makes end smaller than start.
                return fileMsg.substring(start + 1, end);
            } else {
                return null;
            }
        }
    }

    /**
     * 获取文件名
     *
     * @param pathandname 路径+文件名
     */
    public static String getFileName(String pathandname) {
        // Returns the part after the last separator, or null when there is none, so a bare name
        // like "a.jpg" gives null.
        LogHelper.d(TAG, "从 pathandname 获取文件名 " + pathandname);
        // Backslashes are turned into slashes first, so "C:\dir\x.jpg" gives "x.jpg".
        String convert = pathandname.replace("\\", "/");
        int start = convert.lastIndexOf("/");
        if (start != -1) {
            return convert.substring(start + 1, convert.length());
        } else {
            LogHelper.e(TAG, "文件名不包含 /");
            return null;
        }
    }

    /**
     * 获取文件名的后缀
     */
    public static String getFileSuffix(String fileName) {
        // The suffix keeps its dot: "a.b.jpg" gives ".jpg". A name without a dot makes
        // substring(-1) throw.
        return fileName.substring(fileName.lastIndexOf("."));
    }

    /**
     * 压缩文件夹
     *
     * @param filePath 文件夹路径
     * @param zipPath  生成zip的路径
     */
    public static String zip(String filePath, String zipPath) {
        ZipOutputStream zip = null;
        try {
            // The zip name is zipPath joined directly with a timestamp, so zipPath must end with a
            // separator. For example "/sdcard/logs/" gives "/sdcard/logs/20240101_120000.zip".
            String destPath = zipPath + DateUtils.longToString(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".zip";
            File destFile = new File(destPath);
            File file = new File(filePath);
            zip = new ZipOutputStream(new FileOutputStream(destFile));
            // A single file is stored under its own name. For a folder, each child is added at the
            // zip root, so the folder's own name does not appear in entry paths.
            if (file.isFile()) {
                zipFileOrDirectory(zip, file, "");
            } else {
                File[] entries = file.listFiles();
                if (entries != null) {
                    for (int i = 0; i < entries.length; i++) {
                        // Example: folder "logs" holding "a.txt" and "sub/b.txt" gives entries
                        // "a.txt" and "sub/b.txt".
                        zipFileOrDirectory(zip, entries[i], "");
                    }
                } else {
                    LogHelper.e(TAG, "entries == null " + file.getAbsolutePath());
                    return null;
                }
            }
            return destPath;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The zip stream is closed in finally on every path, including the early null return,
            // which also finishes the zip's central directory.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static void zipFileOrDirectory(ZipOutputStream zipOut, File fileToZip, String zipEntryName)
            throws IOException {
        FileInputStream fin = null;
        try {
            // Folders add no entry of their own; their name plus "/" is added to the prefix for
            // their children, so an empty folder leaves nothing in the zip.
            if (fileToZip.isDirectory()) {
                File[] children = fileToZip.listFiles();
                for (int i = 0; i < children.length; i++) {
                    zipFileOrDirectory(zipOut, children[i], zipEntryName + fileToZip.getName() + "/");
                }
            } else {
                final int BUFFER_SIZE_BYTES = 4096;
                byte[] buffer = new byte[BUFFER_SIZE_BYTES];
                fin = new FileInputStream(fileToZip);
                // The entry name is the folder prefix plus the file name, and the file is streamed
                // in 4 KB chunks between putNextEntry and closeEntry.
                ZipEntry ze = new ZipEntry(zipEntryName + fileToZip.getName());
                zipOut.putNextEntry(ze);
                int size = 0;
                while ((size = fin.read(buffer)) != -1) {
                    zipOut.write(buffer, 0, size);
                }
                zipOut.closeEntry();
            }

        } catch (IOException e) {
            // Errors for one file are only printed, so zip goes on with the remaining entries.
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String appDirToPhoneDir(Context context, String interFilePath) {
        if (TextUtils.isEmpty(interFilePath)) {
            return null;
        }
        // Replaces the app's internal files folder with the external storage root. For example
        // ".../files/log/a.txt" becomes "<root>/log/a.txt". When storage is unmounted the root is
        // "", giving "/log/a.txt".
        String replace = interFilePath.replace(context.getFilesDir().getAbsolutePath(), getSDCardRoot());
        return replace;
    }

    /**
     * 获取文件所在目录
     */
    public static String getfileDir(String pathandname) {
        LogHelper.d(TAG, "从 filePath 获取文件目录 " + pathandname);
        // Returns the text before the last separator, with backslashes converted first:
        // "/a/b/c.mp4" gives "/a/b". Without any separator it returns null.
        String convert = pathandname.replace("\\", "/");
        int end = convert.lastIndexOf("/");
        if (end != -1) {
            return convert.substring(0, end);
        } else {
            LogHelper.e(TAG, "文件名不包含 /");
            return null;
        }
    }

    /**
     * 下载文件
     *
     * @param httpUrl             下载地址
     * @param downLoadPathAndName 下载成功后的保存路径+名字
     */
    public static boolean downLoadFile(String httpUrl, String downLoadPathAndName, FileDownloadInterface fdi) {
        // Uses a 16000 ms read timeout by default.
        return downLoadFile(httpUrl, downLoadPathAndName, fdi, 16000);
    }

    /**
     * 下载文件
     *
     * @param httpUrl             下载地址
     * @param downLoadPathAndName 下载成功后的保存路径+名字
     */
    public static boolean downLoadFile(String httpUrl, String downLoadPathAndName, FileDownloadInterface fdi, int readTimeout) {
        HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bufferedOutputStream = null;
        LogHelper.d(TAG, "gps123 下载 " + httpUrl);
        // Failure codes passed to fdi: 5 for a null URL, 4 for a null target, 2 when the folder
        // cannot be made, 3 when the file cannot be made, and 1 for exceptions or an incomplete
        // transfer.
        if (downLoadPathAndName == null) {
            if (fdi != null) {
                fdi.fail(4, "保存目录为空");
            }
            return false;
        }
        if (httpUrl == null) {
            if (fdi != null) {
                fdi.fail(5, "下载地址为空");
            }
            return false;
        }

        // Data is written to "<target>.tmp" first and renamed only when the byte count matches, so
        // an interrupted download does not sit under the final name.
        downLoadPathAndName = downLoadPathAndName + ".tmp";

        File destFile;
        int byteReaded = 0;
        int fileSize;
        try {
            // The given URL is passed through GlobalData.toCamera before the connection is opened.
            URL url = new URL(GlobalData.toCamera(httpUrl));
            conn = (HttpURLConnection) url.openConnection();
            // The connect timeout is fixed at 15000 ms; the read timeout comes from the caller.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(readTimeout);
            conn.setDoInput(true);
            conn.setDoOutput(false);

            bis = new BufferedInputStream(conn.getInputStream());
            destFile = new File(downLoadPathAndName);
            // The folder of the .tmp path is created when missing. An existing .tmp file is reused
            // and overwritten from its start.
            String destFilePath = getfileDir(downLoadPathAndName);
            File destDir = new File(destFilePath);
            //文件所在目录不存在
            if (!destDir.exists()) {
                boolean mkdirsRet = destDir.mkdirs();
                if (!mkdirsRet) {
                    if (fdi != null) {
                        fdi.fail(2, "gps123 创建目录失败 " + destFilePath);
                    }
                    return false;
                }
            }
            //目的文件不存在
            if (!destFile.exists()) {
                boolean newFileRet = destFile.createNewFile();
                if (!newFileRet) {
                    if (fdi != null) {
                        fdi.fail(3, "gps123 创建文件失败 " + destFilePath);
                    }
                    return false;
                }
            }
            LogHelper.d(TAG, "gps123 创建临时文件 " + downLoadPathAndName);
            FileOutputStream out = new FileOutputStream(destFile);
            bufferedOutputStream = new BufferedOutputStream(out);
            byte[] buf = new byte[1024];
            int len = 0;
            // getContentLength returns -1 when the server sends no length; then the size check
            // after the loop treats the download as unfinished.
            fileSize = conn.getContentLength();
            LogHelper.d(TAG, "gps123 下载的文件大小 " + fileSize);
            while ((len = bis.read(buf)) != -1) {
                bufferedOutputStream.write(buf, 0, len);
                bufferedOutputStream.flush();
                byteReaded += len;
                if (fdi != null) {
                    // Percent is computed in float. For example, 512 of 2048 bytes gives (512 /
                    // 2048) × 100 = 25.
                    int percent = (int) ((byteReaded * 1.0f / fileSize) * 100);
                    fdi.progress(fileSize, percent);
                }
            }
        } catch (Exception e) {
            LogHelper.d(TAG, "gps123 下载异常 " + e);
            if (fdi != null) {
                // The exception text is sent as the message, and the finally block still closes
                // both streams and disconnects.
                fdi.fail(1, e + "");
            }
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (bis != null)
                    bis.close();
                if (bufferedOutputStream != null)
                    bufferedOutputStream.close();
                if (conn != null)
                    conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //下载完成
        if (byteReaded == fileSize) {
            // The final name is the .tmp path with its last four characters removed. A failed
            // rename is only logged, and the method then goes on to report completion.
            boolean renameRet = destFile.renameTo(new File(downLoadPathAndName.substring(0, downLoadPathAndName.length() - 4)));
            if (!renameRet) {
                LogHelper.d(TAG, destFile.getAbsolutePath() + " renameTo failed");
            } else {
                LogHelper.d(TAG, "删除文件12 " + destFile.getAbsolutePath());
                destFile.delete();
            }
        } else {
            //下载未完成
            destFile.delete();
            // A short transfer deletes the .tmp file and reports code 1 with the received and
            // expected byte counts.
            if (fdi != null) {
                fdi.fail(1, "gps123 下载未完成 " + byteReaded + "/" + fileSize);
            }
            return false;
        }
        LogHelper.d(TAG, "合成ADAS 下载成功 " + downLoadPathAndName.substring(0, downLoadPathAndName.length() - 4));
        if (fdi != null) {
            // complete receives the final path without ".tmp".
            fdi.complete(downLoadPathAndName.substring(0, downLoadPathAndName.length() - 4));
        }
        return true;
    }

}
