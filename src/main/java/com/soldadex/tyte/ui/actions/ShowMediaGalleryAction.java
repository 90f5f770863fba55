package com.soldadex.tyte.ui.actions;

import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.ui.MediaGallery;

/**
 * Asks the host to show a media gallery, starting at startIndex.
 */
public class ShowMediaGalleryAction {
    public final MediaGallery gallery;
    public final int startIndex;

    public ShowMediaGalleryAction(MediaGallery gallery, int startIndex) {
        this.gallery = gallery;
        this.startIndex = startIndex;
    }

    public static void post(MediaGallery gallery, int startIndex) {
        SoldaDex.BUS().post(new ShowMediaGalleryAction(gallery, startIndex));
    }
}
