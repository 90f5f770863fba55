/*
 * Provides a NumberPicker subclass and static factories that wrap it in an AlertDialog for
 * choosing a height or weight. The height and weight factories fix a range and title, pass a
 * lazily built shared formatter, and hand off to makeAlertDialog. makeAlertDialog builds the
 * picker and wires the OK, optional ">" and Cancel buttons to the listener. The formatters show
 * the value in the user's unit from TextHelper, plus the centimetre or kilogram form when another
 * unit is chosen.
 */
package com.soldadex.tyte.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.soldadex.tyte.R;
import com.soldadex.tyte.data.api.model.HeightUnit;
import com.soldadex.tyte.data.api.model.WeightUnit;
import com.soldadex.tyte.utils.TextHelper;

public class TytePicker extends NumberPicker {

    /**
     * Shared by every picker and created on the first call to heightFormatter() or
     * weightFormatter(); they read the current unit on each format call.
     */
    private static Formatter heightFormatter;
    private static Formatter weightFormatter;

    /**
     * Copy of the formatter last passed to setFormatter, returned by the instance getFormatter().
     */
    Formatter customFormatter;

    public TytePicker(Context context) {
        super(context);
    }

    public TytePicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public TytePicker(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public void setFormatter(Formatter formatter) {
        super.setFormatter(formatter);
        // Stored after the super call so getFormatter() reports the formatter the picker actually
        // uses.
        customFormatter = formatter;
    }

    /**
     * With displayedValues null, labels come from the formatter if one is set. With wrapping off
     * the wheel stops at the ends, and a long press steps every 100 ms.
     */
    public void setup(int minValue, int maxValue, String[] displayedValues) {
        setMinValue(minValue);
        setMaxValue(maxValue);
        setDisplayedValues(displayedValues);
        setWrapSelectorWheel(false);
        setOnLongPressUpdateInterval(100);

        // The listener body is empty, so the value is only read when a dialog button calls
        // getValue().
        setOnValueChangedListener(new OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            }
        });
        setEnabled(true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Ties focusability to the enabled state, so a disabled picker cannot take focus.
        setFocusable(enabled);
    }

    /**
     * Gets the chosen value as an Integer on OK or ">", and null on Cancel.
     */
    public interface SimpleNumberInputListener {

        public void onNumberInput(Number n);
    }

    /**
     * Returns the dialog without showing it. me is the view that opened it, and its
     * next-focus-forward id decides whether a ">" button is added.
     */
    public static AlertDialog makeAlertDialog(Context context, final View me, String title, int minValue, int maxValue, int value, Formatter formatter, final SimpleNumberInputListener l) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);

        final TytePicker picker = new TytePicker(context);
        picker.setFormatter(formatter);
        // Called before setValue so the value is set against the new range.
        picker.setup(minValue, maxValue, null);
        picker.setValue(value);

        builder.setView(picker);
        builder.setPositiveButton(android.R.string.ok, (DialogInterface dialog, int which) -> {
            if (l != null) l.onNumberInput(picker.getValue());
        });
        if (me != null && me.getNextFocusForwardId() != View.NO_ID) {
            builder.setNeutralButton(">", (DialogInterface dialog, int which) -> {
                if (l != null) l.onNumberInput(picker.getValue());
                // Looked up from the root view because the target may sit anywhere in the window;
                // focus moves only after the listener has the value.
                View nextView = me.getRootView().findViewById(me.getNextFocusForwardId());
                if (nextView != null) nextView.requestFocus();
            });
        }
        builder.setNegativeButton(android.R.string.cancel, (DialogInterface dialog, int which) -> {
            // null marks a cancel, so listeners must check for it.
            if (l != null) l.onNumberInput(null);
        });

        final AlertDialog alert = builder.create();
        // Buttons exist only once the dialog is shown. getButton gives null for a button never
        // added, such as the neutral one when me has no forward target.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Button posButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                if (posButton != null) posButton.setTextSize(18);
                Button neutralButton = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
                if (neutralButton != null) neutralButton.setTextSize(26);
                Button negButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (negButton != null) negButton.setTextSize(18);
            }
        });

        return alert;
    }

    public static AlertDialog makeHeightAlertDialog(Context context, final View me, int value, final SimpleNumberInputListener l) {

        // Fixed range of 100 to 220.
        return makeAlertDialog(context, me, context.getText(R.string.search_caption_heightrange_title).toString(), 100, 220, value, heightFormatter(), l);
    }

    public static AlertDialog makeWeightAlertDialog(Context context, final View me, int value, final SimpleNumberInputListener l) {

        return makeAlertDialog(context, me, context.getText(R.string.search_caption_weightrange_title).toString(), 40, 250, value, weightFormatter(), l);
    }

    public static Formatter heightFormatter() {

        if (heightFormatter == null) {
            heightFormatter = new Formatter() {

                @Override
                public String format(int value) {

                    String result = TextHelper.formatHeight(value);
                    // Adds the centimetre text in parentheses after the user-unit text unless the
                    // unit already is CENTIMETER.
                    if (TextHelper.getHeightUnit() != HeightUnit.CENTIMETER) {
                        result += " (" + TextHelper.formatHeight(value, HeightUnit.CENTIMETER) + ")";
                    }
                    return result;
                }
            };
        }
        return heightFormatter;
    }

    public static Formatter weightFormatter() {

        if (weightFormatter == null) {
            weightFormatter = new Formatter() {

                @Override
                public String format(int value) {

                    String result = TextHelper.formatWeight(value);
                    // Adds the kilogram text in parentheses unless the user's unit already is
                    // KILOGRAM.
                    if (TextHelper.getWeightUnit() != WeightUnit.KILOGRAM) {
                        result += " (" + TextHelper.formatWeight(value, WeightUnit.KILOGRAM) + ")";
                    }
                    return result;
                }
            };
        }
        return weightFormatter;
    }

    /**
     * Any key other than the two shown gives null; a null key throws NullPointerException from
     * equals.
     */
    public static Formatter getFormatter(String changePrefKey) {

        if (changePrefKey.equals("user.heightUnit")) {
            return heightFormatter();
        } else if (changePrefKey.equals("user.weightUnit")) {
            return weightFormatter();
        }
        return null;
    }

    public Formatter getFormatter() {

        return customFormatter;
    }
}
