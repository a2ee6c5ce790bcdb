// Stand-in for FFmpegAndroid's command runner: no codecs. A command with an input (-i) and an
// output path writes the output: a picture output (.jpg/.jpeg/.png/.webp) gets the first video
// frame through MediaMetadataRetriever, any other output a byte copy of the first input. Result
// code 0 is success, 1 is failure (as ffmpeg's exit status). execute runs on a background thread.
package com.frank.ffmpeg;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.frank.ffmpeg.listener.OnHandleListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FFmpegCmd {
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_ERROR = 1;

    /** Runs the command on a new thread and reports begin, progress and end to the listener. */
    public static void execute(final String[] commands, final OnHandleListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runCommand(commands, listener);
            }
        }, "FFmpegCmd").start();
    }

    /** Runs the command on the calling thread and returns its result code. */
    public static int executeSync(String[] commands) {
        return runCommand(commands, null);
    }

    private static int runCommand(String[] commands, OnHandleListener listener) {
        if (listener != null) {
            listener.onBegin();
        }
        int result;
        String msg;
        try {
            String input = null;
            String output = null;
            // Only the first -i value and the last argument are read here. Every other option,
            // such as -vcodec copy, -ss, -frames:v or -y, is ignored, whereas ffmpeg applies them
            // and accepts several inputs. So a transformVideo command gives a byte copy of the
            // input, not an MP4 rewrap, and an existing output is always overwritten, even when -y
            // is absent.
            for (int i = 0; commands != null && i < commands.length; i++) {
                if ("-i".equals(commands[i]) && i + 1 < commands.length) {
                    if (input == null) {
                        input = commands[i + 1];
                    }
                    i++;
                }
            }
            // The output is the last argument when it is not an option's value taken above.
            if (commands != null && commands.length > 1) {
                String last = commands[commands.length - 1];
                String beforeLast = commands[commands.length - 2];
                if (!last.startsWith("-") && !"-i".equals(beforeLast)) {
                    output = last;
                }
            }
            if (input == null || !new File(input).isFile()) {
                throw new IOException("No such input file: " + input);
            }
            if (output == null) {
                throw new IOException("At least one output file must be specified");
            }
            File outFile = new File(output);
            if (outFile.getParentFile() != null) {
                outFile.getParentFile().mkdirs();
            }
            if (isPicture(output)) {
                writeFrame(input, outFile);
            } else if (outFile.getCanonicalPath().equals(new File(input).getCanonicalPath())) {
                // Rewrapping a file onto itself leaves it as it is (copying would truncate it).
                if (listener != null) {
                    listener.onProgress(100, 100);
                }
            } else {
                copy(new File(input), outFile, listener);
            }
            result = RESULT_SUCCESS;
            msg = "success";
        } catch (IOException | RuntimeException e) {
            result = RESULT_ERROR;
            msg = String.valueOf(e.getMessage());
            if (listener != null) {
                listener.onMsg(msg);
            }
        }
        if (listener != null) {
            listener.onEnd(result, msg);
        }
        return result;
    }

    private static boolean isPicture(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".webp");
    }

    private static void writeFrame(String input, File outFile) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame;
        try {
            retriever.setDataSource(input);
            frame = retriever.getFrameAtTime(0);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
        if (frame == null) {
            throw new IOException("No video frame in " + input);
        }
        String p = outFile.getName().toLowerCase();
        Bitmap.CompressFormat format = p.endsWith(".png") ? Bitmap.CompressFormat.PNG
                : p.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(outFile)) {
            frame.compress(format, 90, out);
        }
    }

    /** Copies the input to the output, reporting progress in percent (duration 100). */
    private static void copy(File in, File outFile, OnHandleListener listener) throws IOException {
        long total = in.length();
        long done = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(outFile)) {
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                done += len;
                int percent = total > 0 ? (int) (done * 100 / total) : 100;
                if (listener != null && percent != lastPercent) {
                    lastPercent = percent;
                    listener.onProgress(percent, 100);
                }
            }
        } catch (IOException e) {
            outFile.delete();
            throw e;
        }
        if (listener != null && lastPercent != 100) {
            listener.onProgress(100, 100);
        }
    }
}
