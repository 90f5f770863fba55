/*
 * Fans AbsListView scroll callbacks out to several OnScrollListeners. As an ArrayList it calls
 * them in registration order and allows duplicates, which are called twice. Unregistering removes
 * one matching entry.
 */
package com.soldadex.tyte.ui.abslistviewhelper;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import java.util.ArrayList;

public class CompositeAbsListViewOnScrollListener
        extends
            ArrayList<OnScrollListener>
        implements
            OnScrollListener {

    private static final long serialVersionUID = 1L;

    public void registerOnScrollListener(OnScrollListener l) {

        add(l);
    }

    public void unregisterOnScrollListener(OnScrollListener l) {

        remove(l);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Registering or unregistering during dispatch makes the iterator throw
        // ConcurrentModificationException.
        for (OnScrollListener l : this) {
            l.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        for (OnScrollListener l : this) {
            l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
