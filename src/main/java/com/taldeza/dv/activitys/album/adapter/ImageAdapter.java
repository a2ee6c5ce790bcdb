/*
 * Supplies a RecyclerView adapter for an album grid whose PathConnection rows are date titles,
 * empty placeholders or media items, and loads each item's thumbnail on demand. Binding a media
 * row shows a bitmap from the ImageLoader memory cache if there is one; otherwise it shows a
 * placeholder and, unless the list is scrolling, calls startTask, which creates a LoadImageTask
 * for that item's view. In the background the task gets the thumbnail by plain HTTP download, by a
 * query-string GET request, or by FFmpeg frame extraction from the media file. It then posts to a
 * Handler that asks ImageLoader to decode into the item layout. Pending tasks are kept in
 * taskCollection, and list swaps and task cancellation are done under HiDefine.mFileListLock.
 */
package com.taldeza.dv.activitys.album.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldeza.dv.activitys.album.iface.IRefresh;
import com.taldeza.dv.activitys.album.iface.OnItemClickListener;
import com.frank.ffmpeg.FFmpegCmd;
import com.frank.ffmpeg.util.FFmpegUtil;
import com.selnelor.cameralib.bean.PathConnection;
import com.selnelor.cameralib.device.HeartbeatManager;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.file.ImageLoader;
import com.selnelor.cameralib.file.LocalPathProvider;
import com.selnelor.cameralib.manager.HttpManager;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.utils.DateUtils;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.net.HttpResult;
import com.prirolix.base.R;
import com.prirolix.base.ui.HiImageView;
import com.prirolix.base.utils.HiDefine;
import com.prirolix.base.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows carry a view type that getLayoutId, getItemViewType and bindViewHolder all branch on: 0 is
 * a media item, 1 a date title and 2 an empty placeholder.
 */
public class ImageAdapter extends BaseRecyclerAdapter<PathConnection> {
    /**
     * Holds the memory cache that is looked up by origin file path. The tasks decode through it,
     * and cancelAllTasks clears its pending decode data.
     */
    private ImageLoader imgLoader;
    private static final String TAG = "ImageAdapter";
    /**
     * Replaced in the constructor by the resources' metrics; its density scales the 85 dp cell
     * built in addImage.
     */
    private DisplayMetrics mDispalyMetrix = new DisplayMetrics();
    /**
     * Maps a thumbnail URL or file path to the local file where that thumbnail is stored. Every
     * task uses it to decide whether a fetch is needed.
     */
    private LocalPathProvider mGetLocalPath;
    private static final int TIME_TEXT_SIZE = 7;
    private Context mContext;
    private static final int IMAGE_WIDTH_HEIGHT = 85;
    private static final int SELECT_Y_POS = 2;
    private static final int SELECT_X_POS = 2;
    /**
     * Set true when a task begins background work and false when any decode message is handled. It
     * is shared by all tasks, so it only reflects the most recent of those changes.
     */
    private boolean isDownloadThmIng = false;
    /**
     * Tasks that are queued or running. Each LoadImageTask adds itself when constructed and
     * removes itself in onPostExecute, and cancelAllTasks cancels and empties the set. startTask
     * scans it to avoid loading the same path twice.
     */
    private Set<LoadImageTask> taskCollection = null;
    /**
     * Called with a list index after a query-string thumbnail request returns 200, so the host can
     * rebind that row.
     */
    public IRefresh iRefresh;
    private boolean bClearShow = true;
    /**
     * While true, binding shows placeholders without starting any task; the host sets it through
     * setScoll.
     */
    private boolean isScoll = false;
    private List<String> noImgPah = new ArrayList<>();
    /**
     * Origin path of the last opened item. A bound row with the same path shows the lastClick
     * marker.
     */
    private String lastClickPath = null;
    /**
     * Wall-clock time in milliseconds at which the latest task was executed by startTask.
     */
    private long lastTimeConsuming = -1L;


    public ImageLoader getImgLoader() {
        return imgLoader;
    }

    public void setOnThmRefresh(IRefresh iRefresh) {
        this.iRefresh = iRefresh;
    }

    public void setLastClickPath(String lastClickPath) {
        this.lastClickPath = lastClickPath;
    }

    /**
     * Creates the loader, the path provider and the empty task set that every later call relies
     * on. The display metrics come from the context, so the sizes in addImage follow the screen
     * density.
     */
    public ImageAdapter(Context context, int FileType, List<PathConnection> pathList) {
        super(context, pathList);
        if (mList != null) {
            LogHelper.d("recyclerview ImageAdapter " + mList.size());
        }
        mDispalyMetrix = context.getResources().getDisplayMetrics();
        mContext = context;
        imgLoader = new ImageLoader();
        mGetLocalPath = new LocalPathProvider(context);
        taskCollection = new HashSet<>();

    }

