/*
 * Callback interface whose one method receives a ByteBuffer for display; implementers decide how
 * to handle it.
 */
package org.videolan.libvlc;

import java.nio.ByteBuffer;

/**
 *显示回调ByteBuffer
 */
public interface MediaPlayCallback {
    public void onDisplay(ByteBuffer byteBuffer);
}
