/*
 * Backs a profile grid with user-list pages that arrive one after another. Each new page is merged
 * into the list held so far, and items equal to ones already held are dropped. getCount reports at
 * least minSize rows, so the grid can show placeholder cells with null items for results the
 * server counted but that are not loaded yet. appendData sets minSize to the server count minus
 * skipped duplicates. performProfileOperation runs one of the supplied per-profile operations and
 * edits or removes the stored item when that operation reports a change.
 */
package com.soldadex.tyte.ui.userlist;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soldadex.tyte.R;
import com.soldadex.tyte.data.api.model.ProfileListItem;
import com.soldadex.tyte.data.api.model.UserListData;
import com.soldadex.tyte.data.api.model.UserListItemOperation;
import com.soldadex.tyte.ui.AdapterItemRenderer;
import com.soldadex.tyte.ui.actions.ShowErrorMessageAction;
import com.soldadex.tyte.ui.fragments.TabbedProfileListsFragment;
import com.soldadex.tyte.utils.ThreadPreconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileListAdapter extends BaseAdapter
{

    /**
     * Pairs an adapter view type number with the layout resource inflated for that type.
     */
    static private class ViewTypeMapping
    {

        private final int layout;
        private final int type;

        public ViewTypeMapping(int type, int layout)
        {

            this.type = type;
            this.layout = layout;
        }

        /**
         * @return the layout
         */
        public int getLayout()
        {

            return layout;
        }

        /**
         * @return the type
         */
        public int getType()
        {

            return type;
        }

    }

    private static final long serialVersionUID = 1L;

    /**
     * Only ProfileListItem is registered, as view type 0 with the square layout, so
     * getViewTypeCount reports 1; lookups use an item's exact runtime class.
     */
    private static final Map<Class<?>, ViewTypeMapping> viewMappings = new HashMap<Class<?>, ViewTypeMapping>() {

        private static final long serialVersionUID = 1L;

        {
            put(ProfileListItem.class, new ViewTypeMapping(0, R.layout.userlist_square));
        };
    };

    final LayoutInflater inflater;

    /**
     * Null until the first appendData, and set back to null by appendData(null); getRealCount and
     * getItem treat null as an empty list.
     */
    UserListData data = null;

    public final List<UserListItemOperation> profileOperations;

    /**
     * Lower bound for getCount; rows between the loaded count and this value have null items.
     */
    int minSize = 0;

    /**
     * Running count of incoming items dropped as duplicates across appended pages; reset to 0 when
     * the list is cleared with appendData(null).
     */
    int skippedDuplicates = 0;

    public ProfileListAdapter(TabbedProfileListsFragment fragment,
                              List<UserListItemOperation> profileOperations)
    {
        inflater = LayoutInflater.from(fragment.getActivity());
        this.profileOperations = profileOperations;
    }

    /**
     * Returns without effect when no operations were supplied, the index is outside the operation
     * list, or position is at or past getCount. The callback changes data.users at the same
     * position it was started with.
     */
    public void performProfileOperation(final int operationIndex, final int position)
    {
        if (profileOperations == null || operationIndex < 0
                || profileOperations.size() <= operationIndex || getCount() <= position)
        {
            return;
        }

        final ProfileListItem p = (ProfileListItem) getItem(position);
        final UserListItemOperation o = profileOperations.get(operationIndex);
        try
        {
            // Modified replaces the item at position with the returned profile and Deleted removes
            // it; other results only refresh the grid. An error is posted for display and leaves
            // the data unchanged.
            o.operation.processProfile(p, (modifiedProfile, result, error) -> {
                if (error != null)
                {
                    ShowErrorMessageAction.post(error);
                }
                else
                {
                    switch (result)
                    {
                        case Modified:
                            data.users.set(position, modifiedProfile);
                            break;
                        case Deleted:
                            data.users.remove(position);
                            break;
                        default:
                            break;
                    }

                    notifyDataSetChanged();
                }
            });
        }
        catch (Exception e)
        {
            // Exceptions thrown by processProfile while it is being called are logged, not
            // rethrown.
            Log.e("GayRoyal", "Profile operation failed with an exception." + e);
        }
    }

    public int getRealCount()
    {
        return data != null ? data.users.size() : 0;
    }

    /**
     * The first non-null page is stored as it is. Each later page is merged: its users are
     * replaced by the old list followed by every new user not equal to one already held, and the
     * new page object, with its own count and page, becomes the data. Passing null clears the list
     * and the duplicate count. The main-thread check runs before notifyDataSetChanged.
     */
    public void appendData(UserListData data)
    {
        if (this.data == null)
        {
            this.data = data;
        }
        else
        {
            if (data != null)
            {
                // A copy, so the contains test below checks only the previously held items; two
                // equal items inside the same new page are both kept.
                final List<ProfileListItem> previousList = new ArrayList<>(this.data.users);

                // apply any deduping matches
                for (ProfileListItem newItem : data.users)
                {
                    if (!this.data.users.contains(newItem))
                    {
                        previousList.add(newItem);
                    }
                    else
                    {
                        skippedDuplicates++;
                    }
                }

                data.users = previousList;
            }
            // A cleared list counts its skipped duplicates anew.
            if (data == null) skippedDuplicates = 0;

            this.data = data;

        }

        if (this.data != null)
        {
            // so that we do not skip some results because of dedupe...
            // Example: a server count of 100 with 3 duplicates skipped gives 97 rows.
            setMinSize(this.data.count - skippedDuplicates);
        }

        ThreadPreconditions.checkOnMainThread();
        notifyDataSetChanged();
    }

    /**
     * Pages count from 0: before any data the request is page 0, and after page 2 has been
     * appended the next is page 3.
     */
    public int getNextPage()
    {
        return data == null ? 0 : data.page + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final Object item = getItem(position);
        View view = convertView;

        if (view == null)
        {
            // Without a convertView the layout comes from the item's class; a placeholder row with
            // a null item uses the first registered mapping.
            ViewTypeMapping vtm = item != null
                    ? viewMappings.get(item.getClass())
                    : viewMappings.values().toArray(new ViewTypeMapping[0])[0];
            view = inflater.inflate(vtm.getLayout(), null);
        }

        // render it
        ((AdapterItemRenderer) view).render(this, position, item);

        return view;
    }

    @Override
    public int getViewTypeCount()
    {
        return viewMappings.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        Object item = getItem(position);
        // Placeholder rows with null items get type 0, the type of the only registered mapping.
        return item != null ? viewMappings.get(item.getClass()).getType() : 0;
    }

    @Override
    public int getCount()
    {
        final int realCount = getRealCount();
        // report at least minSize rows, even if fewer items are loaded
        return minSize > realCount ? minSize : realCount;
    }

    @Override
    public Object getItem(int position)
    {
        // Positions at or past the loaded items give null, which is how placeholder rows are
        // represented.
        return data == null || position >= data.users.size() ? null : data.users.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are the row positions.
        return position;
    }

    /**
     * @return the minSize
     */
    public int getMinSize()
    {
        return minSize;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    /**
     * @param minSize the minSize to set
     */
    public void setMinSize(int minSize)
    {

        this.minSize = minSize;
    }
}
