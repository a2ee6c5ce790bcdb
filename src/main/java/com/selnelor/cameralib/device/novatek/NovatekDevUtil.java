/*
 * Maps device setting codes and option labels to localized app strings for the capability list,
 * and returns the caller's default when a key has no mapping. Both methods are stateless switches
 * on a String. The Context is read only when a case matches, so an unmatched key returns the
 * default without using it.
 */
package com.selnelor.cameralib.device.novatek;

import static com.selnelor.cameralib.device.novatek.NovatekDvrConst.*;

import android.content.Context;

import com.prirolix.base.R;

public class NovatekDevUtil {
    /**
     * Several codes share one string: 8005, 8020 and 3038 all become the parking title, and 8038
     * and 3048 the same volume title. The app keys 10001, 10002 and 10003 also get titles here,
     * while 10004 to 10006 fall to the default. Matching is exact, so 2002 yields the video
     * resolution string while a code with no case returns defaultTitle unchanged.
     */
    public static String getTranslateTitle(String titleKey, Context mContext,String defaultTitle) {
        String translateTitle = defaultTitle;
        switch (titleKey){
            case NOVATEK_SET_ITEM_VIDEO_NORMAL_RESOLUTION:  //视频分辨率
                translateTitle = mContext.getString(R.string.video_resolution);//视频分辨率
                break;

            case NOVATEK_SET_ITEM_LANGUAGE: //语言
                translateTitle = mContext.getString(R.string.language);//语言
                break;
            case NOVATEK_SET_ITEM_AUDIO_CODEC: //录音
                translateTitle = mContext.getString(R.string.audio_codec);//录音
                break;
            case NOVATEK_SET_ITEM_SPLIT_TIME: //循环录制
                translateTitle = mContext.getString(R.string.split_time);//视频拆分
                break;
            case NOVATEK_SET_ITEM_GSR_SENSITIVITY: //重力感应灵敏度
                translateTitle = mContext.getString(R.string.gsr_sensitivity);//gsr灵敏度
                break;
            case NOVATEK_SET_ITEM_MIRROR_AND_FLIP: //镜像和翻转
                translateTitle = mContext.getString(R.string.sensor_rotate);//传感器翻转
                break;
            case NOVATEK_SET_ITEM_MOVIE_PARK_8005: //停车录像
            case NOVATEK_SET_ITEM_MOVIE_PARK_8020: //停车录像
            case NOVATEK_SET_ITEM_MOVIE_PARK: //停车录像录像
                translateTitle = mContext.getString(R.string.movie_park);//停车录像
                break;
            case NOVATEK_SET_ITEM_BEEP: //门铃音量
            case NOVATEK_SET_ITEM_BEEP_3048: //门铃声音量
                translateTitle = mContext.getString(R.string.video_volume);//门铃声音量
                break;
            case NOVATEK_SET_ITEM_MOVIE_DATEIMPRINT: //时间水印
                translateTitle = mContext.getString(R.string.movie_dateimprint);//时间水印
                break;
            case NOVATEK_SET_ITEM_EV: //亮度EV
                translateTitle = mContext.getString(R.string.ev);//亮度EV
                break;

            case NOVATEK_SET_ITEM_TIMELAPSE: //延时摄影
                translateTitle = mContext.getString(R.string.timelapse_fps);
                break;
            case NOVATEK_SET_ITEM_TIMELAPSE_TIME: //延时拍摄时间间隔
                translateTitle = mContext.getString(R.string.timelapse_time);
                break;
            case NOVATEK_SET_ITEM_PARKING_GUARD: //停车监控、
                translateTitle = mContext.getString(R.string.screen_stop_car);
                break;
                
            case NOVATEK_SET_ITEM_PHOTO_NORMAL_RESOLUTION: //拍照分辨率
                translateTitle = mContext.getString(R.string.photo_size);
                break;

            case NOVATEK_SET_ITEM_WIFI_AUTO_RECORDING:
                translateTitle = mContext.getString(R.string.wifi_auto_recording);
                break;

            case NOVATEK_SET_ITEM_WDR:
                translateTitle = mContext.getString(R.string.wdr);
                break;
            case NOVTEK_SET_ITEM_TF_REMAIN_CAPACITY:
                translateTitle = mContext.getString(R.string.remaining_capacity_of_tf_card);
                break;
            //格式化TF卡
            case NOVTEK_SET_ITEM_FORMAT_TF:
                translateTitle = mContext.getString(R.string.format_sd_card); //格式化TF卡
                break;
            //恢复出厂设置
            case NOVTEK_SET_ITEM_RE_FACTORY_SETTINGS:
                translateTitle = mContext.getString(R.string.restore_settings); //恢复出厂设置
                break;
            case NOVTEK_SET_ITEM_ABOUT_DEV:
                translateTitle = mContext.getString(R.string.about_camera); //关于设备
                break;

        }

        return translateTitle;
    }

