// Stand-in for the one-sentence speech recognition SDK (not served by a registry): a recognition request.
package f.e.a.a.b;

public class c {
    private byte[] data;

    public static c x() {
        return new c();
    }

    /** The audio file's bytes. */
    public byte[] data() {
        return data;
    }

    public void O(byte[] data) {
        this.data = data;
    }

    // The options below are taken and not used: ffmpeg reads the format from the bytes.
    public void U(f.e.a.a.a.b sourceType) {
    }

    public void Q(int value) {
    }

    public void R(int value) {
    }

    public void N(int value) {
    }

    public void S(String value) {
    }
}
