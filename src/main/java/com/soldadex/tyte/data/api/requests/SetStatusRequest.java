package com.soldadex.tyte.data.api.requests;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.GSON;
import com.soldadex.tyte.data.api.model.OnlineStatus;
import com.soldadex.tyte.data.api.model.SetStatusResponse;

/**
 * Sets the user's online status; the answer carries the status the server took.
 */
public class SetStatusRequest extends GsonRequest<SetStatusResponse> {

    public SetStatusRequest(OnlineStatus status, Response.Listener<SetStatusResponse> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_action), Method.POST, SetStatusResponse.class, listener, errorListener);
        putParam("action", "set-status");
        // Sent in the form the answer's "status" is read in.
        if (status != null) {
            putParam("status", GSON.instance.toJsonTree(status).getAsString());
        }
    }
}
