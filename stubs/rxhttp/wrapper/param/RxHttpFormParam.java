// Stand-in for RxHttp (not served by a registry): one request, sent with OkHttp
// to the base URL from the system property app.server.url, its JSON body read with Gson.
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class RxHttpFormParam {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();
    private final String url;
    private final boolean post;
    private final Map<String, String> fields = new LinkedHashMap<>();

    RxHttpFormParam(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    /** Adds a field: a query parameter for GET, a form field for POST. A null value is left out. */
    public RxHttpFormParam add(String key, Object value) {
        if (value != null) fields.put(key, value.toString());
        return this;
    }

    /** Sends the request on Schedulers.io() when subscribed; the JSON body becomes a T. */
    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.<T>create(emitter -> {
            try (Response response = client.newCall(request()).execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
                emitter.onNext(gson.fromJson(response.body().string(), type));
                emitter.onComplete();
            } catch (Exception e) {
                // Once disposed (owner destroyed), the failure is dropped.
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    /** A relative url is resolved against the base URL; an absolute one keeps its path and query. */
    private Request request() {
        HttpUrl base = HttpUrl.get(System.getProperty("app.server.url", "http://localhost:8080/"));
        HttpUrl absolute = HttpUrl.parse(url);
        // An absolute url goes to the base URL's host and port, unlike RxHttp, which sends it
        // where it points.
        HttpUrl target = absolute == null ? base.resolve(url)
                : absolute.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            fields.forEach(form::add);
            return new Request.Builder().url(target).post(form.build()).build();
        }
        HttpUrl.Builder query = target.newBuilder();
        fields.forEach(query::addQueryParameter);
        return new Request.Builder().url(query.build()).build();
    }
}
