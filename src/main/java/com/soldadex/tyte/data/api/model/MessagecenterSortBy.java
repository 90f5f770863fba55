package com.soldadex.tyte.data.api.model;

//! Sort order of the message center list, see TyteApi.fetchMessagecenterConversations.
public enum MessagecenterSortBy {
}
