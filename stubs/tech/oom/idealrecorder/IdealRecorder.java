// Stand-in for IdealRecorder (not served by a registry): records 16-bit PCM from the
// microphone with AudioRecord on a background thread into a WAV file.
package tech.oom.idealrecorder;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class IdealRecorder {
    private static IdealRecorder instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String path;
    private RecordConfig config;
    private int maxTimeMs;
    private long intervalMs;
    private StatusListener listener;
    /** The thread recording now, null when stopped. */
    private volatile Thread recorder;

    /** The recording format. */
    public static class RecordConfig {
        final int audioSource;
        final int channel;
        final int sampleRate;

        /** The AudioRecord settings; audioFormat is 16-bit PCM, as written to the WAV file. */
        public RecordConfig(int audioSource, int sampleRate, int channelConfig, int audioFormat) {
            this.audioSource = audioSource;
            this.channel = channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
            this.sampleRate = sampleRate;
        }
    }

    public static void init(Application application) {
        instance = new IdealRecorder();
    }

    public static IdealRecorder getInstance() {
        return instance;
    }

    /** The WAV file to write. */
    public void setRecordFilePath(String path) {
        this.path = path;
    }

    public void setRecordConfig(RecordConfig config) {
        this.config = config;
    }

    /** The recording stops by itself after this many milliseconds. */
    public void setMaxRecordTime(int maxTimeMs) {
        this.maxTimeMs = maxTimeMs;
    }

    /** Samples are handed to the listener about this often. */
    public void setVolumeInterval(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    public void setStatusListener(StatusListener listener) {
        this.listener = listener;
    }

    /** Starts recording. */
    public void start() {
        if (recorder != null) return;
        String path = this.path;
        RecordConfig config = this.config;
        StatusListener listener = this.listener;
        long maxTimeMs = this.maxTimeMs;
        int chunk = (int) Math.max(1, config.sampleRate * config.channel * intervalMs / 1000);
        Thread thread = new Thread(() -> record(path, config, listener, maxTimeMs, chunk));
        recorder = thread;
        thread.start();
    }

    /** Stops recording; the file is then completed and reported. */
    public void stop() {
        recorder = null;
    }

    private void record(String path, RecordConfig config, StatusListener listener, long maxTimeMs, int chunk) {
        int channelMask = config.channel == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(config.sampleRate, channelMask,
                AudioFormat.ENCODING_PCM_16BIT), chunk * 2);
        AudioRecord audioRecord = new AudioRecord(config.audioSource, config.sampleRate,
                channelMask, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        boolean saved = false;
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.setLength(0);
            file.write(new byte[44]);
            audioRecord.startRecording();
            mainHandler.post(listener::onStartRecording);
            long samplesPerSecond = (long) config.sampleRate * config.channel;
            long maxSamples = maxTimeMs * samplesPerSecond / 1000;
            long written = 0;
            long startNanos = System.nanoTime();
            short[] buffer = new short[chunk];
            ByteBuffer bytes = ByteBuffer.allocate(chunk * 2).order(ByteOrder.LITTLE_ENDIAN);
            while (recorder == Thread.currentThread() && written < maxSamples) {
                int count = audioRecord.read(buffer, 0, (int) Math.min(chunk, maxSamples - written));
                if (count < 0) throw new IOException("AudioRecord.read returned " + count);
                bytes.clear();
                bytes.asShortBuffer().put(buffer, 0, count);
                file.write(bytes.array(), 0, count * 2);
                written += count;
                short[] data = buffer.clone();
                mainHandler.post(() -> listener.onRecordData(data, count));
                // A source faster than real time (not a microphone) is held to real time.
                long aheadMs = written * 1000 / samplesPerSecond - (System.nanoTime() - startNanos) / 1_000_000;
                if (aheadMs > 0) Thread.sleep(aheadMs);
            }
            file.seek(0);
            file.write(wavHeader(config, written * 2));
            saved = true;
        } catch (IOException | InterruptedException | IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (recorder == Thread.currentThread()) recorder = null;
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) audioRecord.stop();
            audioRecord.release();
        }
        boolean done = saved;
        mainHandler.post(() -> {
            listener.onStopRecording();
            if (done) listener.onFileSaveSuccess(path);
            else listener.onFileSaveFailed(path);
        });
    }

    /** The 44-byte RIFF/WAVE header for dataLength bytes of 16-bit PCM. */
    private static byte[] wavHeader(RecordConfig config, long dataLength) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) (36 + dataLength)).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) config.channel);
        header.putInt(config.sampleRate).putInt(config.sampleRate * config.channel * 2);
        header.putShort((short) (config.channel * 2)).putShort((short) 16);
        header.put("data".getBytes()).putInt((int) dataLength);
        return header.array();
    }
}
