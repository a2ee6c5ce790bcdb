/*
 * Opens app-store detail pages for a given app and maps a phone brand or a market name to the
 * store package that should handle them. getInstance lazily builds one instance and fills two
 * static lookup lists, one for brand stores and one for third-party stores; the lookup methods
 * read those lists, so they only have data after getInstance has run. A caller can look up a store
 * package, check that it is installed, then pass it to startMarket or launchAppDetail, which send
 * a market details view intent aimed at that package.
 */
package com.selnelor.cameralib.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.selnelor.cameralib.bean.MarketBean;

import java.util.ArrayList;
import java.util.List;

public class MarketUtils {
    /**
     * Created on the first getInstance call; the two lists are static and filled in the same step,
     * so they stay null until then.
     */
    private static MarketUtils instance;
    private static List<MarketBean> officialMarketList;
    private static List<MarketBean> thirdpartiesMarketList;
    private static final String schemaUrl = "market://details?id=";

    public static MarketUtils getInstance(){
        if (instance == null){
            instance = new MarketUtils();
            officialMarketList = initOfficialMarketList();
            thirdpartiesMarketList = initThirdPartiesMarketList();
        }
        return instance;
    }

    public List<MarketBean> getThirdpartiesMarketList(){
        return thirdpartiesMarketList;
    }


    public  List<MarketBean> getOfficialMarketList(){
        return officialMarketList;
    }

    /**
     * start App Market
     * @param packageName the app's package name
     */
    public void startMarket(Context context, String packageName, String packageNameMarket) throws ActivityNotFoundException{
        // Delegates without catching, so a missing store reaches the caller as
        // ActivityNotFoundException.
        openMarket(context, packageName,packageNameMarket);
    }

    /**
     *
     * @param packageName  the app's package name
     */
    private void openMarket(Context context,String packageName,String marketPackage) throws ActivityNotFoundException{

        String urI = schemaUrl + packageName;
        Uri uri = Uri.parse(urI);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // setPackage limits resolution to the given store; if it is not installed, startActivity
        // throws ActivityNotFoundException instead of offering another handler.
        intent.setPackage(marketPackage);
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Any exception from getPackageInfo, such as NameNotFoundException for an absent package,
     * counts as not installed; null or empty names return false without a lookup.
     */
    public static boolean checkAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same check as checkAppInstalled, but it catches only NameNotFoundException, so other
     * exceptions propagate.
     */
    public boolean isInstalled(String pkgName, Context context) {
        if(!"".equals(pkgName) && pkgName.length() > 0){
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = null;
            }
            return packageInfo != null;
        }else{
            return false;
        }
    }

    /**
     * Tolerant variant of startMarket: an empty marketPkg leaves the intent unrestricted so the
     * system picks any handler for market URIs, and every exception, including a missing store, is
     * printed and swallowed.
     */
    public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) return;
            Uri uri = Uri.parse(schemaUrl + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception exception){
            exception.printStackTrace();
        }

    }

    // 根据当前的手机品牌，获取对应的应用商店的包名
    public  String getOfficialMarketPackage(String brand){
        // Matching is exact and case-sensitive against the upper-case brand keys, and the first
        // match wins; a brand in another case or not listed returns null, and some brands share
        // one store package.
        List<MarketBean> officialMarketList = getOfficialMarketList();
        for(MarketBean bean : officialMarketList){
            if(bean.getMarketName().equals(brand)){
                return bean.getMarketPackage();
            }
        }
        return null;
    }
    // 第三方应用 暂不需要区分手机
    public  String getThirdPartiesMarketPackage(String packageName){
        // Despite the parameter name, the value is compared with each entry's market name, not its
        // package.
        List<MarketBean> thirdpartiesMarketList = getThirdpartiesMarketList();
        for(MarketBean bean : thirdpartiesMarketList){
            if(bean.getMarketName().equals(packageName)){
                return bean.getMarketPackage();
            }
        }
        return null;
    }

    /**
     * Keys are upper-case brand names with no key repeated, so the order does not change any
     * lookup result.
     */
    private static List<MarketBean> initOfficialMarketList(){
        List<MarketBean> tmp = new ArrayList<MarketBean>();
        tmp.add(new MarketBean("HUAWEI","com.huawei.appmarket"));
        tmp.add(new MarketBean("OPPO","com.oppo.market"));
        tmp.add(new MarketBean("VIVO","com.bbk.appstore"));
        tmp.add(new MarketBean("XIAOMI","com.xiaomi.market"));
        tmp.add(new MarketBean("REDMI","com.xiaomi.market"));
        tmp.add(new MarketBean("LENOVO","com.lenovo.leos.appstore"));
        tmp.add(new MarketBean("MOTOROLA","com.lenovo.leos.appstore"));
        tmp.add(new MarketBean("360","com.qihoo.appstore"));
        tmp.add(new MarketBean("MEIZU","com.meizu.mstore"));
        tmp.add(new MarketBean("ZTE","zte.com.market"));
        tmp.add(new MarketBean("XIAOLAJIAO","com.zhuoyi.market"));
        tmp.add(new MarketBean("NUBIA","com.nubia.neostore"));
        tmp.add(new MarketBean("MEITU","com.android.mobile.appstore"));
        return tmp;
    }
    /**
     * Holds one entry, so getThirdPartiesMarketPackage returns a package only for that entry's
     * name.
     */
    private static List<MarketBean> initThirdPartiesMarketList(){
        List<MarketBean> tmp = new ArrayList<MarketBean>();
        tmp.add(new MarketBean("YYB","com.tencent.android.qqdownloader"));
        return tmp;
    }
}
