package com.soldadex.tyte.data.api.model;

//! Which blocks of a profile the server sends with ProfileData.
public enum HomepageInfoBlock {
    MOST
}
