package com.soldadex.tyte.data.api.requests;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.ProfileType;
import com.soldadex.tyte.data.api.model.UserData;

/**
 * Switches the session to the account's first or second profile and answers with its user data.
 */
public class SwitchProfileRequest extends GsonRequest<UserData> {

    public SwitchProfileRequest(ProfileType firstOrSecond, Response.Listener<UserData> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_login), Method.POST, UserData.class, listener, errorListener);
        putParam("action", "switch-profile");
        putParam("profile", firstOrSecond == ProfileType.SECOND_PROFILE ? 2 : 1);
    }
}
