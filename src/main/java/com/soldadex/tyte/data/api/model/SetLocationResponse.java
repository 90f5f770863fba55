package com.soldadex.tyte.data.api.model;

public class SetLocationResponse extends ResponseBase {

    //! Id of the stored position.
    public int pid;
}
