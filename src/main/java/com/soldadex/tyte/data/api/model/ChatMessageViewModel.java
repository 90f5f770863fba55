package com.soldadex.tyte.data.api.model;

/**
 * A row of a chat tab: a message with the profile that wrote it.
 */
public class ChatMessageViewModel {

    //! null for rows that are no message.
    public ChatMessage msg;

    public boolean isMyMessage;

    //! Keeps the scroll listener from marking the message read while it is shown.
    public boolean dontMarkReadIfVisible;

    public ProfileEssentials profileEssentials;

    public ChatMessageViewModel(ChatMessage msg, boolean isMyMessage, ProfileEssentials profileEssentials) {
        this.msg = msg;
        this.isMyMessage = isMyMessage;
        this.profileEssentials = profileEssentials;
    }

    //! The writer of a message.
    public static class ProfileEssentials {

        private final String nickname;

        public ProfileEssentials(String nickname) {
            this.nickname = nickname;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
