package com.soldadex.tyte.data.api.model;

import java.util.List;

//! One page of the top list: the profiles with the most smileys, hots and covers first.
public class TopListResponse extends ResponseBase {

    public List<ProfileListItem> users;

    //! Number of profiles in the whole top list.
    public int count;

    //! Number of this page, from 0.
    public int page;
}
