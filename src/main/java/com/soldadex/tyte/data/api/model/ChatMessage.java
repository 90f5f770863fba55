package com.soldadex.tyte.data.api.model;

import android.text.TextUtils;

/**
 * One message of a conversation.
 */
public class ChatMessage {

    public long msgID;

    public int fromUserID;

    public int toUserID;

    public boolean isRead;

    public boolean isSaved;

    //! Message text as HTML.
    public String text;

    //! Image url templates of the attached media (see TyteApi.getPicUrl).
    public String[] media;

    //! Set while a READ request for this message is on its way.
    public transient boolean readRequestSent;

    //! The text followed by the attached images.
    public String getFullHtmlText() {
        StringBuilder html = new StringBuilder(text != null ? text : "");
        if (media != null) {
            for (String src : media) {
                if (TextUtils.isEmpty(src))
                    continue;
                if (html.length() > 0)
                    html.append("<br>");
                html.append("<img src=\"").append(TextUtils.htmlEncode(src)).append("\">");
            }
        }
        return html.toString();
    }
}
