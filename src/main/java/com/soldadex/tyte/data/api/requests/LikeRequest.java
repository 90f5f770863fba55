/*
 * POSTs a like action to the action API path, where the boolean becomes do=add or do=remove, and
 * maps the answer onto LikeResponse.
 */
package com.soldadex.tyte.data.api.requests;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.LikeResponse;

/**
 * Likes or unlikes a photo (pid) or a video (vid).
 */
public class LikeRequest extends GsonRequest<LikeResponse> {

    public LikeRequest(boolean like, @Nullable Integer pictureId, @Nullable Integer videoId, Response.Listener<LikeResponse> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_action), Method.POST, LikeResponse.class, listener, errorListener);
        putParam("action", "like");
        putParam("do", like ? "add" : "remove");
        // putParam drops a null id, so passing only one of pictureId and videoId sends only pid or
        // only vid.
        putParam("pid", pictureId);
        putParam("vid", videoId);
    }
}
