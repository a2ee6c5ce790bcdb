// Stand-in for AMap's OfflineMapManager: there is no map server; its own small catalogue (a few
// provinces and cities) stands for the server's, and a download of a catalogued city reports its
// progress on the main thread (LOADING 20..80 %, then SUCCESS 100 %, one step each STEP_MS) and
// then lists the city as downloaded. The loaded callback is posted to the main thread.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class OfflineMapManager {
    /** Time between two progress reports of a download. */
    public static final long STEP_MS = 500;

    private final ArrayList<OfflineMapProvince> provinces = new ArrayList<>();
    private final ArrayList<OfflineMapCity> downloaded = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OfflineMapDownloadListener downloadListener;

    /**
     * Only onDownload is ever called in this stub; nothing here triggers onCheckUpdate or
     * onRemove, which AMap reports for its update checks and removals.
     */
    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String name);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }

    public interface OfflineLoadedListener {
        void onVerifyComplete();
    }

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.downloadListener = listener;
        province("北京市", "北京市", 52_428_800L);
        province("广东省", "广州市", 41_943_040L, "深圳市", 36_700_160L, "珠海市", 9_437_184L);
        province("浙江省", "杭州市", 31_457_280L, "宁波市", 18_874_368L);
    }

    /** A province and its cities, given as name, size (bytes) pairs. */
    private void province(String name, Object... cities) {
        OfflineMapProvince province = new OfflineMapProvince(name);
        for (int i = 0; i + 1 < cities.length; i += 2) {
            province.getCityList().add(new OfflineMapCity((String) cities[i], (Long) cities[i + 1]));
        }
        provinces.add(province);
    }

    public void setOnOfflineLoadedListener(final OfflineLoadedListener listener) {
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVerifyComplete();
            }
        });
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        return provinces;
    }

    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        return downloaded;
    }

    /** Starts the download of a catalogued city; one already loading or done is left as it is. */
    public void downloadByCityName(String name) {
        // A name that is not in the catalogue is ignored here without any error, whereas AMap's
        // downloadByCityName declares AMapException.
        for (OfflineMapProvince province : provinces) {
            for (OfflineMapCity city : province.getCityList()) {
                if (city.getCity().equals(name)) {
                    if (city.state == OfflineMapStatus.CHECKUPDATES) {
                        city.state = OfflineMapStatus.LOADING;
                        city.completeCode = 0;
                        handler.postDelayed(() -> step(city), STEP_MS);
                    }
                    return;
                }
            }
        }
    }

    private void step(OfflineMapCity city) {
        city.completeCode += 20;
        if (city.completeCode >= 100) {
            city.state = OfflineMapStatus.SUCCESS;
            downloaded.add(city);
        } else {
            handler.postDelayed(() -> step(city), STEP_MS);
        }
        if (downloadListener != null) {
            downloadListener.onDownload(city.state, city.completeCode, city.getCity());
        }
    }

    public void destroy() {
        downloadListener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
