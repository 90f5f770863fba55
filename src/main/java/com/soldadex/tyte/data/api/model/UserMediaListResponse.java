package com.soldadex.tyte.data.api.model;

public class UserMediaListResponse extends ResponseBase {
}
