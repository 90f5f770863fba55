/*
 * POSTs a page number to the top-list path and maps the answer onto TopListResponse.
 */
package com.soldadex.tyte.data.api.requests;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.TopListResponse;

/**
 * Fetches a page of the top list.
 */
public class TopListRequest extends GsonRequest<TopListResponse> {

    public TopListRequest(int page, Response.Listener<TopListResponse> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_toplist), Method.POST, TopListResponse.class, listener, errorListener);
        // page is always sent as its decimal string.
        putParam("page", page);
    }
}
