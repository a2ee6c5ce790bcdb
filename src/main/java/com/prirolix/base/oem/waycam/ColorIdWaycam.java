/*
 * Maps the toggle text colors to this build's color resources.
 */
package com.prirolix.base.oem.waycam;

import com.prirolix.base.R;
import com.prirolix.base.oem.IColorId;

public class ColorIdWaycam implements IColorId {
    @Override
    public int btn_camera_toggle_selected_text_color() {
        return R.color.btn_camera_toggle_selected_text_color;
    }

    @Override
    public int btn_camera_toggle_nor_text_color() {
        return R.color.btn_camera_toggle_nor_text_color;
    }

    @Override
    public int btn_storage_toggle_selected_text_color() {
        // The storage toggle reuses the camera toggle's color resources, as both storage methods
        // do, so editing either color resource changes both toggles.
        return R.color.btn_camera_toggle_selected_text_color;
    }

    @Override
    public int btn_storage_toggle_nor_text_color() {
        return R.color.btn_camera_toggle_nor_text_color;
    }
}
