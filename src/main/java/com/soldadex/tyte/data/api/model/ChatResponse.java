package com.soldadex.tyte.data.api.model;

/**
 * One page of a conversation, or the answer to a sent message. ChatCache merges it into the tab of
 * the co-user.
 */
public class ChatResponse extends ResponseBase {

    //! User id of the other side of the conversation.
    public int corid;

    public String coNickname;

    //! Token of the conversation, sent back with every new message.
    public String crypt;

    public boolean answeringForbidden;

    //! Number of messages of the whole conversation.
    public int fullChatCount;

    public ChatMessage[] messages;
}
