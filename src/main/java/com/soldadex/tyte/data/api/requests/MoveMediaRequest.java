/*
 * POSTs a move-media action to the action API path with picture and video id lists and a target
 * folder, and the answer is a plain ResponseBase.
 */
package com.soldadex.tyte.data.api.requests;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.ResponseBase;

/**
 * Moves pictures and videos (comma-separated id lists, each may be null) to a folder.
 */
public class MoveMediaRequest extends GsonRequest<ResponseBase> {

    public MoveMediaRequest(@Nullable String pictureIds, @Nullable String videoIds, String targetFolderId, Response.Listener<ResponseBase> listener, Response.ErrorListener errorListener) {
        super(SoldaDex.RES().getString(R.string.url_action), Method.POST, ResponseBase.class, listener, errorListener);
        putParam("action", "move-media");
        // putParam drops a null list, so a move of pictures alone sends no vids field.
        putParam("pids", pictureIds);
        putParam("vids", videoIds);
        putParam("folder", targetFolderId);
    }
}
