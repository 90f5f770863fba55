package com.soldadex.tyte.data.api.model;

import com.soldadex.tyte.SoldaDex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat tabs of one profile. Pages are fetched through TyteApi; every change of a tab is posted
 * on the bus as its ChatTabModel.
 */
public class ChatCache {

    //! Messages asked for with one page.
    public static final int PAGE_SIZE = 30;

    private static final Map<Integer, ChatCache> caches = new HashMap<>();

    private final int userID;
    private final String nickname;
    private final Map<String, ChatTabModel> tabs = new LinkedHashMap<>();

    private ChatCache(int userID, String nickname) {
        this.userID = userID;
        this.nickname = nickname;
    }

    //! The cache of the logged in profile, null when nobody is logged in.
    public static ChatCache getChatCacheForCurrentProfile() {
        UserData user = SoldaDex.API().getUserData();
        if (user == null)
            return null;
        ChatCache cache = caches.get(user.userID);
        if (cache == null) {
            cache = new ChatCache(user.userID, user.nickname);
            caches.put(user.userID, cache);
        }
        return cache;
    }

    private static String key(ChatFilter filter, int coUserID) {
        return filter + "/" + coUserID;
    }

    private ChatTabModel getTab(ChatFilter filter, int coUserID, String coNickname) {
        ChatTabModel tab = tabs.get(key(filter, coUserID));
        if (tab == null) {
            tab = new ChatTabModel(filter, coUserID, coNickname);
            tabs.put(key(filter, coUserID), tab);
        }
        return tab;
    }

    //! The tabs to show, in the order they were opened.
    public List<ChatTabModel> getVisibleTabs() {
        List<ChatTabModel> result = new ArrayList<>();
        for (ChatTabModel tab : tabs.values()) {
            if (tab.isVisible())
                result.add(tab);
        }
        return result;
    }

    //! Opens the tab of this co-user and filter if needed, and shows it.
    public void ensureTabIsVisible(ChatFilter filter, int coUserID, String coNickname) {
        ChatTabModel tab = getTab(filter, coUserID, coNickname);
        tab.setVisibility(true);
        SoldaDex.BUS().post(tab);
    }

    /**
     * Fetches one page of the conversation into its tab.
     *
     * @param before only messages older than this id; null for the newest page
     */
    public void fetchPaged(ChatFilter filter, int coUserID, Long before) {
        SoldaDex.API().fetchPagedChat(coUserID, filter, PAGE_SIZE, before, response -> {
            ChatTabModel tab = tabs.get(key(filter, coUserID));
            if (!response.hasError()) {
                if (tab == null)
                    tab = getTab(filter, coUserID, response.coNickname);
                tab.update(response, userID, nickname);
            }
            // Posted on an error too, so the page stops waiting.
            if (tab != null)
                SoldaDex.BUS().post(tab);
        }, null);
    }
}
