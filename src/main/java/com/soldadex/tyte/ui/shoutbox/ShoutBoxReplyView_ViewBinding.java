/*
 * Binds ShoutBoxReplyView's pic, nickname, text and date fields to views under a source view.
 * Touches on pic and nickname go to userOnTouch, and its result is returned as the listener's
 * consumed flag. unbind clears the fields and detaches both touch listeners; a second call throws.
 */
package com.soldadex.tyte.ui.shoutbox;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soldadex.tyte.R;

public class ShoutBoxReplyView_ViewBinding implements Unbinder {
  private ShoutBoxReplyView target;

  private View picView;
  private View nicknameView;

  public ShoutBoxReplyView_ViewBinding(ShoutBoxReplyView target) {
    this(target, target);
  }

  public ShoutBoxReplyView_ViewBinding(final ShoutBoxReplyView target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method for the error raised if the id is missing.
    view = Utils.findRequiredView(source, R.id.pic, "field 'pic' and method 'userOnTouch'");
    target.pic = Utils.castView(view, R.id.pic, "field 'pic'", ImageView.class);
    picView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // userOnTouch's return value decides whether the touch is consumed.
        return target.userOnTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.nickname, "field 'nicknameTxt' and method 'userOnTouch'");
    target.nicknameTxt = Utils.castView(view, R.id.nickname, "field 'nicknameTxt'", TextView.class);
    nicknameView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.userOnTouch(p0, p1);
      }
    });
    // text and date have no listeners, so they are found and cast in one step and no reference is
    // kept.
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
  }

  @Override
  public void unbind() {
    ShoutBoxReplyView target = this.target;
    // target doubles as the bound flag, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pic = null;
    target.nicknameTxt = null;
    target.text = null;
    target.date = null;

    // Detaching the touch listeners stops touches on these views from reaching the unbound target.
    picView.setOnTouchListener(null);
    picView = null;
    nicknameView.setOnTouchListener(null);
    nicknameView = null;
  }
}
