package com.soldadex.tyte.data.api.requests;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.HomepageInfoBlock;
import com.soldadex.tyte.data.api.model.ProfileData;

/**
 * Fetches the profile of a user by nickname, with the given blocks of information.
 */
public class ProfileDataRequest extends GsonRequest<ProfileData> {

    public ProfileDataRequest(String nickname, HomepageInfoBlock blocks, Response.Listener<ProfileData> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_profile), Method.POST, ProfileData.class, listener, errorListener);
        putParam("nickname", nickname);
        putParam("blocks", blocks);
    }
}
