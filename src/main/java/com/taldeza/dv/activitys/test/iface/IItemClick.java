/*
 * Callback for a tap on a test step together with its list position.
 */
package com.taldeza.dv.activitys.test.iface;

import com.taldeza.dv.activitys.test.bean.TestItem;

public interface IItemClick {
    void itemClick(TestItem item,int position);
}
