package com.soldadex.tyte.data.api.model;

//! Action on a chat entry, see TyteApi.chatAction.
public enum ChatAction {
    READ
}
