package com.soldadex.tyte.data.api.model;

//! Action on another profile, see TyteApi.profileAction.
public enum ProfileAction {
    SMILEY_SET,
    SMILEY_DEL,
    DICKY_SET,
    DICKY_DEL,
    COVER_SET
}
