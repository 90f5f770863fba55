/*
 * Looks up each login-screen view under a source view, stores it in the matching LoginActivity
 * field, and attaches listeners that call the activity's handlers: click listeners on six views,
 * and text watchers on the nickname and password fields. The views and the two watchers are also
 * kept here, because unbind() needs those same objects to detach them again. unbind() clears the
 * activity's fields and removes each listener, and may run only once per binding.
 */
package com.soldadex.tyte.ui.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soldadex.tyte.R;

/**
 * Binds the views of LoginActivity and wires its click and text handlers. unbind() reverses all of
 * it.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind() sets it to null, and that is how it refuses a second call.
   */
  private LoginActivity target;

  /**
   * These views are held only so that unbind() can detach their listeners after the activity's own
   * fields have been nulled.
   */
  private View forgotPWLabelView;
  private View loginLabelView;
  private View loginView;
  private View usernameView;
  private TextWatcher usernameTextWatcher;
  private View passwordView;
  private TextWatcher passwordTextWatcher;
  private View resetView;
  private View registerView;

  /**
   * Binds against the window's decor view, so every id is looked up in the whole activity layout.
   */
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // The lookup throws, naming the field and method, when the id is missing, and the cast throws
    // when the view is not a TextView, so a layout change breaks binding at once rather than
    // later.
    view = Utils.findRequiredView(source, R.id.forgotPWLabel, "field 'forgotLabel' and method 'switchToReset'");
    target.forgotLabel = Utils.castView(view, R.id.forgotPWLabel, "field 'forgotLabel'", TextView.class);
    forgotPWLabelView = view;
    // The debouncing listener drops repeated taps that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchToReset();
      }
    });
    view = Utils.findRequiredView(source, R.id.loginLabel, "field 'loginLabel' and method 'switchToLogin'");
    target.loginLabel = Utils.castView(view, R.id.loginLabel, "field 'loginLabel'", TextView.class);
    loginLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchToLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.login, "field 'loginButton' and method 'doLogin'");
    target.loginButton = Utils.castView(view, R.id.login, "field 'loginButton'", TextView.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doLogin();
      }
    });
    // The nickname field is the only view with both a click handler and a text watcher.
    view = Utils.findRequiredView(source, R.id.username, "field 'nicknameTextView', method 'onClickNickname', and method 'enableActionsButtons'");
    target.nicknameTextView = Utils.castView(view, R.id.username, "field 'nicknameTextView'", EditText.class);
    usernameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNickname();
      }
    });
    // One watcher per view, both calling enableActionsButtons.
    usernameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.enableActionsButtons();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(usernameTextWatcher);
    // The password field gets a text watcher but no click listener, so unbind() has no click
    // listener to clear for it.
    view = Utils.findRequiredView(source, R.id.password, "field 'passwordTextView' and method 'enableActionsButtons'");
    target.passwordTextView = Utils.castView(view, R.id.password, "field 'passwordTextView'", EditText.class);
    passwordView = view;
    passwordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.enableActionsButtons();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(passwordTextWatcher);
    view = Utils.findRequiredView(source, R.id.reset, "field 'resetButton' and method 'doReset'");
    target.resetButton = Utils.castView(view, R.id.reset, "field 'resetButton'", TextView.class);
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doReset();
      }
    });
    view = Utils.findRequiredView(source, R.id.register, "field 'registerButton' and method 'doRegister'");
    target.registerButton = Utils.castView(view, R.id.register, "field 'registerButton'", TextView.class);
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doRegister();
      }
    });
  }

  /**
   * Runs once: target is cleared first, so a second call throws. The activity's fields are nulled
   * before the listeners are removed from the views.
   */
  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.forgotLabel = null;
    target.loginLabel = null;
    target.loginButton = null;
    target.nicknameTextView = null;
    target.passwordTextView = null;
    target.resetButton = null;
    target.registerButton = null;

    forgotPWLabelView.setOnClickListener(null);
    forgotPWLabelView = null;
    loginLabelView.setOnClickListener(null);
    loginLabelView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    // A watcher can only be removed with the very instance that was added, which is why each one
    // was kept in a field.
    usernameView.setOnClickListener(null);
    ((TextView) usernameView).removeTextChangedListener(usernameTextWatcher);
    usernameTextWatcher = null;
    usernameView = null;
    ((TextView) passwordView).removeTextChangedListener(passwordTextWatcher);
    passwordTextWatcher = null;
    passwordView = null;
    resetView.setOnClickListener(null);
    resetView = null;
    registerView.setOnClickListener(null);
    registerView = null;
  }
}
