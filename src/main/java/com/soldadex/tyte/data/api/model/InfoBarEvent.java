package com.soldadex.tyte.data.api.model;

public class InfoBarEvent extends ResponseBase {
}
