package com.soldadex.tyte.data.api.model;

//! Overview of the user's own media: the folders with their counts.
public class UserMediaResponse extends ResponseBase {

    //! The own media folders: Public, Private, Chat.
    public Folder[] folders;

    //! Id of the profile photo, 0 if none.
    public int profilePid;

    //! One media folder (0 public, 1 private, 2 chat).
    public static class Folder {
        public int id;
        public String name;
        public int photos;
        public int videos;
    }
}
