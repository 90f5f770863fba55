/*
 * Connects LocationPickerActivity's fields and click handlers to the views of its layout and
 * undoes that on unbind. The constructor looks up each required view, casts it into the activity's
 * field and installs a debouncing click listener that forwards to the matching activity method.
 * References to the clickable views are kept so unbind can detach their listeners.
 */
package com.soldadex.tyte.ui.activities;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soldadex.tyte.R;

public class LocationPickerActivity_ViewBinding implements Unbinder {
	private LocationPickerActivity target;

	private View cancelButtonView;
	private View pickButtonView;
	private View deleteAddressView;

	public LocationPickerActivity_ViewBinding(LocationPickerActivity target) {
		// Uses the window's decor view as the root for every view lookup.
		this(target, target.getWindow().getDecorView());
	}

	public LocationPickerActivity_ViewBinding(final LocationPickerActivity target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.cancel_button, "field 'cancelButton' and method 'onCancelButtonClicked'");
		target.cancelButton = Utils.castView(view, R.id.cancel_button, "field 'cancelButton'", TextView.class);
		cancelButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onCancelButtonClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.pick_button, "field 'pickButton' and method 'onPickButtonClicked'");
		target.pickButton = Utils.castView(view, R.id.pick_button, "field 'pickButton'", TextView.class);
		pickButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onPickButtonClicked();
			}
		});
		// Bound as a field only; with no click handler, no view reference is kept for it.
		target.addressEditText = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressEditText'", AppCompatAutoCompleteTextView.class);
		view = Utils.findRequiredView(source, R.id.deleteAddress, "method 'onDeleteButtonClicked'");
		deleteAddressView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onDeleteButtonClicked();
			}
		});
	}

	@Override
	public void unbind() {
		LocationPickerActivity target = this.target;
		// A second unbind throws; afterwards the activity's bound fields are null and the three
		// views no longer call into it.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.cancelButton = null;
		target.pickButton = null;
		target.addressEditText = null;

		cancelButtonView.setOnClickListener(null);
		cancelButtonView = null;
		pickButtonView.setOnClickListener(null);
		pickButtonView = null;
		deleteAddressView.setOnClickListener(null);
		deleteAddressView = null;
	}
}
