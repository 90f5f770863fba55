package com.soldadex.tyte.data.api.requests;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.UserListData;

import java.util.Map;

/**
 * Fetches a page of a profile search. The search parameters are copied, except the "client."
 * ones, which only the app reads.
 */
public class UserSearchRequest extends GsonRequest<UserListData> {

    public UserSearchRequest(Map<String, String> params, int sortOrder, int page, Response.Listener<UserListData> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_search), Method.POST, UserListData.class, listener, errorListener);
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!param.getKey().startsWith("client.")) {
                putParam(param.getKey(), param.getValue());
            }
        }
        // The only caller passes the page size here; the sort order travels in the map as "sort".
        putParam("count", sortOrder);
        putParam("page", page);
    }
}
