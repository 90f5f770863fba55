/*
 * Drives the sign-up form: four text fields are each checked after a pause in typing, a birthdate
 * is picked from a bounded dialog, and the register button is enabled only once every needed value
 * has passed. Each text change clears that field's stored valid value, cancels its pending check
 * and schedules a new one on a shared background thread. The check reports back through a map that
 * holds either an error message or, for the nickname, a guid. Accepted values live in the valid*
 * fields, which validateRegisterButton reads and onClickRegButton sends to the server. A
 * secondary-profile flag from the intent removes both password fields from the form and from the
 * button rule.
 */
package com.soldadex.tyte.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.android.volley.Response;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.AppPrefs;
import com.soldadex.tyte.gcm.GcmPrefs;
import com.soldadex.tyte.ui.actions.OpenPreferencesAction;
import com.soldadex.tyte.ui.actions.ShowProfileMediaAction;
import com.soldadex.tyte.utils.UIHelper;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RegisterActivity extends BaseActivity {

    /**
     * Key in a validation answer map; it is present only when the check failed, and its value is
     * the message to show.
     */
    final static String VALIDATION_ERROR_MSG = "validationerrormsg";
    /**
     * Key under which the nickname check returns the server's guid; it is also the key read from
     * the server's dictionary.
     */
    final static String REGISTER_GUID = "registerGuid";
    /**
     * Nickname and password bounds are inclusive; the max values also cap typing through the input
     * filters set in onCreate.
     */
    final static int NICKNAME_MIN_LENGTH = 4;
    final static int NICKNAME_MAX_LENGTH = 25;
    final static int PASSWORD_MIN_LENGTH = 4;
    final static int PASSWORD_MAX_LENGTH = 25;
    /**
     * Side length in pixels of the square validation icons.
     */
    final static int ICON_SIZE = 32;

    /**
     * Static, so the scaled icons are built once and shared by every instance of this screen; see
     * showValidationSuccess.
     */
    static Drawable validationSuccessDrawable;
    static Drawable validationErrorDrawable;

    // For server confirmed usernames
    String guid;

    /**
     * One thread, shared by all instances, runs every delayed check in turn, so a slow check
     * delays the ones queued after it.
     */
    static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    /**
     * Pause after the last keystroke before a field is checked; each new keystroke restarts it.
     */
    static final long VALIDATION_DELAY = 1500; // msec

    /**
     * Pending delayed check for each field, kept so the next text change can cancel it; null when
     * none is pending.
     */
    ScheduledFuture<?> checkNicknameAfterDelayFuture;
    ScheduledFuture<?> checkPasswordAfterDelayFuture;
    ScheduledFuture<?> checkRepeatedPasswordAfterDelayFuture;
    ScheduledFuture<?> checkEmailAddressAfterDelayFuture;

    // Valid values
    String validNickname;
    /**
     * Each holds the last value that passed its check, or null; validateRegisterButton enables
     * registering only from these.
     */
    String validPassword;
    String validRepeatedPassword;
    String validEmailAddress;
    /**
     * Set only by the birthdate dialog, and only when the pick falls in the allowed range.
     */
    Date validBirthdate;

    @BindView(R.id.nickname_caption)
    TextView nicknameCaptionTextView;
    @BindView(R.id.nickname)
    EditText nicknameEditText;
    @BindView(R.id.password_row)
    LinearLayout passwordRow;
    @BindView(R.id.password)
    EditText passwordEditText;
    @BindView(R.id.password_repeat_row)
    LinearLayout passwordRepeatRow;
    @BindView(R.id.password_repeat)
    EditText passwordRepeatEditText;
    @BindView(R.id.email_address)
    EditText emailAddressEditText;
    @BindView(R.id.birthday)
    Button birthdayButton;
    @BindView(R.id.registerbutton)
    Button registerButton;

    /**
     * True when the intent asks for a secondary profile; then no password is asked for and none is
     * required.
     */
    boolean regSecondaryProfile = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load argument
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            regSecondaryProfile = arguments.getBoolean("regSecondaryProfile", false);
        }

        // Set title for activity
        Resources res = getResources();
        String title = regSecondaryProfile ? res.getString(R.string.activity_title_register_secondary) :
                res.getString(R.string.activity_title_register);
        setTitle(title);

        getWindow().setBackgroundDrawableResource(R.drawable.login_bg);

        setContentView(R.layout.activity_register);
        // Binding must follow setContentView, because the views are looked up in that layout; the
        // filters and visibility changes below use the bound fields.
        ButterKnife.bind(this);

        // Length filters stop input past the max, so the text in these fields never exceeds 25
        // characters.
        nicknameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(NICKNAME_MAX_LENGTH)});
        passwordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH)});
        passwordRepeatEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH)});

        if (regSecondaryProfile) {
            // Hidden rows leave validPassword and validRepeatedPassword null, which the button
            // rule allows only in this mode.
            passwordRow.setVisibility(View.GONE);
            passwordRepeatRow.setVisibility(View.GONE);
            nicknameCaptionTextView.setText(R.string.reg_caption_nickname_secondary);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @OnClick(R.id.nickname)
    void onClickNickname() {
        nicknameEditText.setCursorVisible(true);
    }

    /**
     * Runs on every change to the nickname text, including each single keystroke.
     */
    @OnTextChanged(R.id.nickname)
    void onNicknameChanged(CharSequence s) {

        // cancel previous request
        if (checkNicknameAfterDelayFuture != null) {
            // cancel(false) stops a check that is still waiting out its delay but does not
            // interrupt one already running; a late answer from such a check is caught by the text
            // comparison in the callback.
            checkNicknameAfterDelayFuture.cancel(false);
            checkNicknameAfterDelayFuture = null;
        }

        final String nickname = s.toString().trim();
        // Any edit voids the previous server answer, so the guid and the valid nickname are
        // cleared and the button is disabled before the new check.
        guid = null;
        validNickname = null;
        validateRegisterButton();

        // null removes the icon while the new text is unchecked.
        showValidationSuccess(nicknameEditText, null);

        if (nickname.length() > 0) {
            // Example: typing a, b, c, d within 1500 ms cancels three pending checks, so only
            // "abcd" is checked, 1500 ms after the last key.
            checkNicknameAfterDelayFuture = worker.schedule(() -> {

                validateNickname(nickname, data -> {
                    // An answer for text no longer in the field is dropped; its own check follows.
                    if (!nickname.equals(nicknameEditText.getText().toString().trim())) return;
                    // An absent error key means the nickname was accepted.
                    String error = data.get(VALIDATION_ERROR_MSG);

                    if (error == null) {
                        validNickname = nickname;
                        // The guid is kept only for this accepted nickname and is sent with the
                        // register request.
                        guid = data.get(REGISTER_GUID);
                        validateRegisterButton();
                        showValidationSuccess(nicknameEditText, true);
                    } else {
                        // A failure shows a toast and the error icon but leaves validNickname
                        // null.
                        showErrorToast(error);
                        showValidationSuccess(nicknameEditText, false);
                    }
                });

            }, VALIDATION_DELAY, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Same debounce pattern as the nickname, but without trimming, so spaces count as password
     * characters.
     */
    @OnTextChanged(R.id.password)
    void onPasswordChanged(CharSequence s) {
        // cancel previous request
        if (checkPasswordAfterDelayFuture != null) {
            checkPasswordAfterDelayFuture.cancel(false);
            checkPasswordAfterDelayFuture = null;
        }

        validPassword = null;
        validateRegisterButton();

        // Clearing the repeat field fires its own text watcher, which resets
        // validRepeatedPassword, so a changed password always has to be typed again.
        passwordRepeatEditText.setText("");

        showValidationSuccess(passwordEditText, null);

        final String password = s.toString();
        if (s.length() > 0) {
            checkPasswordAfterDelayFuture = worker.schedule(() -> {

                validatePassword(password, data -> {
                    // Drops an answer for a password that has been edited since the check was
                    // scheduled.
                    if (!password.equals(passwordEditText.getText().toString())) return;
                    String error = data.get(VALIDATION_ERROR_MSG);
                    if (error == null) {
                        validPassword = password;
                        validateRegisterButton();
                        showValidationSuccess(passwordEditText, true);
                    } else {
                        showErrorToast(error);
                        showValidationSuccess(passwordEditText, false);
                    }
                });
            }, VALIDATION_DELAY, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The delayed check compares the repeat with the password field as it stands when the check
     * runs, not when the key was typed.
     */
    @OnTextChanged(R.id.password_repeat)
    void onRepeatedPasswordChanged(CharSequence s) {
        // cancel previous request
        if (checkRepeatedPasswordAfterDelayFuture != null) {
            checkRepeatedPasswordAfterDelayFuture.cancel(false);
            checkRepeatedPasswordAfterDelayFuture = null;
        }

        validRepeatedPassword = null;
        validateRegisterButton();

        showValidationSuccess(passwordRepeatEditText, null);

        final String repeatedPassword = s.toString();
        if (s.length() > 0) {
            checkRepeatedPasswordAfterDelayFuture = worker.schedule(() -> {

                validateRepeatedPassword(repeatedPassword, data -> {
                    if (!repeatedPassword.equals(passwordRepeatEditText.getText().toString())) return;
                    String error = data.get(VALIDATION_ERROR_MSG);
                    if (error == null) {
                        validRepeatedPassword = repeatedPassword;
                        validateRegisterButton();
                        showValidationSuccess(passwordRepeatEditText, true);
                    } else {
                        showErrorToast(error);
                        showValidationSuccess(passwordRepeatEditText, false);
                    }
                });

            }, VALIDATION_DELAY, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The address is trimmed before it is checked and stored, so surrounding spaces are ignored.
     */
    @OnTextChanged(R.id.email_address)
    void onEmailAddressChanged(CharSequence s) {

        // cancel previous request
        if (checkEmailAddressAfterDelayFuture != null) {
            checkEmailAddressAfterDelayFuture.cancel(false);
            checkEmailAddressAfterDelayFuture = null;
        }

        final String emailAddress = s.toString().trim();
        validEmailAddress = null;
        validateRegisterButton();

        showValidationSuccess(emailAddressEditText, null);

        if (emailAddress.length() > 0) {
            checkEmailAddressAfterDelayFuture = worker.schedule(() -> {

                validateEmailAddress(emailAddress, data -> {
                    if (!emailAddress.equals(emailAddressEditText.getText().toString().trim())) return;
                    String error = data.get(VALIDATION_ERROR_MSG);

                    if (error == null) {
                        validEmailAddress = emailAddress;
                        validateRegisterButton();
                        showValidationSuccess(emailAddressEditText, true);
                    } else {
                        showErrorToast(error);
                        showValidationSuccess(emailAddressEditText, false);
                    }
                });
            }, VALIDATION_DELAY, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Offers dates from 100 years ago up to 18 years ago; the picker limits the selection, and the
     * Select handler checks the range again.
     */
    @OnClick(R.id.birthday)
    void onClickBirthayButtion() {

        Calendar eighteenYearsAgo = Calendar.getInstance();
        eighteenYearsAgo.add(Calendar.YEAR, -18);
        final Date maxDate = eighteenYearsAgo.getTime();

        Calendar hundredYearsAgo = Calendar.getInstance();
        hundredYearsAgo.add(Calendar.YEAR, -100);
        final Date minDate = hundredYearsAgo.getTime();

        AlertDialog.Builder datePickerDialog = new AlertDialog.Builder(this);
        // The layout's root must be a DatePicker, or this cast fails.
        final DatePicker picker = (DatePicker) getLayoutInflater().inflate(R.layout.preference_dialog_date, null);
        picker.setCalendarViewShown(false);
        picker.setMaxDate(maxDate.getTime());
        picker.setMinDate(minDate.getTime());
        datePickerDialog.setTitle(R.string.reg_caption_birthday);
        datePickerDialog.setView(picker);
        // Cancel has no listener, so the previous birthdate and button text stay as they were.
        datePickerDialog.setNegativeButton(R.string.cancel, null);
        datePickerDialog.setPositiveButton(R.string.select, (dialog, which) -> {
            Date selectedDate = getDateFrom(picker);

            // Accepts minDate inclusive and maxDate exclusive; outside that range the stored date
            // is cleared, but the button keeps showing the last accepted date.
            if (selectedDate.compareTo(minDate) >= 0 && selectedDate.compareTo(maxDate) < 0) {
                validBirthdate = selectedDate;
                validateRegisterButton();
                // Shows the date in the default date style of the device locale.
                birthdayButton.setText(DateFormat.getDateInstance().format(validBirthdate));
            } else {
                validBirthdate = null;
                validateRegisterButton();
            }
        });
        datePickerDialog.show();
    }

    /**
     * Builds a Date from the picker's year, month and day. The month is zero-based in both
     * DatePicker and Calendar, so it passes through unchanged, and the time of day is the current
     * time, since set leaves the hour and minute from getInstance.
     */
    static Date getDateFrom(DatePicker datePicker) {
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        return calendar.getTime();
    }

    /**
     * The register request uses the guid from the last nickname check and the validated values. A
     * network error closes the progress dialog and says so.
     */
    @OnClick(R.id.registerbutton)
    void onClickRegButton() {

        // The progress dialog is dismissed on every outcome: success, server error and network
        // error.
        final ProgressDialog p = new ProgressDialog(this);
        p.setMessage(getResources().getString(R.string.reg_registration_in_progress));
        p.show();

        // validPassword is null in secondary-profile mode, because that field is never validated
        // there.
        SoldaDex.API().registerUser(guid, validNickname, validPassword, validEmailAddress, validBirthdate,

                data -> {
                    // When success is false, data.error carries the message shown in the else
                    // branch.
                    if (data.success) {
                        p.dismiss();

                        // save last nick name to preferences for user
                        SharedPreferences.Editor editor = AppPrefs.get().getPref().edit();
                        editor.putString(LoginActivity.LastNickname, validNickname);
                        // apply writes in the background, so saving the nickname does not block
                        // this callback.
                        editor.apply();

                        GcmPrefs.resetTokenSentToServer();

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        builder.setTitle(R.string.reg_complete_profile_dialog_title);
                        // Dismissing the dialog without a choice still opens the main screen,
                        // shows the welcome text and closes this one.
                        builder.setOnCancelListener(dialog -> {
                            startActivity(MainActivity.newIntent(this));
                            showErrorToast(getResources().getString(R.string.reg_welcometoast));
                            finish();
                        });

                        // Every option opens the main screen and finishes this activity first;
                        // indexes 0 and 1 then post a follow-up action 1000 ms later, and any
                        // other index does nothing more.
                        builder.setItems(R.array.reg_complete_profile_dialog_options, (dialog, which) -> {
                            // The 'which' argument contains the index position of the selected item
                            startActivity(MainActivity.newIntent(this));
                            showErrorToast(getResources().getString(R.string.reg_welcometoast));
                            finish();
                            switch (which) {
                                case 0:
                                    // The action is posted on the UI thread after 1000 ms, by
                                    // which time this activity has already been finished.
                                    UIHelper.scheduleFutureOnUIThread(1000,
                                            () -> OpenPreferencesAction.post(R.xml.preferences_profile, R.string.menu_profile_settings, true));
                                    break;
                                case 1:
                                    UIHelper.scheduleFutureOnUIThread(1000,
                                            () -> ShowProfileMediaAction.post(true));
                                    break;
                            }

                        });
                        builder.show();

                    } else {
                        p.dismiss();
                        // The server's own message is shown as is.
                        String errorMsg = data.error.message;
                        showErrorToast(errorMsg);
                    }
                },

                error -> {
                    p.dismiss();
                    showErrorToast(getResources().getString(R.string.network_error));
                }
        );

    }

    /**
     * Example: with nickname, password, repeat, email and birthdate all set, the button is
     * enabled; clearing any one disables it. In secondary-profile mode the two password values are
     * not needed. The ternary has the lowest precedence, so its false branch is the whole &&
     * chain.
     */
    void validateRegisterButton() {
        boolean isEnabled =
                validNickname == null ? false :
                        (regSecondaryProfile ||
                                validPassword != null && (regSecondaryProfile || validRepeatedPassword != null)) &&
                                validEmailAddress != null && validBirthdate != null;

        registerButton.setEnabled(isEnabled);
    }

    /**
     * Only a trimmed nickname of 4 to 25 characters goes to the server; a shorter one gets a local
     * length error without a network call. This runs on the worker thread, so the local error is
     * posted to the UI thread before the callback.
     */
    void validateNickname(final String nickname, final Response.Listener<Map<String, String>> callback) {
        if (nickname.length() >= NICKNAME_MIN_LENGTH && nickname.length() <= NICKNAME_MAX_LENGTH) {

            // Turns the server answer into the same map shape as the local checks: an error
            // message, or the guid read from its dictionary.
            SoldaDex.API().registerCheckNickname(nickname, data -> {
                Map<String, String> answer = new HashMap<>();
                if (data.hasError()) {
                    answer.put(VALIDATION_ERROR_MSG, data.error.message);
                } else {
                    answer.put(REGISTER_GUID, (String) data.getDictionary().get(REGISTER_GUID));
                }
                callback.onResponse(answer);
            }, null);
        } else {
            final Map<String, String> data = new HashMap<>();
            data.put(VALIDATION_ERROR_MSG, getResources().getString(R.string.reg_validation_error_nickname_length));
            runOnUiThread(
                    () -> callback.onResponse(data)
            );
        }
    }

    /**
     * Runs on the UI thread because it reads the nickname field. The first failing rule wins, in
     * this order: characters, length 4 to 25, then equality with the nickname ignoring case.
     * Example: the nickname Anna with the password anna fails the last rule.
     */
    void validatePassword(final String password, final Response.Listener<Map<String, String>> callback) {
        runOnUiThread(
                () -> {
                    Map<String, String> answer = new HashMap<>();
                    if (!UIHelper.isContainingOnlyValidPasswordCharacters(password)) {
                        answer.put(VALIDATION_ERROR_MSG, getResources().getString(R.string.reg_validation_error_password_invalid_chars));
                    } else if (password.length() < PASSWORD_MIN_LENGTH || password.length() > PASSWORD_MAX_LENGTH) {
                        answer.put(VALIDATION_ERROR_MSG, getResources().getString(R.string.reg_validation_error_password_length));
                    } else if (nicknameEditText.getText().toString().equalsIgnoreCase(password)) {
                        answer.put(VALIDATION_ERROR_MSG, getResources().getString(R.string.reg_validation_error_password_equals_nickname));
                    }

                    callback.onResponse(answer);
                }
        );
    }

    /**
     * An empty password field gives no error, so any repeat passes; registering still needs
     * validPassword.
     */
    void validateRepeatedPassword(final String repeatedPassword, final Response.Listener<Map<String, String>> callback) {
        runOnUiThread(
                () -> {
                    Map<String, String> answer = new HashMap<>();
                    final String password = passwordEditText.getText().toString();
                    if (password.length() > 0 && !password.equals(repeatedPassword)) {
                        answer.put(VALIDATION_ERROR_MSG, getResources().getString(R.string.reg_validation_error_repeated_password_doesnt_match));
                    }
                    callback.onResponse(answer);
                }
        );
    }

    void validateEmailAddress(final String emailAddress, final Response.Listener<Map<String, String>> callback) {
        runOnUiThread(
                () -> {
                    Map<String, String> answer = new HashMap<>();
                    // Only the format is checked against the platform email pattern; nothing here
                    // contacts the server.
                    if (!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                        answer.put(VALIDATION_ERROR_MSG, getResources().getString(R.string.reg_validation_error_email_address_invalid));
                    }
                    callback.onResponse(answer);
                }
        );
    }

    /**
     * Used for every message, not only errors, including the welcome text; the toast is shown near
     * the top, 20 px down.
     */
    void showErrorToast(String message) {
        Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 20);
        toast.show();
    }

    /**
     * Tri-state: true shows the success icon, false shows the error icon, and null removes any
     * right-hand icon.
     */
    void showValidationSuccess(EditText editText, Boolean validationSuccess) {
        if (validationSuccessDrawable == null) {
            // The icons are built lazily from the application context rather than from this
            // activity; the cast requires the resources to be bitmaps.
            Bitmap iconBitmap = ((BitmapDrawable) ContextCompat.getDrawable(SoldaDex.APP(), R.drawable.icn_pop_true)).getBitmap();
            validationSuccessDrawable = new BitmapDrawable(Resources.getSystem(), Bitmap.createScaledBitmap(iconBitmap, ICON_SIZE, ICON_SIZE, true));
        }

        if (validationErrorDrawable == null) {
            Bitmap iconBitmap = ((BitmapDrawable) ContextCompat.getDrawable(SoldaDex.APP(), R.drawable.icn_pop_false)).getBitmap();
            validationErrorDrawable = new BitmapDrawable(Resources.getSystem(), Bitmap.createScaledBitmap(iconBitmap, ICON_SIZE, ICON_SIZE, true));
        }

        if (validationSuccess != null && validationSuccess) {
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, validationSuccessDrawable, null);
        } else if (validationSuccess != null && !validationSuccess) {
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, validationErrorDrawable, null);
        } else {
            // Zero resource ids clear all four compound drawables.
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @OnClick(R.id.loginLabel)
    void switchToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Brings an existing LoginActivity to the front instead of stacking a new one; this screen
        // is not finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

}
