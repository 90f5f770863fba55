package com.soldadex.tyte.ui.fragments;

import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.ShoutboxData;
import com.soldadex.tyte.ui.shoutbox.ShoutboxAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shoutbox: all shouts with their replies and a comment button each. A full fetch replaces
 * the shouts; the fetch of newer shouts after a comment updates or adds the threads it brings.
 */
public class ShoutboxFragment extends ListFragment {

    ShoutboxAdapter adapter;

    /** Threads by shout id, newest first. */
    final Map<Integer, ShoutboxData.Shout> shouts = new LinkedHashMap<>();

    /** Set while a full fetch is under way; its answer replaces the shouts. */
    boolean fetchingAll = false;

    public ShoutboxFragment() {
        refreshable = true;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.menu_shoutbox);
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_shoutbox;
    }

    @Override
    protected void initViews(View face) {
        super.initViews(face);
        adapter = new ShoutboxAdapter(getActivity());
        listView.setAdapter(adapter);
        onRefreshView(false);
    }

    @Override
    public void onRefreshView(boolean fromUser) {
        setShowError(false);
        setRefreshing(true);
        fetchingAll = true;
        SoldaDex.API().shoutboxFetch(true);
    }

    @Subscribe
    public void onShoutboxData(ShoutboxData data) {
        if (data.action != 1) return;
        setRefreshing(false);
        if (data.hasError()) {
            fetchingAll = false;
            Toast.makeText(getActivity(), data.error.message, Toast.LENGTH_SHORT).show();
            return;
        }
        Map<Integer, ShoutboxData.Shout> fetched = new LinkedHashMap<>();
        if (data.shouts != null) {
            for (ShoutboxData.Shout shout : data.shouts) fetched.put(shout.cid, shout);
        }
        if (!fetchingAll) {
            // Newer shouts only: they go first, the others keep their place.
            for (Map.Entry<Integer, ShoutboxData.Shout> e : shouts.entrySet()) {
                if (!fetched.containsKey(e.getKey())) fetched.put(e.getKey(), e.getValue());
            }
        }
        fetchingAll = false;
        shouts.clear();
        shouts.putAll(fetched);

        ShoutboxData all = new ShoutboxData();
        List<ShoutboxData.Shout> list = new ArrayList<>(shouts.values());
        all.shouts = list.toArray(new ShoutboxData.Shout[0]);
        adapter.setShoutboxData(all);
    }

    /** shoutboxFetch posts its network errors bare. */
    @Subscribe
    public void onError(VolleyError error) {
        if (!fetchingAll) return;
        fetchingAll = false;
        setRefreshing(false);
        renderConnectionError();
    }
}
