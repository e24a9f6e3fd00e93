// Stand-in for the one-sentence speech recognition SDK (not served by a registry): recognises with
// Debian's pocketsphinx_continuous (en-us model) on the audio converted to 16 kHz mono WAV by ffmpeg.
package f.e.a.a.d;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class b {
    private static final AtomicLong nextRequestId = new AtomicLong(1);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private c listener;

    /** The credentials are not needed: recognition runs on this machine. */
    public b(String appId, String secretId, String secretKey) {
    }

    public void p(c listener) {
        this.listener = listener;
    }

    /** Recognises off the main thread and answers the listener on the main thread. */
    public void o(f.e.a.a.b.c request) {
        long requestId = nextRequestId.getAndIncrement();
        new Thread(() -> {
            String result = null;
            Exception failure = null;
            try {
                result = recognise(request.data());
            } catch (Exception e) {
                failure = e;
            }
            String answer = result;
            Exception error = failure;
            mainHandler.post(() -> listener.f(this, requestId, answer, error == null ? 2 : 3, error));
        }).start();
    }

    private static String recognise(byte[] data) throws IOException, InterruptedException {
        File dir = Files.createTempDirectory("recognise").toFile();
        File input = new File(dir, "input");
        File wav = new File(dir, "input.wav");
        File log = new File(dir, "log.txt");
        try {
            Files.write(input.toPath(), data);
            run(log, "ffmpeg", "-y", "-nostdin", "-hide_banner", "-i", input.getPath(),
                    "-vn", "-ar", "16000", "-ac", "1", "-c:a", "pcm_s16le", wav.getPath());
            List<String> lines = run(log, "pocketsphinx_continuous", "-infile", wav.getPath(), "-time", "yes");
            // Output: one line per utterance with its text, then "word start end confidence" lines.
            StringBuilder text = new StringBuilder();
            double start = -1;
            double end = 0;
            for (String line : lines) {
                String[] parts = line.trim().split(" ");
                if (parts.length == 4 && parts[1].matches("[0-9.]+") && parts[2].matches("[0-9.]+")) {
                    if (!parts[0].startsWith("<") && !parts[0].startsWith("[")) {
                        if (start < 0) start = Double.parseDouble(parts[1]);
                        end = Double.parseDouble(parts[2]);
                    }
                } else if (!line.trim().isEmpty()) {
                    if (text.length() > 0) text.append(' ');
                    text.append(line.trim());
                }
            }
            return "[" + time(Math.max(start, 0)) + "," + time(end) + "] " + text;
        } finally {
            for (File file : new File[]{input, wav, log, dir}) file.delete();
        }
    }

    /** Seconds as minutes:seconds, e.g. 0:1.500. */
    private static String time(double seconds) {
        int minutes = (int) (seconds / 60);
        return String.format(Locale.ROOT, "%d:%.3f", minutes, seconds - minutes * 60);
    }

    /** Runs a command and returns its output lines; a non-zero exit throws with its last log lines. */
    private static List<String> run(File log, String... cmd) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(cmd).redirectError(log).start();
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) lines.add(line);
        }
        int code = process.waitFor();
        if (code != 0) {
            String[] logLines = new String(Files.readAllBytes(log.toPath())).split("\n");
            throw new IOException(cmd[0] + " exited with " + code + ": "
                    + String.join("\n", Arrays.copyOfRange(logLines, Math.max(0, logLines.length - 3), logLines.length)));
        }
        return lines;
    }
}
