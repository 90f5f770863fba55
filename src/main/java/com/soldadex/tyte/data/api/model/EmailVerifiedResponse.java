package com.soldadex.tyte.data.api.model;

public class EmailVerifiedResponse extends ResponseBase {
}
