/*
 * Assembles an OkHttp client whose cookies survive restarts. The constructor puts a
 * PersistentCookieJar on one shared builder, addInterceptor appends to that builder, and
 * getOkHttpClient builds from whatever has been added so far. The jar stores each received cookie
 * as a Base64 string of a serialized cookie followed by its exact expiry. On each request it
 * decodes every stored entry and sends those that are unexpired and match the URL.
 */
package com.didi.aam.core.model.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Builds the app's OkHttpClient: the interceptors handed in, in order, and a cookie jar that
 * keeps cookies across restarts in the private preferences file "cookies".
 */
public class OKHttpFactory {

    /**
     * Kept across calls, so interceptors added between two getOkHttpClient calls reach only the
     * later client.
     */
    private final OkHttpClient.Builder builder;

    public OKHttpFactory(Context context) {
        builder = new OkHttpClient.Builder().cookieJar(new PersistentCookieJar(context));
    }

    /**
     * A null array is ignored. Interceptors are appended in the order given, and that order is the
     * order OkHttp runs them in.
     */
    public void addInterceptor(Interceptor... interceptors) {
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
    }

    /**
     * Each call builds a new client; clients built earlier keep the interceptors they had at that
     * time.
     */
    public OkHttpClient getOkHttpClient() {
        return builder.build();
    }

    /**
     * Cookies by name and domain, each stored as a serialized SerializableHttpCookie. Expired
     * cookies are neither sent nor kept.
     */
    static class PersistentCookieJar implements CookieJar {
        private final SharedPreferences store;

        PersistentCookieJar(Context context) {
            store = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
        }

        /**
         * Synchronized with loadForRequest so that a save and a read on different threads do not
         * interleave on this jar.
         */
        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            SharedPreferences.Editor editor = store.edit();
            for (Cookie cookie : cookies) {
                // Keyed by name and domain only: "sid" for path "/" and "sid" for path "/api" on
                // the same domain overwrite each other, while the same name on two domains is kept
                // apart.
                String key = cookie.name() + "@" + cookie.domain();
                // A cookie that arrives already expired, as servers send to delete one, removes
                // the stored copy instead of being written.
                if (cookie.expiresAt() < System.currentTimeMillis()) {
                    editor.remove(key);
                } else {
                    // If encoding fails, encode returns null, and putString with null acts as a
                    // removal in SharedPreferences.
                    editor.putString(key, encode(cookie));
                }
            }
            // apply writes to disk in the background; the in-memory preferences already hold the
            // change for the next loadForRequest.
            editor.apply();
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = new ArrayList<>();
            // Every stored entry is decoded on every request, so the cost grows with the number of
            // cookies kept; the cast holds because saveFromResponse only ever writes strings.
            for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
                Cookie cookie = decode(url, (String) entry.getValue());
                // Expired entries are skipped but stay in the store. matches applies OkHttp's
                // domain, path and secure rules for this URL.
                if (cookie != null && cookie.expiresAt() >= System.currentTimeMillis() && cookie.matches(url)) {
                    cookies.add(cookie);
                }
            }
            return cookies;
        }

        private static String encode(Cookie cookie) {
            HttpCookie httpCookie = new HttpCookie(cookie.name(), cookie.value());
            httpCookie.setDomain(cookie.domain());
            httpCookie.setPath(cookie.path());
            httpCookie.setSecure(cookie.secure());
            // Max age in whole seconds. A cookie expiring 90 500 ms from now gets 90; one already
            // past gets 0; a session cookie gets -1.
            httpCookie.setMaxAge(cookie.persistent()
                    ? Math.max(0, (cookie.expiresAt() - System.currentTimeMillis()) / 1000) : -1);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(new SerializableHttpCookie(httpCookie));
                // The exact expiry is written after the object because max age loses the
                // milliseconds. Session cookies get Long.MAX_VALUE, so they are kept and sent
                // after a restart.
                out.writeLong(cookie.persistent() ? cookie.expiresAt() : Long.MAX_VALUE);
                out.close();
                // NO_WRAP keeps the value on one line; decode must use the same flag.
                return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            } catch (IOException e) {
                // A null result is handled by saveFromResponse via putString.
                return null;
            }
        }

        /**
         * Reads back in the same order encode wrote: the cookie object first, then the expiry
         * long.
         */
        private static Cookie decode(HttpUrl url, String encoded) {
            try {
                ObjectInputStream in = new ObjectInputStream(
                        new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)));
                HttpCookie httpCookie = ((SerializableHttpCookie) in.readObject()).getCookie();
                long expiresAt = in.readLong();
                in.close();
                Cookie.Builder cookie = new Cookie.Builder()
                        .name(httpCookie.getName())
                        .value(httpCookie.getValue())
                        .domain(httpCookie.getDomain())
                        .path(httpCookie.getPath() == null ? "/" : httpCookie.getPath())
                        .expiresAt(expiresAt);
                if (httpCookie.getSecure()) {
                    cookie.secure();
                }
                return cookie.build();
            } catch (Exception e) {
                // Any unreadable or incompatible entry, such as bad Base64 or a class mismatch,
                // yields null, so loadForRequest skips it.
                return null;
            }
        }
    }
}
