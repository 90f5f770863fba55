package com.soldadex.tyte.data.api.model;

public class UserStatusResponse extends ResponseBase {

    public int userID;

    public OnlineStatus onlineStatus;

    //! When the status was received, set by TyteApi.
    public transient long timestamp;
}
