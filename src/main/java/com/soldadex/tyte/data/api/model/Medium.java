package com.soldadex.tyte.data.api.model;

import android.net.Uri;

/**
 * A photo or video of a user.
 */
public abstract class Medium {

    //! The owner.
    public int userID;

    public String nickname;

    //! Image url template.
    public String imgsrc;

    public boolean explicit;

    //! The owner released the explicit medium to the viewer.
    public boolean released;

    public boolean isFavorite;

    //! Local file shown until the upload is done.
    public transient Uri preview;

    //! pid of a photo, vid of a video.
    public abstract int getId();

    //! Explicit and not released: shown blurred.
    public boolean displayObfuscated() {
        return explicit && !released;
    }

    public enum Type {
        PHOTO,
        VIDEO
    }

    //! Type and id of a medium.
    public static class MediaDescriptor {
        public Type type;
        public int id;

        public MediaDescriptor(Type type, int id) {
            this.type = type;
            this.id = id;
        }
    }
}
