package com.soldadex.tyte.data.api.model;

//! One of the (at most two) profiles of an account.
public class Profile {

    public String nickname;
}
