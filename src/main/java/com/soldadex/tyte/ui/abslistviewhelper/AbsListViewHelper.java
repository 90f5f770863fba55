package com.soldadex.tyte.ui.abslistviewhelper;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Lets several scroll listeners share one AbsListView. The view gets a single
 * CompositeAbsListViewOnScrollListener, and every helper made for that view adds to it.
 */
public class AbsListViewHelper {

    /**
     * AbsListView has no getter for its scroll listener, so each view's composite is kept here.
     * Both sides are weak: the view itself holds its composite as long as it lives.
     */
    private static final Map<AbsListView, WeakReference<CompositeAbsListViewOnScrollListener>> composites = new WeakHashMap<>();

    private final CompositeAbsListViewOnScrollListener composite;

    public AbsListViewHelper(AbsListView view) {

        WeakReference<CompositeAbsListViewOnScrollListener> ref = composites.get(view);
        CompositeAbsListViewOnScrollListener c = ref != null ? ref.get() : null;
        if (c == null) {
            // First helper for this view: install the composite as its only scroll listener.
            c = new CompositeAbsListViewOnScrollListener();
            composites.put(view, new WeakReference<>(c));
            view.setOnScrollListener(c);
        }
        composite = c;
    }

    public void registerOnScrollListener(OnScrollListener l) {

        composite.registerOnScrollListener(l);
    }
}
