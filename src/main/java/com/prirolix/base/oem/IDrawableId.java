/*
 * Declares the drawable resource ids an OEM build supplies for the connection guide, dialogs,
 * play, pause and capture buttons, the title bar, the connection icons and the camera and storage
 * toggles.
 */
package com.prirolix.base.oem;

import android.content.Context;

/**
 * 该接口是将所有的图片ID封装在接口中，便于完全的基本功能代码在OEM层定制。
 */

public interface IDrawableId {
    // 连接引导
    int connect_guide_1();
    /**
     * Only member taking a Context, so an implementation can choose the image by locale.
     */
    int connect_guide_2(Context context);
    // 对话框
    int selector_dialog_item_bg();
    int selector_capture_land();

    int selector_button_play();
    int selector_button_play_land();
    int selector_button_pause();
    int selector_button_pause_land();

    // 拍照按钮
    int selector_capture();

    int title_bg();

    int btn_camera_toggle_selected();
    int btn_camera_toggle_nor();
    int btn_storage_toggle_selected();
    int btn_storage_toggle_nor();
    int camera_icon_connect();
    int camera_icon_unconnect();
}
