/*
 * Binds ProfileListPageView's annotated fields to views looked up in a source view and wires the
 * two location bar clicks to locationClick and locationButtonClick. ButterKnife.bind(this) in the
 * page view reaches this binding with the view itself as the source. unbind clears every bound
 * field and click listener, and a second call throws.
 */
package com.soldadex.tyte.ui.userlist;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soldadex.tyte.R;
import com.soldadex.tyte.ui.ScrollChildSwipeRefreshLayout;

public class ProfileListPageView_ViewBinding implements Unbinder {
  private ProfileListPageView target;

  /**
   * The locationText view, kept so unbind can remove its click listener.
   */
  private View view2131296650;

  /**
   * The locationButton view, kept so unbind can remove its click listener.
   */
  private View view2131296648;

  public ProfileListPageView_ViewBinding(ProfileListPageView target) {
    this(target, target);
  }

  /**
   * Each required view must exist in source with the expected type, or the lookup throws with the
   * field description given. The debouncing listeners ignore a repeat click that follows too
   * closely.
   */
  public ProfileListPageView_ViewBinding(ProfileListPageView target, View source) {
    this.target = target;

    target.gridView = Utils.findRequiredViewAsType(source, R.id.grid, "field 'gridView'", GridView.class);
    target.noContentBadge = Utils.findRequiredViewAsType(source, R.id.nocontentbadge, "field 'noContentBadge'", LinearLayout.class);
    target.swiperefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swiperefresh'", ScrollChildSwipeRefreshLayout.class);
    target.locationPicker = Utils.findRequiredView(source, R.id.locationPicker, "field 'locationPicker'");
    View view;
    view = Utils.findRequiredView(source, R.id.locationText, "field 'locationText' and method 'locationClick'");
    target.locationText = Utils.castView(view, R.id.locationText, "field 'locationText'", TextView.class);
    view2131296650 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.locationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.locationButton, "field 'locationButton' and method 'locationButtonClick'");
    target.locationButton = Utils.castView(view, R.id.locationButton, "field 'locationButton'", ImageButton.class);
    view2131296648 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.locationButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileListPageView target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridView = null;
    target.noContentBadge = null;
    target.swiperefresh = null;
    target.locationPicker = null;
    target.locationText = null;
    target.locationButton = null;

    view2131296650.setOnClickListener(null);
    view2131296650 = null;
    view2131296648.setOnClickListener(null);
    view2131296648 = null;
  }
}
