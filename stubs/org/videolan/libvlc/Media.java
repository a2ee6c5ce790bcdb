// Stand-in for libVLC's Media: no demuxing; keeps the location (file path or Uri) and a reference count.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    private final LibVLC mLibVLC;
    private final String mPath;
    private final Uri mUri;
    private int mRefCount = 1;

    public Media(LibVLC libVLC, String path) {
        mLibVLC = libVLC;
        mPath = path;
        mUri = null;
    }

    public Media(LibVLC libVLC, Uri uri) {
        mLibVLC = libVLC;
        mPath = null;
        mUri = uri;
    }

    /** Local file path, or null when the media was given as a Uri. */
    String getPath() {
        return mPath;
    }

    /** Location as text: the path, or the Uri's string form. */
    String getLocation() {
        return mPath != null ? mPath : (mUri != null ? mUri.toString() : null);
    }

    synchronized void retain() {
        mRefCount++;
    }

    synchronized boolean isReleased() {
        return mRefCount <= 0;
    }

    public synchronized void release() {
        // Reaching zero only makes isReleased true; no native media is freed, unlike libVLC.
        if (mRefCount > 0) {
            mRefCount--;
        }
    }
}
