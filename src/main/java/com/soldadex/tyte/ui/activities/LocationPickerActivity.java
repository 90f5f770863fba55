/*
 * Lets the user choose a location on a Google map or through an address autocomplete field, then
 * returns it to the caller as an activity result. Each route ends in setPickedLocation, which
 * stores the location, writes its address into the text field and moves the single marker. These
 * routes are the preset or saved location once the map is ready, a tapped map point, a dragged
 * marker and a chosen suggestion. Typing is debounced through handler messages before the
 * suggestions request is sent. The pick is saved in the instance state under the preset key, so a
 * recreated activity restores it instead of the intent's preset.
 */
package com.soldadex.tyte.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.AugmentedLocation;
import com.soldadex.tyte.ui.GeoAutoCompleteAdapter;
import com.soldadex.tyte.utils.UIHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class LocationPickerActivity extends BaseActivity {

    public static final String TAG = LocationPickerActivity.class.getSimpleName();

    protected static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 2069;
    /**
     * Result-intent extra key under which onPickButtonClicked returns the picked location.
     */
    public static final String PICKED_LOCATION = "Picked Location";
    /**
     * Extra key used both for the caller's initial location and for the instance-state copy of the
     * current pick.
     */
    private static final String PRESET_LOCATION = "Preset Location";
    private static final String TITLE = "Title";
    /**
     * Message code for the debounced autocomplete request; AUTO_COMPLETE_DELAY is the quiet time
     * in milliseconds after the last change.
     */
    private static final int TRIGGER_AUTO_COMPLETE = 100;
    private static final long AUTO_COMPLETE_DELAY = 300;
    /**
     * Accuracy handed to AugmentedLocation.createWithAddress for points the user taps or drags on
     * the map.
     */
    private static final float Default_Accuracy = 19;


    protected GoogleMap map;
    protected Marker locationMarker;
    private AugmentedLocation _pickedLocation;
    private GeoAutoCompleteAdapter autoSuggestAdapter;
    /**
     * Handler built in onCreate on the main thread; its pending TRIGGER_AUTO_COMPLETE message is
     * the only debounce state.
     */
    private Handler handler;

    @BindView(R.id.cancel_button)
    TextView cancelButton;

    @BindView(R.id.pick_button)
    TextView pickButton;

    @BindView(R.id.address)
    AppCompatAutoCompleteTextView addressEditText;

    /**
     * Builds the launch intent from the application context; title becomes the screen title and
     * presetLocation, which may be null, the first pick once the map is ready.
     */
    public static Intent newIntent(CharSequence title, AugmentedLocation presetLocation) {
        Intent intent = new Intent(SoldaDex.APP(), LocationPickerActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(PRESET_LOCATION, presetLocation);
        return intent;
    }

    /**
     * Falls back to "latitude; longitude" with five decimals and locale grouping when the location
     * has no address text, e.g. 48.8583701, 2.2944813 gives 48.85837; 2.29448; with no coordinates
     * either, the address text is returned as is.
     */
    protected String formattedAddress(AugmentedLocation lctn) {
        String formatted = lctn.formattedAddress();

        if (TextUtils.isEmpty(formatted) && lctn.location != null) {
            formatted = String.format(Locale.getDefault(),"%1$,.5f; %2$,.5f", lctn.location.getLatitude(), lctn.location.getLongitude());
        }
        return formatted;
    }

    /**
     * A null location falls back to the app's last known one. The text field is updated even
     * before the map is ready, while the marker and camera wait until map is set.
     */
    protected void setPickedLocation(AugmentedLocation location, boolean zoomInOnMarker) {
        _pickedLocation = location;

        // If location is null - default to the User's Last Known Location
        if (_pickedLocation == null) {
            AugmentedLocation lastKnown = SoldaDex.APP().getLastKnownLocation();
            if (lastKnown != null) {
                _pickedLocation = lastKnown;
            }
        }

        LatLng placePosition = null;
        if (_pickedLocation != null) {
            // A non-null pick must carry a non-null location, since its coordinates are read
            // without a check.
            placePosition = new LatLng(_pickedLocation.location.getLatitude(), _pickedLocation.location.getLongitude());
            // Goes through setTextWithoutTriggeringAutoComplete so writing the address does not
            // start a suggestion request for it.
            setTextWithoutTriggeringAutoComplete(formattedAddress(_pickedLocation));
        }

        if (map == null || placePosition == null) {
        	return;
		}

		// If there is a location place a marker at that position
        if (_pickedLocation != null) {
			// The marker is rebuilt only when the position changes, and the old one is removed
			// first so just one marker stays on the map; the camera jumps to zoom 15 only for a
			// new marker when zoomInOnMarker is set.
			if (locationMarker == null || !locationMarker.getPosition().equals(placePosition)) {
				if (locationMarker != null) {
					locationMarker.remove();
				}
				locationMarker = map.addMarker(new MarkerOptions()
					.draggable(true)
					.position(placePosition)
				);

				if (zoomInOnMarker) {
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(placePosition, 15));
				}
			}
		} else {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(placePosition, 15));
		}
	}

    protected AugmentedLocation getPresetLocation() {
        Parcelable location = getIntent().getParcelableExtra(PRESET_LOCATION);
        if (location == null) {
            return null;
        }

        return (AugmentedLocation) location;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_picker);
        ButterKnife.bind(this);

        // Lets the layout resize when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Adjust buttons size to the largest one
        cancelButton.measure(0, 0);
        int cancelButtonLength = cancelButton.getMeasuredWidth();
        pickButton.measure(0, 0);
        int pickButtonLength = pickButton.getMeasuredWidth();
        int buttonLength = Math.max(cancelButtonLength, pickButtonLength);
        int screenWidth = UIHelper.getScreenSize().x;
        int maxButtonLength = (screenWidth - (int) (screenWidth * .1)) / 2;
        buttonLength = Math.min(buttonLength, maxButtonLength);

        {   // Cancel button
            LinearLayout.LayoutParams cancelButtonLayoutParams = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
            cancelButtonLayoutParams.width = buttonLength;
            cancelButton.setLayoutParams(cancelButtonLayoutParams);
        }
        {   // Ok button
            LinearLayout.LayoutParams pickButtonLayoutParams = (LinearLayout.LayoutParams) pickButton.getLayoutParams();
            pickButtonLayoutParams.width = buttonLength;
            pickButton.setLayoutParams(pickButtonLayoutParams);
        }

        // Setup autocomplete
        autoSuggestAdapter = new GeoAutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line);

        addressEditText.setDropDownBackgroundResource(R.color.space);
        // The dropdown appears only once at least two characters are typed.
        addressEditText.setThreshold(2);
        addressEditText.setAdapter(autoSuggestAdapter);
        addressEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns the chosen suggestion into a location asynchronously and zooms onto it; a
                // failure while applying it is logged rather than thrown.
                autoSuggestAdapter.getObject(position).getLocationWithFallbackGeocode(currentLocation -> {
                   try {
                       setPickedLocation(currentLocation, true);
                   } catch (Exception e) {
                       Log.e(TAG, "Error setting picked location", e);
                   }
                });
            }
        });

        addressEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Each change cancels the pending request and reschedules it, so the request fires
                // only after 300 ms without changes.
                handler.removeMessages(TRIGGER_AUTO_COMPLETE);
                handler.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE, AUTO_COMPLETE_DELAY);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Skips the request when the field was emptied during the delay.
                if (message.what == TRIGGER_AUTO_COMPLETE && !TextUtils.isEmpty(addressEditText.getText())) {
                    makeApiCall(addressEditText.getText().toString());
                }
                return false;
            }
        });

        setTitle(getIntent().getStringExtra(TITLE));
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> {
            this.map = googleMap;

            map.setOnMapClickListener(position -> {
                // Builds a location with an address for the tapped point; no zoom, so the camera
                // stays where the user is looking.
                AugmentedLocation.createWithAddress(position, Default_Accuracy, -1, location -> {
                    setPickedLocation(location, false);
                });
            });

            map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragStart(Marker marker) {}

                @Override
                public void onMarkerDrag(Marker marker) {}

                @Override
                public void onMarkerDragEnd(Marker marker) {
                    AugmentedLocation.createWithAddress(marker.getPosition(), Default_Accuracy, -1, location -> {
                        setPickedLocation(location, false );
                    });
                }
            });

            // The my-location layer is enabled below API 23, where permissions are granted at
            // install, or when either fine or coarse location is granted at run time.
            if (Build.VERSION.SDK_INT < 23
                || ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
            }

            AugmentedLocation presetLocation = null;
            // A fresh start uses the caller's preset; a recreated activity uses the pick saved by
            // onSaveInstanceState.
            if (savedInstanceState == null) {
                presetLocation = getPresetLocation();
            } else {
                presetLocation = savedInstanceState.getParcelable(PRESET_LOCATION);
            }
            setPickedLocation(presetLocation, true);
        });
    }

    /**
     * setText fires onTextChanged, which queues a request; removing the message right after
     * cancels it and the dropdown is hidden, so programmatic text shows no suggestions.
     */
    private void setTextWithoutTriggeringAutoComplete(String aString) {
        try {
            addressEditText.setText(aString);
            handler.removeMessages(TRIGGER_AUTO_COMPLETE);
            addressEditText.dismissDropDown();
        } catch (Exception e) {
            Log.e(TAG, "Error setting text without triggering autocomplete", e);
        }
    }

    private void makeApiCall(String text) {
        // Replaces the adapter's data with the returned features, or clears it when the response
        // has none; no error callback is passed.
        SoldaDex.API().fetchGeoAutoComplete(text, responseList -> {
            if (responseList.features != null) {
                ArrayList resultList = new ArrayList<>(Arrays.asList(responseList.features));
                autoSuggestAdapter.setData(resultList);
                autoSuggestAdapter.notifyDataSetChanged();
            } else {
                autoSuggestAdapter.clear();
            }
        }, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the preset key, so the map-ready callback restores the current pick rather
        // than the original preset.
        outState.putParcelable(PRESET_LOCATION, getPickedLocation());
    }

    @OnClick(R.id.deleteAddress)
    void onDeleteButtonClicked() {
        // With the text cleared, onPickButtonClicked returns no location.
        addressEditText.setText("");
    }

    @OnClick(R.id.pick_button)
    void onPickButtonClicked() {
        Intent data = new Intent();
        // An empty address field still yields RESULT_OK, but without the PICKED_LOCATION extra.
        if (addressEditText.getText().length() > 0) {
            data.putExtra(PICKED_LOCATION, getPickedLocation());
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @OnClick(R.id.cancel_button)
    void onCancelButtonClicked() {
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        finish();
    }

    protected AugmentedLocation getPickedLocation() {
        return _pickedLocation;
    }

}
