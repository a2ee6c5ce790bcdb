/*
 * Saves bitmaps as JPEG files, reads them back from a fixed cache directory under external
 * storage, converts NV21 camera frames to bitmaps through an in-memory JPEG round trip, and writes
 * raw bytes to files on a background thread. The save and read methods share the static cache
 * path, so an image saved by name through the two-argument saveImageToGallery can be loaded by
 * getBitmapToLocal with the same name. Only the three-argument save creates missing directories;
 * saveImageToGallery1 needs the directory to exist already and only logs when it does not.
 */
package com.selnelor.cameralib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 本对图片的操作工具类，保存图片在本地，读取本地图片，把YUV数据转为BitMap
 */
public class ImgUtils {
    private static String TAG = "ImgUtils";
    // 本地存储路径
    public static String LOCAL_VIDEO_THUMB_CACHE_PATH = Environment.getExternalStorageDirectory() + File.separator + "Waycam" + File.separator + "cache" + File.separator;

    /**
     * 保存图片到本地缓存目录
     *
     * @param bitmap 图片
     * @param name   名字
     */
    public static void saveImageToGallery1(Bitmap bitmap, String name) {
        // A null bitmap only logs and returns, so no file is created.
        if (bitmap == null) {
            LogHelper.e(TAG, "bitmap---为空");
            return;
        }
        FileOutputStream fos;
        File file = new File(LOCAL_VIDEO_THUMB_CACHE_PATH, name);
        try {
            fos = new FileOutputStream(file);
            // Quality 60 gives a smaller file than the quality 100 used by saveImageToGallery;
            // compress reports failure by returning false, and that result is only logged.
            boolean isSaved = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
            if (isSaved) {
                LogHelper.e(TAG, "图片保存成功 保存在:" + file.getPath());
            } else {
                LogHelper.e(TAG, "图片保存失败");
            }
        } catch (IOException e) {
            // A missing cache directory makes the FileOutputStream constructor throw
            // FileNotFoundException, which is an IOException and lands here.
            LogHelper.e(TAG, "保存图片找不到文件夹");
            e.printStackTrace();
        }
    }

    /**
     * 保存图片到本地缓存目录
     *
     * @param bitmap 图片
     * @param name   名字
     */
    public static void saveImageToGallery(Bitmap bitmap, String name) {
        // Delegates with the shared cache path, so the file also ends up where getBitmapToLocal
        // looks for it.
        saveImageToGallery(bitmap, LOCAL_VIDEO_THUMB_CACHE_PATH, name);
    }

