package com.soldadex.tyte.data.api.model;

public class GuestbookData extends ResponseBase {

    //! Entries of the requested page; empty after the last page.
    public GuestbookItem[] entries;
}
