/*
 * Callback that hands over a type code and a list of test steps.
 */
package com.taldeza.dv.activitys.test.iface;

import com.taldeza.dv.activitys.test.bean.TestItem;

import java.util.List;

public interface ITest {
    void refrefh(int type ,List<TestItem> testItems);
}
