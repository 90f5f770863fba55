package com.soldadex.tyte.data.api.model;

//! A comment on a video.
public class VideoComment {
    //! Id to delete the comment with.
    public int id;
    //! The author.
    public int uid;
    public String nickname;
    //! The comment as HTML.
    public String text;
}