    /**
     * The result depends only on entrieKey, so a label maps the same way under every item: 13
     * becomes the 720 string whatever item it came from. Labels match exactly, so ON matches but
     * On does not. Anything without a case returns defaultTitle, including 5M, 8M and 3M and the
     * Chinese labels put in for item 8038.
     */
    public static String getTranslateEntrie(String itemKey, String entrieKey, Context mContext, String defaultTitle) {

        String translateEntrie = defaultTitle;
        switch (entrieKey){
            case NOVATEK_ENTRIE_ON: //开
                translateEntrie = mContext.getString(R.string.hi_entrie_on);//开
                break;
            case NOVATEK_ENTRIE_OFF: //关
                translateEntrie = mContext.getString(R.string.off);//关
                break;
            case NOVATEK_ENTRIE_LOW: //低
                translateEntrie = mContext.getString(R.string.low);//低
                break;
            case NOVATEK_ENTRIE_MED: //中
                translateEntrie = mContext.getString(R.string.middle);//中
                break;
            case NOVATEK_ENTRIE_HIGH: //高
                translateEntrie = mContext.getString(R.string.hi_entrie_high);//高
                break;

            //视频分辨率
            case NOVATEK_ENTRIE_17:
                // Only 17 and 13 are mapped, the same two values the default 2002 row in
                // NovatekCapabilityManager offers.
                translateEntrie = mContext.getString(R.string.media_model_1080);//1080
                break;
            case NOVATEK_ENTRIE_13:
                translateEntrie = mContext.getString(R.string.media_model_720);//720
                break;
            //时间
            case NOVATEK_ENTRIE_1MIN:
                translateEntrie = mContext.getString(R.string.min1);//1分钟
                break;
            case NOVATEK_ENTRIE_3MIN:
                translateEntrie = mContext.getString(R.string.min3);//3分钟
                break;

            //语言
            case DEVICE_LANGUAGE_EN:
                // xmlToList skips item 3008, so these cases apply only when another item or caller
                // passes one of these codes.
                translateEntrie = mContext.getString(R.string.device_language_en);
                break;
            case DEVICE_LANGUAGE_SC:
                translateEntrie = mContext.getString(R.string.device_language_sc);
                break;
            case DEVICE_LANGUAGE_TC:
                translateEntrie = mContext.getString(R.string.device_language_tc);
                break;
            case DEVICE_LANGUAGE_JP:
                translateEntrie = mContext.getString(R.string.device_language_jp);
                break;
            case DEVICE_LANGUAGE_RU:
                translateEntrie = mContext.getString(R.string.device_language_ru);
                break;
            case DEVICE_LANGUAGE_FR:
                translateEntrie = mContext.getString(R.string.device_language_fr);
                break;
            case DEVICE_LANGUAGE_DE:
                translateEntrie = mContext.getString(R.string.device_language_de);
                break;
            case DEVICE_LANGUAGE_ES:
                translateEntrie = mContext.getString(R.string.device_language_es);
                break;
            case DEVICE_LANGUAGE_PO:
                translateEntrie = mContext.getString(R.string.device_language_po);
                break;
            case DEVICE_LANGUAGE_IT:
                translateEntrie = mContext.getString(R.string.device_language_it);
                break;
        }

        return translateEntrie;
    }
}
