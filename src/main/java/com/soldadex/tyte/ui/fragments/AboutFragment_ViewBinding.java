/*
 * Connects AboutFragment to the views of its layout. The constructor looks up each view by id,
 * casts it into the fragment's fields, and attaches click or checked-change listeners that call
 * the fragment's handler methods. Every view that gets a listener is also kept in a private field,
 * so unbind can detach it and drop all references. unbind works once; a second call throws.
 */
package com.soldadex.tyte.ui.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soldadex.tyte.R;

public class AboutFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a repeated unbind is detected.
   */
  private AboutFragment target;

  /**
   * These view references exist only so unbind can remove the listeners attached below.
   */
  private View view2131297143;

  private View view2131297101;

  private View view2131296902;

  private View view2131296925;

  private View view2131296541;

  private View view2131296654;

  private View view2131296994;

  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error that includes this description when the layout has no
    // view with the id.
    view = Utils.findRequiredView(source, R.id.version, "field 'version' and method 'onVersionTap'");
    target.version = Utils.castView(view, R.id.version, "field 'version'", TextView.class);
    view2131297143 = view;
    // Click handlers use ButterKnife's debouncing listener, which filters out rapid repeated
    // clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVersionTap();
      }
    });
    // Views that have no handler are looked up and cast in a single step, and no reference is kept
    // because there is no listener to remove later.
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", WebView.class);
    target.devTools = Utils.findRequiredViewAsType(source, R.id.devTools, "field 'devTools'", LinearLayout.class);
    target.apiServer = Utils.findRequiredViewAsType(source, R.id.apiServer, "field 'apiServer'", AutoCompleteTextView.class);
    view = Utils.findRequiredView(source, R.id.toastLogs, "field 'toastLogs' and method 'toastLogChanged'");
    target.toastLogs = Utils.castView(view, R.id.toastLogs, "field 'toastLogs'", CheckBox.class);
    view2131297101 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.toastLogChanged();
      }
    });
    view = Utils.findRequiredView(source, R.id.positionSounds, "field 'positionSounds' and method 'positionSoundsChanged'");
    target.positionSounds = Utils.castView(view, R.id.positionSounds, "field 'positionSounds'", CheckBox.class);
    view2131296902 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.positionSoundsChanged();
      }
    });
    // This view is bound only for its click handler, so it is never stored on the fragment.
    view = Utils.findRequiredView(source, R.id.rateMe, "method 'onRateMe'");
    view2131296925 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRateMe();
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback, "method 'onFeedback'");
    view2131296541 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.logo, "method 'onLogoTap'");
    view2131296654 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoTap();
      }
    });
    view = Utils.findRequiredView(source, R.id.setApi, "method 'onSetClick'");
    view2131296994 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetClick();
      }
    });
  }

  @Override
  public void unbind() {
    AboutFragment target = this.target;
    // A second unbind, or one after clearing, is rejected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields stops it from holding on to views after they are released.
    target.version = null;
    target.notes = null;
    target.devTools = null;
    target.apiServer = null;
    target.toastLogs = null;
    target.positionSounds = null;

    // Removing each listener drops the views' references back to the fragment through the
    // anonymous classes.
    view2131297143.setOnClickListener(null);
    view2131297143 = null;
    ((CompoundButton) view2131297101).setOnCheckedChangeListener(null);
    view2131297101 = null;
    ((CompoundButton) view2131296902).setOnCheckedChangeListener(null);
    view2131296902 = null;
    view2131296925.setOnClickListener(null);
    view2131296925 = null;
    view2131296541.setOnClickListener(null);
    view2131296541 = null;
    view2131296654.setOnClickListener(null);
    view2131296654 = null;
    view2131296994.setOnClickListener(null);
    view2131296994 = null;
  }
}
