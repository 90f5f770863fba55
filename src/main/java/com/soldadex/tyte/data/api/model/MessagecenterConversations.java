package com.soldadex.tyte.data.api.model;

public class MessagecenterConversations extends ResponseBase {

    public MessagecenterConversation[] conversations;

    //! The filter of the request, set by TyteApi.
    public transient MessagecenterFilter requestFilter;
}
