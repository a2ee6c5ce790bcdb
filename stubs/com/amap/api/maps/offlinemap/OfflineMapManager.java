// Stand-in for AMap's OfflineMapManager: there is no map server, so the catalogue is empty
// unless provinces are added to it; a "download" marks a catalogued city done at once and
// reports it; the loaded callback is posted to the main thread.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class OfflineMapManager {
    private final ArrayList<OfflineMapProvince> provinces = new ArrayList<>();
    private final ArrayList<OfflineMapCity> downloaded = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OfflineMapDownloadListener downloadListener;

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

    public void downloadByCityName(String name) {
        for (OfflineMapProvince province : provinces) {
            for (OfflineMapCity city : province.getCityList()) {
                if (city.getCity().equals(name)) {
                    city.state = OfflineMapStatus.SUCCESS;
                    city.completeCode = 100;
                    if (!downloaded.contains(city)) {
                        downloaded.add(city);
                    }
                    if (downloadListener != null) {
                        downloadListener.onDownload(OfflineMapStatus.SUCCESS, 100, name);
                    }
                    return;
                }
            }
        }
    }

    public void destroy() {
        downloadListener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
