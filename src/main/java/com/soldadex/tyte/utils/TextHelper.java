package com.soldadex.tyte.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.util.Linkify;
import android.widget.TextView;

import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.HeightUnit;
import com.soldadex.tyte.data.api.model.UserData;
import com.soldadex.tyte.data.api.model.WeightUnit;

import java.util.Locale;

/**
 * Formats texts, distances and body measures for display. Heights are centimetres and weights
 * kilograms; they are shown in the logged-in user's units.
 */
public class TextHelper {

    /**
     * @param distance in kilometres; negative means unknown
     * @param secureShortDistance whether distances under 1 km may be shown in metres; otherwise
     *                            they read "< 1 km"
     */
    public static CharSequence formatDistance(double distance, boolean secureShortDistance) {
        if (distance < 0) return "";
        if (distance < 1) {
            if (!secureShortDistance) return "< 1 km";
            // Rounded to 10 m.
            return String.format(Locale.ROOT, "%d m", Math.round(distance * 100) * 10);
        }
        if (distance < 10) return String.format(Locale.ROOT, "%.1f km", distance);
        return String.format(Locale.ROOT, "%d km", Math.round(distance));
    }

    /**
     * @param linkify whether web and mail addresses become links too
     */
    public static CharSequence textFromHtml(Context ctx, TextView textView, String html, boolean linkify) {
        CharSequence text = textFromHtml(html, linkify);
        if (linkify) textView.setLinksClickable(true);
        return text;
    }

    /**
     * @param linkify whether web and mail addresses become links too
     */
    public static CharSequence textFromHtml(String html, boolean linkify) {
        if (html == null) return "";
        Spanned spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        // fromHtml ends paragraphs with line breaks; trailing ones are dropped.
        int end = spanned.length();
        while (end > 0 && Character.isWhitespace(spanned.charAt(end - 1))) end--;
        Spannable result = new SpannableStringBuilder(spanned, 0, end);
        if (linkify) Linkify.addLinks(result, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        return result;
    }

    public static HeightUnit getHeightUnit() {
        UserData user = SoldaDex.API().getUserData();
        return user != null && user.heightUnit != null ? user.heightUnit : HeightUnit.CENTIMETER;
    }

    public static WeightUnit getWeightUnit() {
        UserData user = SoldaDex.API().getUserData();
        return user != null && user.weightUnit != null ? user.weightUnit : WeightUnit.KILOGRAM;
    }

    public static String formatHeight(int cm) {
        return formatHeight(cm, getHeightUnit());
    }

    public static String formatHeight(int cm, HeightUnit unit) {
        if (unit == HeightUnit.FEETINCHES) {
            int inches = Math.round(cm / 2.54f);
            return (inches / 12) + "' " + (inches % 12) + "\"";
        }
        return cm + " cm";
    }

    public static String formatWeight(int kg) {
        return formatWeight(kg, getWeightUnit());
    }

    public static String formatWeight(int kg, WeightUnit unit) {
        int pounds = Math.round(kg * 2.20462f);
        switch (unit) {
            case POUNDS:
                return pounds + " lbs";
            case STONEPOUNDS:
                return (pounds / 14) + " st " + (pounds % 14) + " lbs";
            default:
                return kg + " kg";
        }
    }

    /**
     * Joins the texts with sep between them; null gives "".
     */
    public static String join(String sep, Iterable<?> parts) {
        if (parts == null) return "";
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) sb.append(sep);
            sb.append(part);
        }
        return sb.toString();
    }
}
