package com.soldadex.tyte.data.api.model;

import java.util.List;

//! One page of the user's notifications, newest first.
public class NotificationData extends ResponseBase {

    public List<Notification> notifications;

    //! Number of all notifications.
    public int count;

    //! Number of notifications not seen yet.
    public int unseen;

    //! What another user did, e.g. a visit or a smiley.
    public static class Notification {
        public int id;

        //! "visit", "smiley", "hot", "guestbook", ...
        public String type;

        //! The other user.
        public int uid;

        public String nickname;

        public String message;

        //! Image url template of the other user's photo.
        public String imageSource;

        public String date;

        //! Seconds since 1970.
        public long time;

        public boolean seen;
    }
}
