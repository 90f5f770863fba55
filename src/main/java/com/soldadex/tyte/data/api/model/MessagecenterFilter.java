package com.soldadex.tyte.data.api.model;

//! Filter of the message center list, see TyteApi.fetchMessagecenterConversations.
public enum MessagecenterFilter {
}
