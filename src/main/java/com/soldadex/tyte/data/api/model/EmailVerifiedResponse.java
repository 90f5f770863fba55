package com.soldadex.tyte.data.api.model;

//! Whether the user's e-mail address is verified.
public class EmailVerifiedResponse extends ResponseBase {

    public boolean verified;

    public String emailAddress;
}
