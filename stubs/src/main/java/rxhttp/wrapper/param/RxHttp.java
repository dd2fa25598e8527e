package rxhttp.wrapper.param;

import android.util.Log;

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
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;

/**
 * Stand-in for RxHttp's generated request class (rxhttp.wrapper.param.RxHttp, not served here):
 * postForm, add, asClass. The request goes through the OkHttp client given to init, on an IO
 * thread, and the body is parsed with Gson. A relative url ("api/x" or "/api/x") is resolved
 * against the system property "backend.url" (read per request; default http://127.0.0.1:8470/).
 */
public class RxHttp {
    public static final String DEFAULT_BACKEND_URL = "http://127.0.0.1:8470/";
    private static OkHttpClient client;
    private static boolean debug;

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    private RxHttp(String url) {
        this.url = url;
    }

    public static void init(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** debug logs each request and its answer; segmentPrint (long logs in pieces) is Logcat's business. */
    public static void setDebug(boolean debug, boolean segmentPrint) {
        RxHttp.debug = debug;
    }

    public static RxHttp postForm(String url) {
        return new RxHttp(url);
    }

    public RxHttp add(String key, Object value) {
        params.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.fromCallable(() -> new Gson().fromJson(execute(), type))
                .subscribeOn(Schedulers.io());
    }

    private HttpUrl resolve() {
        if (url.startsWith("http://") || url.startsWith("https://")) return HttpUrl.get(url);
        HttpUrl base = HttpUrl.get(System.getProperty("backend.url", DEFAULT_BACKEND_URL));
        return base.resolve(url.startsWith("/") ? url.substring(1) : url);
    }

    private String execute() throws IOException {
        HttpUrl full = resolve();
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
        Request request = new Request.Builder().url(full).post(form.build()).build();
        StringBuilder key = new StringBuilder("POST ").append(full);
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!RxHttpPlugins.getExcludeCacheKeys().contains(e.getKey())) {
                key.append('&').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        // Only ONLY_NETWORK (never writes the cache) and REQUEST_NETWORK_FAILED_READ_CACHE (falls
        // back to the cache on a failed call) get their own handling here; ONLY_CACHE and
        // READ_CACHE_FAILED_REQUEST_NETWORK still go to the network first and write the cache on
        // success, whereas RxHttp reads its cache first for those two modes.
        CacheMode mode = RxHttpPlugins.getCacheMode();
        Response response;
        try {
            response = (client != null ? client : new OkHttpClient()).newCall(request).execute();
        } catch (IOException e) {
            // The request did not go through: REQUEST_NETWORK_FAILED_READ_CACHE answers from the cache.
            String cached = mode == CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE ? RxHttpPlugins.readCache(key.toString()) : null;
            if (cached == null) throw e;
            if (debug) Log.d("RxHttp", full + " " + params + " -> (cache) " + cached);
            return cached;
        }
        try (Response r = response) {
            String body = r.body() == null ? "" : r.body().string();
            if (debug) Log.d("RxHttp", full + " " + params + " -> " + r.code() + " " + body);
            // A non-2xx answer becomes a plain IOException in this stub, where RxHttp throws its
            // own HttpStatusCodeException.
            if (!r.isSuccessful()) throw new IOException("HTTP " + r.code() + " " + full);
            if (mode != CacheMode.ONLY_NETWORK) RxHttpPlugins.writeCache(key.toString(), body);
            return body;
        }
    }
}
