package com.soldadex.tyte.data.api.model;

//! A guestbook entry with the answer of the guestbook owner.
public class GuestbookItem {

    public int id;

    public String nickname;

    public String text;

    //! The answer to the entry, null when there is none.
    public String comment;
}
