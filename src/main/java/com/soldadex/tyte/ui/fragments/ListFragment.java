package com.soldadex.tyte.ui.fragments;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ListView;

import com.soldadex.tyte.R;
import com.soldadex.tyte.ui.ScrollChildSwipeRefreshLayout;

/**
 * Base screen with an optional list under pull-to-refresh. It looks up swiperefresh and the list
 * (android.R.id.list) in the layout, inflates optionMenuID, and tells the host whether this screen
 * offers a refresh item.
 */
public abstract class ListFragment extends BaseFragment {

    protected ListView listView;

    @Override
    protected void initViews(View face) {
        super.initViews(face);
        // Either is null in a layout without a list, such as a form.
        swiperefresh = (ScrollChildSwipeRefreshLayout) face.findViewById(R.id.swiperefresh);
        listView = (ListView) face.findViewById(android.R.id.list);

        // canChildScrollUp asks the target, so it must be set before the gesture is used.
        if (swiperefresh != null && listView != null) {
            swiperefresh.setTarget(listView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // BaseFragment only asks for an options menu; its items come from here.
        if (optionMenuID != 0) {
            inflater.inflate(optionMenuID, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushed on every resume, like the title, so the host's refresh item follows this screen.
        if (myHost != null)
            myHost.setShowRefreshMenu(this, refreshable);
    }
}
