package rxhttp.wrapper.cahce;

/**
 * Stand-in for RxHttp's CacheMode (the library's package name is spelled "cahce").
 */
public enum CacheMode {
    /** No cache (the default when none is set). */
    ONLY_NETWORK,
    /** Request the network; when the request fails, answer from the cache. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
