/*
 * Maps the string slots to this build's string resources.
 */
package com.prirolix.base.oem.waycam;

import com.prirolix.base.R;
import com.prirolix.base.oem.IStringId;

public class StringIdWaycam implements IStringId {

    @Override
    public int btn_connected() {
        return R.string.btn_connected;
    }

    @Override
    public int btn_un_connect() {
        return R.string.btn_un_connect;
    }

    @Override
    public int flip_state() {
        return R.string.flip_state;
    }

    @Override
    public int not_used() {
        return R.string.not_used;
    }

    @Override
    public int dialog_connect_title() {
        // The title slot is backed by the device_connect string, not by a resource named after the
        // method.
        return R.string.device_connect;
    }

    @Override
    public int dialog_connect_content() {
        // The content slot is backed by please_wait, so the body of the connect dialog comes from
        // that shared string.
        return R.string.please_wait;
    }

    @Override
    public int location_permission_des() {
        return R.string.location_permission_des;
    }

    @Override
    public int tips_fuse_box_power() {
        return R.string.tips_fuse_box_power;
    }
}
