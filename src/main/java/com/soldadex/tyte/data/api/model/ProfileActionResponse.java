package com.soldadex.tyte.data.api.model;

public class ProfileActionResponse extends ResponseBase {

    //! Confirmation shown to the user.
    public String msg;
}
