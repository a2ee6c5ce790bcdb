// Stand-in for FFmpegAndroid's command builder: builds the ffmpeg argument arrays the app runs.
package com.frank.ffmpeg.util;

public class FFmpegUtil {

    /** Rewraps a video into an MP4 container without re-encoding. */
    public static String[] transformVideo(String inputPath, String outputPath) {
        return new String[]{"ffmpeg", "-i", inputPath, "-vcodec", "copy", "-acodec", "copy", outputPath};
    }

    /** Takes the first frame of a video as a picture. */
    public static String[] getVideoThm(String inputPath, String outputPath) {
        return new String[]{"ffmpeg", "-i", inputPath, "-ss", "0", "-frames:v", "1", "-y", outputPath};
    }
}
