/*
 * Declares the string resource ids an OEM build supplies for connection buttons and dialogs, the
 * flip state, the location permission text and the fuse-box power tip.
 */
package com.prirolix.base.oem;

/**
 * 该接口是将所有的字符串ID封装在接口中，便于完全的基本功能代码在OEM层定制。
 */
public interface IStringId {
    // wifi界面
    int btn_connected();
    int btn_un_connect();
    // FlipState
    int flip_state();
    int not_used();

    // DialogConnect
    int dialog_connect_title();
    int dialog_connect_content();

    // location permission
    int location_permission_des();

    // 保险盒取电提示
    int tips_fuse_box_power();
}
