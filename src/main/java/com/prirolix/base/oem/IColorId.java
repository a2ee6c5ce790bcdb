/*
 * Lets each OEM build supply its own color resource ids for the text of the camera and storage
 * toggle buttons.
 */
package com.prirolix.base.oem;

/**
 * 该接口是将所有的颜色ID封装在接口中，便于完全的基本功能代码在OEM层定制。
 */

public interface IColorId {
    // 切换按键字体颜色
    int btn_camera_toggle_selected_text_color();
    int btn_camera_toggle_nor_text_color();
    int btn_storage_toggle_selected_text_color();
    int btn_storage_toggle_nor_text_color();
}
