/*
 * Shows the sign-in form, or forwards straight to MainActivity when the API already reports a
 * logged-in user. One screen toggles between login and password-reset modes by swapping visibility
 * of the password field and the login and reset buttons. A login request disables the controls and
 * shows a progress dialog only if it runs past 300 ms. On success it stores the nickname, resets
 * the GCM token-sent flag and opens MainActivity; on failure it re-enables the controls and
 * reports the error.
 */
package com.soldadex.tyte.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.AppPrefs;
import com.soldadex.tyte.gcm.GcmPrefs;
import com.soldadex.tyte.utils.UIHelper;

import java.util.concurrent.ScheduledFuture;

/**
 * A login screen that offers login via nickname/password.
 */
public final class LoginActivity extends BaseActivity {
	// Preference key of the last used nickname
	public static final String LastNickname = "Last Nickname";

	/**
	 * Created only after the logged-in check, so it is null when the activity forwards at once;
	 * onDestroy allows for that.
	 */
	private ProgressDialog loginProgressDialog;

    @BindView(R.id.forgotPWLabel)
    TextView forgotLabel;

    @BindView(R.id.loginLabel)
    TextView loginLabel;

    @BindView(R.id.login)
    TextView loginButton;

    @BindView(R.id.username)
    EditText nicknameTextView;

    @BindView(R.id.password)
    EditText passwordTextView;

    @BindView(R.id.reset)
    TextView resetButton;

    @BindView(R.id.register)
    TextView registerButton;

	/**
	 * NEW_TASK with CLEAR_TASK drops the existing task, so the login screen starts as the root of
	 * a fresh one.
	 */
	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If user is logged-in - go on
		if (SoldaDex.API().isUserLoggedIn()) {
			startActivity(MainActivity.newIntent(this));
			finish();
			return;
		}

		try {
			// If loading the background runs out of memory, the error is logged and the screen
			// goes on without it.
			getWindow().setBackgroundDrawableResource(R.drawable.login_bg);
		} catch (OutOfMemoryError e){
			Log.e("LOGIN", e.toString());
		}

		// Window features must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

		this.setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

		// set loading progress
		loginProgressDialog = new ProgressDialog(this);

        // Fill the username from the preferences
        nicknameTextView.setText(AppPrefs.get().getPref().getString(LastNickname, ""));
        loginProgressDialog.setMessage(getResources().getString(R.string.login_in_progress));

