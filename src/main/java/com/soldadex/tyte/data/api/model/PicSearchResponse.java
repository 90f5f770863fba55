package com.soldadex.tyte.data.api.model;

import java.util.List;

//! One page of a photo search.
public class PicSearchResponse extends ResponseBase {

    public List<Photo> pics;

    //! Number of hits of the whole search.
    public int count;

    //! Number of this page, from 0.
    public int page;
}
