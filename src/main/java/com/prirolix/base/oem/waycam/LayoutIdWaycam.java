/*
 * Maps each layout slot to this build's resources; every method returns the R.layout id of the
 * same name except device_manager, recyclerview_item_land and the two preference methods, which
 * return R.xml ids.
 */
package com.prirolix.base.oem.waycam;

import com.prirolix.base.R;
import com.prirolix.base.oem.ILayoutId;

/**
 * Holds no fields; IOemWaycam.getLayoutId creates a new instance per call.
 */
public class LayoutIdWaycam implements ILayoutId {
    @Override
    public int device_manager() {
        // The resource is named device_manage, without the final r, so a search for the method
        // name will not find the layout file.
        return R.layout.device_manage;
    }

    @Override
    public int activity_connect_guide() {
        return R.layout.activity_connect_guide;
    }

    @Override
    public int activity_about_camera() {
        return R.layout.activity_about_camera;
    }

    @Override
    public int activity_about_client() {
        return R.layout.activity_about_client;
    }

    @Override
    public int activity_device_scanf() {
        return R.layout.activity_device_scanf;
    }

    @Override
    public int activity_video_clip() {
        return R.layout.activity_video_clip;
    }

    @Override
    public int activity_video_player_vlc() {
        return R.layout.activity_video_player_vlc;
    }

    @Override
    public int gps_activity_video_player_vlc() {
        // GPS variant of the player screen; which of the two a screen uses is decided by the
        // caller, not here.
        return R.layout.gps_activity_video_player_vlc;
    }

    @Override
    public int activity_upload_firmware() {
        return R.layout.activity_upload_firmware;
    }

    @Override
    public int main() {
        return R.layout.main;
    }

    @Override
    public int gps_main() {
        return R.layout.gps_main;
    }

    @Override
    public int device_item_select() {
        return R.layout.device_item_select;
    }

    @Override
    public int phonepreferences() {
        // An R.xml preference hierarchy, not a layout, so it belongs with a preferences loader
        // rather than a layout inflater.
        return R.xml.phonepreferences;
    }

    @Override
    public int preference_list_fragment() {
        return R.layout.preference_list_fragment;
    }

    @Override
    public int preference() {
        return R.layout.preference;
    }

    @Override
    public int debugpreferences() {
        // Also an R.xml id, like phonepreferences.
        return R.xml.debugpreferences;
    }

    @Override
    public int preference_check_box() {
        return R.layout.preference_check_box;
    }

    @Override
    public int preference_screen() {
        return R.layout.preference_screen;
    }

    @Override
    public int file_browser_gridview() {
        return R.layout.file_browser_gridview;
    }

    @Override
    public int recyclerview_empty() {
        return R.layout.recyclerview_empty;
    }

    @Override
    public int recyclerview_item() {
        return R.layout.recyclerview_item;
    }

    @Override
    public int recyclerview_item_land() {
        // Returns the same layout as recyclerview_item, so portrait and landscape rows look alike
        // and any change to that layout affects both.
        return R.layout.recyclerview_item;
    }

    @Override
    public int recyclerview_title() {
        return R.layout.recyclerview_title;
    }

    @Override
    public int item_line_switch_list() {
        return R.layout.item_line_switch_list;
    }

    @Override
    public int media_controller() {
        return R.layout.media_controller;
    }

    @Override
    public int dmc_video_control() {
        return R.layout.dmc_video_control;
    }

    @Override
    public int gps_dmc_video_control() {
        return R.layout.gps_dmc_video_control;
    }

    @Override
    public int title_layout() {
        return R.layout.title_layout;
    }

    @Override
    public int alertdialog_progress() {
        return R.layout.alertdialog_progress;
    }

    @Override
    public int dialog_agreement() {
        return R.layout.dialog_agreement;
    }

    @Override
    public int welcome() {
        return R.layout.welcome;
    }

    @Override
    public int dialog_listshow() {
        return R.layout.dialog_listshow;
    }

    @Override
    public int dialog_file_info() {
        return R.layout.dialog_file_info;
    }

    @Override
    public int dialog_file_action() {
        return R.layout.dialog_file_action;
    }

    @Override
    public int dmc_control_loading_dialog() {
        return R.layout.dmc_control_loading_dialog;
    }

    @Override
    public int menu_file() {
        // A layout resource, not an R.menu id, even though the slot is named menu_file.
        return R.layout.menu_file;
    }
}
