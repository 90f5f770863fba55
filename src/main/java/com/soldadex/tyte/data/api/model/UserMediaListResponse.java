package com.soldadex.tyte.data.api.model;

//! One page of the media of a user's folder.
public class UserMediaListResponse extends ResponseBase {

    public Photo[] photos;

    public Video[] videos;

    //! Number of media in the folder.
    public int count;
}
