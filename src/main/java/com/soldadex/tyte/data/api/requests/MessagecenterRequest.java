/*
 * POSTs a conversation-list query to the message center path and maps the answer onto
 * MessagecenterConversations.
 */
package com.soldadex.tyte.data.api.requests;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.MessagecenterConversations;
import com.soldadex.tyte.data.api.model.MessagecenterFilter;
import com.soldadex.tyte.data.api.model.MessagecenterSortBy;

/**
 * Fetches the list of conversations with their latest messages.
 */
public class MessagecenterRequest extends GsonRequest<MessagecenterConversations> {

    public MessagecenterRequest(@Nullable MessagecenterFilter filter, @Nullable MessagecenterSortBy sortBy, int count, @Nullable String search, Response.Listener<MessagecenterConversations> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_messagecenter), Method.POST, MessagecenterConversations.class, listener, errorListener);
        // putParam sends each enum constant's name in lower case (Locale.US), so a constant named
        // FOO would go as foo, and it leaves out a null filter or sort.
        putParam("filter", filter);
        putParam("sort", sortBy);
        // count is a primitive, so it is always sent as its decimal string, zero included.
        putParam("count", count);
        // A null search is left out of the form rather than sent empty.
        putParam("search", search);
    }
}
