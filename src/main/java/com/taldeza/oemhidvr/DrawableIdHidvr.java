/*
 * Maps drawable slots to this variant's images, overriding the parent for the connection icons,
 * the connect-guide pictures, the title background and the camera and storage toggle buttons. The
 * two connection icons come from the base library's resource class, and all other ids come from
 * this module's own R.
 */
package com.taldeza.oemhidvr;

import android.content.Context;

import com.prirolix.base.oem.waycam.DrawableIdWaycam;
import com.prirolix.base.utils.Utils;

public class DrawableIdHidvr extends DrawableIdWaycam {

    @Override
    public int camera_icon_connect() {
        return com.prirolix.base.R.drawable.camera_icon_connect;
    }

    @Override
    public int camera_icon_unconnect() {
        return com.prirolix.base.R.drawable.camera_icon_unconnect;
    }

    @Override
    public int connect_guide_1() {
        return R.drawable.connect_guide_1;
    }

    /**
     * Only a context that Utils.isZh reports as Chinese gets the Chinese guide image; every other
     * locale, Vietnamese included, falls back to the English one.
     */
    @Override
    public int connect_guide_2(Context context) {
        int res;
        if (Utils.isZh(context)){
            res = R.drawable.connect_guide_2;
        }else {
            res = R.drawable.connect_guide_2_en;
        }
        return res;
    }


    @Override
    public int title_bg() {
        return R.drawable.changhong_title_bg;
    }

    @Override
    public int btn_camera_toggle_nor() {
        return R.drawable.changhong_btn_camera_toggle_nor;
    }

    @Override
    public int btn_camera_toggle_selected() {
        return R.drawable.changhong_btn_camera_toggle_selected;
    }

    @Override
    public int btn_storage_toggle_nor() {
        return R.drawable.changhong_btn_storage_nor;
    }

    @Override
    public int btn_storage_toggle_selected() {
        return R.drawable.changhong_btn_storage_selected;
    }
}
