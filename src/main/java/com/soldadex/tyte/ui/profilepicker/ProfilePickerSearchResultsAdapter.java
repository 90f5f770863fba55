/*
 * Feeds profile search results to a list view. setProfiles swaps in a new list and tells
 * observers, and getView fills one row per profile with its nickname, small photo, an optional
 * city suffix, a summary and an online status. Rows are inflated once and then reused through
 * convertView, so every field is set again on each call. Otherwise a reused row would keep values
 * from the profile it showed before.
 */
package com.soldadex.tyte.ui.profilepicker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.TyteApi;
import com.soldadex.tyte.data.api.model.OnlineStatus;
import com.soldadex.tyte.data.api.model.ProfileListItem;

import java.util.ArrayList;
import java.util.List;

public class ProfilePickerSearchResultsAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount returns 0 until setProfiles is first called.
     */
    List<ProfileListItem> profiles = new ArrayList<>();

    public void setProfiles(List<ProfileListItem> profiles) {
        // The caller's list is kept as the backing list, and getProfiles later returns it; it must
        // not be null, because getCount calls size on it.
        this.profiles = profiles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public Object getItem(int position) {
        return profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id only names the same profile while the list stays
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProfileListItem profile = (ProfileListItem)getItem(position);
        LinearLayout view = (LinearLayout) convertView;
        if (view  ==  null) {
            // A row is inflated only when no reused row is offered; the cast requires the layout's
            // root to be a LinearLayout.
            view = (LinearLayout) LayoutInflater.from(SoldaDex.APP()).inflate(R.layout.profilepicker_profile_entry, null);
        }
        ((TextView) view.findViewById(R.id.nickname)).setText(profile.getNickname());

        // Photo
        ImageView imageView = view.findViewById(R.id.photo);
        // Loads the profile's picture at small size into the reused ImageView, passing the
        // explicit and released flags through.
        SoldaDex.API().setImage(
                SoldaDex.APP(),
                imageView,
                TyteApi.Size.Small,
                profile.imgsrc,
                0,
                0,
                profile.explicit,
                profile.released
        );

        // City
        ((TextView) view.findViewById(R.id.place))
                .setText(profile.city != null && profile.city.length() > 0 ? " - " + profile.city : "");

        ((TextView) view.findViewById(R.id.summary)).setText(profile.getSummary());

        // Status
        TextView statusTxt = view.findViewById(R.id.status);
        // The colour is set for every status, offline included, so a reused row never keeps an
        // earlier colour.
        statusTxt.setTextColor(profile.onlineStatus.getColor());
        // An offline profile shows empty status text, while any other status shows its plain
        // string.
        if (profile.onlineStatus != OnlineStatus.OFFLINE) {
            statusTxt.setText(profile.onlineStatus.getUnstyledString());
        } else {
            // Cleared rather than skipped, so a reused row does not keep the previous profile's
            // status text.
            statusTxt.setText("");
        }

        return view;
    }

    public List<ProfileListItem> getProfiles() {
        return profiles;
    }
}
