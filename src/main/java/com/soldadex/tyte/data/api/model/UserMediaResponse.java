package com.soldadex.tyte.data.api.model;

public class UserMediaResponse extends ResponseBase {

    //! The own media folders: Public, Private, Chat.
    public Folder[] folders;

    public static class Folder {
        public int id;
        public String name;
        public int photos;
        public int videos;
    }
}
