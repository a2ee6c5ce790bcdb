/*
 * Static presets that push ijkplayer options onto an IjkMediaPlayer for three playback cases.
 * setRtspOption and setEeasytechRtspOption take rotation, resolution-change and OpenSLES choices
 * from Settings, and the decode mode, network cache and preview mode from SharedPreferencesUtil,
 * then add fixed RTSP-over-TCP values. setIjkOption needs neither Settings nor a Context and
 * applies a fixed software-decode, large-buffer preset. Each method first silences native logging
 * and sets dns_cache_clear before any other option.
 */
package com.taldeza.dv.activitys.preview.view.ijk;

import android.content.Context;
import android.util.Log;

import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IJKOption {
    private static String TAG = "IJKOption";


    /**
     * Live RTSP preset: hardware or software decoding by the stored decode mode, small buffers
     * with packet buffering off, and frame dropping on poor networks controlled by the preview
     * mode.
     */
    public static void setRtspOption(IjkMediaPlayer ijkMediaPlayer, Settings settings,
            Context context) {
        LogHelper.d(TAG, "RTSP 参数");
        // Read once per call, so a changed decode preference takes effect the next time a preset
        // is applied.
        int decodeModel = SharedPreferencesUtil.getDecodeModel(context);
        // A static native call with no player argument, so the silent log level is not tied to
        // this player.
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1L);

        // Decode mode 0 selects hardware decoding through mediacodec; any other stored value falls
        // to software decoding in the else branch.
        if (decodeModel == 0) {
            //硬解
            LogHelper.d(TAG, "ijkSetting 硬解");
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "videotoolbox", 1);
            //媒体编码自动旋转
            int isAuto = settings.getUsingMediaCodecAutoRotate() ? 1 : 0;
            // Both Settings booleans become 1 or 0 options here; the software branch never reads
            // them.
            if (isAuto == 1) {
                LogHelper.d(TAG, "ijkSetting 媒体编码自动旋转");
                ijkMediaPlayer
                        .setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1L);
            } else {
                LogHelper.d(TAG, "ijkSetting 媒体编码不自动旋转");
                ijkMediaPlayer
                        .setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0L);
            }
            //媒体编解码器处理分辨率更改
            int re = settings.getMediaCodecHandleResolutionChange() ? 1 : 0;
            if (re == 1) {
                LogHelper.d(TAG, "ijkSetting 媒体编解码器处理分辨率更改");
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "mediacodec-handle-resolution-change", 1);
            } else {
                LogHelper.d(TAG, "ijkSetting 媒体编解码器处理分辨率不更改");
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "mediacodec-handle-resolution-change", 0);
            }
        } else {
            LogHelper.d(TAG, "ijkSetting 软解");
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        }

        //使用OpenSLES
        int opensles = settings.getUsingOpenSLES() ? 1 : 0;
        // OpenSLES is chosen from Settings whatever the decode mode.
        if (opensles == 1) {
            LogHelper.d(TAG, "ijkSetting 使用OpenSLES");
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
        } else {
            LogHelper.d(TAG, "ijkSetting 不使用OpenSLES");
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        }
        //解码像素格式
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format",
                842225234L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

        Log.e(TAG, "initOptions");
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1);
        // Forces RTSP over TCP; start-on-prepared makes playback begin as soon as preparation
        // finishes.
        ijkMediaPlayer
                .setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1);
        // Packet buffering off and max-buffer-size 1 keep queued data minimal; setIjkOption
        // instead turns buffering on with a 15 MiB limit.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "mediacodec-handle-resolution-change", 0L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 1L);

        //当队列中存储的帧数(OPT_CATEGORY_PLAYER)
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 100L);

        //设置缓存大小
        int m_video_buffer_time = SharedPreferencesUtil.getNetWorkCache(context);
        // Stored network cache values above 30 are replaced by 20 and written back, so the
        // preference is corrected once: a stored 45 becomes 20 for this and later calls, while 30
        // or less passes through unchanged.
        if (m_video_buffer_time > 30) {
            m_video_buffer_time = 20;
            SharedPreferencesUtil.setNetWorkCache(context, 20);
        }
        // max_cached_duration receives the checked value, which is never above 30.
        ijkMediaPlayer
                .setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration",
                        m_video_buffer_time);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 200);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

        ijkMediaPlayer
                .setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", -16);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 0);
        // framedrop 5 and fps 20 are shared with setIjkOption; setEeasytechRtspOption keeps fps 20
        // but sets framedrop 0.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fps", 20);
        // Preview model 0 keeps every frame on poor networks; any other value sets
        // dropframe_when_poor_network to 1.
        if (SharedPreferencesUtil.getPreviewModel(context) == 0) {
            LogHelper.d("设置成不快放");
            ijkMediaPlayer
                    .setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "dropframe_when_poor_network", 0);
        } else {
            LogHelper.d("设置成快放");
            ijkMediaPlayer
                    .setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "dropframe_when_poor_network", 1);
        }

        // Marks the stream live, unlike setEeasytechRtspOption, which sets isLive to 0.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "isLive", 1);
    }

    /**
     * Fixed preset with no Settings or preferences: always software decoding, no OpenSLES, RV32
     * overlay, packet buffering on and large buffers; isLive and max_cached_duration are not set.
     */
    public static void setIjkOption(IjkMediaPlayer ijkMediaPlayer) {
        LogHelper.d(TAG, "播放器 6 参数");
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1L);

        //软解
        LogHelper.d(TAG, "ijkSetting 软解");
        // Software decoding is fixed; getDecodeModel is never read, so the stored decode choice
        // has no effect on this preset.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);

        //不使用OpenSLES
        LogHelper.d(TAG, "ijkSetting 不使用OpenSLES");
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        //解码像素格式
        LogHelper.d(TAG, "ijkSetting 像素格式 SDL_FCC_RV32");
        // Uses the library's named RV32 constant rather than the raw number passed by the two RTSP
        // presets.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format",
                IjkMediaPlayer.SDL_FCC_RV32);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

        Log.e(TAG, "initOptions");
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1);
        ijkMediaPlayer
                .setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
        // analyzemaxduration 100, as in setRtspOption; setEeasytechRtspOption uses 500.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "mediacodec-handle-resolution-change", 0);
        // Packet buffering is on here, while both RTSP presets turn it off.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 1);
        // 15 * 1024 * 1024 = 15,728,640 bytes, against 1 in setRtspOption and 10 in
        // setEeasytechRtspOption.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 15 * 1024
                * 1024);//15M
        // 当队列中存储的帧数(OPT_CATEGORY_PLAYER)
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 100L);

        // 10 * 1024 * 1024 = 10,485,760, far larger than the probesize of 200 in both RTSP
        // presets, so probing reads much more data before playback.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10 * 1024 * 1024);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        ijkMediaPlayer
                .setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", -16);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fps", 20);

        // Frame dropping on poor networks is always off here; no preview-mode lookup is made.
        LogHelper.d("设置成不快放");
        ijkMediaPlayer
                .setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "dropframe_when_poor_network", 0);

    }

    /**
     * Same structure and preference handling as setRtspOption but with other fixed values:
     * analyzemaxduration 500, max-buffer-size 10, infbuf 1, skip_loop_filter 0x30, framedrop 0,
     * frame dropping on poor networks always off, and isLive 0.
     */
    public static void setEeasytechRtspOption(IjkMediaPlayer ijkMediaPlayer, Settings settings,
            Context context) {
        LogHelper.d(TAG, "Eeasytech RTSP 参数");
        int decodeModel = SharedPreferencesUtil.getDecodeModel(context);
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1L);

        // Same decode-mode rule as setRtspOption: 0 means hardware, anything else software.
        if (decodeModel == 0) {
            //硬解
            LogHelper.d(TAG, "ijkSetting 硬解");
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "videotoolbox", 1);
            //媒体编码自动旋转
            int isAuto = settings.getUsingMediaCodecAutoRotate() ? 1 : 0;
            if (isAuto == 1) {
                LogHelper.d(TAG, "ijkSetting 媒体编码自动旋转");
                ijkMediaPlayer
                        .setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1L);
            } else {
                LogHelper.d(TAG, "ijkSetting 媒体编码不自动旋转");
                ijkMediaPlayer
                        .setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0L);
            }
            //媒体编解码器处理分辨率更改
            int re = settings.getMediaCodecHandleResolutionChange() ? 1 : 0;
            if (re == 1) {
                LogHelper.d(TAG, "ijkSetting 媒体编解码器处理分辨率更改");
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "mediacodec-handle-resolution-change", 1);
            } else {
                LogHelper.d(TAG, "ijkSetting 媒体编解码器处理分辨率不更改");
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "mediacodec-handle-resolution-change", 0);
            }
        } else {
            LogHelper.d(TAG, "ijkSetting 软解");
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        }

        //使用OpenSLES
        int opensles = settings.getUsingOpenSLES() ? 1 : 0;
        if (opensles == 1) {
            LogHelper.d(TAG, "ijkSetting 使用OpenSLES");
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
        } else {
            LogHelper.d(TAG, "ijkSetting 不使用OpenSLES");
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        }
        //解码像素格式
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format",
                842225234L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

        Log.e(TAG, "initOptions");
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1);
        ijkMediaPlayer
                .setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 500L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "mediacodec-handle-resolution-change", 0L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 10L);

        //当队列中存储的帧数(OPT_CATEGORY_PLAYER)
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 100L);

        //设置缓存大小
        int m_video_buffer_time = SharedPreferencesUtil.getNetWorkCache(context);
        // Same check as setRtspOption: a stored value above 30 is rewritten to 20 in preferences.
        if (m_video_buffer_time > 30) {
            m_video_buffer_time = 20;
            SharedPreferencesUtil.setNetWorkCache(context, 20);
        }
        ijkMediaPlayer
                .setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration",
                        m_video_buffer_time);
        // infbuf is 1 here, where setRtspOption uses 0.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 200);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

        ijkMediaPlayer
                .setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0x30);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 0);
        // framedrop 0, against 5 in the other two presets.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 0L);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fps", 20);

        // Unlike setRtspOption, getPreviewModel is not consulted, so frame dropping on poor
        // networks stays off for every preview mode.
        LogHelper.d("设置成不快放");
        ijkMediaPlayer
                .setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "dropframe_when_poor_network", 0);

        // isLive 0 here against 1 in setRtspOption; setIjkOption leaves it unset.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"isLive",0);
    }
}
