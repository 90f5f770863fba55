package com.soldadex.tyte.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.soldadex.tyte.ui.actions.ShowTabbedProfileListsAction;
import com.soldadex.tyte.ui.userlist.ProfileListAdapter;
import com.soldadex.tyte.ui.userlist.ProfileListPageView;
import com.soldadex.tyte.ui.userlist.ProfileListParameters;
import com.soldadex.tyte.ui.userlist.TabbedProfilePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen with one profile grid per tab (search results and other user lists). Each tab is a
 * ProfileListPageView in a ViewPager. The grid adapters live here, so loaded profiles survive the
 * pager recreating its pages and the screen going to the back stack.
 */
public class TabbedProfileListsFragment extends BaseFragment {
    static final String TITLE = "title";
    static final String TABS = "tabs";
    static final String SELECTED_TAB = "selectedTab";
    static final String SAVED_TAB_INDEX = "savedTabIndex";
    static final String SAVED_TAB_SCROLL_POSITION = "savedTabScrollPosition";
    static final String SAVED_TAB_SCROLL_OFFSET = "savedTabScrollOffset";
    static final String RESULT_PAGE = "resultPage";

    String title;
    List<ProfileListParameters> tabs;

    ProfileListAdapter[] profileListAdapters;

    /**
     * The tab to show and where its grid was scrolled to. A scroll position of -1 means none.
     */
    int savedTabIndex = 0;
    int savedTabScrollPosition = -1;
    int savedTabScrollOffset = 0;

    /** The page that started an activity for a result. The result is handed to it. */
    int resultPage = -1;

    ViewPager viewPager;
    TabbedProfilePagerAdapter pagerAdapter;

    /**
     * The tabs travel as Serializable arguments. As long as the process lives the bundle keeps the
     * same objects, so their transient profileOperations stay set.
     */
    public static TabbedProfileListsFragment newInstance(ShowTabbedProfileListsAction action) {
        Bundle args = new Bundle();
        args.putString(TITLE, action.title);
        args.putSerializable(TABS, new ArrayList<>(action.tabs));
        args.putInt(SELECTED_TAB, action.selectedTab);

        TabbedProfileListsFragment fragment = new TabbedProfileListsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        title = args.getString(TITLE);
        tabs = (List<ProfileListParameters>) args.getSerializable(TABS);
        profileListAdapters = new ProfileListAdapter[tabs.size()];

        if (savedInstanceState != null) {
            savedTabIndex = savedInstanceState.getInt(SAVED_TAB_INDEX);
            savedTabScrollPosition = savedInstanceState.getInt(SAVED_TAB_SCROLL_POSITION);
            savedTabScrollOffset = savedInstanceState.getInt(SAVED_TAB_SCROLL_OFFSET);
            resultPage = savedInstanceState.getInt(RESULT_PAGE);
        } else {
            // Kept within the tabs, as ViewPager would do: the search asks for tab 1 of a single
            // tab once a location is picked.
            savedTabIndex = Math.max(0, Math.min(args.getInt(SELECTED_TAB), tabs.size() - 1));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout file: the pager is the whole screen. A single tab has no title and no strip.
        viewPager = new ViewPager(getActivity());
        if (tabs.size() > 1) {
            ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.TOP;
            viewPager.addView(new PagerTabStrip(getActivity()), lp);
        }

        pagerAdapter = new TabbedProfilePagerAdapter(this, tabs);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(savedTabIndex, false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The saved scroll belongs to the tab left behind. A page made again for it starts
                // at the top.
                savedTabIndex = position;
                savedTabScrollPosition = -1;
                savedTabScrollOffset = 0;
            }
        });
        return viewPager;
    }

    @Override
    public void onDestroyView() {
        // Back-stack entries keep this instance, so the tab and scroll are kept for the next view.
        rememberCurrentTab();
        viewPager = null;
        pagerAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        rememberCurrentTab();
        outState.putInt(SAVED_TAB_INDEX, savedTabIndex);
        outState.putInt(SAVED_TAB_SCROLL_POSITION, savedTabScrollPosition);
        outState.putInt(SAVED_TAB_SCROLL_OFFSET, savedTabScrollOffset);
        outState.putInt(RESULT_PAGE, resultPage);
    }

    void rememberCurrentTab() {
        if (viewPager == null)
            return;

        savedTabIndex = viewPager.getCurrentItem();
        ProfileListPageView page = pagerAdapter.getCurrentPageView();
        if (page != null && page.getPosition() == savedTabIndex) {
            savedTabScrollPosition = page.getScrollPosition();
            savedTabScrollOffset = page.getScrollOffset();
        }
    }

    /**
     * One adapter per tab, made on first use.
     */
    public ProfileListAdapter getProfileListAdapterForTabIndex(int index) {
        if (profileListAdapters[index] == null) {
            profileListAdapters[index] = new ProfileListAdapter(this, tabs.get(index).profileOperations);
        }
        return profileListAdapters[index];
    }

    public int getSavedTabIndex() {
        return savedTabIndex;
    }

    public int getSavedTabScrollPosition() {
        return savedTabScrollPosition;
    }

    public int getSavedTabScrollOffset() {
        return savedTabScrollOffset;
    }

    /**
     * Index into the tab's searchParametersVariants. Always the first one: no screen offers a
     * switch between variants.
     */
    public int getSearchParameterVariantIndexForTag(String tag) {
        return 0;
    }

    /**
     * Starts an activity for a page. Its result goes back to the page at pagePosition.
     */
    public void startActivityForResult(int pagePosition, Intent intent, int requestCode) {
        resultPage = pagePosition;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (viewPager == null)
            return;

        // The page checks the request code itself (PICK_POSITION, 405).
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View child = viewPager.getChildAt(i);
            if (child instanceof ProfileListPageView && ((ProfileListPageView) child).getPosition() == resultPage) {
                ((ProfileListPageView) child).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getLayoutID() {
        // Unused: onCreateView builds the pager itself.
        return 0;
    }
}
