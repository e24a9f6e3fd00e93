// Stand-in for the FFmpeg command library (not served by a registry): builds ffmpeg arguments.
package com.coder.ffmpeg.utils;

import java.util.Locale;

public final class FFmpegUtils {
    private FFmpegUtils() {
    }

    private static String[] ffmpeg(String... args) {
        String[] cmd = new String[args.length + 4];
        cmd[0] = "ffmpeg";
        cmd[1] = "-y";
        cmd[2] = "-nostdin";
        cmd[3] = "-hide_banner";
        System.arraycopy(args, 0, cmd, 4, args.length);
        return cmd;
    }

    /** start and end are positions in the source (e.g. 00:01:05); the output is re-encoded. */
    public static String[] cutAudio(String src, String start, String end, String out) {
        return ffmpeg("-ss", start, "-to", end, "-i", src, "-vn", out);
    }

    /** Mixes both inputs; as long as the shorter one. */
    public static String[] mixAudio(String in1, String in2, String out) {
        return ffmpeg("-i", in1, "-i", in2, "-filter_complex", "amix=inputs=2:duration=shortest", "-vn", out);
    }

    /** in1 followed by in2. */
    public static String[] concatAudio(String in1, String in2, String out) {
        return ffmpeg("-i", in1, "-i", in2, "-filter_complex", "[0:a][1:a]concat=n=2:v=0:a=1", "-vn", out);
    }

    /** Re-encodes to the format of the out extension. */
    public static String[] transformAudio(String src, String out) {
        return ffmpeg("-i", src, "-vn", out);
    }

    /** The first sound track of a video. */
    public static String[] extractAudio(String video, String out) {
        return ffmpeg("-i", video, "-map", "0:a:0", "-vn", out);
    }

    /** volume is a gain factor (1 keeps the level). */
    public static String[] changeVolume(String src, float volume, String out) {
        return ffmpeg("-i", src, "-vn", "-af", String.format(Locale.ROOT, "volume=%.3f", volume), out);
    }

    /** Plays speed times as fast; atempo takes 0.5..2 per stage, so stages are chained. */
    public static String[] changeSpeed(String src, float speed, String out) {
        StringBuilder filter = new StringBuilder();
        double rest = speed;
        while (rest > 2) {
            filter.append("atempo=2,");
            rest /= 2;
        }
        while (rest < 0.5) {
            filter.append("atempo=0.5,");
            rest /= 0.5;
        }
        filter.append(String.format(Locale.ROOT, "atempo=%.6f", rest));
        return ffmpeg("-i", src, "-vn", "-af", filter.toString(), out);
    }
}
