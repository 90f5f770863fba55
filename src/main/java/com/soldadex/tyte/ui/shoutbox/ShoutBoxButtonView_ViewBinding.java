/*
 * Connects ShoutBoxButtonView's annotated fields and callbacks to the views under a source view,
 * and undoes this in unbind. The constructor looks up each view by id, assigns it to the target's
 * field, and attaches click, focus and text listeners that forward to the target's methods. It
 * keeps each view that has a listener, plus the text watcher, so unbind can detach exactly those.
 * unbind works only once; a second call throws.
 */
package com.soldadex.tyte.ui.shoutbox;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soldadex.tyte.R;

public class ShoutBoxButtonView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses it as the "already cleared" marker.
   */
  private ShoutBoxButtonView target;

  private View commentBtnView;

  /**
   * Kept because removeTextChangedListener needs the same watcher instance that was added.
   */
  private TextWatcher shoutTxtWatcher;
  private View shoutTxtView;

  private View sendBtnView;

  public ShoutBoxButtonView_ViewBinding(ShoutBoxButtonView target) {
    // With one argument, the target itself is the root used to find the child views.
    this(target, target);
  }

  public ShoutBoxButtonView_ViewBinding(final ShoutBoxButtonView target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is missing; the string names the field and method for that
    // error.
    view = Utils.findRequiredView(source, R.id.comment, "field 'commentBtn' and method 'commentClicked'");
    target.commentBtn = view;
    commentBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.commentClicked();
      }
    });
    // commentInput has no callback, so no view reference is kept for unbind.
    target.commentInput = Utils.findRequiredView(source, R.id.commentinput, "field 'commentInput'");
    view = Utils.findRequiredView(source, R.id.text, "field 'shoutTxt', method 'textUnfocused', and method 'onTextChanged'");
    // castView checks that the view found under this id is an EditText.
    target.shoutTxt = Utils.castView(view, R.id.text, "field 'shoutTxt'", EditText.class);
    shoutTxtView = view;
    // Every focus change is forwarded; textUnfocused acts only when focus is lost.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.textUnfocused(p1);
      }
    });
    // Only onTextChanged forwards to the target; the before and after hooks do nothing.
    shoutTxtWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(shoutTxtWatcher);
    view = Utils.findRequiredView(source, R.id.send, "field 'sendBtn' and method 'commentSend'");
    target.sendBtn = Utils.castView(view, R.id.send, "field 'sendBtn'", ImageButton.class);
    sendBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.commentSend();
      }
    });
  }

  @Override
  public void unbind() {
    ShoutBoxButtonView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated call fails at the check above.
    this.target = null;

    target.commentBtn = null;
    target.commentInput = null;
    target.shoutTxt = null;
    target.sendBtn = null;

    // Listeners are removed so the views no longer call into the unbound target.
    commentBtnView.setOnClickListener(null);
    commentBtnView = null;
    shoutTxtView.setOnFocusChangeListener(null);
    ((TextView) shoutTxtView).removeTextChangedListener(shoutTxtWatcher);
    shoutTxtWatcher = null;
    shoutTxtView = null;
    sendBtnView.setOnClickListener(null);
    sendBtnView = null;
  }
}
