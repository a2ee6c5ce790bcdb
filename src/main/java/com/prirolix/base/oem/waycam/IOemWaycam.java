/*
 * Provides the Waycam build's OEM customization: locale-dependent start and banner images, the
 * agreement, privacy and connection-help pages, the notification name and icon, the package name
 * and the default Wi-Fi whitelist string. The resource-id groups come from LayoutIdWaycam,
 * DrawableIdWaycam, StringIdWaycam, ColorIdWaycam and AppConfigurationWaycam, and each getter
 * creates a new one per call. Locale choices go through Utils.isZh, and for images also
 * Utils.isVN, tested in that order. The class has no fields, so its methods can be called in any
 * order.
 */
package com.prirolix.base.oem.waycam;

import android.content.Context;
import android.widget.ImageView;

import com.prirolix.base.R;
import com.prirolix.base.bean.DataBean;
import com.prirolix.base.oem.IAppConfiguration;
import com.prirolix.base.oem.IColorId;
import com.prirolix.base.oem.IDrawableId;
import com.prirolix.base.oem.ILayoutId;
import com.prirolix.base.oem.IOem;
import com.prirolix.base.oem.IStringId;
import com.prirolix.base.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * app 定制化接口的，主要涉及布局等和OEM相关的客制化设计
 */

public class IOemWaycam implements IOem {
    /**
     * Chinese is tested before Vietnamese, so a Context for which both isZh and isVN hold gets the
     * Chinese image, and one where neither holds gets the _en image.
     */
    @Override
    public int getStartPage(Context context) {
        if (Utils.isZh(context)) {
            return R.drawable.pic_start_page;
        } else if(Utils.isVN(context)) {
            return R.drawable.pic_start_page_vn;
        } else {
            return R.drawable.pic_start_page_en;
        }
    }

    /**
     * Builds a new list on every call with exactly two entries, share first and phone connect
     * second, so callers may change the result; only the drawable and label vary by locale, and
     * the third argument is 1 in each case.
     */
    @Override
    public List<DataBean> getBannerPage(Context context) {
        List<DataBean> data = new ArrayList<>();
        if (Utils.isZh(context)) {
            data.add(new DataBean(R.drawable.share,"分享", 1));
            data.add(new DataBean(R.drawable.phone_connect,"手机互联", 1));
        } else if(Utils.isVN(context)) {
            // The Vietnamese branch changes only the images; its labels are the same _en strings
            // as the default branch.
            data.add(new DataBean(R.drawable.share_vn,"分享_en", 1));
            data.add(new DataBean(R.drawable.phone_connect_vn,"手机互联_en", 1));
        }else {
            data.add(new DataBean(R.drawable.share_en,"分享_en", 1));
            data.add(new DataBean(R.drawable.phone_connect_en,"手机互联_en", 1));
        }

        return data;
    }

    /**
     * Both results point into the APK's bundled assets, so the page loads offline; only the _cn or
     * _en file name differs.
     */
    @Override
    public String getUserAgreement(Context context) {
        if (Utils.isZh(context)) {
            return "file:///android_asset/UserAgreement_cn.html";
        } else {
            return "file:///android_asset/UserAgreement_en.html";
        }
    }

    /**
     * Unlike the other page getters, only the Chinese result is a bundled asset; every other
     * locale gets a remote http page, so showing it needs a network connection.
     */
    @Override
    public String getPrivacyPolicy(Context context) {
        if (Utils.isZh(context)) {
            return "file:///android_asset/yszc.html";
        } else {
            return "http://www.vendor.example/statement/en.html";
        }
    }

    /**
     * Same Chinese-or-English asset choice as getUserAgreement; Vietnamese is not handled
     * separately here.
     */
    @Override
    public String getConnectHelp(Context context) {
        if (Utils.isZh(context)) {
            return "file:///android_asset/linkhelp_cn.html";
        } else {
            return "file:///android_asset/linkhelp_en.html";
        }
    }