    /**
     * Cancels and forgets every task started for the previous list before the new list replaces
     * it. The swap is done under the same lock that getItemId and clearAllBitmap take. This method
     * itself does not notify the adapter that the data changed.
     */
    public void setFileList(List<PathConnection> list) {
        cancelAllTasks();
        synchronized (HiDefine.mFileListLock) {
            this.mList = list;
            if (mList != null) {
                LogHelper.d("recyclerview setFileList " + mList.size());
            }
        }
    }

    public boolean isScoll() {
        return isScoll;
    }

    public void setScoll(boolean scoll) {
        isScoll = scoll;
    }

    public void release() {
        imgLoader.release();
    }

    /**
     * Uses the row's path ID as the item ID. It returns 0 when the list is null or the position is
     * past its end, so an out-of-range call does not throw.
     */
    @Override
    public long getItemId(int position) {
        synchronized (HiDefine.mFileListLock) {
            if (mList != null && mList.size() > position) {
                LogHelper.d("recyclerview getItemId " + mList.get(position).getnPathID());
                return mList.get(position).getnPathID();
            } else {
                LogHelper.d("recyclerview getItemId 0");
                return 0;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Builds one grid cell in code: a square RelativeLayout stacking the thumbnail, a mask layer,
     * a selection tick in the top-right corner, a centred play icon and a time label at the bottom
     * right. Each child gets a fixed resource id by which it can be looked up later.
     */
    private View addImage() {
        // 85 times density, truncated to int. At density 2.0 this is 170 px; at 2.75 it is 233.75,
        // which gives 233 px.
        int iWidth = (int) (IMAGE_WIDTH_HEIGHT * mDispalyMetrix.density);
        int iHigh = (int) (IMAGE_WIDTH_HEIGHT * mDispalyMetrix.density);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(iWidth, iHigh);
        HiImageView imageView = new HiImageView(mContext);
        ImageView maskImageView = new ImageView(mContext);
        imageView.setLayoutParams(imageParams);
        maskImageView.setLayoutParams(imageParams);
        imageView.setBackgroundResource(R.drawable.pic_default_img);
        maskImageView.setBackgroundResource(R.drawable.mask_layer);
        // The 1 px padding lets the default background drawable show as a thin border around the
        // bitmap.
        imageView.setPadding(1, 1, 1, 1);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout picture = new RelativeLayout(mContext);
        AbsListView.LayoutParams pictureParams = new AbsListView.LayoutParams(
                (int) (IMAGE_WIDTH_HEIGHT * mDispalyMetrix.density),
                (int) (IMAGE_WIDTH_HEIGHT * mDispalyMetrix.density));
        picture.setLayoutParams(pictureParams);
        imageView.setId(R.id.show_picture_img_id);
        picture.addView(imageView);
        ImageView selectImageView = new ImageView(mContext);
        RelativeLayout.LayoutParams select_layout_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        select_layout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        select_layout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Density is cast to int before the multiply, so at density 1.5 the margin is 1 * 2 = 2
        // px, and at 2.75 it is 2 * 2 = 4 px.
        select_layout_params.topMargin = (int) mDispalyMetrix.density * SELECT_Y_POS;
        select_layout_params.rightMargin = (int) mDispalyMetrix.density * SELECT_X_POS;
        selectImageView.setLayoutParams(select_layout_params);
        selectImageView.setBackgroundResource(R.drawable.icon_select);
        maskImageView.setId(com.selnelor.cameralib.R.id.select_mask_layer_id);
        // The mask is added after the thumbnail and before the tick, so in drawing order it covers
        // the thumbnail but not the tick.
        picture.addView(maskImageView);
        selectImageView.setId(com.selnelor.cameralib.R.id.select_status_img_id);

        picture.addView(selectImageView);

        ImageView ImageVideo = new ImageView(mContext);
        TextView tvTime = new TextView(mContext);

        ImageVideo.setBackgroundResource(R.drawable.selector_play);

        RelativeLayout.LayoutParams vedioPlayLayoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        vedioPlayLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        vedioPlayLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);

        RelativeLayout.LayoutParams timeTextLayoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        timeTextLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        timeTextLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        ImageVideo.setLayoutParams(vedioPlayLayoutParam);
        tvTime.setTextColor(mContext.getResources().getColor(R.color.button_text_color));
        tvTime.setBackgroundResource(R.drawable.video_time_bg);
        tvTime.setLayoutParams(timeTextLayoutParam);
        // setTextSize with a bare number uses scaled pixels, so the time label is 7 sp.
        tvTime.setTextSize(TIME_TEXT_SIZE);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setId(com.selnelor.cameralib.R.id.video_time_text_id);
        ImageVideo.setId(com.selnelor.cameralib.R.id.play_icon_id);
        picture.addView(ImageVideo);
        picture.addView(tvTime);

        return picture;
    }

    /**
     * Starts a thumbnail load for one bound item view, whose origin_file tag was set in
     * bindViewHolder. No task is made if a pending task already serves that path, if the path is
     * null, if an HTTP item has no cached FileItem, or if the loader already holds the bitmap.
     */
    public void startTask(View view) {
        if (view == null) {
            for (LoadImageTask task : taskCollection) {
                task.execute();
            }
        } else {
            String strFilePath = (String) view.getTag(R.string.origin_file);

            // Compares against the view each pending task was created for. The scan stops at the
            // first task whose view has a null or empty origin path, so tasks after it are not
            // compared.
            for (LoadImageTask loadImageTask : taskCollection) {
                String taskTag = (String) loadImageTask.mVShowlayout.getTag(R.string.origin_file);

                if (taskTag == null || taskTag.equals("")) {
                    break;
                }

                if (taskTag.equals(strFilePath)) {
                    LogHelper.e(TAG, "缩略图 过滤重复 " + strFilePath);
                    return;
                }

            }

            String strThmUrl = strFilePath;

            if (strThmUrl == null) {
                LogHelper.e(TAG, "874536 下载失败 文件路径为空");
                return;
            }

            // For a device file the origin path is an HTTP URL, and the thumbnail URL comes from
            // the device protocol's cached FileItem. For a local file the path itself is the
            // thumbnail source.
            if (strThmUrl.contains("http")) {
                FileItem fileInfo = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getFileInfoForCache(strFilePath);

                if (fileInfo == null) {
                    LogHelper.e(TAG, "874536 没有从文件信息中获取到缩略图路径");
                    return;
                }

                strThmUrl = fileInfo.getThmPath();
            }

            // Looked up by origin path, the same key bindViewHolder uses. A hit ends the call
            // without creating a task.
            Bitmap bitmap = imgLoader.getBitmapToLocalCache(strFilePath);

            if (bitmap != null) {
                LogHelper.e(TAG, "874536 缩略图已缓存");
                return;
            }

            // Constructing the task adds it to taskCollection straight away, so it is only
            // created once the early returns above have been passed.
            LoadImageTask task = new LoadImageTask(view);

            // AsyncTask.execute throws IllegalStateException when a task is executed a second
            // time. It is caught here so a bind never fails on it.
            try {
                synchronized (HiDefine.mFileListLock) {
                    lastTimeConsuming = System.currentTimeMillis();

                    // The task receives the thumbnail URL as params[0] and the origin path as
                    // params[1]; doInBackground chooses which one to use.
                    task.execute(strThmUrl, strFilePath);
                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                LogHelper.d(TAG, "IllegalStateException");
            }
        }
    }

    /**
     * Stores the flag and rebinds every row; setClearShowNotFresh stores the same flag without the
     * rebind.
     */
    public void setClearShow(boolean bClearShow) {
        this.bClearShow = bClearShow;
        notifyDataSetChanged();
    }

    public void updateSSID() {
        mGetLocalPath.setClearSSID();
    }

    public void setClearShowNotFresh(boolean bClearShow) {
        this.bClearShow = bClearShow;
    }

    /**
     * Removes each given path from the loader's memory cache, so a later bind of that row misses
     * the cache. A null list does nothing.
     */
    public void removeBitmap(List<String> pathList) {
        LogHelper.d("num111 removeBitmap()");

        if (null == pathList) {
            return;
        }

        for (int i = 0; i < pathList.size(); ++i) {
            imgLoader.removeBitmapMemoryCache(pathList.get(i));
        }
    }

    /**
     * Evicts the cached bitmaps of up to size rows starting at pos, cut off at the list end. With
     * 10 rows, pos 8 and size 5 give end 13, which is cut to 10, so rows 8 and 9 are cleared. A
     * pos outside the list does nothing.
     */
    public void clearAllBitmap(int pos, int size) {
        LogHelper.d("num111 clearAllBitmap()");

        synchronized (HiDefine.mFileListLock) {
            if (mList == null) {
                return;
            }

            if (0 > pos || pos >= mList.size()) {
                return;
            }

            int end = pos + size;

            if (end > mList.size()) {
                end = mList.size();
            }

            for (int i = pos; i < end; ++i) {
                String filePath = mList.get(i).getFileItem().getFileHttpPath();

                if (filePath != null) {
                    imgLoader.removeBitmapMemoryCache(filePath);
                }
            }
        }
    }

    /**
     * cancel(true) interrupts the worker thread, and the download loops also poll isCancelled
     * after each 1 KB block. AsyncTask calls onCancelled rather than onPostExecute for a cancelled
     * task, so such a task would not remove itself; clearing the set here drops it.
     */
    public void cancelAllTasks() {
        LogHelper.d("num111 cancelAllTasks()");

        synchronized (HiDefine.mFileListLock) {
            if (taskCollection != null) {
                for (LoadImageTask task : taskCollection) {
                    task.cancel(true);
                }

                taskCollection.clear();
            }
        }

        imgLoader.clearDecodeData();
    }

    /**
     * All three view types use DetailViewHolder, which branches on the row's type when binding.
     */
    @Override
    public BaseViewHolder getHolder(View rootView, int viewType, OnItemClickListener itemClickListener) {
        LogHelper.d("num111 BaseViewHolder() itemType " + viewType);
        return new DetailViewHolder(rootView, viewType, itemClickListener);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        LogHelper.d("num111 onBindViewHolder() position " + position);
    }

    /**
     * Maps a view type to an OEM-supplied layout: 0 is a media item with a landscape variant, 1 a
     * date title and 2 an empty row. Any other type yields -1.
     */
    @Override
    public int getLayoutId(int viewType) {

        LogHelper.d("num111 BaseViewHolder() getLayoutId ");

        switch (viewType) {
            case 0:
                if (Utils.isLand(mContext)) {
                    return GlobalOem.oem.getLayoutId().recyclerview_item_land();
                } else {
                    return GlobalOem.oem.getLayoutId().recyclerview_item();
                }

            case 1:
                return GlobalOem.oem.getLayoutId().recyclerview_title();

            case 2:
                return GlobalOem.oem.getLayoutId().recyclerview_empty();

            default:
                return -1;
        }
    }

    @Override
    public View addImgView() {
        return addImage();
    }

    /**
     * A position outside the list is treated as a media item (type 0) instead of throwing.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < mList.size()) {
            return mList.get(position).getViewType();
        } else {
            LogHelper.d("num111 getItemViewType() position " + position);
            return 0;
        }
    }

    /**
     * 异步下载图片的任务。
     */
    private class LoadImageTask extends AsyncTask<String, Void, Void> {
        /**
         * The item layout the task was created for. Its origin_file tag drives the duplicate check
         * in startTask, and the task writes its outcome into the layout's is_set_bitmap tag.
         */
        private View mVShowlayout; /*图片容器*/

        /**
         * @param showlayout 用于显示图片的容器
         */
        public LoadImageTask(View showlayout) {
            taskCollection.add(this);
            mVShowlayout = showlayout;
        }

        /**
         * 后台下载图片。
         */
        @Override
        protected Void doInBackground(String... params) {
            // thmType comes from shared preferences. The value 2 selects FFmpeg extraction from
            // the media file (params[1]); any other value selects a plain download of the
            // thumbnail URL (params[0]). A URL with a query string always takes the GET-request
            // path, whatever thmType is.
            isDownloadThmIng = true;
            int thmType = SharedPreferencesUtil.getThmGetType(mContext);

            if (params[0].contains("?")) {
                // thumbnail is requested through a GET url with query parameters
                getThmForGetRequest(params[0]);
            } else if (thmType != 2) {
                downloadImage(params[0]);
            } else {
                LogHelper.d(TAG, "ffmpeg 获取缩略图 thmGetType " + thmType);
                ffmpegImage(params[1]);
            }

            return null;
        }

        /**
         * Created as a field with the no-argument constructor, so it binds to the looper of the
         * thread that constructs the task. startTask builds tasks while rows are bound, so
         * decoding runs there and not in doInBackground. handleMessage does not read msg.obj; the
         * loader gets only the resources and the item layout.
         */
        private Handler decodeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                isDownloadThmIng = false;

                if (mVShowlayout instanceof RelativeLayout) {
                    imgLoader.decodeSampledBitmapFromResource(mContext.getResources(),
                            (RelativeLayout) mVShowlayout);
                }
            }
        };

        /**
         * Removes the finished task from the set, so startTask stops treating its path as in
         * progress.
         */
        @Override
        protected void onPostExecute(Void viod) {
            super.onPostExecute(viod);
            taskCollection.remove(this);
            long cur = System.currentTimeMillis();
            long last = lastTimeConsuming;
        }

        /**
         * Removes the item at position, and also the title at position - 1 when that title has no
         * other items, meaning the next row is another title or the list ends. For [title, item,
         * title] and position 1, the title and the item are removed, leaving [title]. Removal is
         * by object, so the first removal does not change which row the second one removes.
         * position must be at least 1.
         */
        private void hideItem(int position) {
            PathConnection mTitlePathConnection = mList.get(position - 1);
            PathConnection mPathConnection = mList.get(position);

            if (mTitlePathConnection.getViewType() == 1) {
                if (position + 1 < mList.size()) {
                    int titlePosition = position + 1;
                    // The next item is also a title, so this title has no items left
                    PathConnection mTitleNextPathConnection = mList.get(titlePosition);

                    if (mTitleNextPathConnection.getViewType() == 1) {
                        mList.remove(mTitlePathConnection);
                    }
                } else {
                    //No data after the title
                    mList.remove(mTitlePathConnection);
                }
            }

            mList.remove(mPathConnection);
        }

        /**
         * Extracts a frame from the media file with FFmpeg into the local thumbnail path for that
         * file, unless a file already exists there. executeSync blocks this background thread
         * until FFmpeg finishes. Success is judged by whether the output file exists, not by ret.
         * A decode message is posted on every path through this method.
         */
        private void ffmpegImage(String strFileName) {
            String LocalFileName[] = new String[1];
            LocalFileName[0] = mGetLocalPath.getImagePath(strFileName);
            LogHelper.d(TAG, "ffmpeg 获取缩略图 imageUrl " + strFileName);
            LogHelper.d(TAG, "ffmpeg 获取缩略图 LocalFileName[0] " + LocalFileName[0]);
            File file = new File(LocalFileName[0]);

            //如果文件已经存在
            if (file.exists()) {
                Message msg = decodeHandler.obtainMessage();
                msg.obj = LocalFileName;
                decodeHandler.sendMessage(msg);
                LogHelper.e(TAG, LocalFileName + " is exists");
                mVShowlayout.setTag(R.string.is_set_bitmap, "true");
                LogHelper.d(TAG, "ffmpeg 获取缩略图 文件已存在 " + LocalFileName[0]);
                return;
            }

            int ret = FFmpegCmd.executeSync(FFmpegUtil.getVideoThm(strFileName, LocalFileName[0]));
            LogHelper.d(TAG, "ffmpeg 获取缩略图 结束 ret " + ret);
            file = new File(LocalFileName[0]);

            if (file.exists()) {
                mVShowlayout.setTag(R.string.is_set_bitmap, "false");
                LogHelper.d(TAG, "ffmpeg 获取缩略图 成功 ");
            } else {
                mVShowlayout.setTag(R.string.is_set_bitmap, "true");
                LogHelper.d(TAG, "ffmpeg 获取缩略图 失败");
            }

            Message msg = decodeHandler.obtainMessage();
            msg.obj = LocalFileName[0];
            decodeHandler.sendMessage(msg);
        }

        /**
         * 根据传入的URL，对图片进行加载。
         */
        private void downloadImage(String istrThmUrl) {
            // Fetches over the network only when the URL lies under the camera's download path and
            // no local copy exists; otherwise it just posts a decode. The body goes to a .TMP
            // sibling and is renamed when complete, so a partial download never sits at the final
            // path. External storage must be mounted.
            LogWriteFile.write(TAG, "874536 缩略图 开始下载... url " + istrThmUrl, "logThm.txt");
            BufferedInputStream in = null;
            String LocalFileName;
            String LocalFileNameJpg;
            BufferedOutputStream out = null;

            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                LogWriteFile.write(TAG, "874536 has no sdcard", "logThm.txt");
                mVShowlayout.setTag(R.string.is_set_bitmap, "false");
                return;
            }
            // The local path is derived from the thumbnail URL. If it is null, the load ends
            // without any network call.
            LocalFileName = mGetLocalPath.getImagePath(istrThmUrl);
            LogHelper.d(TAG, "logUrl.txt 开始下载 = " + LocalFileName);

            if (LocalFileName == null) {
                LogHelper.e(TAG, "LocalFileName is null");
                mVShowlayout.setTag(R.string.is_set_bitmap, "true");
                return;
            }

            File file = new File(LocalFileName);

            //如果文件已经存在或不是设备下载路径
            if (file.exists() || !istrThmUrl.contains(GlobalData.CAMERA_DEVICE.getDownloadPath())) {
                Message msg = decodeHandler.obtainMessage();
                msg.obj = LocalFileName;
                decodeHandler.sendMessage(msg);
                LogHelper.e(TAG, LocalFileName + " is exists");
                mVShowlayout.setTag(R.string.is_set_bitmap, "true");
                LogHelper.d(TAG, "文件已经存在 " + LocalFileName);
                return;
            }

            HttpURLConnection urlConnection = null;
            boolean failed = false;

            try {
                // The URL passes through GlobalData.toCamera before connecting. Connect and read
                // each time out after 3 s, and an exception sets failed.
                URL url = new URL(GlobalData.toCamera(istrThmUrl));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(3 * 1000);
                urlConnection.setReadTimeout(3 * 1000);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(false);
                in = new BufferedInputStream(urlConnection.getInputStream());
                String tmp = LocalFileName + ".TMP";
                file = new File(tmp);
                out = new BufferedOutputStream(new FileOutputStream(file));
                int len = 0;
                byte[] b = new byte[1024];
                // The content length is only logged; the loop reads until the end of the stream,
                // whatever the header says.
                int nFileLenght = urlConnection.getContentLength();
                LogHelper.d(TAG, "nFileLenght = " + nFileLenght);

                // Each 1 KB block is flushed before the cancellation check, so a cancel stops the
                // copy within one block.
                while ((len = in.read(b)) != -1) {
                    out.write(b, 0, len);
                    out.flush();

                    if (isCancelled()) {
                        LogHelper.d(TAG, "isCancelled");
                        break;
                    }
                }
            } catch (Exception e) {
                LogWriteFile.write(TAG, "异常:" + e + " url:" + istrThmUrl,"logThm.txt");
                failed = true;
                LogHelper.e(TAG, "下载缩略图异常:" + e + " url:" + istrThmUrl);
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }

                    if (out != null) {
                        out.close();
                    }

                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            // A cancelled or failed download leaves a partial ".TMP" file, which is deleted here.
            // The view is marked "false" so a later bind may start the load again.
            if (failed || isCancelled()) {
                if (file.exists() && !file.delete()) {
                    LogHelper.d(TAG, " delete " + file.getAbsolutePath() + " failed");
                }

                mVShowlayout.setTag(R.string.is_set_bitmap, "false");
                return;
            }

            File file1 = new File(LocalFileName);

            // The is_set_bitmap tag records whether the rename succeeded, but the copy and decode
            // below run in both cases.
            if (!file.renameTo(file1)) {
                LogHelper.d(TAG, "rename " + file.getAbsolutePath() + " failed");
                mVShowlayout.setTag(R.string.is_set_bitmap, "false");
                LogHelper.d(TAG, "445646 set tag ");
            } else {
                mVShowlayout.setTag(R.string.is_set_bitmap, "true");
                LogHelper.d(TAG, "445646 set tag ");
            }

            // Drops the last four characters and appends .JPG, so /sd/thm/A001.THM becomes
            // /sd/thm/A001.JPG. The renamed file is kept, and the copy and decode target the .JPG
            // name.
            String newFileName = LocalFileName.substring(0, LocalFileName.length() - 4);
            LocalFileNameJpg = newFileName + ".JPG";

            //Copy to jpg
            fileCopyRightWay(file1.getAbsolutePath(), LocalFileNameJpg);

            LogHelper.d(TAG, "874536 缩略图 下载完成 LocalFileName = " + LocalFileNameJpg);
            Message msg = decodeHandler.obtainMessage();
            msg.obj = LocalFileNameJpg;
            decodeHandler.sendMessage(msg);
        }

        /**
         * Handles query-string thumbnail URLs. When no local file exists and the URL lies under
         * the camera's download path, the GET request saves and decodes the image, and the
         * matching row is then refreshed through iRefresh. Otherwise the existing file is decoded
         * straight away.
         */
        private void getThmForGetRequest(String strThmUrl) {
            LogWriteFile.write(TAG, "874536 缩略图 开始下载... url " + strThmUrl, "logThm.txt");

            String localFileName = mGetLocalPath.getImagePath(strThmUrl);
            File file = new File(localFileName);

            //如果文件不存在
            if (!file.exists() && strThmUrl.contains(GlobalData.CAMERA_DEVICE.getDownloadPath())) {
                LogHelper.d(TAG, "logUrl.txt 文件已经不存在 " + localFileName);
                HttpResult httpResult = doHttpGetForContent(strThmUrl, 5000);

                if (httpResult.statusCode == 200) {
                    int index = 0;

                    // Finds the row whose thumbnail path equals this URL. index stays 0 when
                    // nothing matches, so row 0 is the one refreshed.
                    for (int i = 0; i < mList.size(); ++i) {
                        String strFilePath = mList.get(i).getFileItem().getThmPath();

                        if (strFilePath != null && strFilePath.equals(strThmUrl)) {
                            index = i;
                            break;
                        }
                    }

                    if (iRefresh != null) {
                        try {
                            // The 200 ms pause happens on the background thread, and the refresh
                            // callback is also called from this thread.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }

                        iRefresh.refresh(index);
                    }

                    LogWriteFile.write(TAG, "874536 获取缩略图请求成功 content " + httpResult.content, "logThm.txt");
                } else {
                    LogWriteFile.write(TAG, "874536 获取缩略图请求失败 statusCode " + httpResult.statusCode, "logThm.txt");
                }

                return;
            }

            Message msg = decodeHandler.obtainMessage();
            msg.obj = localFileName;
            decodeHandler.sendMessage(msg);
            LogHelper.e(TAG, localFileName + " is exists");
            mVShowlayout.setTag(R.string.is_set_bitmap, "true");
            LogHelper.d(TAG, "logUrl.txt 文件已经存在 " + localFileName);
        }

        /**
         * Performs one GET and returns the status and text in an HttpResult. The status is -2 when
         * HttpManager filters the URL as too frequent, -1 on any exception, and otherwise the HTTP
         * code. On 200 the body is written straight to the thumbnail path with no temporary file,
         * and content is left as an empty string.
         */
        public HttpResult doHttpGetForContent(String strUrl, int timeOut) {
            HttpResult result = new HttpResult();

            if (HttpManager.getInstance().isFilter(strUrl)) {
                result.statusCode = -2;
                result.content = "1234143 请求 url 太频繁 过滤 " + strUrl;
                LogHelper.d(TAG, result.content);
                LogWriteFile.w(TAG, result.content);
                return result;
            }

            // The URL and the busy flag are recorded in HttpManager. From here on, the finally
            // block clears the busy and heartbeat request flags on every path, including
            // exceptions.
            HttpManager.getInstance().setUrl(strUrl);
            HttpManager.getInstance().setRequesting(true);

            if (!TextUtils.isEmpty(strUrl)) {
                LogWriteFile.w(TAG, "url123(缩略图) " + strUrl);
            }

            StringBuilder strBuild = new StringBuilder();
            URL url;
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            HttpURLConnection urlConnection = null;
            File partFile = null;
            long tBegin = System.currentTimeMillis();

            try {
                url = new URL(GlobalData.toCamera(strUrl));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(timeOut);
                urlConnection.setConnectTimeout(timeOut);
                urlConnection.setRequestProperty("Accept", "*/*");
                urlConnection.setRequestProperty("Accept-Language", "zh-Hans-CN;q=1, es-CN;q=0.9, vi-CN;q=0.8, zh-Hant-CN;q=0.7, en-CN;q=0.6");
                urlConnection.setRequestProperty("Connection", "keep-alive");
                result.statusCode = urlConnection.getResponseCode();

                if (result.statusCode == HttpURLConnection.HTTP_OK) {
                    String ImageName = mGetLocalPath.getImagePath(strUrl);
                    in = new BufferedInputStream(urlConnection.getInputStream());
                    out = new BufferedOutputStream(new FileOutputStream(ImageName));
                    partFile = new File(ImageName);
                    int len;
                    byte b[] = new byte[1024];

                    while ((len = in.read(b)) != -1) {
                        out.write(b, 0, len);
                        out.flush();

                        if (isCancelled()) {
                            LogHelper.d(TAG, "isCancelled");
                            break;
                        }
                    }

                    File file1 = new File(ImageName);
                    LogWriteFile.write(TAG, "11112222 缩略图大小 " + file1.length(), "logThm.txt");
                    LogHelper.d(TAG, "缩略图保存路径 " + file1.getAbsolutePath());

                    // Only a file larger than 1 KB is decoded, and only when the read was not
                    // cancelled.
                    if (file1.length() > 1024 && !isCancelled()) {
                        Message msg = decodeHandler.obtainMessage();
                        msg.obj = ImageName;
                        decodeHandler.sendMessage(msg);
                    }

                    result.content = strBuild.toString();
                } else if (result.statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    long tCurr = System.currentTimeMillis();

                    if ((tCurr - tBegin) < timeOut) {
                        Thread.sleep(timeOut - (tCurr - tBegin));
                    }

                    if (strUrl.contains("action=copy")) {
                        result.content = "SD card normal";
                        result.statusCode = 200;
                    }
                } else {
                    result.content = "" + result.statusCode;
                    LogWriteFile.w(TAG, "请求失败 result.statusCode " + result.statusCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.statusCode = -1;
                result.content = e.toString();
                String errMsg = "缩略图 返回数据 url123 下载异常 Exception:" + e + " " + strUrl;
                LogHelper.e(TAG, errMsg);
                LogWriteFile.w(TAG, errMsg);
                LogWriteFile.write(TAG, errMsg, "logThm.txt");
            } finally {
                LogWriteFile.write(TAG, "缩略图 logUrl.txt 返回数据" + result.content + " result.statusCode " + result.statusCode);
                HeartbeatManager.getInstance().setHttpRequeststatus(false);
                HttpManager.getInstance().setRequesting(false);

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

                try {
                    if (in != null) {
                        in.close();
                    }

                    if (out != null) {
                        out.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                // The saved file is deleted only after an exception or a cancel; a completed file
                // of 1 KB or less stays on disk.
                if (partFile != null && (result.statusCode == -1 || isCancelled()) && partFile.exists()
                        && !partFile.delete()) {
                    LogHelper.d(TAG, " delete " + partFile.getAbsolutePath() + " failed");
                }
            }

            return result;
        }

        /**
         * Copies srcPath to desPath in 1 KB blocks. IOExceptions are printed, not thrown, so a
         * failed copy can leave desPath missing or partial, and the caller still posts its decode
         * message.
         */
        private void fileCopyRightWay(String srcPath, String desPath) {
            FileInputStream fr = null;
            FileOutputStream fw = null;
            int ch;

            try {
                fr = new FileInputStream(srcPath);
                fw = new FileOutputStream(desPath);
                byte[] buf = new byte[1024];

                while ((ch = fr.read(buf)) != -1) {
                    fw.write(buf, 0, ch);
                }
            } catch (IOException e) {
                System.out.println(e.getMessage());
            } finally {
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (IOException e) {
                        System.out.println(e.getMessage());
                    }
                }

                if (fw != null) {
                    try {
                        fw.flush();
                        fw.close();
                    } catch (IOException e) {
                        System.out.println(e.getMessage());
                    }
                }
            }
        }
    }

    public class DetailViewHolder extends BaseViewHolder<PathConnection> {
        public DetailViewHolder(View view, int viewType, OnItemClickListener itemClickListener) {
            super(view, viewType, itemClickListener);
        }

        /**
         * A title row only gets its date text, and an empty row gets nothing. A media row uses its
         * HTTP path and falls back to its local path; for a local file, the file itself is the
         * thumbnail source. The origin path is stored in the item layout's origin_file tag before
         * startTask, which reads it back.
         */
        @Override
        public void bindViewHolder(PathConnection mPathConnection) {
            LogHelper.d(TAG, " bindViewHolder ");

            if (mPathConnection.getViewType() == 1) {
                header.setText("" + DateUtils.timeFormatTitle(mPathConnection.getNameTime(), mContext));
                return;
            }

            if (mPathConnection.getViewType() == 2) {
                return;
            }

            String strFilePath = mPathConnection.getFileItem().getFileHttpPath();
            boolean bLocalPath = false;

            if (TextUtils.isEmpty(strFilePath)) {
                bLocalPath = true;
                strFilePath = mPathConnection.getFileItem().getFileLocalPath();
            }

            LogHelper.d(TAG, "StrUrl " + strFilePath);

            String strThmUrl = mPathConnection.getFileItem().getThmPath();

            if (bLocalPath) {
                LogHelper.d(TAG, "874536 是本地文件 strThmUrl 改为本地路径:" + strFilePath);
                strThmUrl = strFilePath;
            }

            itemLayout.setTag(R.string.origin_file, strFilePath);

            videoTime.setText(DateUtils.longToString(mPathConnection.getNameTime(), "HH:mm"));
            imgSelect.setVisibility(mPathConnection.isbSelect() ? View.VISIBLE : View.GONE);
            // The download marker shows only for device files, meaning a non-null HTTP path, whose
            // FileItem reports exists().
            imgDownload.setVisibility(mPathConnection.getFileItem().getFileHttpPath() != null && mPathConnection.getFileItem().exists() ? View.VISIBLE : View.GONE);
            // When lastClickPath is null, the marker keeps whatever visibility the recycled view
            // already had.
            if (lastClickPath != null) {
                lastClick.setVisibility(lastClickPath.equals(strFilePath) ? View.VISIBLE : View.GONE);

            }
            // The expected local thumbnail path is kept in imgThumbnail's image_url tag.
            String lastPath = mGetLocalPath.getImagePath(strThmUrl);

            imgThumbnail.setTag(R.string.image_url, lastPath);
            Bitmap bitmap = imgLoader.getBitmapToLocalCache(strFilePath);

            if (bitmap != null) {
                LogHelper.d(TAG, "874536 已缓存，不需要下载 " + mPathConnection.getFileItem().getFileHttpPath());
                imgThumbnail.setImageBitmap(bitmap);
            } else {
                LogHelper.d(TAG, "874536 无缓存，需要下载 " + mPathConnection.getFileItem().getFileHttpPath() + " isScoll " + isScoll);
                LogHelper.d(TAG, "JWD_CarDV2.0 filePath " + strFilePath);
                // A thumbnail path equal to defult_thm gets its own placeholder drawable; every
                // other uncached row gets the generic one.
                if (strThmUrl.equals("defult_thm")) {
                    imgThumbnail.setImageResource(R.drawable.hz_defult_thm);
                } else {
                    imgThumbnail.setImageResource(R.drawable.pic_default_view_img);
                }

                // While scrolling, no task starts, and the row keeps its placeholder until a later
                // bind or another startTask call.
                if (!isScoll) {
                    startTask(itemLayout);
                }
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }
}
