/*
 * Keeps a replaceable list of autocomplete features and shows it in a dropdown. Count and item
 * lookups read only this private list, not the ArrayAdapter's own storage. The filter hands back
 * that same list for any non-null query, so the suggestions are whatever setData last stored, not
 * matches for the typed text.
 */
package com.soldadex.tyte.ui;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.soldadex.tyte.data.api.model.AutoCompleteFeature;

import java.util.ArrayList;
import java.util.List;

public class GeoAutoCompleteAdapter extends ArrayAdapter<AutoCompleteFeature> implements Filterable {

    private List<AutoCompleteFeature> mlistData = new ArrayList<>();

    public GeoAutoCompleteAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * Replaces the contents in place by copying the elements, so later changes to the caller's
     * list do not show here. It does not notify the view; that happens when the filter publishes.
     */
    public void setData(List<AutoCompleteFeature> list) {
        mlistData.clear();
        mlistData.addAll(list);
    }

    @Override
    public int getCount() {
        return mlistData.size();
    }

    @Override
    public AutoCompleteFeature getItem(int position) {
        return mlistData.get(position);
    }

    public AutoCompleteFeature getObject(int position){
        return mlistData.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    // Assign the data to the FilterResults
                    filterResults.values = mlistData;
                    filterResults.count = mlistData.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null query gives a zero count, so the view is invalidated. A non-null query
                // with stored data refreshes it instead.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }


}
