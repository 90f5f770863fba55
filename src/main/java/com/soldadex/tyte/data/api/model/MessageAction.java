package com.soldadex.tyte.data.api.model;

//! Action on a chat message, see TyteApi.messageAction.
public enum MessageAction {
    DELETE,
    SAVE,
    UNSAVE,
    READ,
    UNREAD
}
