/*
 * Connects a UserSquareView to its child views. The constructor looks up each required child by id
 * and assigns it to the view's fields. It also attaches click and long-click listeners to the
 * profile_view child that forward to the view's onClick and onLongClick. unbind reverses all of
 * this and may succeed only once for each binding.
 */
package com.soldadex.tyte.ui.userlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soldadex.tyte.R;

public class UserSquareView_ViewBinding implements Unbinder {
  private UserSquareView target;

  private View profileView;

  @UiThread
  public UserSquareView_ViewBinding(UserSquareView target) {
    // The single-argument form searches the target itself for its children.
    this(target, target);
  }

  @UiThread
  public UserSquareView_ViewBinding(final UserSquareView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type, and the
    // description string names the field in that error.
    target.pic = Utils.findRequiredViewAsType(source, R.id.pic, "field 'pic'", ImageView.class);
    target.nicknameView = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'nicknameView'", TextView.class);
    target.distanceView = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distanceView'", TextView.class);
    target.smileyLayout = Utils.findRequiredViewAsType(source, R.id.smileylayout, "field 'smileyLayout'", RelativeLayout.class);
    target.smiley = Utils.findRequiredViewAsType(source, R.id.smiley, "field 'smiley'", ImageView.class);
    target.smileyCounterLayout = Utils.findRequiredViewAsType(source, R.id.smileycounterlayout, "field 'smileyCounterLayout'", RelativeLayout.class);
    target.smileyCounter = Utils.findRequiredViewAsType(source, R.id.smileycounter, "field 'smileyCounter'", TextView.class);
    target.hotLayout = Utils.findRequiredViewAsType(source, R.id.hotlayout, "field 'hotLayout'", RelativeLayout.class);
    target.hot = Utils.findRequiredViewAsType(source, R.id.hot, "field 'hot'", ImageView.class);
    target.hotCounterLayout = Utils.findRequiredViewAsType(source, R.id.hotcounterlayout, "field 'hotCounterLayout'", RelativeLayout.class);
    target.hotCounter = Utils.findRequiredViewAsType(source, R.id.hotcounter, "field 'hotCounter'", TextView.class);
    view = Utils.findRequiredView(source, R.id.profile_view, "method 'onClick' and method 'onLongClick'");
    profileView = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so a quick double tap reaches onClick
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // The value from onLongClick decides whether the long press is consumed.
        return target.onLongClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserSquareView target = this.target;
    // A second unbind finds target already null and throws, so each binding is released exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pic = null;
    target.nicknameView = null;
    target.distanceView = null;
    target.smileyLayout = null;
    target.smiley = null;
    target.smileyCounterLayout = null;
    target.smileyCounter = null;
    target.hotLayout = null;
    target.hot = null;
    target.hotCounterLayout = null;
    target.hotCounter = null;

    // Removing the listeners stops the profile view from holding the target through these
    // anonymous classes.
    profileView.setOnClickListener(null);
    profileView.setOnLongClickListener(null);
    profileView = null;
  }
}
