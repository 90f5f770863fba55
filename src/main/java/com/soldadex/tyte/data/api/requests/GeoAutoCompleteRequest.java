/*
 * POSTs a place query to the public API path with action geo-autocomplete and the typed text as q,
 * and maps the answer onto AutoCompleteResults.
 */
package com.soldadex.tyte.data.api.requests;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.AutoCompleteResults;

/**
 * Asks for places matching a typed query.
 */
public class GeoAutoCompleteRequest extends GsonRequest<AutoCompleteResults> {

    public GeoAutoCompleteRequest(String query, Response.Listener<AutoCompleteResults> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_public), Method.POST, AutoCompleteResults.class, listener, errorListener);
        putParam("action", "geo-autocomplete");
        // putParam skips a null query, so the request then carries only the action.
        putParam("q", query);
    }
}
