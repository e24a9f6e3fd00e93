// Stand-in for the one-sentence speech recognition SDK (not served by a registry): the result listener.
package f.e.a.a.d;

public interface c {
    /** status 2: result is "[start,end] text"; status 3: failed, exception says why. */
    void f(b recognizer, long requestId, String result, int status, Exception exception);
}
