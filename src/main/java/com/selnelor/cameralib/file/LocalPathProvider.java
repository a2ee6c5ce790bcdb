/*
 * Maps a missing downloaded file's path to a copy under the app's external cache directory, in a
 * subfolder named after the current Wi-Fi network. The file name comes from the device protocol's
 * pathToKey. The SSID is fetched once and reused until setClearSSID empties it.
 */
package com.selnelor.cameralib.file;

import android.content.Context;
import android.text.TextUtils;

import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.HiWifiManager;
import com.selnelor.cameralib.utils.LogHelper;

import java.io.File;

public class LocalPathProvider {

    private static final String TAG = "LocalPathProvider";
    private Context mContext;
    /**
     * Cached network name; an empty string means it must be looked up again.
     */
    private String mStrSSID = "";

    public LocalPathProvider(Context context) {
        mContext = context;
    }

    /**
     * Returns null for null or empty input. Paths that exist, or that do not contain the device
     * download path, are returned unchanged. Otherwise the result is externalCacheDir/SSID/key,
     * e.g. .../cache/Cam/key.
     */
    public String getImagePath(String imagePath) {


        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        File mediaStorageDir = null;

        File file = new File(imagePath);
        boolean fileISExist = file.exists();

        if (fileISExist == false && imagePath.contains(GlobalData.CAMERA_DEVICE.getDownloadPath())) {
            String ss = GlobalData.CAMERA_DEVICE.getDeviceProtocol().pathToKey(imagePath);

            // A null localDataPath makes the mapping return null, even though that path is not
            // used to build the result.
            if (GlobalData.localDataPath == null) {

                LogHelper.d(TAG, "GlobalData.localDataPath is null");
                return null;
            }

            // Directory creation failures are only logged; the mapped path is still returned.
            String imageDir = mContext.getExternalCacheDir().getAbsolutePath();

            LogHelper.d(TAG, " imageDir " + imageDir);

            mediaStorageDir = new File(imageDir);

            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {

                    LogHelper.e(TAG, mediaStorageDir.getAbsolutePath()
                            + " mkdirs() failed");
                }
            }

            // With no connected network, mStrSSID is empty and the path becomes
            // externalCacheDir//key.
            getWifiName();

            imageDir = imageDir + File.separator
                    + mStrSSID + File.separator;
            mediaStorageDir = new File(imageDir);

            if (mediaStorageDir.exists() == false) {
                if (mediaStorageDir.mkdirs() == false) {
                    LogHelper.e(TAG, mediaStorageDir.getAbsolutePath()
                            + " mkdirs1() failed");
                }
            }
            imagePath = imageDir + ss;

        }

        return imagePath;
    }

    public String getStrSSID() {

        return getWifiName();

    }

    /**
     * Forces the next lookup to query the Wi-Fi manager again, e.g. after switching networks.
     */
    public void setClearSSID() {
        mStrSSID = "";
    }



    private String getWifiName() {

        if (mStrSSID == null || mStrSSID.equals("")) {
            mStrSSID = new HiWifiManager(mContext).getConnectWifiName();

            if (mStrSSID == null) {

                mStrSSID = "";
                return mStrSSID;
            }

            // If either end has a quote, both the first and last characters are dropped, so "Cam"
            // with quotes becomes Cam.
            if (mStrSSID.endsWith("\"") || mStrSSID.startsWith("\"")) {
                mStrSSID = mStrSSID.substring(1, mStrSSID.length() - 1);
            }

        }
        return mStrSSID;
    }

}
