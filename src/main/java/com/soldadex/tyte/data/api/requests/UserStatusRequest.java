/*
 * Posts the user-status command with the user's ID as "uid" to the shared action URL. The reply is
 * parsed into a UserStatusResponse and handed to the listener.
 */
package com.soldadex.tyte.data.api.requests;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.UserStatusResponse;

/**
 * Fetches the online status of one user.
 */
public class UserStatusRequest extends GsonRequest<UserStatusResponse> {

    public UserStatusRequest(int userId, Response.Listener<UserStatusResponse> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_action), Method.POST, UserStatusResponse.class, listener, errorListener);
        // This value picks the command on the action URL, which UserManagmentRequest shares with
        // "user-management".
        putParam("action", "user-status");
        putParam("uid", userId);
    }
}
