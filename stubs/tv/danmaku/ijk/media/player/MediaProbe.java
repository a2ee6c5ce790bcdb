// Part of the stand-in for ijkplayer (no decoding): reads what a player needs before playing from the
// container headers - duration and picture size from an MP4/MOV (mvhd, tkhd) or AVI (avih) header - and
// checks that a network source answers. The libVLC stand-in reads its media through it as well.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public final class MediaProbe {
    private static final int CONNECT_TIMEOUT_MS = 5000;

    /** Duration in ms, 0 when unknown (live streams, formats without a readable header). */
    public long durationMs;
    int width;
    int height;

    private interface Source {
        int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

        long size() throws IOException;
    }

    /** Probes a path or URL. Throws IOException when the source cannot be opened or reached. */
    public static MediaProbe probe(String path) throws IOException {
        MediaProbe out = new MediaProbe();
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme() == null ? "file" : uri.getScheme().toLowerCase();
        switch (scheme) {
            case "file":
                String file = uri.getScheme() == null ? path : uri.getPath();
                try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                    out.read(new Source() {
                        @Override
                        public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                            raf.seek(position);
                            return raf.read(buffer, offset, size);
                        }

                        @Override
                        public long size() throws IOException {
                            return raf.length();
                        }
                    });
                }
                if (out.durationMs == 0) {
                    out.retrieve(file);
                }
                break;
            case "http":
            case "https":
                out.read(new HttpSource(path));
                break;
            case "rtsp":
            case "rtmp":
                // A live stream has no duration; the server must at least accept a connection.
                int port = uri.getPort() > 0 ? uri.getPort() : ("rtsp".equals(scheme) ? 554 : 1935);
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT_MS);
                }
                break;
            default:
                break;
        }
        return out;
    }

    static MediaProbe probe(Context context, Uri uri) throws IOException {
        MediaProbe out = new MediaProbe();
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
             FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
            FileChannel channel = in.getChannel();
            out.read(new Source() {
                @Override
                public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                    return channel.read(ByteBuffer.wrap(buffer, offset, size), position);
                }

                @Override
                public long size() throws IOException {
                    return channel.size();
                }
            });
        }
        return out;
    }

    static MediaProbe probe(IMediaDataSource dataSource) throws IOException {
        MediaProbe out = new MediaProbe();
        out.read(new Source() {
            @Override
            public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                return dataSource.readAt(position, buffer, offset, size);
            }

            @Override
            public long size() throws IOException {
                return dataSource.getSize();
            }
        });
        return out;
    }

    private void read(Source src) throws IOException {
        byte[] head = new byte[12];
        if (readFully(src, 0, head, 12) < 12) {
            return;
        }
        if ("RIFF".equals(ascii(head, 0)) && "AVI ".equals(ascii(head, 8))) {
            readAvi(src);
            return;
        }
        switch (ascii(head, 4)) {
            case "ftyp":
            case "moov":
            case "mdat":
            case "free":
            case "skip":
            case "wide":
                long size = src.size();
                readBoxes(src, 0, size < 0 ? Long.MAX_VALUE : size);
                break;
            default:
                break;
        }
    }

    private void readBoxes(Source src, long start, long end) throws IOException {
        byte[] h = new byte[8];
        long pos = start;
        while (pos + 8 <= end) {
            if (readFully(src, pos, h, 8) < 8) {
                return;
            }
            long size = u32be(h, 0);
            String type = ascii(h, 4);
            int headerLen = 8;
            if (size == 1) {
                if (readFully(src, pos + 8, h, 8) < 8) {
                    return;
                }
                size = (u32be(h, 0) << 32) | u32be(h, 4);
                headerLen = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < headerLen) {
                return;
            }
            long body = pos + headerLen;
            switch (type) {
                case "moov":
                case "trak":
                    readBoxes(src, body, Math.min(pos + size, end));
                    break;
                case "mvhd":
                    readMvhd(src, body);
                    break;
                case "tkhd":
                    readTkhd(src, body);
                    break;
                default:
                    break;
            }
            pos += size;
        }
    }

    private void readMvhd(Source src, long body) throws IOException {
        byte[] b = new byte[32];
        if (readFully(src, body, b, 32) < 32) {
            return;
        }
        long timescale;
        long duration;
        if (b[0] == 1) {
            timescale = u32be(b, 20);
            duration = (u32be(b, 24) << 32) | u32be(b, 28);
        } else {
            timescale = u32be(b, 12);
            duration = u32be(b, 16);
        }
        if (timescale > 0) {
            durationMs = duration * 1000 / timescale;
        }
    }

    private void readTkhd(Source src, long body) throws IOException {
        if (width > 0) {
            return;
        }
        byte[] b = new byte[96];
        int n = readFully(src, body, b, 96);
        int at = b[0] == 1 ? 88 : 76; // version 1 has 64-bit times and duration
        if (n < at + 8) {
            return;
        }
        // 16.16 fixed point; an audio track has 0 x 0.
        width = (int) (u32be(b, at) >> 16);
        height = (int) (u32be(b, at + 4) >> 16);
    }

    private void readAvi(Source src) throws IOException {
        // RIFF "AVI " / LIST "hdrl" / "avih" at 24, then the main header at 32.
        byte[] b = new byte[72];
        if (readFully(src, 0, b, 72) < 72 || !"avih".equals(ascii(b, 24))) {
            return;
        }
        long microSecPerFrame = u32le(b, 32);
        long totalFrames = u32le(b, 48);
        durationMs = microSecPerFrame * totalFrames / 1000;
        width = (int) u32le(b, 64);
        height = (int) u32le(b, 68);
    }

    /** Last resort for local files in other containers: the platform's metadata reader. */
    private void retrieve(String file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (d != null) {
                durationMs = Long.parseLong(d);
            }
        } catch (RuntimeException e) {
            // Unknown container: the duration stays unknown.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int readFully(Source src, long position, byte[] buffer, int size) throws IOException {
        int done = 0;
        while (done < size) {
            int n = src.readAt(position + done, buffer, done, size - done);
            if (n <= 0) {
                break;
            }
            done += n;
        }
        return done;
    }

    private static long u32be(byte[] b, int at) {
        return ((b[at] & 0xffL) << 24) | ((b[at + 1] & 0xffL) << 16) | ((b[at + 2] & 0xffL) << 8) | (b[at + 3] & 0xffL);
    }

    private static long u32le(byte[] b, int at) {
        return ((b[at + 3] & 0xffL) << 24) | ((b[at + 2] & 0xffL) << 16) | ((b[at + 1] & 0xffL) << 8) | (b[at] & 0xffL);
    }

    private static String ascii(byte[] b, int at) {
        return new String(b, at, 4, StandardCharsets.US_ASCII);
    }

    /** Reads byte ranges of a remote file with HTTP Range requests. */
    private static final class HttpSource implements Source {
        private final String url;
        private long size = -1;

        HttpSource(String url) {
            this.url = url;
        }

        @Override
        public int readAt(long position, byte[] buffer, int offset, int len) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(CONNECT_TIMEOUT_MS);
            conn.setRequestProperty("Range", "bytes=" + position + "-" + (position + len - 1));
            try {
                int code = conn.getResponseCode();
                if (code == 416) {
                    return -1; // past the end
                }
                if (code != 206 && code != 200) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                String range = conn.getHeaderField("Content-Range");
                if (range != null && range.lastIndexOf('/') >= 0) {
                    String total = range.substring(range.lastIndexOf('/') + 1).trim();
                    if (!"*".equals(total)) {
                        size = Long.parseLong(total);
                    }
                } else if (code == 200) {
                    size = conn.getContentLengthLong();
                }
                int done = 0;
                try (InputStream in = conn.getInputStream()) {
                    if (code == 200 && position > 0) {
                        // the server serves no ranges: read the stream through to the position
                        long skipped = in.skip(position);
                        while (skipped < position && in.read() >= 0) {
                            skipped++;
                        }
                        if (skipped < position) {
                            return -1;
                        }
                    }
                    while (done < len) {
                        int n = in.read(buffer, offset + done, len - done);
                        if (n < 0) {
                            break;
                        }
                        done += n;
                    }
                }
                return done == 0 ? -1 : done;
            } finally {
                conn.disconnect();
            }
        }

        @Override
        public long size() {
            return size; // -1 until a response has told the total
        }
    }
}
