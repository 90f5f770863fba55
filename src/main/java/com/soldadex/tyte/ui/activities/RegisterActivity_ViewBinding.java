/*
 * Connects RegisterActivity to its layout: each bound field gets its view, clicks reach the
 * handler methods through a debouncing listener, and text changes reach the four on…Changed
 * methods. The views and watchers are kept so unbind can detach exactly the listeners that were
 * attached and null the activity's fields. Construction needs the layout to be set already, and
 * unbind may be called only once.
 */
package com.soldadex.tyte.ui.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soldadex.tyte.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second call to unbind throws.
   */
  private RegisterActivity target;

  /**
   * Each view and its watcher are stored so unbind can remove that same listener object.
   */
  private View nicknameView;
  private TextWatcher nicknameTextWatcher;
  private View passwordView;
  private TextWatcher passwordTextWatcher;
  private View passwordRepeatView;
  private TextWatcher passwordRepeatTextWatcher;
  private View emailAddressView;
  private TextWatcher emailAddressTextWatcher;
  private View birthdayView;
  private View registerButtonView;
  private View loginLabelView;

  /**
   * Uses the window's decor view as the root in which every id is looked up.
   */
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.nicknameCaptionTextView = Utils.findRequiredViewAsType(source, R.id.nickname_caption, "field 'nicknameCaptionTextView'", TextView.class);
    // The nickname view serves one field and two handlers, one for clicks and one for text
    // changes.
    view = Utils.findRequiredView(source, R.id.nickname, "field 'nicknameEditText', method 'onClickNickname', and method 'onNicknameChanged'");
    target.nicknameEditText = Utils.castView(view, R.id.nickname, "field 'nicknameEditText'", EditText.class);
    nicknameView = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // handled, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNickname();
      }
    });
    nicknameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only onTextChanged forwards. It fires for typing and also for setText, which is how
        // clearing the repeat field in onPasswordChanged reaches onRepeatedPasswordChanged.
        target.onNicknameChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(nicknameTextWatcher);
    target.passwordRow = Utils.findRequiredViewAsType(source, R.id.password_row, "field 'passwordRow'", LinearLayout.class);
    // The password fields get only text watchers and no click listener.
    view = Utils.findRequiredView(source, R.id.password, "field 'passwordEditText' and method 'onPasswordChanged'");
    target.passwordEditText = Utils.castView(view, R.id.password, "field 'passwordEditText'", EditText.class);
    passwordView = view;
    passwordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onPasswordChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(passwordTextWatcher);
    target.passwordRepeatRow = Utils.findRequiredViewAsType(source, R.id.password_repeat_row, "field 'passwordRepeatRow'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.password_repeat, "field 'passwordRepeatEditText' and method 'onRepeatedPasswordChanged'");
    target.passwordRepeatEditText = Utils.castView(view, R.id.password_repeat, "field 'passwordRepeatEditText'", EditText.class);
    passwordRepeatView = view;
    passwordRepeatTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onRepeatedPasswordChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(passwordRepeatTextWatcher);
    view = Utils.findRequiredView(source, R.id.email_address, "field 'emailAddressEditText' and method 'onEmailAddressChanged'");
    target.emailAddressEditText = Utils.castView(view, R.id.email_address, "field 'emailAddressEditText'", EditText.class);
    emailAddressView = view;
    emailAddressTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onEmailAddressChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(emailAddressTextWatcher);
    view = Utils.findRequiredView(source, R.id.birthday, "field 'birthdayButton' and method 'onClickBirthayButtion'");
    target.birthdayButton = Utils.castView(view, R.id.birthday, "field 'birthdayButton'", Button.class);
    birthdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBirthayButtion();
      }
    });
    view = Utils.findRequiredView(source, R.id.registerbutton, "field 'registerButton' and method 'onClickRegButton'");
    target.registerButton = Utils.castView(view, R.id.registerbutton, "field 'registerButton'", Button.class);
    registerButtonView = view;
    // Register clicks are debounced too, so a double tap does not start two register requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRegButton();
      }
    });
    // loginLabel binds only a handler, with no field on the activity.
    view = Utils.findRequiredView(source, R.id.loginLabel, "method 'switchToLogin'");
    loginLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchToLogin();
      }
    });
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nicknameCaptionTextView = null;
    target.nicknameEditText = null;
    target.passwordRow = null;
    target.passwordEditText = null;
    target.passwordRepeatRow = null;
    target.passwordRepeatEditText = null;
    target.emailAddressEditText = null;
    target.birthdayButton = null;
    target.registerButton = null;

    // The nickname has both a click listener and a watcher to remove; the other text fields have
    // only a watcher.
    nicknameView.setOnClickListener(null);
    ((TextView) nicknameView).removeTextChangedListener(nicknameTextWatcher);
    nicknameTextWatcher = null;
    nicknameView = null;
    ((TextView) passwordView).removeTextChangedListener(passwordTextWatcher);
    passwordTextWatcher = null;
    passwordView = null;
    ((TextView) passwordRepeatView).removeTextChangedListener(passwordRepeatTextWatcher);
    passwordRepeatTextWatcher = null;
    passwordRepeatView = null;
    ((TextView) emailAddressView).removeTextChangedListener(emailAddressTextWatcher);
    emailAddressTextWatcher = null;
    emailAddressView = null;
    // These three views had only click listeners set.
    birthdayView.setOnClickListener(null);
    birthdayView = null;
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
    loginLabelView.setOnClickListener(null);
    loginLabelView = null;
  }
}
