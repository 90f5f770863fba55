/*
 * POSTs delete-pics to the action URL with the ids string unchanged; the answer is read as a plain
 * ResponseBase, whose error reports a failure.
 */
package com.soldadex.tyte.data.api.requests;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.ResponseBase;

/**
 * Deletes own pictures, given as a comma-separated list of ids.
 */
public class DeletePicturesRequest extends GsonRequest<ResponseBase> {

    public DeletePicturesRequest(String pictureIds, Response.Listener<ResponseBase> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_action), Method.POST, ResponseBase.class, listener, errorListener);
        putParam("action", "delete-pics");
        // The list is sent as one string, e.g. "12,34" for two pictures.
        putParam("ids", pictureIds);
    }
}
