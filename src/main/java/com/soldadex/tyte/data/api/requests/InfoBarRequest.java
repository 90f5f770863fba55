package com.soldadex.tyte.data.api.requests;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.InfoBarEvent;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * Fetches the counts of unread items in the info bar, leaving out the excluded types, or resets
 * the counts of the given types.
 */
public class InfoBarRequest extends GsonRequest<InfoBarEvent> {

    public enum Type { Visits, Messages, Releases, Favorites, Smileys, Hots }

    /**
     * @param exclude the types left out (see AppPrefs.infoBarTypesToExclude), null for none
     * @param reset the types whose counts are reset, or null
     */
    public InfoBarRequest(@Nullable EnumSet<Type> exclude, @Nullable EnumSet<Type> reset, Response.Listener<InfoBarEvent> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_infobar), Method.POST, InfoBarEvent.class, listener, errorListener);
        putParam("exclude", join(exclude));
        putParam("reset", join(reset));
    }

    // Comma-separated lower-case names, e.g. "visits,hots"; null for a null set.
    private static String join(@Nullable EnumSet<Type> types) {
        if (types == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (Type type : types) {
            names.add(type.name().toLowerCase(Locale.US));
        }
        return TextUtils.join(",", names);
    }
}
