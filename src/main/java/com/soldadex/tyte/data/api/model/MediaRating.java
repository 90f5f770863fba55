package com.soldadex.tyte.data.api.model;

//! One rating of a photo or video.
public class MediaRating {
    //! The user who rated.
    public int uid;
    public String nickname;
    //! 1 to 5.
    public int rating;
}
