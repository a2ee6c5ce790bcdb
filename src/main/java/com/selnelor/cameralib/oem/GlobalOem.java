/*
 * One public static mutable field, set to an IOemHidvr instance when the class is first loaded.
 */
package com.selnelor.cameralib.oem;

import com.prirolix.base.oem.IOem;
import com.taldeza.oemhidvr.IOemHidvr;

/**
 * The OEM variant this app is built as; the library reads its layouts, strings, drawables and
 * feature switches through it.
 */
public class GlobalOem {
    public static IOem oem = new IOemHidvr();
}
