/* Stand-in for okhttputils (com.zhy.http.okhttp, not served by any registry): in-memory cookie store keyed by host; a new cookie replaces one of the same name, expired ones are dropped. */
package com.zhy.http.okhttp.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class MemoryCookieStore implements CookieStore {
    private final Map<String, List<Cookie>> allCookies = new HashMap<>();

    @Override
    public synchronized void add(HttpUrl uri, List<Cookie> cookies) {
        List<Cookie> old = allCookies.get(uri.host());
        if (old == null) {
            old = new ArrayList<>();
            allCookies.put(uri.host(), old);
        }
        for (Cookie c : cookies) {
            Iterator<Cookie> it = old.iterator();
            while (it.hasNext()) {
                if (it.next().name().equals(c.name())) {
                    it.remove();
                }
            }
            old.add(c);
        }
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl uri) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> cookies = allCookies.get(uri.host());
        if (cookies == null) {
            return result;
        }
        // Here expired cookies are dropped and only cookies matching the url are returned, in a
        // new list; the library's store returns the host's stored list as is.
        long now = System.currentTimeMillis();
        Iterator<Cookie> it = cookies.iterator();
        while (it.hasNext()) {
            Cookie c = it.next();
            if (c.expiresAt() < now) {
                it.remove();
            } else if (c.matches(uri)) {
                result.add(c);
            }
        }
        return result;
    }
}
