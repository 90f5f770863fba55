package com.soldadex.tyte.data.api.requests;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.ProfileType;
import com.soldadex.tyte.data.api.model.UserData;

/**
 * Logs in, which starts the cookie session. Without nickname and password the device id logs in.
 * The answer keeps its raw JSON, which is what gets stored.
 */
public class LoginRequest extends GsonRequest<UserData> {

    public LoginRequest(@Nullable String nickname, @Nullable String password, @Nullable String deviceId, @Nullable ProfileType firstOrSecond, Response.Listener<UserData> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_login), Method.POST, UserData.class, listener, errorListener);
        putParam("nickname", nickname);
        putParam("password", password);
        putParam("deviceid", deviceId);
        if (firstOrSecond != null) {
            putParam("profile", firstOrSecond == ProfileType.SECOND_PROFILE ? 2 : 1);
        }
    }
}
