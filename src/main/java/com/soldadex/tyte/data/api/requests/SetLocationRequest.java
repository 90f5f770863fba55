/*
 * POSTs a labelled position to the positions API path with act=set and maps the answer onto
 * SetLocationResponse.
 */
package com.soldadex.tyte.data.api.requests;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.SetLocationResponse;

/**
 * Stores a labelled position of the user; the answer carries its id.
 */
public class SetLocationRequest extends GsonRequest<SetLocationResponse> {

    public SetLocationRequest(String label, float latitude, float longitude, @Nullable Integer zoom, @Nullable String city, @Nullable String zip, @Nullable String cc, Response.Listener<SetLocationResponse> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_positions_api), Method.POST, SetLocationResponse.class, listener, errorListener);
        putParam("act", "set");
        putParam("label", label);
        // Coordinates go through String.valueOf(float), so 52.52f is sent as "52.52", with only
        // float precision.
        putParam("lat", latitude);
        putParam("lon", longitude);
        // zoom, city, zip and cc are optional, and putParam leaves each null one out of the form.
        putParam("zoom", zoom);
        putParam("city", city);
        putParam("zip", zip);
        putParam("cc", cc);
    }
}
