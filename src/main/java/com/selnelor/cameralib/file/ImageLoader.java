/*
 * Builds list-row thumbnails one at a time for queued RelativeLayout rows. A Timer task fires
 * every 50 ms, takes the oldest queued row once bDecodeFinish allows, and calls getImageThumbnail.
 * That method tries the local cache, then a decoded local image, then a video frame, and finally a
 * failure drawable. It posts the result to a Handler that sets the image and the time text.
 * listAbsLock guards the queue, and HiDefine.mBmpAbsLock guards local-cache reads and writes.
 */
package com.selnelor.cameralib.file;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnelor.cameralib.utils.DeviceType;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.ImgUtils;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.Utility;
import com.prirolix.base.R;
import com.prirolix.base.ui.HiImageView;
import com.prirolix.base.utils.HiDefine;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ImageLoader {

    /**
     * In-memory cache keyed by path, bounded by total bitmap bytes rather than by entry count.
     */
    private LruCache<String, Bitmap> myLruCache;
    private static final Object listAbsLock = new Object();
    private Timer timer = null;
    private ArrayList<RelativeLayout> listRelative = new ArrayList<RelativeLayout>();
    /**
     * Gate between timer ticks: false while a row is being processed, so the next tick returns
     * without taking another row; it is set true again on each exit path of the decode and the
     * handler.
     */
    private boolean bDecodeFinish = true;

    public ImageLoader() {
// 获取应用程序的最大内存
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
// 用最大内存的1/8来存储图片
        final int cacheSize = maxMemory / 8;

        // With a 256 MB heap limit the budget is 32 MB; sizeOf charges each entry its
        // getByteCount, so a 160x120 ARGB_8888 bitmap costs 76800 units.
        myLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    private void addBitmapToMemoryCache(String ks, Bitmap value) {


        // An existing entry for the key is kept and the new bitmap is not stored.
        if (myLruCache.get(ks) == null) {

            myLruCache.put(ks, value);

        }
    }

    /**
     * The device protocol turns the remote or download path into the key used as the saved file
     * name; getBitmapToLocalCache uses the same mapping, so both must receive the same path
     * string.
     */
    private void addBitmapToLocalCache(String key, Bitmap value) {
        String ss = GlobalData.CAMERA_DEVICE.getDeviceProtocol().pathToKey(key);
        ImgUtils.saveImageToGallery(value, ss);
    }

    public Bitmap getBitmapToLocalCache(String key) {
        String ss = GlobalData.CAMERA_DEVICE.getDeviceProtocol().pathToKey(key);
        return ImgUtils.getBitmapToLocal(ss);

    }

    /**
     * Besides evicting the entry, this recycles the bitmap, so any view still showing it must not
     * draw it afterwards.
     */
    public void removeBitmapMemoryCache(String key) {
        if (key == null) {
            return;
        }

        Bitmap b = myLruCache.get(key);
        if (b != null) {

            LogHelper.d("ImageLoader", key);
            myLruCache.remove(key);
            b.recycle();

        }

    }

    public Bitmap getBitmapFromMemoryCache(String key) {
        if (key == null) {
            return null;
        }
        return myLruCache.get(key);
    }

    /**
     * Queues a row under the lock and starts the polling timer on the first call only; later calls
     * just append. res is captured by the single DecodeImageTimer, so a Resources passed later is
     * not used.
     */
    public void decodeSampledBitmapFromResource(Resources res,
                                                RelativeLayout relative) {

        synchronized (listAbsLock) {
            listRelative.add(relative);
        }

        if (timer == null) {
            timer = new Timer();
            LogHelper.d("ImageLoader", "874536 开始解码图片");
            timer.schedule(new DecodeImageTimer(res), 0, 50);

        }
    }

    private static final String TAG = "ImageLoader";

    /**
     * 清空要解码的资源
     */
    public void clearDecodeData() {
        synchronized (listAbsLock) {
            listRelative.clear();
        }
    }

    /**
     * Timer-thread worker that pulls rows in FIFO order, one per tick, while no decode is in
     * progress.
     */
    private class DecodeImageTimer extends TimerTask {


        private Resources mRes;

        public DecodeImageTimer(Resources res) {

            mRes = res;
        }

        @Override
        public void run() {
            RelativeLayout relative = null;

            // Skips this tick while the previous row is still being decoded or displayed.
            if (!bDecodeFinish) {


                LogHelper.d(TAG, "load1 3");
                return;
            }

            synchronized (listAbsLock) {


                if (listRelative.size() == 0) {
                    return;
                }

                // The flag is cleared and the head removed inside the same lock, so a row is
                // handed out only once.
                bDecodeFinish = false;
                relative = listRelative.get(0);
                listRelative.remove(0);
                LogHelper.d(TAG, "load1 5");
            }

            getImageThumbnail(mRes, relative);

        }

    }

    /**
     * Stops polling; a later decodeSampledBitmapFromResource call creates a fresh Timer because
     * timer is reset to null.
     */
    public void release() {

        if (timer != null) {
            timer.cancel();
            timer = null;

        }

    }

    /**
     * 解码bitmap以后，在子线程中不能直接显示图片，要放到handler中
     */
    private Handler handler = new Handler() {
        // Runs on the looper of the thread that created this ImageLoader, since the Handler is
        // built with no explicit looper. Each early return sets bDecodeFinish so the timer can
        // take the next row.
        public void handleMessage(Message message) {
            RelativeLayout relative = null;
            HiImageView imageView = null;
            synchronized (listAbsLock) {
                relative = (RelativeLayout) message.obj;
                if (relative == null) {
                    bDecodeFinish = true;
                    return;
                }
                imageView = (HiImageView) relative
                        .findViewById(R.id.show_picture_img_id);

                if (imageView == null) {
                    bDecodeFinish = true;
                    return;
                }

            }

            Bitmap bitmap;
            // Holds the same lock as the local-cache write in getImageThumbnail, so a read never
            // overlaps a save.
            synchronized (HiDefine.mBmpAbsLock) {
                // The bitmap is read back from the local cache by the same origin_file tag used
                // when it was saved; if it is not there, the bitmap passed with the message is used.
                bitmap = getBitmapToLocalCache((String) relative.getTag(R.string.origin_file));
                if (bitmap == null) {
                    bitmap = message.getData().getParcelable("bitmap");
                }

                if (bitmap == null) {

                    bDecodeFinish = true;
                    return;
                }
                imageView.setImageBitmap(bitmap);


                TextView tv = (TextView) relative
                        .findViewById(com.selnelor.cameralib.R.id.video_time_text_id);
                if (tv != null) {
                    DecimalFormat df = new DecimalFormat();
                    String style = "00";
                    df.applyPattern(style);

                    // The duration in arg1 is in seconds. For example, 3725 is 3725/3600=1,
                    // 3725%3600/60=2, 3725%60=5, giving 01:02:05. Values under an hour show mm:ss,
                    // and 0 shows 00:00.
                    if (message.arg1 >= 60 * 60) {

                        tv.setText(df.format((message.arg1) / 60 / 60) + ":"
                                + df.format((message.arg1) % 3600 / 60) + ":"
                                + df.format((message.arg1) % 60));

                    } else {
                        tv.setText(df.format((message.arg1) / 60) + ":"
                                + df.format((message.arg1) % 60));

                    }
                }

                bDecodeFinish = true;
            }

        }
    };

    /**
     * The row must carry its source path in the origin_file tag and its image view's local path in
     * the image_url tag. The result always reaches the handler, even when it is only the failure
     * drawable.
     */
    private void getImageThumbnail(Resources res, RelativeLayout relative) {
        if (null == relative) {
            bDecodeFinish = true;
            LogWriteFile.write(TAG, "874536 获取缩略图错误 relative 为 null ", "logException.txt");
            return;
        }

        String strVideo = (String) relative.getTag(R.string.origin_file);
        String strJPG = "";

        bDecodeFinish = true;
        if (null == strVideo) {


            LogWriteFile.write(TAG, "874536 获取缩略图错误 relative 里的 路径为 null", "logException.txt");
            return;


        }

        Bitmap bitmap = null;
        boolean resourceIsExits = false;

        // A cache hit sends only the row, with no bitmap extra; the handler reloads it from the
        // local cache by the same tag.
        bitmap = getBitmapToLocalCache(strVideo);

        if (bitmap != null) {

            Message msg = handler.obtainMessage();
            msg.obj = relative;
            msg.arg1 = 0;
            handler.sendMessage(msg);

            LogHelper.d(TAG, "874536 获取缩略图 本地已经有缓存");

            return;
        }

        // The local file path comes from the image view's tag, not from origin_file; without it
        // the row is dropped.
        HiImageView hiImageView = (HiImageView) relative.findViewById(R.id.show_picture_img_id);
        Object objPath = null;
        String strUrl = null;
        objPath = hiImageView.getTag(R.string.image_url);

        if (objPath == null) {

            bDecodeFinish = true;

            LogHelper.e(TAG, "874536 获取缩略图错误 imagePath == null");

            return;

        }

        strUrl = (String) objPath;
        // 原始的本地路径，strUrl 之后可能被替换
        String strLocalPath = strUrl;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // When the local file is missing, its last four characters are replaced by an extension
        // matching origin_file, e.g. a/b.jpg becomes a/b.JPG for a photo.
        File f = new File(strUrl);
        if (f.exists() == false) {

            LogHelper.d(TAG, "874536 获取缩略图 文件不存在本地 " + strUrl + " strOriUrl "
                    + strVideo);

            if ((strVideo.contains(".JPG") || strVideo.contains(".JPG"
                    .toLowerCase()))) {

                LogHelper.d(TAG, "874536 获取图片缩略图");

                String part1 = strUrl.substring(0, strUrl.length() - 4);
                String portfix = ".JPG";
                strJPG = part1 + portfix;
                strUrl = strJPG;

            } else if ((strVideo.contains(".MP4") || strVideo.contains(".MP4"
                    .toLowerCase()))

            ) {

                LogHelper.d(TAG, "874536 获取视频缩略图");
                String strFileName = null;
                if (strVideo.contains(".MP4")) {
                    strFileName = ".MP4";
                } else if (strVideo.contains(".MP4".toLowerCase())) {
                    strFileName = ".MP4".toLowerCase();
                }
// 路径为下载路径, 要得到前面的前缀
                String part1 = strUrl.substring(0, strUrl.length() - 4);
                // Keeps the extension case found in origin_file, so .mp4 sources give an .mp4
                // path, then a frame is pulled from that path.
                String portfix = strFileName;
                String urlTmp = part1 + portfix;
                strUrl = urlTmp;

                bitmap = getVideoThumbnail(urlTmp, 170, 170);
            }

        }

        // Case-insensitive check, unlike the branches above that test only the all-upper and
        // all-lower spellings.
        if (strVideo.toUpperCase().contains(".JPG")) {


            Utility.checkImageRight(strUrl);

            LogHelper.d(TAG, "874536 检查文件是否正确");
        }

        // Assumed to have a real image from here on; it is turned off below if only the failure
        // drawable is available.
        resourceIsExits = true;

        // The first decode reads only dimensions from strLocalPath, since inJustDecodeBounds
        // yields no pixels; the second decode reads strUrl's pixels with the sample size.
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().isVideoThmUrl(strUrl)) {
            if (new File(strUrl).exists()) {

                bitmap = BitmapFactory.decodeFile(strLocalPath, options);

                LogHelper.d(TAG, "874536 文件存在本地 " + strLocalPath);


                options.inJustDecodeBounds = false;
                int height = options.outHeight;
                int width = options.outWidth;

                int reqWidth = 160;
                int reqHeight = 120;

                // Takes the smaller whole ratio to a 160x120 target, so the image stays at least
                // that big. For example, 1920x1080 gives min(12, 9)=9; images smaller than the
                // target give 0, which is raised to 1.
                int inSampleSize = Math.min(width / reqWidth, height / reqHeight);


                if (inSampleSize <= 0) {
                    inSampleSize = 1;
                }
                options.inSampleSize = inSampleSize;
                try {
                    bitmap = BitmapFactory.decodeFile(strUrl, options);

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();

                }


            }
        }
        // Falls back to a frame from origin_file itself only for .MP4, .MOV or .TS names in either
        // all-upper or all-lower case, and only when the path contains neither http nor cache.
        if ((null == bitmap) && (!strVideo.contains("http")) && !strVideo.contains("cache") && (strVideo.contains(".MP4") || strVideo.contains(".MP4"
                .toLowerCase())

                || strVideo.contains(".MOV") || strVideo.contains(".MOV"
                .toLowerCase()) || strVideo.contains(".TS") || strVideo
                .contains(".TS".toLowerCase()))) {
            LogHelper.d(TAG, "获取缩略图 是本地视频 " + strUrl
                    + (null == bitmap));
            bitmap = getVideoThumbnail(strVideo, 170, 170);
        }
        // The failure drawable is shown but never written to the local cache.
        if (null == bitmap) {

            bitmap = BitmapFactory.decodeResource(res, R.drawable.pic_fail_img);
            resourceIsExits = false;
            LogHelper.e(TAG, "874536 没有获取到缩略图");

        }

        f = new File(strLocalPath);
        // A local file of exactly 9103 bytes is shown but kept out of the local cache.
        if (f.exists() && f.length() == 9103) {
            LogWriteFile.write(TAG, "874536 默认缩略图，不缓存 " + strLocalPath, "logThm.txt");
            resourceIsExits = false;
        }

        if (resourceIsExits) {
            synchronized (HiDefine.mBmpAbsLock) {
                addBitmapToLocalCache(strVideo, bitmap);

            }

        }

        // The bitmap travels in the message's Bundle as a Parcelable, and the handler uses it only
        // when the local cache has no entry.
        Message msg = handler.obtainMessage();
        msg.obj = relative;
        msg.arg1 = 0;
        msg.getData().putParcelable("bitmap", bitmap);
        handler.sendMessage(msg);

    }

    /**
     * Any device type other than DRIVING_RECORD uses the ThumbnailUtils path.
     */
    private Bitmap getVideoThumbnail(String filePath, int width, int height) {

        LogHelper.d(TAG, "load1 " + "getVideoThumbnail " + filePath);

        switch (DeviceType.getCurrentDevice()) {
            case SPORT_CAMERA:
                return getSportCameraVideoThumbnail(filePath, width, height);

            case DRIVING_RECORD:
                return getDrivingRecorderVideoThumbnail(filePath, width, height);
            default:
                //others device type
                return getSportCameraVideoThumbnail(filePath, width, height);
        }
    }

    /**
     * 获取运动相机视频缩略图
     */
    private Bitmap getSportCameraVideoThumbnail(String filePath, int width,
                                                int height) {

        LogHelper.d(TAG, "load1 " + "getSportCameraVideoThumbnail " + filePath);
        Bitmap b = ThumbnailUtils.createVideoThumbnail(filePath,
                MediaStore.Images.Thumbnails.MICRO_KIND);

        // OPTIONS_RECYCLE_INPUT recycles the intermediate micro thumbnail once it has been cropped
        // to width x height.
        b = ThumbnailUtils.extractThumbnail(b, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return b;
    }

    /**
     * 获取行车记录仪视频缩略图
     */
    private Bitmap getDrivingRecorderVideoThumbnail(String filePath, int width, int height) {

        LogHelper.d(TAG, "load1 " + "getDrivingRecorderVideoThumbnail " + filePath);
        Bitmap b = null;
        // Takes the frame at time 0, swallowing RuntimeExceptions from bad sources, and always
        // releases the retriever in finally.
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        try {
            m.setDataSource(filePath);
            b = m.getFrameAtTime(0);
        } catch (RuntimeException e) {
        } finally {
            try {
                m.release();
            } catch (RuntimeException | IOException e) {
                // 释放失败时忽略
            }
        }

        if (b == null) {
            LogHelper.e(TAG, "没有从本地视频中获取到缩略图 " + filePath);

            return null;
        }

        Bitmap newBitmap = null;
        LogHelper.d(TAG, "有从本地视频中获取到缩略图" + filePath);
        // Scales each axis on its own, so the aspect ratio is not kept: a 640x480 frame scaled to
        // 170x170 uses factors 0.2656 and 0.3542.
        float scaleWidht = ((float) width / b.getWidth());
        float scaleHeight = ((float) height / b.getHeight());
        Matrix matrix = new Matrix();//矩阵
        matrix.postScale(scaleWidht, scaleHeight);
        newBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        b.recycle();
        return newBitmap;
    }

}
