package com.soldadex.tyte.data.api.model;

//! Which messages of a conversation a chat tab shows.
public enum ChatFilter {
    ALL,
    SAVED
}
