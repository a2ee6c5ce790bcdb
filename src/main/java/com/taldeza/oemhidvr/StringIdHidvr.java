/*
 * Overrides four string-resource id getters inherited from StringIdWaycam, returning ids from this
 * package or the base package.
 */
package com.taldeza.oemhidvr;

import com.prirolix.base.oem.waycam.StringIdWaycam;

public class StringIdHidvr extends StringIdWaycam {
    @Override
    public int btn_connected() {
        return com.prirolix.base.R.string.device_connect;
    }

    /**
     * Returns the same id as btn_connected, so the connected and unconnected cases resolve to one
     * string.
     */
    @Override
    public int btn_un_connect() {
        return com.prirolix.base.R.string.device_connect;
    }

    @Override
    public int not_used() {
        return R.string.changhong_not_used;
    }

    @Override
    public int dialog_connect_content() {
        return R.string.changhong_connecting;
    }
}
