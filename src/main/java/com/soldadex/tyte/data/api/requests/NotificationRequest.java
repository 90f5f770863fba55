/*
 * POSTs a page request to the notifications path and maps the answer onto NotificationData.
 */
package com.soldadex.tyte.data.api.requests;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.NotificationData;

/**
 * Fetches a page of notifications.
 */
public class NotificationRequest extends GsonRequest<NotificationData> {

    public NotificationRequest(int offset, @Nullable Integer count, boolean markSeen, Response.Listener<NotificationData> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_notifications), Method.POST, NotificationData.class, listener, errorListener);
        putParam("offset", offset);
        // A null count is left out of the form, while the primitive offset is always sent.
        putParam("count", count);
        // markseen goes as 1 or 0, because putParam converts Boolean values that way.
        putParam("markseen", markSeen);
    }
}
