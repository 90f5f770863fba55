package com.soldadex.tyte.data.api.model;

//! The first or second profile of an account, see TyteApi.login and switchProfile.
public enum ProfileType {
    FIRST_PROFILE,
    SECOND_PROFILE
}
