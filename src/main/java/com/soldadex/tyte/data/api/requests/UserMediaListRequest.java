/*
 * Posts to the media list URL with type 2 and the user, an optional folder, and an offset and
 * limit that page the result. The reply is parsed into a UserMediaListResponse.
 */
package com.soldadex.tyte.data.api.requests;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.UserMediaListResponse;

/**
 * Fetches a page of a user's media, optionally of one folder.
 */
public class UserMediaListRequest extends GsonRequest<UserMediaListResponse> {

    public UserMediaListRequest(int userId, @Nullable Integer folderId, int offset, int limit, Response.Listener<UserMediaListResponse> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_medialist), Method.POST, UserMediaListResponse.class, listener, errorListener);
        // Type 2 sets this request apart from UserMediaRequest, which posts type 1 to the same
        // URL.
        putParam("type", 2);
        putParam("uid", userId);
        putParam("folder", folderId);
        // Offset 0 with limit 200 asks for the first 200 items, as MediaPickerFragment does for
        // each folder.
        putParam("offset", offset);
        putParam("limit", limit);
    }
}
