package com.soldadex.tyte.data.api.model;

public class TopListResponse extends ResponseBase {
}
