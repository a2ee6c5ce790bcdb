/*
 * Checks that a FileItem written into an Android Parcel and rebuilt through its CREATOR keeps
 * every field set here. Robolectric supplies the Parcel implementation, so the test runs on the
 * JVM.
 */
package com.selnelor.cameralib.device.bean;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A file item travels between the album and the players inside an Intent. */
@RunWith(RobolectricTestRunner.class)
public class FileItemTest {

    @Test
    public void survivesAParcel() {
        FileItem item = new FileItem();
        item.setFileHttpPath("http://127.0.0.1/sd/norm/2024_01_02_030405_00.MP4");
        item.setFileName("2024_01_02_030405_00.MP4");
        item.setDuration(60);
        item.setStartTimeStamp(1704164645000L);
        item.setFileSize(4096);
        item.setCameraType(1);
        item.setVideoGpsFileName("2024_01_02_030405_00.TXT");

        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the first written field. Without this,
        // reading would start after the data writeToParcel just appended.
        parcel.setDataPosition(0);
        FileItem copy = FileItem.CREATOR.createFromParcel(parcel);
        // Nothing reads the parcel once the copy is built, so it is recycled before the
        // field-by-field comparison.
        parcel.recycle();

        assertEquals(item.getFileHttpPath(), copy.getFileHttpPath());
        assertEquals(item.getFileName(), copy.getFileName());
        assertEquals(60, copy.getDuration());
        assertEquals(1704164645000L, copy.getStartTimeStamp());
        assertEquals(4096, copy.getFileSize());
        assertEquals(1, copy.getCameraType());
        assertEquals(item.getVideoGpsFileName(), copy.getVideoGpsFileName());
    }
}
