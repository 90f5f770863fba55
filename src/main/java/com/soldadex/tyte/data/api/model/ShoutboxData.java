package com.soldadex.tyte.data.api.model;

/**
 * The shoutbox: shouts with their replies.
 */
public class ShoutboxData extends ResponseBase {

    //! Which call answered: 1 fetch, 2 add, 3 delete. Set by TyteApi.
    public transient int action;

    public Shout[] shouts;

    //! A shout or a reply.
    public static class Shout {
        //! Id of the shout.
        public int cid;
        //! Second id of the shout, sent as ucid with a reply to it.
        public int ucid;
        public String nickname;
        public String imgsrc;
        public boolean explicit;
        public boolean released;
        public String date;
        //! Text as HTML.
        public String text;
        //! Replies of a shout, oldest first; null for a reply.
        public Shout[] replies;
    }
}
