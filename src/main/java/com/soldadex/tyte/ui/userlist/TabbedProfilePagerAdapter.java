/*
 * Supplies a ViewPager with one profile-list page for each entry in the parameter list. The
 * hosting fragment provides each tab's list adapter, its saved scroll state and its chosen search
 * variant. instantiateItem inflates and configures a page, tags it with its entry's tag and adds
 * it to the container; destroyItem removes it again. setPrimaryItem records the page currently
 * shown, which the fragment can read through getCurrentPageView.
 */
package com.soldadex.tyte.ui.userlist;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.soldadex.tyte.R;
import com.soldadex.tyte.ui.fragments.TabbedProfileListsFragment;

import java.util.List;

public class TabbedProfilePagerAdapter extends PagerAdapter {

    TabbedProfileListsFragment host;
    List<ProfileListParameters> profileListParametersList;

    /**
     * The last page passed to setPrimaryItem; it is null until the pager first reports a primary
     * page.
     */
    ProfileListPageView currentPageView;
    
    public TabbedProfilePagerAdapter(TabbedProfileListsFragment host, List<ProfileListParameters> profileListParametersList) {
        this.host = host;
        this.profileListParametersList = profileListParametersList;
    }

    @Override
    public int getCount() {
        return profileListParametersList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ProfileListParameters plp = profileListParametersList.get(position);
        if (plp.title != null) {
            return plp.title;
        }
        // Returned only for entries whose title is null.
        return "No Tab should be visible!";
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ProfileListPageView view = (ProfileListPageView) host.getActivity().getLayoutInflater().inflate(R.layout.userlist_page, container, false);
        view.setHost(host);
        view.setPosition(position);

        view.setProfileListAdapter(host.getProfileListAdapterForTabIndex(position));

        //restore infos
        if (position == host.getSavedTabIndex()) {
            view.targetScrollPosition = host.getSavedTabScrollPosition();
            view.targetScrollOffset = host.getSavedTabScrollOffset();
        }

        ProfileListParameters plp = profileListParametersList.get(position);

        // The fragment decides which of the entry's search parameter variants applies; the index
        // must lie within searchParametersVariants or get throws.
        int searchParameterVariantIndex = host.getSearchParameterVariantIndexForTag(plp.tag);
        view.setProfileSearchParameters(plp.searchParametersVariants.get(searchParameterVariantIndex));
        view.setShowLocationPicker(plp.showLocationPicker);

        container.addView(view);

        // The page view carries its entry's tag, so it can be matched back to that entry.
        view.setTag(plp.tag);

        return view;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // ViewPager calls setPrimaryItem many times for the same page, so the identity check makes
        // onBecomeVisible run once per switch to a new page rather than on every call.
        if (object != currentPageView) {
            super.setPrimaryItem(container, position, object);
            currentPageView = (ProfileListPageView) object;
            currentPageView.onBecomeVisible();
        }
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((ProfileListPageView) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return object == view;
    }

    public ProfileListPageView getCurrentPageView() { return currentPageView; }


}
