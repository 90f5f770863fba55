package com.soldadex.tyte.data.api.model;

public class UserMediaResponse extends ResponseBase {
}
