// Stand-in for RxHttp (not served by a registry): makes requests.
package rxhttp.wrapper.param;

public final class RxHttp {
    private RxHttp() {
    }

    /** A form POST to url. */
    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url, true);
    }

    /** A GET of url. */
    public static RxHttpFormParam get(String url) {
        return new RxHttpFormParam(url, false);
    }
}
