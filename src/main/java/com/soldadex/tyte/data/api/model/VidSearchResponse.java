package com.soldadex.tyte.data.api.model;

import java.util.List;

//! One page of a video search.
public class VidSearchResponse extends ResponseBase {

    public List<Video> vids;

    //! Number of hits of the whole search.
    public int count;

    //! Number of this page, from 0.
    public int page;
}
