/*
 * Keeps OkHttp's cookies in memory and mirrors them into SharedPreferences as a JSON array, so a
 * session survives a restart. The constructor loads the stored list. saveFromResponse replaces
 * matching cookies, and getCookies drops expired ones; both write the list back through store.
 * loadForRequest filters the unexpired cookies by URL. All public methods synchronize on the jar,
 * since OkHttp may call it from several threads.
 */
package com.soldadex.tyte.utils;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * A cookie jar kept in SharedPreferences, so the server session survives a restart of the app.
 */
public class PersistentCookieJar implements CookieJar {
    /**
     * The only preferences key the jar uses; its value is the whole list, rewritten on every
     * change.
     */
    private static final String KEY = "cookies";
    private static final Gson gson = new Gson();

    private final SharedPreferences prefs;
    /**
     * Guarded by the jar's monitor. Callers of getCookies get a copy, never this list.
     */
    private final List<Cookie> cookies = new ArrayList<>();

    public PersistentCookieJar(SharedPreferences prefs) {
        this.prefs = prefs;
        // With no stored key the default "[]" parses to an empty array, so the first start begins
        // with no cookies.
        StoredCookie[] stored = gson.fromJson(prefs.getString(KEY, "[]"), StoredCookie[].class);
        for (StoredCookie s : stored) {
            cookies.add(s.toCookie());
        }
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
        // Each received cookie is handled on its own, so a later cookie in the same response
        // replaces an earlier one with the same name, domain and path.
        for (Cookie c : received) {
            // A new cookie replaces the one with the same name, domain and path.
            Iterator<Cookie> it = cookies.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(c.name()) && old.domain().equals(c.domain()) && old.path().equals(c.path())) {
                    it.remove();
                }
            }
            // A cookie that already expired is not added, yet it has removed its namesake above.
            // That is how a server deletes a cookie (Max-Age=0 gives an expiry in the past).
            // OkHttp gives session cookies a far-future expiry, so they pass this check and are
            // stored too.
            if (c.expiresAt() > System.currentTimeMillis()) cookies.add(c);
        }
        // Persists after the whole response is handled, so there is one write per response rather
        // than per cookie.
        store();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        // Goes through getCookies so expired cookies are pruned and stored first. The nested call
        // is fine because Java monitors are re-entrant.
        for (Cookie c : getCookies()) {
            // Cookie.matches checks domain, host-only flag, path and the secure flag against the
            // URL.
            if (c.matches(url)) result.add(c);
        }
        return result;
    }

    /**
     * All unexpired cookies.
     */
    public synchronized List<Cookie> getCookies() {
        long now = System.currentTimeMillis();
        boolean expired = false;
        Iterator<Cookie> it = cookies.iterator();
        while (it.hasNext()) {
            if (it.next().expiresAt() <= now) {
                it.remove();
                expired = true;
            }
        }
        // Writes only when something was removed, so plain reads cost no preference write.
        if (expired) store();
        // A copy, so callers can iterate or change it without touching the jar's state.
        return new ArrayList<>(cookies);
    }

    public synchronized void clear() {
        cookies.clear();
        store();
    }

    private void store() {
        List<StoredCookie> stored = new ArrayList<>();
        for (Cookie c : cookies) {
            stored.add(new StoredCookie(c));
        }
        // apply writes asynchronously. The in-memory list is the source of truth until the write
        // completes.
        prefs.edit().putString(KEY, gson.toJson(stored)).apply();
    }

    /**
     * The fields of a Cookie, as Gson writes them.
     */
    static class StoredCookie {
        String name;
        String value;
        long expiresAt;
        String domain;
        String path;
        boolean secure;
        boolean httpOnly;
        boolean hostOnly;

        StoredCookie(Cookie c) {
            name = c.name();
            value = c.value();
            expiresAt = c.expiresAt();
            domain = c.domain();
            path = c.path();
            secure = c.secure();
            httpOnly = c.httpOnly();
            hostOnly = c.hostOnly();
        }

        Cookie toCookie() {
            Cookie.Builder b = new Cookie.Builder().name(name).value(value).expiresAt(expiresAt).path(path);
            // A host-only cookie must be rebuilt with hostOnlyDomain. Otherwise, after a reload it
            // would also match subdomains of its host.
            if (hostOnly) b.hostOnlyDomain(domain); else b.domain(domain);
            if (secure) b.secure();
            if (httpOnly) b.httpOnly();
            return b.build();
        }
    }
}
