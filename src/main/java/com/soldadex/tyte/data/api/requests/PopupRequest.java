/*
 * GETs a named popup's HTML as text through TyteStringRequest, adding caller-supplied headers on
 * top of the User-Agent header the parent sets.
 */
package com.soldadex.tyte.data.api.requests;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;

import java.util.Map;

/**
 * GETs the HTML of the named popup, with the given extra headers (the user's identity while
 * logged in, else none).
 */
public class PopupRequest extends TyteStringRequest {

    /**
     * This map may be null, and it is read on each getHeaders call.
     */
    private final Map<String, String> extraHeaders;

    public PopupRequest(String name, @Nullable Map<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Uri.encode escapes the name before it goes into the url_popup format string, so a space
        // becomes %20 and a slash cannot add a path segment.
        super(SoldaDex.RES().getString(R.string.url_popup, Uri.encode(name)), listener, errorListener);
        extraHeaders = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        // super.getHeaders builds a new HashMap on each call, so adding to it changes nothing
        // shared.
        Map<String, String> headers = super.getHeaders();
        if (extraHeaders != null) {
            for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                // Headers with null values are skipped, and a caller header named User-Agent
                // replaces the parent's value.
                if (header.getValue() != null) {
                    headers.put(header.getKey(), header.getValue());
                }
            }
        }
        return headers;
    }
}
