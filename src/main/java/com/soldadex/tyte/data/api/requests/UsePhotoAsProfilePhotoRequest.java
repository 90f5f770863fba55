/*
 * POSTs the profile-photo action with the picture id as pid to the action path and maps the answer
 * onto UsePhotoAsProfilePhotoResponse.
 */
package com.soldadex.tyte.data.api.requests;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.UsePhotoAsProfilePhotoResponse;

/**
 * Makes one of the user's photos the profile photo.
 */
public class UsePhotoAsProfilePhotoRequest extends GsonRequest<UsePhotoAsProfilePhotoResponse> {

    public UsePhotoAsProfilePhotoRequest(int pictureID, Response.Listener<UsePhotoAsProfilePhotoResponse> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_action), Method.POST, UsePhotoAsProfilePhotoResponse.class, listener, errorListener);
        putParam("action", "profile-photo");
        // The int id goes as its decimal string and is never left out, because a primitive cannot
        // be null.
        putParam("pid", pictureID);
    }
}
