package com.soldadex.tyte.data.api.requests;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.ResponseBase;

/**
 * Logs the user out on the server and detaches this device's push token. regid is always sent,
 * empty without a token: the server tells a logout from a suspension (a post without parameters)
 * by it.
 */
public class LogoutRequest extends GsonRequest<ResponseBase> {

    public LogoutRequest(@Nullable String pushRegId, Response.Listener<ResponseBase> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_logout), Method.POST, ResponseBase.class, listener, errorListener);
        putParam("regid", pushRegId != null ? pushRegId : "");
    }
}
