package com.soldadex.tyte.data.api.model;

public class PicSearchResponse extends ResponseBase {
}
