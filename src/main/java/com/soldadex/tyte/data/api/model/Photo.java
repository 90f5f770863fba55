package com.soldadex.tyte.data.api.model;

import android.net.Uri;

public class Photo extends Medium {

    //! 0 until uploaded.
    public int pid;

    public Photo() {
    }

    //! A photo being uploaded from this local file.
    public Photo(Uri preview) {
        this.preview = preview;
    }

    @Override
    public int getId() {
        return pid;
    }
}
