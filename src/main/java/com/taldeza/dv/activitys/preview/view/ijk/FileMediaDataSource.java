/*
 * Feeds a local file to ijkplayer through random-access reads: the file is opened read-only and
 * its length cached at construction, readAt seeks and then reads, and close releases the handle.
 */
package com.taldeza.dv.activitys.preview.view.ijk;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class FileMediaDataSource implements IMediaDataSource {
    private RandomAccessFile mFile;
    private long mFileSize;

    public FileMediaDataSource(File file) throws IOException {
        mFile = new RandomAccessFile(file, "r");
        mFileSize = mFile.length();
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size)
            throws IOException {
        // Seeks only when the pointer is elsewhere, so back-to-back sequential reads avoid a seek.
        if (mFile.getFilePointer() != position) {
            mFile.seek(position);
        }

        if (size == 0) {
            return 0;
        }

        return mFile.read(buffer, offset, size);
    }

    @Override
    public long getSize() throws IOException {
        return mFileSize;
    }

    @Override
    public void close() throws IOException {
        // After close, getSize reports 0.
        mFileSize = 0;
        mFile.close();
        mFile = null;
    }
}
