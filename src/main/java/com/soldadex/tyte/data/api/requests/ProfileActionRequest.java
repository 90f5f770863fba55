/*
 * POSTs a profile-action to the action path for user uid and maps the answer onto
 * ProfileActionResponse.
 */
package com.soldadex.tyte.data.api.requests;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.ProfileAction;
import com.soldadex.tyte.data.api.model.ProfileActionResponse;

/**
 * Performs an action (smiley, cover, ...) on another user's profile.
 */
public class ProfileActionRequest extends GsonRequest<ProfileActionResponse> {

    public ProfileActionRequest(@Nullable ProfileAction action, int uid, Response.Listener<ProfileActionResponse> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_action), Method.POST, ProfileActionResponse.class, listener, errorListener);
        putParam("action", "profile-action");
        // The action goes as its lower-case constant name, and a null action leaves out do, so
        // only action and uid are sent.
        putParam("do", action);
        putParam("uid", uid);
    }
}
