/*
 * Clicking the preference inflates a DatePicker and loads it with the stored millis. It shows the
 * picker in an alert dialog. Only the Select button persists a new value; Cancel leaves the stored
 * one untouched.
 */
package com.soldadex.tyte.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.DatePicker;

import androidx.preference.Preference;

import com.soldadex.tyte.R;

import java.util.Calendar;

/**
 * A date, picked in the date dialog that registration uses too and stored as a long of
 * milliseconds since 1970, as ProfilePrefs keeps the birthday.
 */
public class DatePreference extends Preference {

    public DatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        // The layout is inflated without a parent, so its root view itself must be the DatePicker.
        DatePicker picker = (DatePicker) LayoutInflater.from(getContext()).inflate(R.layout.preference_dialog_date, null);
        Calendar date = Calendar.getInstance();
        // Before anything is stored, 0 is read, so the picker opens at the 1970 epoch in the
        // device's time zone.
        date.setTimeInMillis(getPersistedLong(0));
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setView(picker)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.select, (dialog, which) -> {
                    // Only year, month and day are replaced. The time of day of the old stored
                    // value, or of the epoch, stays in the saved millis.
                    date.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                    persistLong(date.getTimeInMillis());
                })
                .show();
    }
}
