/*
 * Builds a POST to the shared action URL whose fixed action is user-management. The step chosen
 * from UserManagmentAction goes as "do", aimed at the other user by pid and nickname, with an
 * optional message. The reply is parsed by Gson into a UserManagmentResponse for the listener.
 */
package com.soldadex.tyte.data.api.requests;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.UserManagmentAction;
import com.soldadex.tyte.data.api.model.UserManagmentResponse;

/**
 * Manages the relation to another user: note, media request, favorite, block.
 */
public class UserManagmentRequest extends GsonRequest<UserManagmentResponse> {

    public UserManagmentRequest(@Nullable UserManagmentAction action, @Nullable Integer pid, @Nullable String nickname, @Nullable String message, Response.Listener<UserManagmentResponse> listener, Response.ErrorListener errorListener) {
        // The endpoint comes from a string resource read through SoldaDex.RES(); UserStatusRequest
        // posts to the same URL and differs only in the "action" value.
        super(SoldaDex.RES().getString(R.string.url_action), Method.POST, UserManagmentResponse.class, listener, errorListener);
        putParam("action", "user-management");
        // "action" names the endpoint's command; "do" carries which management step to take within
        // it.
        putParam("do", action);
        putParam("uid", pid);
        putParam("nickname", nickname);
        putParam("msg", message);
    }
}
