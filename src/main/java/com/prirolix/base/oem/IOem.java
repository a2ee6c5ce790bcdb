package com.prirolix.base.oem;

import android.content.Context;
import android.widget.ImageView;

import com.prirolix.base.bean.DataBean;

import java.util.List;

/**
 * OEM 接口，差异化功能相关的接口集合
 */
public interface IOem {

    // 获取启动界面的图片
    int getStartPage(Context context);

    // 接口用于设置功能介绍的图片
    List<DataBean> getBannerPage(Context context);

    // 用户服务协议, 隐私政策
    String getUserAgreement(Context context);
    /**
     * Returns an address string that may point to a bundled asset or to a remote page, depending
     * on the implementation and locale.
     */
    String getPrivacyPolicy(Context context);
    // 连接帮助页面
    String getConnectHelp(Context context);

    // 接口用于设置功能介绍的图片显示方式
    ImageView.ScaleType getBannerScaleType();

    // HiCam 布局差异
    ILayoutId getLayoutId();

    // HiCam 图片差异
    IDrawableId getDrawableId();

    // HiCam 字符串差异
    IStringId getStringId();

    // HiCam 颜色差异
    IColorId getColorId();

    // HiCam 功能差异
    IAppConfiguration getAppConfiguration();

    // 前台服务通知标题
    int getNotificaionName();

    // 前台服务通知图片图标
    int getNotificaionIcon();

    // APP 包名
    String getAppPackageName();

    // Bugly appid
    String getBuglyAppId();

    // Fvdr 当前机器
    String getCurrentDevice(String defultWifiList);

    // 获取Wifi白名单
    String getDefultWifiList();
    // 获取加密
    String getEncryptionID();

    /**
     * Tells callers whether this build uses a customized device IP instead of the default one.
     */
    boolean isCustomizedIP();

    // 获取Wifi白名单包
    String getWifiListPkg();
}
