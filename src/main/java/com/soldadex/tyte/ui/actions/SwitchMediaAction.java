/*
 * An immutable bus event for the profile of nickname, saying whether to show its long or its short
 * media list and whether to update its first list; post builds and sends it in one call.
 */
package com.soldadex.tyte.ui.actions;

import com.soldadex.tyte.SoldaDex;

/**
 * Asks the profile of nickname to show its short or long media list.
 */
public class SwitchMediaAction {
    public final String nickname;
    public final boolean updateFirstList;
    public final boolean showLongList;

    public SwitchMediaAction(String nickname, boolean updateFirstList, boolean showLongList) {
        this.nickname = nickname;
        this.updateFirstList = updateFirstList;
        this.showLongList = showLongList;
    }

    public static void post(String nickname, boolean updateFirstList, boolean showLongList) {
        SoldaDex.BUS().post(new SwitchMediaAction(nickname, updateFirstList, showLongList));
    }
}
