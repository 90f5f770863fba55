package com.soldadex.tyte.data.api.model;

public class MessageActionResponse extends ResponseBase {

    //! Confirmation shown to the user.
    public String messageText;
}
