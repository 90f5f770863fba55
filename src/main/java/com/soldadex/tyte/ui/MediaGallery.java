package com.soldadex.tyte.ui;

import com.soldadex.tyte.data.api.model.Medium;

import java.util.List;

/**
 * A set of media to browse full screen, as the profile hands it to the gallery. The gallery shows
 * the media only; owner, title and request state are not kept.
 */
public class MediaGallery {
    public final List<Medium> media;

    public MediaGallery(String nickname, String title, List<Medium> media, int mediaRequestState) {
        this.media = media;
    }
}
