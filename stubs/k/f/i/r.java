// Stand-in for the HTTP request library (not served by a registry): makes requests.
package k.f.i;

public final class r {
    private r() {
    }

    /** A form POST to url. */
    public static t p(String url) {
        return new t(url, true);
    }

    /** A GET of url. */
    public static t k(String url) {
        return new t(url, false);
    }
}
