/*
 * Wires a ProfileActionDialogFragment to its inflated layout. The constructor looks up each view
 * by id inside source, stores typed references in the fragment's fields, and attaches click
 * listeners that forward to the fragment's methods of the same names. unbind reverses this: it
 * clears the fragment's fields and detaches every listener, and it can run only once per binding.
 * The constructor needs the layout to exist already. unbind should run before the views are
 * discarded, so the listeners stop holding the fragment.
 */
package com.soldadex.tyte.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soldadex.tyte.R;

public class ProfileActionDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is how a second unbind call is detected.
   */
  private ProfileActionDialogFragment target;

  /**
   * Views that received listeners are kept here, apart from the fragment's fields, so unbind can
   * detach them. done has no fragment field, so doneView is the only handle to it.
   */
  private View smileyView;

  private View boneView;

  private View coverView;

  private View noteView;

  private View hismediaView;

  private View mymediaView;

  private View favView;

  private View ignoreView;

  private View ignoreOrReportView;

  private View doneView;

  public ProfileActionDialogFragment_ViewBinding(ProfileActionDialogFragment target, View source) {
    this.target = target;

    // A required lookup fails during construction if the id is missing from source, and the quoted
    // description names the field in the error.
    target.actionsView = Utils.findRequiredViewAsType(source, R.id.actionsview, "field 'actionsView'", LinearLayout.class);
    // One lookup serves both the field and the click handler. castView then checks that the view
    // is a TextView before it is stored.
    View view = Utils.findRequiredView(source, R.id.smiley, "field 'smiley' and method 'smiley'");
    target.smiley = Utils.castView(view, R.id.smiley, "field 'smiley'", TextView.class);
    smileyView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap calls
    // smiley only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.smiley();
      }
    });
    view = Utils.findRequiredView(source, R.id.boner, "field 'boner' and method 'boner'");
    target.boner = Utils.castView(view, R.id.boner, "field 'boner'", TextView.class);
    boneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.boner();
      }
    });
    view = Utils.findRequiredView(source, R.id.cover, "field 'cover' and method 'cover'");
    target.cover = Utils.castView(view, R.id.cover, "field 'cover'", TextView.class);
    coverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cover();
      }
    });
    view = Utils.findRequiredView(source, R.id.note, "field 'note' and method 'note'");
    target.note = Utils.castView(view, R.id.note, "field 'note'", TextView.class);
    noteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.note();
      }
    });
    view = Utils.findRequiredView(source, R.id.hismedia, "field 'hismedia' and method 'hismedia'");
    target.hismedia = Utils.castView(view, R.id.hismedia, "field 'hismedia'", TextView.class);
    hismediaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hismedia();
      }
    });
    view = Utils.findRequiredView(source, R.id.mymedia, "field 'mymedia' and method 'mymedia'");
    target.mymedia = Utils.castView(view, R.id.mymedia, "field 'mymedia'", TextView.class);
    mymediaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mymedia();
      }
    });
    view = Utils.findRequiredView(source, R.id.fav, "field 'fav' and method 'fav'");
    target.fav = Utils.castView(view, R.id.fav, "field 'fav'", TextView.class);
    favView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fav();
      }
    });
    view = Utils.findRequiredView(source, R.id.ignore, "field 'ignore' and method 'ignore'");
    target.ignore = Utils.castView(view, R.id.ignore, "field 'ignore'", TextView.class);
    ignoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ignore();
      }
    });
    view = Utils.findRequiredView(source, R.id.ignore_or_report, "field 'ignoreOrReport' and method 'ignoreOrReport'");
    target.ignoreOrReport = Utils.castView(view, R.id.ignore_or_report, "field 'ignoreOrReport'", TextView.class);
    ignoreOrReportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ignoreOrReport();
      }
    });
    // premiumArchView is bound as a field only, with no click handler, so unbind clears it without
    // detaching any listener.
    target.premiumArchView = Utils.findRequiredViewAsType(source, R.id.premium_arch, "field 'premiumArchView'", RelativeLayout.class);
    // done is bound for its click only, and the fragment gets no field for it.
    view = Utils.findRequiredView(source, R.id.done, "method 'done'");
    doneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.done();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be nulled first, which makes any later unbind throw
    // instead of repeating the clearing.
    ProfileActionDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields leaves it with no references to views from the old layout.
    target.actionsView = null;
    target.smiley = null;
    target.boner = null;
    target.cover = null;
    target.note = null;
    target.hismedia = null;
    target.mymedia = null;
    target.fav = null;
    target.ignore = null;
    target.ignoreOrReport = null;
    target.premiumArchView = null;

    // Each listener captures target, so detaching it stops the view from keeping the fragment
    // reachable. Each view field is then nulled as well.
    smileyView.setOnClickListener(null);
    smileyView = null;
    boneView.setOnClickListener(null);
    boneView = null;
    coverView.setOnClickListener(null);
    coverView = null;
    noteView.setOnClickListener(null);
    noteView = null;
    hismediaView.setOnClickListener(null);
    hismediaView = null;
    mymediaView.setOnClickListener(null);
    mymediaView = null;
    favView.setOnClickListener(null);
    favView = null;
    ignoreView.setOnClickListener(null);
    ignoreView = null;
    ignoreOrReportView.setOnClickListener(null);
    ignoreOrReportView = null;
    doneView.setOnClickListener(null);
    doneView = null;
  }
}