    /**
     * CENTER_INSIDE scales a banner down to fit the view while keeping its aspect ratio and never
     * enlarges it, so small images keep their own size.
     */
    @Override
    public ImageView.ScaleType getBannerScaleType() {
        return ImageView.ScaleType.CENTER_INSIDE;
    }

    /**
     * Each call returns a new instance; the implementation classes hold no fields, so any two
     * instances behave the same.
     */
    @Override
    public ILayoutId getLayoutId() {
        return new LayoutIdWaycam();
    }

    @Override
    public IDrawableId getDrawableId() {
        return new DrawableIdWaycam();
    }

    @Override
    public IStringId getStringId() {
        return new StringIdWaycam();
    }

    @Override
    public IColorId getColorId() {
        return new ColorIdWaycam();
    }

    @Override
    public IAppConfiguration getAppConfiguration() {
        return new AppConfigurationWaycam();
    }

    /**
     * The app name string resource, reused as the foreground-service notification title.
     */
    @Override
    public int getNotificaionName() {
        return R.string.app_name;
    }

    @Override
    public int getNotificaionIcon() {
        return R.drawable.logo_icon;
    }

    /**
     * A literal equal to Const.PKG_WAYCAM, not read from the Context, so it stays the same
     * whatever package the app is installed under.
     */
    @Override
    public String getAppPackageName() {
        return "com.lorvivan.hicam";
    }

    @Override
    public String getBuglyAppId() {
        return "YOUR_BUGLY_APP_ID";
    }

    /**
     * Always null in this build, whatever list is passed in, so callers must handle a null device.
     */
    @Override
    public String getCurrentDevice(String defultWifiList) {
        return null;
    }

