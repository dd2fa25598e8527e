package rxhttp.wrapper.cookie;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Stand-in for RxHttp's CookieStore: an OkHttp CookieJar kept in memory and persisted in the
 * given directory, one file per host (a cookie per line).
 */
public class CookieStore implements CookieJar {
    private final File directory;
    private final Map<String, List<Cookie>> memory = new HashMap<>();

    public CookieStore(File directory) {
        this.directory = directory;
    }

    private File file(String host) {
        return new File(directory, host.replaceAll("[^A-Za-z0-9.\\-]", "_"));
    }

    private List<Cookie> load(HttpUrl url) {
        List<Cookie> list = memory.get(url.host());
        if (list != null) return list;
        list = new ArrayList<>();
        File f = file(url.host());
        if (f.exists()) {
            try {
                for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                    Cookie c = Cookie.parse(url, line);
                    if (c != null) list.add(c);
                }
            } catch (IOException ignored) {
                // an unreadable file is an empty store
            }
        }
        memory.put(url.host(), list);
        return list;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> list = load(url);
        for (Cookie c : cookies) {
            list.removeIf(o -> o.name().equals(c.name()) && o.domain().equals(c.domain()) && o.path().equals(c.path()));
            list.add(c);
        }
        long now = System.currentTimeMillis();
        list.removeIf(o -> o.expiresAt() < now);
        List<String> lines = new ArrayList<>();
        for (Cookie c : list) lines.add(c.toString());
        try {
            directory.mkdirs();
            Files.write(file(url.host()).toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
            // the cookies stay in memory for this run
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie c : load(url)) {
            if (c.expiresAt() >= now && c.matches(url)) out.add(c);
        }
        return out;
    }
}
