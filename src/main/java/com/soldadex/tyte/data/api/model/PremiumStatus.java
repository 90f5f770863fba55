package com.soldadex.tyte.data.api.model;

public class PremiumStatus extends ResponseBase {
}
