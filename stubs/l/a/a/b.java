// Stand-in for the audio recorder library (not served by a registry): the recorder's listener,
// called on the main thread.
package l.a.a;

public interface b {
    /** Recording started. */
    void f();

    /** Recording stopped. */
    void g();

    /** Recorded samples (16-bit PCM), length of them valid. */
    void c(short[] data, int length);

    /** The file at path could not be saved. */
    void a(String path);

    /** The file at path was saved. */
    void b(String path);
}
