/*
 * Queues FFmpeg commands and runs them one at a time, each on a new background thread, reporting
 * progress and results to one ICmdProgress listener. addCmd appends to `cmdList` and starts
 * cmdProcess when idle. cmdProcess moves the head into `currentCmd`, and nextProcess starts a
 * thread for execFFmpegBinary. That method's onEnd calls endProcess, which pulls the next command,
 * until an empty queue ends the run in notCmdEnd. `isProcess`, `isSuccess` and `currentCmd` are
 * shared between the caller's thread and the FFmpeg callbacks. transcodeVideo picks the route by
 * audio presence: with audio it runs a transform outside the queue, otherwise it queues a stream
 * copy.
 */
package com.taldeza.dv.manager.ffmpeg;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.frank.ffmpeg.FFmpegCmd;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.frank.ffmpeg.util.FFmpegUtil;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.utils.LogHelper;

import java.io.File;
import java.util.LinkedList;

/**
 * FFmpeg相关命令管理类
 */
public class FFmpegCmdManager {

    private String TAG = "FFmpegCmdManager";

    private Context mContext;

    //当前状态
    private boolean isProcess = false;
    private long durationTotal = 0;
    private long durationCurrent = 0;
    private FFmpegCmdBean currentCmd = null;
    private boolean isSuccess = false;
    /**
     * FIFO of commands waiting to run; it is changed only inside the synchronized methods addCmd,
     * cmdProcess and endProcess, and by notCmdEnd, which cmdProcess calls.
     */
    private LinkedList<FFmpegCmdBean> cmdList = new LinkedList<>();
    private long startProcessTime = 0;
    private boolean isShowPath = true;

    /**
     * Single listener, replaced by each setOnICmdProgress call; while it is null, outcomes are
     * only logged.
     */
    private ICmdProgress mICmdProgress;

    //主流程
    public static final int MASTER_ID_TRANSCODE = 100;      //视频转码 -> 音视频合成
    public static final int MASTER_ID_CLIP = 200;           //剪切视频
    public static final int MASTER_MERGE_AV2 = 300;         //合成

    //分支
    public static final int BRANCH_ID_SEPARATE_AUDIO = 101; //分离音频
    public static final int BRANCH_ID_SEPARATE_VIDEO = 102; //分离视频
    public static final int BRANCH_ID_MERGE_AV = 103;       //音视频合成
    private String separateAudioOutput;
    private String separateVideoOutput;

    private static FFmpegCmdManager instance;

    public static FFmpegCmdManager getInstance() {
        if (instance == null) {
            instance = new FFmpegCmdManager();
        }
        return instance;
    }

    /**
     * Must run before any other use of `mContext`, since it is the only place that field is set.
     */
    public void loadFFMpegBinary(Context context) {
        mContext = context;
        createFileDir();
    }

    private void createFileDir() {
        // Resolves to filesDir/<OEM notification name string>/videoEdit/HimDvr. mkdirs below also
        // creates any missing parents, and its result is only logged.
        String path = mContext.getFilesDir().getAbsolutePath() + File.separator
                + mContext.getString(GlobalOem.oem.getNotificaionName()) + File.separator
                + "videoEdit" + File.separator
                + "HimDvr";

        File file = new File(path);
        Log.d(TAG, "创建文件夹 " + file.getAbsolutePath());
        if (!file.exists()) {
            boolean isSuccess = file.mkdirs();
            Log.d(TAG, "创建 " + isSuccess);
        } else {
            Log.d(TAG, "已存在" + file.getAbsolutePath());
        }
    }

