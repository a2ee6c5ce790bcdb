/*
 * Maps each layout slot to this variant's resource, overriding the parent for the agreement,
 * progress, list, file-info and file-action dialogs, the welcome and main screens, GPS, device
 * scanning, selection and management, the file browser and the preference screens. Most methods
 * return R.layout ids. phonepreferences and debugpreferences instead return R.xml ids, which
 * describe preference hierarchies and must be loaded as preference XML rather than inflated as
 * view layouts.
 */
package com.taldeza.oemhidvr;

import com.prirolix.base.oem.waycam.LayoutIdWaycam;

public class LayoutIdHidvr extends LayoutIdWaycam {

    @Override
    public int dialog_agreement() {
        return R.layout.changhong_dialog_agreement;
    }

    @Override
    public int phonepreferences() {
        return R.xml.changhong_phonepreferences;
    }

    @Override
    public int welcome() {
        return R.layout.changhong_welcome;
    }

    @Override
    public int device_manager() {
        return R.layout.device_manage;
    }

    @Override
    public int alertdialog_progress() {
        return R.layout.changhong_alertdialog_progress;
    }

    @Override
    public int device_item_select() {
        return R.layout.changhong_device_item_select;
    }

    @Override
    public int activity_device_scanf() {
        return R.layout.changhong_activity_device_scanf;
    }

    @Override
    public int main() {
        return R.layout.changhong_main;
    }

    @Override
    public int gps_main() {
        return R.layout.changhong_gps_main;
    }

    @Override
    public int preference_list_fragment() {
        return R.layout.changhong_preference_list_fragment;
    }

    @Override
    public int preference() {
        return R.layout.changhong_preference;
    }

    @Override
    public int dialog_listshow() {
        return R.layout.changhong_dialog_listshow;
    }

    @Override
    public int dialog_file_info() {
        return R.layout.changhong_dialog_file_info;
    }

    @Override
    public int dialog_file_action() {
        return R.layout.changhong_dialog_file_action;
    }

    @Override
    public int file_browser_gridview() {
        return R.layout.changhong_file_browser_gridview;
    }

    /**
     * An R.xml preference definition, like phonepreferences, not a view layout.
     */
    @Override
    public int debugpreferences() {
        return R.xml.golook_debugpreferences;
    }
}
