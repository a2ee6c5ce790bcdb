/*
 * Checks LocalDevicePwdManager, a singleton that keeps saved camera names and passwords as a JSON
 * list through SharedPreferencesUtil. Adds, updates, deletes and lookups all go through that
 * stored JSON. A list written straight into the preferences is therefore read back like one the
 * manager wrote itself.
 */
package com.selnelor.cameralib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selnelor.cameralib.bean.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The saved cameras (Wi-Fi name and password) are kept as JSON in the app's preferences. */
@RunWith(RobolectricTestRunner.class)
public class LocalDevicePwdManagerTest {

    @Test
    public void savedCameraListIsStoredAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        LocalDevicePwdManager manager = LocalDevicePwdManager.getInstance();

        manager.addPwd("\"CARDV-1234\"", "12345678", context);
        manager.addPwd("CARDV-1234", "87654321", context); // same camera, quotes aside: new password

        String json = SharedPreferencesUtil.getLocalDevicePwd(context);
        // The stored JSON holds the newer password, so the second add replaced the entry instead
        // of adding a second one.
        assertTrue(json, json.contains("\"pwd\":\"87654321\""));

        List<DevInfo> list = manager.getLocalDevice(context);
        assertEquals(1, list.size());
        // The stored name keeps the quotes from the first add, yet a lookup by the bare name still
        // finds it.
        assertEquals("\"CARDV-1234\"", list.get(0).getName());
        assertEquals("87654321", manager.getPwd(context, "CARDV-1234"));

        // a list written by an earlier run is read back from the stored JSON
        SharedPreferencesUtil.setLocalDevicePwd(context,
                "[{\"name\":\"CARDV-A\",\"pwd\":\"11111111\"},{\"name\":\"CARDV-B\",\"pwd\":\"22222222\"}]");
        // updateSsidAndPwd renames the entry and changes its password in one call. Together with
        // the delete, this leaves only the renamed entry.
        manager.updateSsidAndPwd(context, "CARDV-B", "CARDV-C", "33333333");
        manager.delLocalDevice(context, "CARDV-A");

        list = manager.getLocalDevice(context);
        assertEquals(1, list.size());
        assertEquals("CARDV-C", list.get(0).getName());
        assertEquals("33333333", list.get(0).getPwd());
        assertFalse(manager.isContainDevice("CARDV-A", context));
    }
}
