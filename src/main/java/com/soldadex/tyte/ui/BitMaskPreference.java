package com.soldadex.tyte.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.MultiSelectListPreference;

import java.util.HashSet;
import java.util.Set;

/**
 * A multiple choice over a caption array (android:entries) and its integer-array of bits
 * (android:entryValues), stored as the int bit mask of the chosen bits, as ProfilePrefs keeps the
 * profile attributes. For example, the bits 1 and 4 checked are stored as 5.
 */
public class BitMaskPreference extends MultiSelectListPreference {

    public BitMaskPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stock preference reads the entry values as texts, which an integer-array has none of.
        int[] bits = context.getResources().getIntArray(
                attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entryValues", 0));
        String[] values = new String[bits.length];
        for (int i = 0; i < bits.length; i++) {
            values[i] = Integer.toString(bits[i]);
        }
        setEntryValues(values);
    }

    @Override
    public boolean persistStringSet(Set<String> values) {
        int mask = 0;
        for (String value : values) {
            mask |= Integer.parseInt(value);
        }
        return persistInt(mask);
    }

    @Override
    public Set<String> getPersistedStringSet(Set<String> defaultReturnValue) {
        int mask = getPersistedInt(0);
        Set<String> values = new HashSet<>();
        for (CharSequence value : getEntryValues()) {
            if ((mask & Integer.parseInt(value.toString())) != 0) values.add(value.toString());
        }
        return values;
    }
}
