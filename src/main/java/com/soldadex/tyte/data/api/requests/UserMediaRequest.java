/*
 * Posts to the media list URL with no parameter but type 1 and parses the reply as a
 * UserMediaResponse.
 */
package com.soldadex.tyte.data.api.requests;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.UserMediaResponse;

/**
 * Fetches the logged-in user's own media overview.
 */
public class UserMediaRequest extends GsonRequest<UserMediaResponse> {

    public UserMediaRequest(Response.Listener<UserMediaResponse> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_medialist), Method.POST, UserMediaResponse.class, listener, errorListener);
        // Type 1 is the only thing telling this request apart from UserMediaListRequest's type 2
        // at the same URL.
        putParam("type", 1);
    }
}
