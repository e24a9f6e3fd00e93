// Stand-in for the FFmpeg command library (not served by a registry): the callback of FFmpegCommand.runCmd.
package com.coder.ffmpeg.call;

public class CommonCallBack {
    public void onStart() {
    }

    public void onProgress(int progress, long time) {
    }

    public void onCancel() {
    }

    public void onError(int code, String message) {
    }

    public void onComplete() {
    }
}
