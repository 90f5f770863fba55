package com.soldadex.tyte.data.api.model;

public class GuestbookData extends ResponseBase {

    //! Entries of the requested page; empty after the last page or when the server refuses the guestbook.
    public GuestbookItem[] entries = new GuestbookItem[0];
}
