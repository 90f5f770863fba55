package com.soldadex.tyte.data.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One chat tab: the messages with one co-user under one filter, oldest first. Kept by ChatCache and
 * posted on the bus whenever it changes.
 */
public class ChatTabModel {

    private final int coUserID;
    private final ChatFilter filter;
    private String coNickname;
    private String crypt;
    private boolean answeringForbidden;
    private int fullChatCount;
    private boolean visible = true;
    private final List<ChatMessageViewModel> chat = new ArrayList<>();

    private boolean dirty = true;
    private int unreadCount;

    public ChatTabModel(ChatFilter filter, int coUserID, String coNickname) {
        this.filter = filter;
        this.coUserID = coUserID;
        this.coNickname = coNickname;
    }

    public int getCoUserID() {
        return coUserID;
    }

    public String getCoNickname() {
        return coNickname;
    }

    public ChatFilter getFilter() {
        return filter;
    }

    //! Token of the conversation; null until the server sent it.
    public String getCrypt() {
        return crypt;
    }

    public boolean isAnsweringForbidden() {
        return answeringForbidden;
    }

    //! Number of messages of the whole conversation on the server.
    public int getFullChatCount() {
        return fullChatCount;
    }

    public List<ChatMessageViewModel> getChat() {
        return chat;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
    }

    //! The read state of a message changed, the unread count is counted again.
    public void markDirty() {
        dirty = true;
    }

    //! Number of loaded incoming messages that are not read.
    public int getUnreadCount() {
        if (dirty) {
            int count = 0;
            for (ChatMessageViewModel vm : chat) {
                if (vm.msg != null && !vm.isMyMessage && !vm.msg.isRead)
                    count++;
            }
            unreadCount = count;
            dirty = false;
        }
        return unreadCount;
    }

    //! The smallest loaded message id, 0 if none is loaded.
    public long getMinMID() {
        long min = 0;
        for (ChatMessageViewModel vm : chat) {
            if (vm.msg != null && (min == 0 || vm.msg.msgID < min))
                min = vm.msg.msgID;
        }
        return min;
    }

    /**
     * Takes over the conversation data of a response and merges its messages by id: known ones are
     * replaced, new ones are inserted in order.
     */
    void update(ChatResponse response, int myUserID, String myNickname) {
        if (response.coNickname != null)
            coNickname = response.coNickname;
        if (response.crypt != null)
            crypt = response.crypt;
        answeringForbidden = response.answeringForbidden;
        fullChatCount = response.fullChatCount;

        if (response.messages != null) {
            ChatMessageViewModel.ProfileEssentials me = new ChatMessageViewModel.ProfileEssentials(myNickname);
            ChatMessageViewModel.ProfileEssentials co = new ChatMessageViewModel.ProfileEssentials(coNickname);
            for (ChatMessage msg : response.messages) {
                boolean mine = msg.fromUserID == myUserID;
                ChatMessageViewModel vm = new ChatMessageViewModel(msg, mine, mine ? me : co);
                int i = 0;
                while (i < chat.size() && chat.get(i).msg.msgID < msg.msgID)
                    i++;
                if (i < chat.size() && chat.get(i).msg.msgID == msg.msgID)
                    chat.set(i, vm);
                else
                    chat.add(i, vm);
            }
        }
        // Never fewer than loaded, so paging stops when the server sent everything.
        if (fullChatCount < chat.size())
            fullChatCount = chat.size();
        dirty = true;
    }
}
