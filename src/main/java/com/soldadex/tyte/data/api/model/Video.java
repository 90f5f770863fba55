package com.soldadex.tyte.data.api.model;

import android.net.Uri;

public class Video extends Medium {

    //! 0 until uploaded.
    public int vid;

    public Video() {
    }

    //! A video being uploaded from this local file.
    public Video(Uri preview) {
        this.preview = preview;
    }

    @Override
    public int getId() {
        return vid;
    }
}
