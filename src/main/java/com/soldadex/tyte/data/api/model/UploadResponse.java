package com.soldadex.tyte.data.api.model;

//! Answer of the media upload.
public class UploadResponse extends ResponseBase {

    //! Image url template of the uploaded medium.
    public String imgSrc;

    //! Id of an uploaded photo.
    public int pid;

    //! Id of an uploaded video.
    public int vid;
}
