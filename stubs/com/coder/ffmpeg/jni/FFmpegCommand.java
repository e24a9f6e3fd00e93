// Stand-in for the FFmpeg command library (not served by a registry): runs Debian's ffmpeg binary.
package com.coder.ffmpeg.jni;

import com.coder.ffmpeg.call.CommonCallBack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayDeque;

public final class FFmpegCommand {
    private FFmpegCommand() {
    }

    /** Runs the command on the calling thread; cmd[0] is the program. */
    public static void runCmd(String[] cmd, CommonCallBack callBack) {
        // onProgress and onCancel are never called, unlike the library, which reports progress
        // while the command runs.
        callBack.onStart();
        ArrayDeque<String> lastLines = new ArrayDeque<>();
        int code;
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    lastLines.addLast(line);
                    if (lastLines.size() > 5) lastLines.removeFirst();
                }
            }
            code = process.waitFor();
        } catch (IOException | InterruptedException e) {
            callBack.onError(-1, e.toString());
            return;
        }
        if (code == 0) {
            callBack.onComplete();
        } else {
            callBack.onError(code, String.join("\n", lastLines));
        }
    }
}
