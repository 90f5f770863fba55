/*
 * POSTs the register-push action with this device's push token to the action path, and the answer
 * is a plain ResponseBase.
 */
package com.soldadex.tyte.data.api.requests;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.ResponseBase;

/**
 * Registers this device's push token for the logged-in user.
 */
public class RegisterPushTokenRequest extends GsonRequest<ResponseBase> {

    public RegisterPushTokenRequest(String pushToken, Response.Listener<ResponseBase> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_action), Method.POST, ResponseBase.class, listener, errorListener);
        putParam("action", "register-push");
        // A null token is dropped, leaving the action as the only field.
        putParam("token", pushToken);
    }
}
