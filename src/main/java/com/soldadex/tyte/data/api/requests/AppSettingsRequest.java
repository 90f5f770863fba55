/*
 * Sends only the action parameter, so every call asks the public URL the same question and decodes
 * the reply as AppSettingsResponse.
 */
package com.soldadex.tyte.data.api.requests;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.AppSettingsResponse;

/**
 * Fetches the API version and general server warnings; needs no login.
 */
public class AppSettingsRequest extends GsonRequest<AppSettingsResponse> {

    public AppSettingsRequest(Response.Listener<AppSettingsResponse> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_public), Method.POST, AppSettingsResponse.class, listener, errorListener);
        putParam("action", "appsettings");
    }
}
