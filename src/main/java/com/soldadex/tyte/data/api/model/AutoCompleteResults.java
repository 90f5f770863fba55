package com.soldadex.tyte.data.api.model;

public class AutoCompleteResults extends ResponseBase {

    //! null when nothing was found.
    public AutoCompleteFeature[] features;
}
