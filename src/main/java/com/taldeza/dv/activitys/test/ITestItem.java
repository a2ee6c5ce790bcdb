/*
 * Declares one call that returns a device kind's self-test steps as TestItem objects, in the order
 * they run.
 */
package com.taldeza.dv.activitys.test;

import com.taldeza.dv.activitys.test.bean.TestItem;

import java.util.List;

/**
 * The self-test steps of one kind of device, in the order they run.
 */
public interface ITestItem {
    List<TestItem> getTestItems();
}
