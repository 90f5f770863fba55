package com.soldadex.tyte.data.api.model;

import java.util.List;

//! One page of a profile search.
public class UserListData extends ResponseBase {

    public List<ProfileListItem> users;

    //! Number of hits of the whole search.
    public int count;

    //! Number of this page, from 0.
    public int page;

    //! Tag of the list that asked, set by TyteApi.
    public transient String tag;
}