    /**
     * Returns one string of names joined by commas with no trailing comma: splitting on a comma
     * yields fvDvr first and CZ_22 last.
     */
    @Override
    public String getDefultWifiList() {
        // Some entries repeat (HS-DVR, DVR-MTD and CZ_22 among them), several contain spaces, some
        // names appear in more than one letter case (HiDvr, Hidvr), and short entries such as DVR,
        // CAR and YZ sit beside longer names that start with them, so what matches depends on
        // whether the caller compares whole names, prefixes or ignores case.
        String def = "fvDvr" + "," +
                "HiDvr" + "," +
                "HimDvr" + "," +
                "Cardvr1079" + "," +
                "SUNLINK-C029HM" + "," +
                "WJC" + "," +
                "HS-DVR" + "," +
                "GOLIFE-DVR" + "," +
                "LLD" + "," +
                "SUNLINK-C029HY" + "," +
                "BDMF-S" + "," +
                "HS-DVR" + "," +
                "HiMdvr" + "," +
                "Bentu" + "," +
                "LN-DVR" + "," +
                "DVR-XP" + "," +
                "ROGA" + "," +
                "carDvr1108" + "," +
                "LN-4KDVR" + "," +
                "JCR" + "," +
                "HimtDvr" + "," +
                "HimdDvr" + "," +
                "HimeDvr" + "," +
                "HimesDvr" + "," +
                "HimecDvr" + "," +
                "SZTT-" + "," +
                "STZZ-" + "," +
                "car_dvr1108" + "," +
                "CARDV-HA5S54" + "," +
                "CARDV" + "," +
                "DVR-MG" + "," +
                "carDvrH" + "," +
                "Sieco" + "," +
                "HimedDvr" + "," +
                "SUNLINK-C029HYM" + "," +
                "HimcDvr" + "," +
                "YZS" + "," +
                "YZH" + "," +
                "YZ" + "," +
                "YZM" + "," +
                "YZDVR01" + "," +
                "YZDVR02" + "," +
                "carDV08" + "," +
                "WIFI_DVR" + "," +
                "CWM" + "," +
                "Hime3Dvr" + "," +
                "AX2V" + "," +
                "CLZ" + "," +
                "CarDv" + "," +
                "HimesrDvr" + "," +
                "HimaeDvr" + "," +
                "HimbeDvr" + "," +
                "S25" + "," +
                "DSGK" + "," +
                "BDMF-H" + "," +
                "R250" + "," +
                "E25" + "," +
                "SUNLINK_C029HYS" + "," +
                "DX-DVR1-M4K" + "," +
                "BDMF" + "," +
                "LAENMOU" + "," +
                "MCD" + "," +
                "KleuoWIFI" + "," +
                "Hiddvr-LSA" + "," +
                "Hi2K" + "," +
                "BJK" + "," +
                "4K46" + "," +
                "4K20" + "," +
                "Marbella-EX2Mini" + "," +
                "DVR-MT" + "," +
                "XMY" + "," +
                "PHILIPS-F1" + "," +
                "HieDvr" + "," +
                "2K_CarDV_MKD" + "," +
                "YADZ" + "," +
                "DVR-MSS" + "," +
                "DVR-MSD" + "," +
                "HimesrlDvr" + "," +
                "HimeslDvr" + "," +
                "HimelDvr" + "," +
                "WIFI_5G" + "," +
                "CarDVRhys" + "," +
                "DVR-MTD" + "," +
                "DVR-MTS" + "," +
                "LNKJ" + "," +
                "HiecDvr" + "," +
                "CAR-G73" + "," +
                "KR" + "," +
                "HS4K20" + "," +
                "CarDV-HYS" + "," +
                "LAENMOU" + "," +
                "CAR-H86Y" + "," +
                "DVR-HS" + "," +
                "DVR-M1" + "," +
                "DVR-M2" + "," +
                "DVR-MTD" + "," +
                "DVR-MTS" + "," +
                "CAR_H23Y" + "," +
                "DESGK" + "," +
                "CarDV_HYS" + "," +
                "DVR" + "," +
                "SZTT_V740_A" + "," +
                "DVR-MSD1" + "," +
                "CarDV_MXS" + "," +
                "MCD_740C" + "," +
                "DVR-MTD1" + "," +
                "CarDV_MKD" + "," +
                "CARDV_TL95" + "," +
                "CAR_H25S" + "," +
                "hiDvr.jg3518" + "," +
                "GST" + "," +
                "Hidvr" + "," +
                "CH-H" + "," +
                "CAR_DVR" + "," +
                "CH-M" + "," +
                "CH_C" + "," +
                "Audi_2K_DVR" + "," +
                "CHANGHONG" + "," +
                "ChangHong" + "," +
                "CARDVR_T710" + "," +
                "CAR_H25U" + "," +
                "Dvr" + "," +
                "CAR-H25C" + "," +
                "CAR_DVR_Y8" + "," +
                "HiecDvr_LCD740C" + "," +
                "HimDvr_SL_1440P" + "," +
                "ML" + "," +
                "CPZD" + "," +
                "AP" + "," +
                "MiLi" + "," +
                "Lipai" + "," +
                "Dual_CarDV_MKD" + "," +
                "AUDIOBANK-X-30pro" + "," +
                "eMMC_CarDV_MKD" + "," +
                "NIPPON_NIP710" + "," +
                "Bestsee" + "," +
                "MT" + "," +
                "Bestsee" + "," +
                "BU_Vehicle_DVR" + "," +
                "NavGear_MDV_3000" + "," +
                "XH003" + "," +
                "SUNLINK-C039HYZ" + "," +
                "ZestechC08" + "," +
                "PHIPIPS-F1" + "," +
                "AUDIOBANK-X-50PRO" + "," +
                "Noga_Trio" + "," +
                "Lenovo-S7" + "," +
                "XW" + "," +
                "K101" + "," +
                "DOD_SPE200" + "," +
                "LSA" + "," +
                "XH003pro" + "," +
                "BYD_DVR" + "," +
                "M200" + "," +
                "9800_2K_MKD" + "," +
                "CY_X9" + "," +
                "Shinco-C100" + "," +
                "SUNLINK-M3HY" + "," +
                "MOHAWK-MJ-V2" + "," +
                "cumenovo-s7" + "," +
                "VOX-5315V" + "," +
                "T650" + "," +
                "A60" + "," +
                "SAST" + "," +
                "iVR-1" + "," +
                "SANBACK_K300" + "," +
                "V686" + "," +
                "V08" + "," +
                "A61" + "," +
                "HiLDvr" + "," +
                "HisDvr" + "," +
                "KANZEN" + "," +
                "DLPAi-L05" + "," +
                "him_DL_1600P" + "," +
                "Frvesroe" + "," +
                "P1" + "," +
                "Gspeed" + "," +
                "C100" + "," +
                "HZ_DVR" + "," +
                "CAR" + "," +
                "4K_CarDV_MKD" + "," +
                "HZ-DVR" + "," +
                "Him_DL_2160P" + "," +
                "D170" + "," +
                "DLPAi-L06" + "," +
                "MCDvr" + "," +
                "Car-DVR" + "," +
                "aigo_a919_gk" + "," +
                "aigo_a919_d" + "," +
                "aigo_a919_s" + "," +
                "MR300" + "," +
                "Him_DL_1080P" + "," +
                "CARDV_740D" + "," +
                "MCD_740D" + "," +
                "DOD_SPE200" + "," +
                "DOD_SPE300" + "," +
                "DOD SPE300 Pro" + "," +
                "DOD_SPE400" + "," +
                "DOD_SPE400 Pro" + "," +
                "DOD_SPE800" + "," +
                "CY-X10" + "," +
                "RTL8189" + "," +
                "YTQMY" + "," +
                "XblitzX4" + "," +
                "HZ_DVR" + "," +
                "OVAMAN" + "," +
                "MJ" + "," +
                "Him_DL_1600P" + "," +
                "SUXI_S200pro" + "," +
                "SUXI_S100" + "," +
                "SUXI_S200" + "," +
                "GMX_P9" + "," +
                "GMX_P9_2K" + "," +
                "GMX_P9_3K" + "," +
                "GMX_P9_4K" + "," +
                "Hiyouth" + "," +
                "aigo_A919_2K" + "," +
                "aigo_A919_3K" + "," +
                "aigo_A919_4K" + "," +
                "FITCAMX793" + "," +
                "Cxyz" + "," +
                "Globalbyte_DVR" + "," +
                "XH005" + "," +
                "aigo_A919" + "," +
                "MCD_7208" + "," +
                "Him_SL_2160P" + "," +
                "Mohawk MJX2" + "," +
                "MohawkMJX2S" + "," +
                "EXTRG" + "," +
                "MCD_711E" + "," +
                "PROVISIONISR" + "," +
                "Him_SL_1600P" + "," +
                "SUXI_S300pro" + "," +
                "SUXI_S500pro" + "," +
                "lhd-MY0253" + "," +
                "Himdvr_LSA" + "," +
                "Him_SL_2160P" + "," +
                "HW" + "," +
                "HAOWEI" + "," +
                "MCD_72053" + "," +
                "Hidvr 11E63" + "," +
                "car-cam-gm0253D" + "," +
                "Wyve_S400" + "," +
                "MCD_7205" + "," +
                "QRDVR" + "," +
                "HiscDvr" + "," +
                "CARһDVR" + "," +
                "Hie2K" + "," +
                "WOODMAN" + "," +
                "CZ_22" + "," +
                "CAR_DVR_13" + "," +
                "CZ_22";

        return def;
    }

    /**
     * Always null in this build; callers must accept null.
     */
    @Override
    public String getEncryptionID() {
        return null;
    }

    /**
     * A fixed name string, separate from the list that getDefultWifiList returns.
     */
    @Override
    public String getWifiListPkg() {
        return "waycam.wifi.head.list";
    }

    @Override
    public boolean isCustomizedIP() {
        return false;
    }
}
