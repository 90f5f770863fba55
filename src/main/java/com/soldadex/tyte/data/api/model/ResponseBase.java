package com.soldadex.tyte.data.api.model;

/**
 * Base of the server answers. Without an error from the server, error has number 0.
 */
public class ResponseBase {

    public ResponseError error = new ResponseError();

    //! The body as received, set by the request classes. Not part of the JSON.
    public transient String rawJson;

    public boolean hasError() {
        return error != null && error.number != 0;
    }

    //! The error if it says that premium is required (number 600), else null.
    public ResponseError premiumError() {
        return error != null && error.number == 600 ? error : null;
    }
}