        // Sets the initial button states from the prefilled nickname: with a saved nickname and no
        // password, reset is enabled and login is not.
        enableActionsButtons();
	}

    @OnClick(R.id.forgotPWLabel)
	void switchToReset() {
		forgotLabel.setVisibility(View.GONE);
		loginLabel.setVisibility(View.VISIBLE);

		passwordTextView.setVisibility(View.GONE);
		loginButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.VISIBLE);
	}

    @OnClick(R.id.loginLabel)
	void switchToLogin() {
		forgotLabel.setVisibility(View.VISIBLE);
		loginLabel.setVisibility(View.GONE);

		passwordTextView.setVisibility(View.VISIBLE);
		loginButton.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.GONE);
	}

    @OnClick(R.id.username)
	void onClickNickname() {
        nicknameTextView.setCursorVisible(true);
    }

    @OnClick(R.id.register)
	void doRegister() {
		// With both fields filled, the register button acts as login.
		if (nicknameTextView.getText().length() > 0 && passwordTextView.getText().length() > 0) {
			doLogin();
		} else {
			// register new user
			enableControls(true);
			startActivity(new Intent(this, RegisterActivity.class));
		}
	}

    @OnClick(R.id.reset)
	void doReset() {
        resetPassword(nicknameTextView.getText().toString());
	}

    @OnClick(R.id.login)
	void doLogin() {
        final String nickname = nicknameTextView.getText().toString();
        final String password = passwordTextView.getText().toString();

        enableControls(false);
        // The dialog appears only if the request lasts over 300 ms; each outcome cancels this
        // future, and isFinishing keeps it off a closing activity.
        ScheduledFuture future = UIHelper.scheduleFutureOnUIThread(300, () -> {
            if (!isFinishing()) {
                loginProgressDialog.show();
            }
        });

        SoldaDex.API().login(nickname, password, null, data ->
         {
            if (data.success) {
                startActivity(MainActivity.newIntent(this));

                enableControls(true);
                UIHelper.cancelScheduledFuture(future);
                loginProgressDialog.dismiss();

                // Save nickname for the future login
                SharedPreferences.Editor editor = AppPrefs.get().getPref().edit();
                editor.putString(LastNickname, nickname);
                editor.apply();

                GcmPrefs.resetTokenSentToServer();
                finish();
            } else {
                loginProgressDialog.dismiss();
                // Error number 307 clears the password and offers try again, with no action
                // attached, or a reset for the nickname that was submitted.
                if (data.error.number == 307) {
                    passwordTextView.setText("");
                    Resources res = SoldaDex.RES();
                    UIHelper.alert(this, 0,
                        res.getText(R.string.password_reset_or_try_title),
                        res.getText(R.string.password_reset_or_try_message),
                        res.getText(R.string.try_again), null,
                        null, null,
                        res.getText(R.string.password_reset_forgot_password),
                        (aDialog, aWhich) -> {
                            resetPassword(nickname);
                        });
                } else {
                    // Other errors show the server's message as a long toast near the top of the
                    // screen.
                    Toast errorToast = Toast.makeText(this, data.error.getMessage(), Toast.LENGTH_LONG);
                    errorToast.setGravity(Gravity.TOP, 0, 90);
                    errorToast.show();
                }
                // Both rejection paths leave the form enabled, stop the delayed dialog and put the
                // keyboard on the password field.
                enableControls(true);
                UIHelper.cancelScheduledFuture(future);
                UIHelper.showKeyboard(passwordTextView, this);
            }
        },
        error -> {
            UIHelper.cancelScheduledFuture(future);
            loginProgressDialog.dismiss();

            passwordTextView.setText("");
            enableControls(true);
            UIHelper.showKeyboard(passwordTextView, this);

            Toast errorToast = Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG);
            errorToast.setGravity(Gravity.TOP, 0, 90);
            errorToast.show();
        } );
	}

	/**
	 * Uses its own progress dialog, apart from the login one, so it works from the reset button or
	 * the 307 alert. Success returns to login mode and confirms that the email was sent; server
	 * and transport errors both end in a short toast.
	 */
	private void resetPassword(String aNickname) {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.show();
		SoldaDex.API().resetPassword(aNickname, data -> {
			progressDialog.dismiss();
			if (data.hasError()) {
				Toast errorToast = Toast.makeText(this, data.error.message, Toast.LENGTH_SHORT);
				errorToast.setGravity(Gravity.TOP, 0, 90);
				errorToast.show();
			} else {
				switchToLogin();
				UIHelper.alert(this, 0,
						SoldaDex.RES().getText(R.string.check_your_email),
						SoldaDex.RES().getText(R.string.password_reset_email_sent),
						SoldaDex.RES().getText(android.R.string.ok),
						null,
						null, null, null, null);
			}
		}, anError -> {
			progressDialog.dismiss();
			Toast errorToast = Toast.makeText(this, anError.getLocalizedMessage(), Toast.LENGTH_SHORT);
			errorToast.setGravity(Gravity.TOP, 0, 90);
			errorToast.show();
		});
	}

    /**
     * Runs on each edit of either field, so login needs both fields and reset only the nickname.
     */
    @OnTextChanged({R.id.username, R.id.password})
    void enableActionsButtons() {
        loginButton.setEnabled(shouldLoginButtonBeEnabled());
        resetButton.setEnabled(shouldResetButtonBeEnabled());
    }

    boolean shouldLoginButtonBeEnabled() {
        return nicknameTextView.getText().length() > 0 && passwordTextView.getText().length() > 0;
    }

    boolean shouldResetButtonBeEnabled() {
        return nicknameTextView.getText().length() > 0;
    }

    /**
     * Locks or unlocks the form around a request; login stays disabled while a field is empty, and
     * the reset button is left as it is.
     */
    private void enableControls(boolean isEnabled) {
        nicknameTextView.setEnabled(isEnabled);
        passwordTextView.setEnabled(isEnabled);
        loginButton.setEnabled(isEnabled && shouldLoginButtonBeEnabled());
        registerButton.setEnabled(isEnabled);
    }

	@Override
	protected void onDestroy() {
		// Dismisses a still-visible dialog so its window is not left attached to a destroyed
		// activity.
		if ((loginProgressDialog != null) && loginProgressDialog.isShowing()){
			loginProgressDialog.dismiss();
		}
		super.onDestroy();
	}
}
