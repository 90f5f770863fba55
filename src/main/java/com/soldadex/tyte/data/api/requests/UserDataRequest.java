package com.soldadex.tyte.data.api.requests;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.UserData;

/**
 * Fetches the user data of the current cookie session; success is false when not logged in.
 */
public class UserDataRequest extends GsonRequest<UserData> {

    public UserDataRequest(Response.Listener<UserData> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_userdata), Method.POST, UserData.class, listener, errorListener);
    }
}
