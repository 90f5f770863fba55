package com.soldadex.tyte.data.api.model;

//! A reason to report a profile.
public class ReportReason {

    public int id;

    public String reasonDescription;

    public boolean isCommentRequired;
}
