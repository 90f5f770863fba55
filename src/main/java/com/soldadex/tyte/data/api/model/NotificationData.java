package com.soldadex.tyte.data.api.model;

public class NotificationData extends ResponseBase {
}
