package com.soldadex.tyte.data.api.model;

/**
 * Error part of every server answer. Number 0 means no error. It is a Throwable, so it can be
 * handed to a VolleyError; GSON reads and writes only number and message.
 */
public class ResponseError extends Exception {

    public int number;

    public String message;

    public ResponseError() {
    }

    public ResponseError(int number, String message) {
        this.number = number;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
