// Stand-in for libVLC's library instance: no native code; keeps the options and a released flag.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    private final Context mContext;
    private final List<String> mOptions;
    private boolean mReleased = false;

    public LibVLC(Context context, List<String> options) {
        mContext = context != null ? context.getApplicationContext() : null;
        mOptions = options != null ? new ArrayList<>(options) : new ArrayList<String>();
    }

    Context getContext() {
        return mContext;
    }

    boolean isReleased() {
        return mReleased;
    }

    public void release() {
        // Only sets a flag; the real release frees the native instance.
        mReleased = true;
    }
}
