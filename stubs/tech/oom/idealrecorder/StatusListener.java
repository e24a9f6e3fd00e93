// Stand-in for IdealRecorder (not served by a registry): the recorder's listener,
// called on the main thread.
package tech.oom.idealrecorder;

public interface StatusListener {
    /** Recording started. */
    void onStartRecording();

    /** Recording stopped. */
    void onStopRecording();

    /** Recorded samples (16-bit PCM), length of them valid. */
    void onRecordData(short[] data, int length);

    /** The file at path could not be saved. */
    void onFileSaveFailed(String path);

    /** The file at path was saved. */
    void onFileSaveSuccess(String path);
}
