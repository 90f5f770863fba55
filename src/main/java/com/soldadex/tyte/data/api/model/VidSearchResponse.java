package com.soldadex.tyte.data.api.model;

public class VidSearchResponse extends ResponseBase {
}
