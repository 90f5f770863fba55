package com.soldadex.tyte.data.api;

import com.android.volley.VolleyError;

/**
 * A network error posted to the bus, tagged with the class of the request or of the response it
 * belongs to, so that subscribers can pick their own errors.
 */
public class TypedApiError {

    public final VolleyError error;
    private final Class<?> type;

    public TypedApiError(VolleyError error, Class<?> type) {
        this.error = error;
        this.type = type;
    }

    public boolean isOfType(Class<?> type) {
        return this.type == type;
    }
}
