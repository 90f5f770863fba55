/*
 * Gives each dialog fragment its own ScopedBus and registers the fragment on it in onCreate. The
 * fragment's resume and pause are forwarded to the bus as resumed() and paused(), in lifecycle
 * order.
 */
package com.soldadex.tyte.ui.fragments;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.soldadex.tyte.ScopedBus;

public class BaseDialogFragment extends DialogFragment {
    private final ScopedBus scopedBus = new ScopedBus();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBus().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        scopedBus.resumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        scopedBus.paused();
    }

    protected ScopedBus getBus() {
        return scopedBus;
    }
}