    /**
     * Creates the directory tree if needed, then writes the bitmap as a quality 100 JPEG. The file
     * is opened, and so created or emptied, before the recycled check, so a recycled bitmap leaves
     * an empty file and logs failure.
     */
    public static void saveImageToGallery(Bitmap bitmap, String path, String name) {
        FileOutputStream fos = null;
        try {
            //查看指定的文件夹是否存在
            File documentpicture = new File(path);
            // The result of mkdirs is not checked; if it fails, the FileOutputStream below throws
            // FileNotFoundException, which the first catch handles.
            if (!documentpicture.exists()) {
                //如果指定的文件夹不存在，则创建新文件夹
                documentpicture.mkdirs();
            }
            File file = new File(path, name);
            fos = new FileOutputStream(file);
            // 已回收的图片不压缩
            boolean isSaved = false;
            // Bitmap.compress throws IllegalStateException on a recycled bitmap, so this check
            // keeps isSaved false instead.
            if (!bitmap.isRecycled()) {
                isSaved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            fos.flush();
            fos.close();
            if (isSaved) {
                LogHelper.e(TAG, "图片保存成功 保存在:" + file.getPath());
            } else {
                LogHelper.e(TAG, "图片保存失败");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * <br>功能简述:本地读取图片
     *
     * @param picName 缓存目录下的图片名
     */
    public static Bitmap getBitmapToLocal(String picName) {
        FileInputStream fis = null;
        try {
            // When the file is missing, fis stays null and the caller gets a null Bitmap. The
            // stream is never closed.
            fis = new FileInputStream(LOCAL_VIDEO_THUMB_CACHE_PATH + picName);
        } catch (FileNotFoundException e) {
        }
        // The name is appended directly because the cache path already ends with a separator;
        // decodeStream also returns null when the bytes are not a decodable image.
        return fis == null ? null : BitmapFactory.decodeStream(fis);
    }

    // 把YUV数据转为BitMap
    public static Bitmap getBitmapImageFromYUV(byte[] data, int width, int height) {
        // NV21 needs width*height luma bytes followed by width*height/2 interleaved chroma bytes,
        // so a 640x480 frame must supply 460800 bytes; null strides select the default row
        // lengths.
        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //80--JPG图片的质量[0-100],100最高
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 80, baos);
        byte[] rawImage = baos.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 640x480 result takes
        // 614400 bytes; the decoder treats this as a preference.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Returns null if the JPEG produced above cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length, options);
        return bitmap;
    }

    /**
     * writeFileToSDCard
     *
     * @param data     data 写入的数据
     * @param isAppend isAppend
     */
    public static synchronized void writeFileToSDCard(final byte[] data, final String folder, final String name, final boolean isAppend, final boolean isNewLine) {
        // Returns at once and does the write on a new thread, so the caller learns nothing about
        // success, and writes from successive calls may complete in any order.
        LogHelper.d(TAG, "testSnapData writeFileToSDCard " + folder);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String filePath = null;
                String fileName ;
                FileOutputStream fos = null;
                RandomAccessFile raf = null;
                // Nothing is written unless external storage is mounted; otherwise only a debug
                // line is logged.
                boolean hasSDCard = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

                if (hasSDCard) //如果有SD卡
                {
                    // An empty or null folder writes straight into the root of external storage.
                    if (TextUtils.isEmpty(folder)) {
                        filePath = Environment.getExternalStorageDirectory() + File.separator;
                    } else {
                        filePath = Environment.getExternalStorageDirectory() + File.separator + folder + File.separator;
                    }
                    File fileDir = new File(filePath);
                    if (!fileDir.exists()) {
                        // If the directory cannot be created, the thread ends without writing.
                        if (!fileDir.mkdirs()) {
                            LogHelper.d(TAG, "!fileDir.mkdirs()");
                            return;
                        }
                    }
                    File file = null;
                    // An empty or null name falls back to app_log.txt in the chosen folder.
                    if (TextUtils.isEmpty(name)) {
                        file = new File(filePath + "app_log.txt");
                    } else {
                        file = new File(filePath + name);
                    }
                    try {
                        // In append mode, "rw" creates the file if it is missing, and seeking to
                        // its current length places the data after the existing content. The
                        // newline is written only in this mode, so isNewLine has no effect when
                        // overwriting.
                        if (isAppend) {
                            raf = new RandomAccessFile(file, "rw");
                            raf.seek(file.length());
                            raf.write(data);
                            if (isNewLine) {
                                raf.write("\n".getBytes());
                            }
                        } else {
                            // Overwrite mode truncates any existing file before writing.
                            fos = new FileOutputStream(file);
                            fos.write(data);
                            fos.flush();
                        }
                    } catch (IOException e) {
                        LogHelper.d(TAG, "IOException " + e.getMessage());
                        e.printStackTrace();
                    } finally {
                        // Only one of the two streams is ever opened, so at most one of these
                        // closes does anything.
                        try {
                            if (raf != null) {
                                raf.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Logged even after an IOException, because the catch does not return.
                    LogHelper.d(TAG, "writeFileToSDCard end");

                } else {

                    LogHelper.d(TAG, "sdCardnoExist");
                }
            }
        }).start();
    }
}