    /**
     * The last started command stays here after the queue empties, because notCmdEnd does not
     * clear it.
     */
    public FFmpegCmdBean getCurrentCmd() {
        if (currentCmd != null) {
            return currentCmd;
        }
        return null;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public boolean isProcess() {
        return isProcess;
    }

    /**
     * `isProcess` is set before the empty check, so notCmdEnd must reset it, or addCmd would queue
     * forever without starting.
     */
    public synchronized void cmdProcess() {
        isProcess = true;
        startProcessTime = System.currentTimeMillis();
        if (cmdList.size() < 1) {
            notCmdEnd();
            return;
        }

        isProcess = true;
        //取出一条指令
        currentCmd = cmdList.removeFirst();
        LogHelper.d(TAG, "取一条指令 " + cmdList.size());
        nextProcess();
    }

    private void nextProcess() {
        Log.d(TAG, "ffmpeg cmd " + currentCmd.getCmd());
        final String[] command = currentCmd.getArgs();
        // A zero-length argument array, as from setCmd() with no arguments, is skipped by moving
        // straight to the next command.
        if (command.length != 0) {

            // 执行命令
            new Thread(new Runnable() {
                @Override
                public void run() {
                    execFFmpegBinary(command);
                }
            }).start();
        } else {
            LogHelper.e(TAG, "指令错误 " + currentCmd.getCmd());
            endProcess();
            return;
        }
    }

    /**
     * Clears the busy flag and at once pulls the next command, so `isProcess` stays false only
     * when the queue turns out empty.
     */
    public synchronized void endProcess() {
        LogHelper.d(TAG, "结束当前处理，继续下一个 " + "总节点数");
        isProcess = false;
        cmdProcess();
    }

    private void notCmdEnd() {
        LogHelper.e(TAG, "没有指令 结束");
        isProcess = false;
        cmdList.clear();
    }

    /**
     * Example: adding A while idle runs A; adding B while A runs only queues B; A's onEnd then
     * calls endProcess, which starts B.
     */
    public synchronized void addCmd(FFmpegCmdBean cmd) {
        LogHelper.d(TAG, "收到指令 " + cmd.getCmd());
        cmdList.add(cmd);
        LogHelper.d(TAG, "指令队列大小 " + cmdList.size());
        if (isProcess) {
            LogHelper.e(TAG, "正在执行");
            return;
        }
        cmdProcess();
    }

    /**
     * Beans built here keep masterId 0, branchId 0 and a null output, so a failure deletes no
     * output file.
     */
    public void addCmd(String... cmd) {
        FFmpegCmdBean masterBean = new FFmpegCmdBean();
        masterBean.setCmd(cmd);
        addCmd(masterBean);
    }

    public void setOnICmdProgress(ICmdProgress iCmdProgress) {
        mICmdProgress = iCmdProgress;
    }

    /**
     * 判断是否含有音频
     */
    public boolean isContainAudio(String filepath) {
        String[] cmd = {"ffmpeg", "-i", filepath};
        FFmpegCmdBean masterBean = new FFmpegCmdBean();
        masterBean.setCmd(cmd);

        addCmd(masterBean);
        return false;

    }

    /**
     * Returns before the work finishes; the outcome comes later through ICmdProgress. The output
     * is deleted first so a stale file is never mistaken for the result.
     */
    public void transcodeVideo(String inputPath, String outputPath) {

        //删除文件
        File file = new File(outputPath);
        if (file.exists()) {
            LogHelper.d(TAG, "删除文件4 " + outputPath);
            file.delete();
        }
        if (isContainsAudio(inputPath)) {
            mergeVA2(inputPath, outputPath);
        } else {
            toMp4FFmpeg(inputPath, outputPath);
        }
    }

    /**
     *  分离视频
     * @param inputPath
     * @param outputPath
     */
    private void separateVideo(String inputPath, String outputPath) {
        LogHelper.d(TAG, "分离视频");
        File file = new File(outputPath);
        if (file.exists()) {
            file.delete();
        }
        // "-vcodec copy" keeps the video stream without re-encoding, and "-an" drops the audio.
        String[] cmd = {"ffmpeg", "-i", inputPath, "-vcodec", "copy", "-an", outputPath};

        FFmpegCmdBean temp = new FFmpegCmdBean();
        temp.setCmd(cmd);
        temp.setMasterId(MASTER_ID_TRANSCODE);
        temp.setBranchId(BRANCH_ID_SEPARATE_VIDEO);
        addCmd(temp);
    }

    /**
     * 分离音频
     * @param inputPath
     * @param outputPath
     */
    private void separateAudio(String inputPath, String outputPath) {
        LogHelper.d(TAG, "分离音频");
        File file = new File(outputPath);
        if (file.exists()) {
            file.delete();
        }
        // "-vn" drops the video, leaving only the input's audio stream in the output.
        String[] cmd = {"ffmpeg", "-i", inputPath, "-vcodec", "copy", "-vn", outputPath};
        FFmpegCmdBean audioCmd = new FFmpegCmdBean();
        audioCmd.setCmd(cmd);
        audioCmd.setMasterId(MASTER_ID_TRANSCODE);
        audioCmd.setBranchId(BRANCH_ID_SEPARATE_AUDIO);
        addCmd(audioCmd);
    }

    /**
     * 合成音画
     * @param videoInputPath
     * @param audioInputPath
     * @param outputPath
     */
    private void mergeVA(String videoInputPath, String audioInputPath, String outputPath) {
        LogHelper.d(TAG, "音视频合成");
        File file = new File(outputPath);
        if (file.exists()) {
            file.delete();
        }
        // Video is copied as is while audio is re-encoded to AAC; "-strict experimental" lets
        // FFmpeg use its built-in AAC encoder.
        String[] cmd = {"ffmpeg", "-i", videoInputPath, "-i", audioInputPath, "-c:v", "copy", "-c:a", "aac",
                "-strict", "experimental", outputPath};
        FFmpegCmdBean mergeCmd = new FFmpegCmdBean();
        mergeCmd.setCmd(cmd);
        mergeCmd.setMasterId(MASTER_ID_TRANSCODE);
        mergeCmd.setBranchId(BRANCH_ID_MERGE_AV);
        addCmd(mergeCmd);
    }

    /**
     * Runs FFmpeg directly on the caller's thread without the queue, reporting progress, success
     * and failure to ICmdProgress.
     */
    private void mergeVA2(String inputPath, String outputPath) {
        //删除文件
        File file = new File(outputPath);
        if (file.exists()) {
            LogHelper.d(TAG, "删除文件5 " + outputPath);
            file.delete();
        }
        // This job bypasses `cmdList` and `isProcess`, so the queue may run alongside it, and it
        // writes the same `isSuccess` field that queued commands use.
        FFmpegCmd.execute(FFmpegUtil.transformVideo(inputPath, outputPath), new OnHandleListener() {
            @Override
            public void onBegin() {
                LogHelper.d(TAG, "转码 onBegin ");

            }

            @Override
            public void onMsg(String msg) {
                LogHelper.d(TAG, "转码 msg " + msg);
            }

            @Override
            public void onProgress(int progress, int max) {
                LogHelper.d(TAG, "转码 onProgress() " + progress + " duration " + max);
                if (mICmdProgress != null) {
                    mICmdProgress.progress(progress);
                }
            }

            @Override
            public void onEnd(int resultCode, String resultMsg) {
                LogHelper.d(TAG, "转码 onEnd() " + resultCode + " resultMsg " + resultMsg);
                // Set before the listener is called, so isSuccess() already holds this outcome
                // inside success or onfail.
                isSuccess = resultCode == 0;
                if (mICmdProgress != null) {
                    if (resultCode != 0) {
                        mICmdProgress.onfail(resultMsg);
                    } else {
                        mICmdProgress.success();
                    }
                }
            }
        });
    }

    private void toMp4FFmpeg(String inputPath, String outputPath) {
        //删除文件
        File file = new File(outputPath);
        if (file.exists()) {
            LogHelper.d(TAG, "删除文件6 " + outputPath);
            file.delete();
        }
        // Copies streams without re-encoding, keeping the input's video and audio. aac_adtstoasc
        // converts ADTS-framed AAC into the form the MP4 container stores.
        String[] cmd = {"ffmpeg", "-i", inputPath, "-c", "copy", "-map", "0:v", "-map", "0:a", "-bsf:a",
                "aac_adtstoasc", outputPath};
        addCmd(cmd);
    }

    private void execFFmpegBinary(final String[] command) {
        FFmpegCmd.execute(command, new OnHandleListener() {
            @Override
            public void onBegin() {
                LogHelper.d(TAG, "转码 onBegin ");
                // Both callbacks re-mark the job as running and unfinished, so isSuccess() reads
                // false for the whole run.
                isProcess = true;
                isSuccess = false;
            }

            @Override
            public void onMsg(String msg) {
                LogHelper.d(TAG, "转码 msg " + msg);
            }

            @Override
            public void onProgress(int progress, int max) {
                LogHelper.d(TAG, "转码 onProgress() " + progress + " duration " + max);
                isProcess = true;
                isSuccess = false;
                if (mICmdProgress != null) {
                    mICmdProgress.progress(progress);
                }
            }

            @Override
            public void onEnd(int resultCode, String resultMsg) {
                LogHelper.d(TAG, "转码 onEnd() " + resultCode + " resultMsg " + resultMsg);
                if (resultCode != 0) {
                    // endProcess may already start the next command, so the failed one is kept first.
                    FFmpegCmdBean failedCmd = currentCmd;
                    endProcess();
                    isSuccess = false;
                    // 删除失败命令留下的输出文件（命令可能未设置输出路径）
                    String output = failedCmd.getOutput();
                    if (output != null) {
                        File tempFile = new File(output);
                        if (tempFile.exists()) {
                            LogHelper.d(TAG, "删除文件7 " + output);
                            tempFile.delete();
                        }
                    }
                    LogHelper.e(TAG, "ffmpeg onFailure " + resultMsg);
                    if (mICmdProgress != null) {
                        mICmdProgress.onfail(resultMsg);
                    }

                    return;
                }

                // success() fires before endProcess and before `isSuccess` turns true, so
                // isSuccess() read inside that callback still returns false. Callers should judge
                // the outcome by which callback fires.
                if (mICmdProgress != null) {
                    mICmdProgress.success();
                }
                endProcess();
                isSuccess = true;
            }
        });
    }

    /**
     * 判断视频是否含有音频
     * @param path 视频路径
     * @return true:有音频   false:无音频
     */
    public boolean isContainsAudio(String path) {
        File file = new File(path);

        // A missing file counts as having no audio, as does any file MediaMetadataRetriever cannot
        // open below.
        if (!file.exists()) {
            Log.d(TAG, "视频文件不存在");
            return false;
        }

        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(file.getAbsolutePath());
        } catch (RuntimeException e) {
            Log.d(TAG, "setDataSource failed " + e.getMessage());
            return false;
        }
        // METADATA_KEY_HAS_AUDIO gives a non-empty value only when the file has an audio track, so
        // any non-empty string counts as audio.
        String audioString = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        if (!TextUtils.isEmpty(audioString)) {
            Log.d(TAG, "audioString " + audioString);
            return true;
        }
        return false;
    }

    /**
     * progress receives the int progress value from FFmpeg widened to float, and onfail receives
     * FFmpeg's result message.
     */
    public interface ICmdProgress {
        void onfail(String msg);

        void progress(float progress);

        void success();
    }

    /**
     * Only stored and returned here, default true; this class never acts on it.
     */
    public boolean isShowPath() {
        return isShowPath;
    }

    public void setShowPath(boolean showPath) {
        isShowPath = showPath;
    }
}
