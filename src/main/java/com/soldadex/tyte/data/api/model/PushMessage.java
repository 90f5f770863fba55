package com.soldadex.tyte.data.api.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Objects;

/**
 * A received push message: who sent what to whom. Its JSON keys are the field names.
 */
public class PushMessage implements Serializable {
    private static final Gson gson = new Gson();

    //! "message", "comments" or another action; may be null
    public String type;
    //! the sender
    public String nickname;
    public int userID;
    public String message;
    public String recipientNickname;
    //! the sender's image, may be null
    public String imageSource;
    //! set on the client when the message is shown as a notification
    public int notificationID;

    public static PushMessage from(String json) {
        PushMessage m = gson.fromJson(json, PushMessage.class);
        if (m == null) throw new IllegalArgumentException("empty push message");
        return m;
    }

    /**
     * The same message may arrive again with another image link, so the image is left out.
     */
    public int hashCodeWithoutImageSrc() {
        return Objects.hash(type, nickname, userID, message, recipientNickname);
    }
}
