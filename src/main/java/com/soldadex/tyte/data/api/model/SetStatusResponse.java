package com.soldadex.tyte.data.api.model;

public class SetStatusResponse extends ResponseBase {

    //! The status the server set.
    public OnlineStatus status;
}
