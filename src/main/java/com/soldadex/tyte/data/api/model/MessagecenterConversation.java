package com.soldadex.tyte.data.api.model;

//! One conversation of the message center.
public class MessagecenterConversation {

    public CoProfile coprofile;

    //! The other side of the conversation.
    public static class CoProfile {
        public int userID;
        public String nickname;
    }
}
