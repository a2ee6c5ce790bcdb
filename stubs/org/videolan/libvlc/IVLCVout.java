// Stand-in for libVLC's video output handle: draws nothing; keeps the window size it is given.
package org.videolan.libvlc;

/**
 * A class here, whereas in libVLC IVLCVout is an interface.
 */
public class IVLCVout {
    private int mWidth;
    private int mHeight;

    public void setWindowSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    int getWidth() {
        return mWidth;
    }

    int getHeight() {
        return mHeight;
    }
}
