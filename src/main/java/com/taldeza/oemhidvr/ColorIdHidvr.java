/*
 * Supplies this variant's text-colour resource ids for the camera and storage toggle buttons, in
 * both normal and selected state; every other colour id comes unchanged from the parent class.
 */
package com.taldeza.oemhidvr;

import com.prirolix.base.oem.waycam.ColorIdWaycam;

public class ColorIdHidvr extends ColorIdWaycam {


    @Override
    public int btn_camera_toggle_nor_text_color() {
        return R.color.toggle_camera_nor_text_color;
    }

    @Override
    public int btn_camera_toggle_selected_text_color() {
        return R.color.toggle_camera_selected_text_color;
    }

    @Override
    public int btn_storage_toggle_nor_text_color() {
        return R.color.toggle_storage_nor_text_color;
    }

    @Override
    public int btn_storage_toggle_selected_text_color() {
        return R.color.toggle_storage_selected_text_color;
    }

}
