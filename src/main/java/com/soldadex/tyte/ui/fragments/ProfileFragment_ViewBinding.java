/*
 * Connects a ProfileFragment to its views and click handlers, and later disconnects them. The
 * constructor looks up the tab bar, the three tab layouts and the retry view in the given root
 * view. It saves each clicked view so unbind can detach that view's listener, and it fills the
 * fragment's tabs array. unbind clears everything once; a second call throws.
 */
package com.soldadex.tyte.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soldadex.tyte.R;
import com.soldadex.tyte.ui.TabBar;

public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  private View tab1View;

  private View tab2View;

  private View tab3View;

  private View retryView;

  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not a TabBar, so a layout
    // without it fails here instead of leaving tabbar null.
    target.tabbar = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabbar'", TabBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tab1, "method 'tabClicked'");
    tab1View = view;
    // All three tabs share tabClicked. Each tab passes its own view, cast to LinearLayout, so the
    // handler can tell which tab was clicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tabClicked(Utils.castParam(p0, "doClick", 0, "tabClicked", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tab2, "method 'tabClicked'");
    tab2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tabClicked(Utils.castParam(p0, "doClick", 0, "tabClicked", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tab3, "method 'tabClicked'");
    tab3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tabClicked(Utils.castParam(p0, "doClick", 0, "tabClicked", 0, LinearLayout.class));
      }
    });
    // The retry handler takes no argument, so the clicked view is not passed on.
    view = Utils.findRequiredView(source, R.id.retry, "method 'onErrorRetry'");
    retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onErrorRetry();
      }
    });
    // The array is filled in the order tab1, tab2, tab3. Each lookup throws if its view is
    // missing, so arrayFilteringNull has no nulls to drop here and the array always holds three
    // entries.
    target.tabs = Utils.arrayFilteringNull(Utils.findRequiredViewAsType(source, R.id.tab1, "field 'tabs'", LinearLayout.class), Utils.findRequiredViewAsType(source, R.id.tab2, "field 'tabs'", LinearLayout.class), Utils.findRequiredViewAsType(source, R.id.tab3, "field 'tabs'", LinearLayout.class));
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first so that a repeated call stops at the check above.
    this.target = null;

    target.tabbar = null;
    target.tabs = null;

    tab1View.setOnClickListener(null);
    tab1View = null;
    tab2View.setOnClickListener(null);
    tab2View = null;
    tab3View.setOnClickListener(null);
    tab3View = null;
    retryView.setOnClickListener(null);
    retryView = null;
  }
}
