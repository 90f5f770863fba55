package com.soldadex.tyte.ui;

import com.soldadex.tyte.data.api.model.Medium;

import java.util.List;

/**
 * A set of media to browse full screen, as the profile hands it to the gallery.
 */
public class MediaGallery {
    /**
     * Owner of the media.
     */
    public final String nickname;
    public final String title;
    public final List<Medium> media;
    /**
     * The viewer's media request state towards the owner: -1 denied, 0 none, 1 requested, 2 allowed.
     */
    public final int mediaRequestState;

    public MediaGallery(String nickname, String title, List<Medium> media, int mediaRequestState) {
        this.nickname = nickname;
        this.title = title;
        this.media = media;
        this.mediaRequestState = mediaRequestState;
    }
}
