/*
 * Acts as the variant's customisation root: it hands out the layout, string, colour, drawable and
 * configuration providers. It also answers locale-dependent questions: asset pages, the start
 * image, banner entries, the notification name and the package name. Each provider getter builds a
 * new object on every call, so callers get no shared instance. Locale choices test Utils.isZh
 * first, and English is the fallback.
 */
package com.taldeza.oemhidvr;

import android.content.Context;
import android.widget.ImageView;

import com.prirolix.base.bean.DataBean;
import com.prirolix.base.oem.IAppConfiguration;
import com.prirolix.base.oem.IColorId;
import com.prirolix.base.oem.IDrawableId;
import com.prirolix.base.oem.ILayoutId;
import com.prirolix.base.oem.IStringId;
import com.prirolix.base.oem.waycam.IOemWaycam;
import com.prirolix.base.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class IOemHidvr extends IOemWaycam {

    /**
     * LayoutIdHidvr has no fields, so the fresh instance made on each call behaves the same as any
     * earlier one.
     */
    @Override
    public ILayoutId getLayoutId() {
        return new LayoutIdHidvr();
    }

    @Override
    public IStringId getStringId() {
        return new StringIdHidvr();
    }

    @Override
    public IColorId getColorId() {
        return new ColorIdHidvr();
    }

    /**
     * The checks run in order: Chinese, then Vietnamese, then the fallback. All three branches
     * resolve to pic_start_page.
     */
    @Override
    public int getStartPage(Context context) {
        int res;
        if (Utils.isZh(context)){//中语言
            res = R.drawable.pic_start_page;
        }else{
            if (Utils.isVN(context)) {//越南语
                res = R.drawable.pic_start_page;
            } else {//英语
                res = R.drawable.pic_start_page;
            }
        }
        return res;
    }

    @Override
    public String getUserAgreement(Context context) {
        String str;
        if (Utils.isZh(context)){//中语言
            str = "file:///android_asset/changhong_UserAgreement_cn.html";
        }else{
            str = "file:///android_asset/changhong_UserAgreement_en.html";
        }
        return str;
    }

    /**
     * Follows the same locale rule as getUserAgreement, choosing between the Chinese and English
     * privacy-policy assets.
     */
    @Override
    public String getPrivacyPolicy(Context context) {
        String str;
        if (Utils.isZh(context)){//中语言
            str = "file:///android_asset/golook_privacy_policy.html";
        }else{
            str = "file:///android_asset/golook_privacy_policy_en.html";
        }
        return str;
    }

    @Override
    public String getConnectHelp(Context context) {
        String str;
        if (Utils.isZh(context)){//中语言
            str = "file:///android_asset/changhong_linkhelp_cn.html";
        }else{
            str = "file:///android_asset/changhong_linkhelp_en.html";
        }
        return str;
    }

    /**
     * Builds a new list on each call, with two entries in fixed order; the labels are Chinese
     * literals whatever the locale, and both entries pass 1 as the third argument.
     */
    @Override
    public List<DataBean> getBannerPage(Context context) {
        List<DataBean> bannerData = new ArrayList<>();
        bannerData.add(new DataBean(R.drawable.changhong_banner1, "分享", 1));
        bannerData.add(new DataBean(R.drawable.changhong_banner2, "手机互联", 1));
        return bannerData;
    }

    @Override
    public IDrawableId getDrawableId() {
        return new DrawableIdHidvr();
    }

    /**
     * Returns a new AppConfigurationHidvr, so the variant's feature flags in that class take
     * effect wherever the configuration is read through this getter.
     */
    @Override
    public IAppConfiguration getAppConfiguration() {
        return new AppConfigurationHidvr();
    }

    @Override
    public int getNotificaionName() {
        return R.string.changhong_app_name;
    }

    @Override
    public ImageView.ScaleType getBannerScaleType() {
        return ImageView.ScaleType.FIT_XY;
    }

    @Override
    public String getAppPackageName() {
        return "com.taldeza.dv";
    }

    @Override
    public String getBuglyAppId() {
        return "YOUR_BUGLY_APP_ID";
    }
}
