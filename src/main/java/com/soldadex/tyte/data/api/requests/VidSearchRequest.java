/*
 * Copies every entry of the caller's search map into the POST, then adds the fixed query plus sort
 * and page. The reply is parsed into a VidSearchResponse.
 */
package com.soldadex.tyte.data.api.requests;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.VidSearchResponse;

import java.util.Map;

/**
 * Fetches a page of a search for videos, with a copy of the given search parameters.
 */
public class VidSearchRequest extends GsonRequest<VidSearchResponse> {

    public VidSearchRequest(Map<String, String> params, int sort, int page, Response.Listener<VidSearchResponse> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_vids), Method.POST, VidSearchResponse.class, listener, errorListener);
        // Unlike UserSearchRequest, no keys are skipped here; "client." entries are sent as well.
        for (Map.Entry<String, String> param : params.entrySet()) {
            putParam(param.getKey(), param.getValue());
        }
        // The query value is fixed, so callers only choose the filters, the sort and the page.
        putParam("query", "search");
        putParam("sort", sort);
        putParam("page", page);
    }
}
