/*
 * Declares the layout ids an OEM build supplies for screens, preference views, the file browser,
 * media controls and dialogs, so shared code inflates whatever ids the active implementation
 * returns instead of fixed resources.
 */
package com.prirolix.base.oem;

/**
 * 该接口是将所有的布局ID封装在接口中，便于完全的基本功能代码在OEM层定制。
 */
public interface ILayoutId {
    // 设备管理界面
    int device_manager();
    // 设备相关界面
    int activity_connect_guide();
    int activity_about_camera();
    int activity_about_client();
    int activity_device_scanf();
    int activity_video_clip();
    int activity_video_player_vlc();
    int gps_activity_video_player_vlc();
    int activity_upload_firmware();

    // 主界面
    int main();
    int gps_main();

    // preference
    int device_item_select();
    /**
     * Despite the layout grouping, the Waycam implementation returns an R.xml preference
     * definition here, as it does for debugpreferences.
     */
    int phonepreferences();
    int preference_list_fragment();
    int preference();
    int debugpreferences();
    int preference_check_box();
    int preference_screen();

    // 文件管理界面
    int file_browser_gridview();
    int recyclerview_empty();
    int recyclerview_item();
    int recyclerview_item_land();
    int recyclerview_title();
    int item_line_switch_list();

    // 媒体控制器
    int media_controller();
    int dmc_video_control();
    int gps_dmc_video_control();
    int title_layout();
    int alertdialog_progress();

    // dialog
    int dialog_agreement();
    int welcome();
    int dialog_listshow();
    int dialog_file_info();
    int dialog_file_action();
    int dmc_control_loading_dialog();
    int menu_file();
}
