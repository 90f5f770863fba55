/*
 * Finds PromptDialogFragment's views by id in the inflated layout, assigns them to its fields, and
 * connects the text box and the three buttons to its handlers. It keeps its own references to the
 * views that received listeners, so unbind can remove exactly those listeners and clear the
 * fragment's fields. A missing view or one of the wrong type makes the constructor throw.
 */
package com.soldadex.tyte.ui.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soldadex.tyte.R;

public class PromptDialogFragment_ViewBinding implements Unbinder {
  private PromptDialogFragment target;

  private View editTextView;

  /**
   * The watcher is kept so unbind can remove this same instance from the text box.
   */
  private TextWatcher editTextWatcher;

  private View cancelButtonView;

  private View neutralButtonView;

  private View okButtonView;

  public PromptDialogFragment_ViewBinding(final PromptDialogFragment target, View source) {
    this.target = target;

    target.iconImageView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'iconImageView'", ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageTextView'", TextView.class);
    View view;
    // One lookup serves both the editText field and the textChanged hook.
    view = Utils.findRequiredView(source, R.id.text, "field 'editText' and method 'textChanged'");
    target.editText = Utils.castView(view, R.id.text, "field 'editText'", EditText.class);
    editTextView = view;
    // Only onTextChanged forwards, casting the CharSequence to Editable. Binding happens before
    // onCreateView calls setText(presetText), so that call also fires textChanged with text equal
    // to the preset, which leaves the dialog cancelable.
    editTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.textChanged(Utils.castParam(p0, "onTextChanged", 0, "textChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(editTextWatcher);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.cancel_button, "field 'cancelButton' and method 'onCancel'");
    target.cancelButton = Utils.castView(view, R.id.cancel_button, "field 'cancelButton'", TextView.class);
    cancelButtonView = view;
    // The debouncing listener drops a repeat click that arrives before the previous click has been
    // released, so onCancel runs once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
    target.divider1 = Utils.findRequiredView(source, R.id.divider1, "field 'divider1'");
    view = Utils.findRequiredView(source, R.id.neutral_button, "field 'neutralButton' and method 'onNeutral'");
    target.neutralButton = Utils.castView(view, R.id.neutral_button, "field 'neutralButton'", TextView.class);
    neutralButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNeutral();
      }
    });
    target.divider2 = Utils.findRequiredView(source, R.id.divider2, "field 'divider2'");
    view = Utils.findRequiredView(source, R.id.ok_button, "field 'okButton' and method 'onOk'");
    target.okButton = Utils.castView(view, R.id.ok_button, "field 'okButton'", TextView.class);
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOk();
      }
    });
  }

  @Override
  public void unbind() {
    PromptDialogFragment target = this.target;
    // A null target means unbind already ran; a second call throws instead of repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fragment fields are cleared first, then each listener is removed from the view that holds
    // it.
    target.iconImageView = null;
    target.titleTextView = null;
    target.messageTextView = null;
    target.editText = null;
    target.checkbox = null;
    target.cancelButton = null;
    target.divider1 = null;
    target.neutralButton = null;
    target.divider2 = null;
    target.okButton = null;

    ((TextView) editTextView).removeTextChangedListener(editTextWatcher);
    editTextWatcher = null;
    // editTextView is nulled only after the watcher has been removed from it.
    editTextView = null;

    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    neutralButtonView.setOnClickListener(null);
    neutralButtonView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
  }
}
