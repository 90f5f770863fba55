package com.soldadex.tyte.ui.actions;

import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.ui.userlist.ProfileListParameters;

import java.util.List;

/**
 * Asks the host to show profile lists in tabs, with tab selectedTab first. With
 * clearBackStack they become the only screen, else they go on top of the current one.
 */
public class ShowTabbedProfileListsAction {
    public final String title;
    public final List<ProfileListParameters> tabs;
    public final int selectedTab;
    public final boolean clearBackStack;

    public ShowTabbedProfileListsAction(String title, List<ProfileListParameters> tabs, int selectedTab, boolean clearBackStack) {
        this.title = title;
        this.tabs = tabs;
        this.selectedTab = selectedTab;
        this.clearBackStack = clearBackStack;
    }

    public static void post(String title, List<ProfileListParameters> tabs, int selectedTab, boolean clearBackStack) {
        SoldaDex.BUS().post(new ShowTabbedProfileListsAction(title, tabs, selectedTab, clearBackStack));
    }
}
