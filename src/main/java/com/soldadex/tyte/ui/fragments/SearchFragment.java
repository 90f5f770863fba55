/*
 * Collects people-search criteria in an Android fragment. Each criterion lives in a private field,
 * and its setter copies the value into a bound view. Typed text and checkbox callbacks write the
 * fields directly, while multi-select criteria go through a checkbox dialog whose result is passed
 * back to the matching setter. Height and weight open picker dialogs, and the location comes back
 * from a separate picker activity through onActivityResult. All criteria are saved to the
 * instance-state Bundle under the static keys and restored in onCreateView, and onResume pushes
 * them back into their views. onPerformSearch turns the criteria into one parameter map, derives a
 * distance-sorted copy and posts it on the app's event bus as a tabbed profile-list action.
 */
package com.soldadex.tyte.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.AugmentedLocation;
import com.soldadex.tyte.ui.TytePicker;
import com.soldadex.tyte.ui.actions.ShowTabbedProfileListsAction;
import com.soldadex.tyte.ui.activities.LocationPickerActivity;
import com.soldadex.tyte.ui.userlist.ProfileListParameters;
import com.soldadex.tyte.utils.TextHelper;
import com.soldadex.tyte.utils.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends ListFragment and supplies its layout, title and options menu through getLayoutID,
 * getTitle and the optionMenuID field set in the constructor; the view returned by
 * super.onCreateView is what ButterKnife binds.
 */
public class SearchFragment extends ListFragment {

    private static final String LOGTAG = SearchFragment.class.getSimpleName();

    /**
     * Keys for the saved-instance Bundle; onSaveInstanceState and onCreateView must use the same
     * key for a value, or it comes back as 0, false or null.
     */
    static final String NICKNAME = "nickname";
    static final String LOCATION = "location";
    static final String AUGMENTED_LOCATION = "augmented location";
    static final String AGE_FROM = "agefrom";
    static final String AGE_TO = "ageto";
    static final String HEIGHT_FROM = "heightfrom";
    static final String HEIGHT_TO = "heightto";
    static final String WEIGHT_FROM = "weightfrom";
    static final String WEIGHT_TO = "weightto";
    static final String ONLINE_STATUSES = "onlinestatuses";
    static final String POSITIONS = "positions";
    static final String PHOTO_ONLY = "photoonly";
    static final String OTHER_SEARCH = "othersearch";
    static final String I_SEARCH = "isearch";
    static final String LOOKING_FOR = "lookingfor";
    static final String FACIAL_HAIR = "facialhair";
    static final String BODY_HAIR = "bodyhair";
    static final String RELATIONSHIP_STATUS = "relationship";
    static final String COCK_SIZE = "cocksize";
    /**
     * Request code that onActivityResult matches to recognise the location picker's reply; replies
     * with any other code go to the superclass.
     */
    protected static final int PICK_CITY_REQUEST_CODE = 666;

    @BindView(R.id.location)
    TextView locationTextView;
    @BindView(R.id.location_clear_button)
    AppCompatImageButton locationClearButton;
    @BindView(R.id.nickname)
    TextView nicknameTextView;
    @BindView(R.id.agefrom)
    EditText ageFromTextView;
    @BindView(R.id.ageto)
    EditText ageToTextView;
    @BindView(R.id.heightfrom)
    EditText heightFromTextView;
    @BindView(R.id.heightto)
    EditText heightToTextView;
    @BindView(R.id.weightfrom)
    EditText weightFromTextView;
    @BindView(R.id.weightto)
    EditText weightToTextView;
    @BindView(R.id.onlyonlinerow)
    LinearLayout onlyOnlineRow;
    @BindView(R.id.onlyonlinecheckbox)
    CheckBox onlyOnlineCheckbox;
    @BindView(R.id.onlywithphotosrow)
    LinearLayout onlyWithPhotosRow;
    @BindView(R.id.onlywithphotocheckbox)
    CheckBox onlyWithPhotoCheckbox;
    @BindView(R.id.onlinestatusvalues)
    TextView onlineStatusValuesTextView;
    @BindView(R.id.positionvalues)
    TextView positionValuesTextView;
    @BindView(R.id.othersearchvalues)
    TextView otherSearchValuesTextView;
    @BindView(R.id.searchvalues)
    TextView searchValuesTextView;
    @BindView(R.id.lookingforvalues)
    TextView lookingForValuesTextView;
    @BindView(R.id.facialhairvalues)
    TextView facialHairValuesTextView;
    @BindView(R.id.bodyhairvalues)
    TextView bodyHairValuesTextView;
    @BindView(R.id.relationshipvalues)
    TextView relationshipValuesTextView;
    @BindView(R.id.sizevalues)
    TextView sizeValuesTextView;

    /**
     * Shared immutable list returned by every list getter when its field is null, and sent by the
     * dialog's "any" button, so callers never receive null; nothing may add to it, which is why
     * the dialog works on a copy.
     */
    public static final List<Integer> emptyBitValuesList =
            Collections.unmodifiableList(new ArrayList<>());
    /**
     * Passed as hiddenValues to the online-status dialog, so a -1 entry in that code array is
     * never offered as a choice.
     */
    public static final List<Integer> removeStatusBitValuesList = Collections.singletonList(-1);
    /**
     * The exact one-element list the only-online checkbox stores and isOnlyNowOnlineSelected looks
     * for.
     */
    public static final List<Integer> onlyOnlineBitValuesList = Collections.singletonList(100);

    /**
     * Criteria state: an int of 0 means no bound, so it is neither shown nor sent, and a null list
     * means no selection, which the getters turn into emptyBitValuesList.
     */
    String _location;
    protected AugmentedLocation pickedLocation;  // city, longitude, latitude
    int _ageFrom;
    int _ageTo;
    int _heightFrom;
    int _heightTo;
    int _weightFrom;
    int _weightTo;
    List<Integer> _onlineStatuses;
    List<Integer> _positions;
    boolean _onlyWithPhoto;
    List<Integer> _otherSearchValues;
    List<Integer> _searchValues;
    List<Integer> _lookingForValues;
    List<Integer> _facialHairValues;
    List<Integer> _bodyHairValues;
    List<Integer> _relationships;
    List<Integer> _sizes;

    /**
     * Re-entrancy flag for setOnlineStatuses: its setChecked call can fire onOnlyOnlineChanged,
     * which would call setOnlineStatuses again and replace the list just stored; while the flag is
     * true, such nested calls return at once.
     */
    boolean ignoreOnlineStatusChanges;
    String _nickname;
    /**
     * Shown while the location picker opens; created in onCreateView and dismissed in
     * onActivityResult and onResume, so it must exist before pickLocation runs.
     */
    protected ProgressDialog progressDialog;
    /**
     * Stops a second picker launch from repeated taps; set in pickLocation and cleared only when
     * onActivityResult sees PICK_CITY_REQUEST_CODE.
     */
    boolean isLocationBeingPicked = false;
    /**
     * Kept in fields so the click handlers set in onCreateView can run the same code with hasFocus
     * forced to true.
     */
    View.OnFocusChangeListener heightFromFocusChangeListener;
    View.OnFocusChangeListener heightToFocusChangeListener;
    View.OnFocusChangeListener weightFromFocusChangeListener;
    View.OnFocusChangeListener weightToFocusChangeListener;

    @OnTextChanged(R.id.nickname)
    void onNicknameChanged(CharSequence text) {
        // Keeps _nickname in step with every edit, so the setText call in setNickname also passes
        // through here with the same value.
        _nickname = text.toString();
    }

    void setNickname(String nickname) {
        _nickname = nickname;
        nicknameTextView.setText(getNickname());
    }

    /**
     * An unset nickname reads as an empty string, which onPerformSearch treats as no nickname
     * filter.
     */
    String getNickname() {
        return _nickname != null ? _nickname : "";
    }

    @OnClick(R.id.nickname)
    void onClickNickname() {
        nicknameTextView.setCursorVisible(true);
    }

    void setLocation(String location) {
        _location = location;
        locationTextView.setText(getLocation());
        // The clear button is visible only when there is location text; null becomes "", whose
        // length is 0, so the button is GONE.
        locationClearButton.setVisibility((getLocation().length() > 0) ?
                                          View.VISIBLE : View.GONE);
    }

    String getLocation() {
        return _location != null ? _location : "";
    }

    protected void pickLocation(AugmentedLocation startLocation) {
        // A tap made while the picker is still opening or open does nothing.
        if (!isLocationBeingPicked) {
            isLocationBeingPicked = true;
            progressDialog.setMessage(getString(R.string.opening_picker));
            progressDialog.show();
            // The picker opens at startLocation, which is either the current pick or the home
            // location, and its reply arrives in onActivityResult.
            Intent intent = LocationPickerActivity.newIntent(getString(R.string.pick_location),
                    startLocation);
            startActivityForResult(intent, PICK_CITY_REQUEST_CODE);
        }
    }

    @OnClick(R.id.location)
    void onLocationClicked() {
        if (pickedLocation == null) {
            // With no earlier pick, the home location is requested from the API and pickLocation
            // is passed as the callback that opens the picker there.
            SoldaDex.API().getHomeLocation(this::pickLocation, null);
        } else {
            pickLocation(pickedLocation);
        }
    }

    @OnClick(R.id.location_clear_button)
    void onClearLocationButtonClicked() {
        // Clearing both the label and pickedLocation drops lat and long from the next search, and
        // the next tap starts from the home location again.
        setLocation(null);
        pickedLocation = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dismissed before the request code is checked, because the dialog was shown just before
        // the app left for the picker.
        progressDialog.dismiss();

        if (requestCode == PICK_CITY_REQUEST_CODE) {
            // Reset whatever the result code, so a cancelled pick still lets the user open the
            // picker again.
            isLocationBeingPicked = false;
            // A result other than OK leaves the previous location and its label unchanged.
            if (resultCode == Activity.RESULT_OK) {
                AugmentedLocation location =
                        data.getParcelableExtra(LocationPickerActivity.PICKED_LOCATION);

                // An OK reply without a location clears the current choice, the same as the clear
                // button.
                if(location == null) {
                    setLocation(null);
                    pickedLocation = null;
                    return;
                }

                // The label shows only the city, while pickedLocation keeps the coordinates that
                // onPerformSearch sends.
                setLocation(location.getCity());
                pickedLocation = location;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnTextChanged(R.id.agefrom)
    void onAgeFromChanged(CharSequence text) {
        try {
            // "25" gives 25; empty, non-numeric or out-of-int-range text makes parseInt throw, and
            // the age resets to 0, which also empties the field.
            _ageFrom = Integer.parseInt(text.toString());
        } catch (NumberFormatException e) {
            setAgeFrom(0);
        }
    }

    int getAgeFrom() {
        return _ageFrom;
    }

    void setAgeFrom(int age) {
        _ageFrom = age;

        // 0 is the unset value, so the field is emptied rather than showing "0"; other values are
        // printed as plain decimals in the default locale.
        if (age == 0) {
            ageFromTextView.getText().clear();
        } else {
            ageFromTextView.setText(String.format(Locale.getDefault(), "%d", _ageFrom));
        }
    }

    @OnTextChanged(R.id.ageto)
    void onAgeToChanged(CharSequence text) {
        try {
            _ageTo = Integer.parseInt(text.toString());
        } catch (NumberFormatException e) {
            setAgeTo(0);
        }
    }

    int getAgeTo() {
        return _ageTo;
    }

    void setAgeTo(int age) {
        _ageTo = age;

        if (age == 0) {
            ageToTextView.getText().clear();
        } else {
            ageToTextView.setText(String.format(Locale.getDefault(), "%d", _ageTo));
        }
    }

    int getHeightFrom() {
        return _heightFrom;
    }

    void setHeightFrom(int height) {
        _heightFrom = height;

        // Same 0-means-empty rule; non-zero heights are shown through TextHelper.formatHeight, and
        // the int field, not the text, is what the search reads.
        if (height == 0) {
            heightFromTextView.getText().clear();
        } else {
            heightFromTextView.setText(TextHelper.formatHeight(height));
        }
    }

    int getHeightTo() {
        return _heightTo;
    }

    void setHeightTo(int height) {
        _heightTo = height;

        // Same rule as setHeightFrom; the value normally arrives from the height picker or from
        // the restored Bundle.
        if (height == 0) {
            heightToTextView.getText().clear();
        } else {
            heightToTextView.setText(TextHelper.formatHeight(height));
        }
    }

    int getWeightFrom() {
        return _weightFrom;
    }

    void setWeightFrom(int weight) {
        _weightFrom = weight;

        // Same 0-means-empty rule; non-zero weights are shown through TextHelper.formatWeight, and
        // only the int field feeds the search.
        if (weight == 0) {
            weightFromTextView.getText().clear();
        } else {
            weightFromTextView.setText(TextHelper.formatWeight(weight));
        }
    }

    int getWeightTo() {
        return _weightTo;
    }

    void setWeightTo(int weight) {
        _weightTo = weight;

        // Same rule as setWeightFrom, fed by the weight picker or by the restored Bundle.
        if (weight == 0) {
            weightToTextView.getText().clear();
        } else {
            weightToTextView.setText(TextHelper.formatWeight(weight));
        }
    }

    boolean isOnlyNowOnlineSelected() {
        List<Integer> statuses = getOnlineStatuses();
        // True only for a one-element list holding 100: [100] gives true, while [100, 7] or []
        // gives false; the Integer is unboxed before the comparison.
        return (statuses.size() == 1 && statuses.get(0) == 100);
    }

    @OnCheckedChanged(R.id.onlyonlinecheckbox)
    void onOnlyOnlineChanged(CompoundButton button, boolean isChecked) {
        // A tick stores the single-code list and an untick the empty list; when setOnlineStatuses
        // itself changed the checkbox, the flag makes this call return without effect.
        setOnlyOnline(isChecked);
    }

    void setOnlyOnline(boolean isOnlyOnline) {
        setOnlineStatuses((isOnlyOnline) ? onlyOnlineBitValuesList : emptyBitValuesList);
    }

    @OnClick(R.id.onlyonlinerow)
    void onOnlyOnlineRowClicked() {
        // A row tap toggles from the checkbox's current state, and setOnlineStatuses then moves
        // the checkbox to match.
        setOnlyOnline(!onlyOnlineCheckbox.isChecked());
    }

    List<Integer> getOnlineStatuses() {
        if (_onlineStatuses != null) {
            return _onlineStatuses;
        } else {
            return emptyBitValuesList;
        }
    }

    void setOnlineStatuses(List<Integer> onlineStatuses) {
        if (ignoreOnlineStatusChanges) {
            return;
        }

        // The flag is raised before any view changes, so the setChecked call below cannot
        // re-enter, and it is lowered again at the end.
        ignoreOnlineStatusChanges = true;
        _onlineStatuses = onlineStatuses;

        // Only the exact [100] selection shows the "any" caption; every other list, including an
        // empty one, is described from the status captions.
        if (isOnlyNowOnlineSelected()) {
            onlineStatusValuesTextView.setText(getResources().getString(
                    R.string.search_criteria_any));
        } else {
            onlineStatusValuesTextView.setText(
                    bitValueDescription(getOnlineStatuses(), true,
                            R.array.search_online_status_captions,
                            R.array.search_online_status_values).toString());
        }

        // The checkbox is ticked for any non-empty selection, so a multi-status result from the
        // dialog also ticks it.
        onlyOnlineCheckbox.setChecked(onlineStatuses.size() >= 1);
        ignoreOnlineStatusChanges = false;
    }

    @OnClick({R.id.onlinestatustext, R.id.onlinestatuslabel, R.id.onlinestatusvalues})
    void onSelectOnlineStatus(View sender) {
        CheckboxSelection check = new CheckboxSelection();
        // The online-status dialog hides the -1 code and feeds the choice back through
        // setOnlineStatuses, which also updates the checkbox.
        check.showCheckboxSelectionDialog(
            R.string.search_caption_onlinestatus, true,
            R.array.search_online_status_captions, R.array.search_online_status_values,
            /*hiddenValues*/ removeStatusBitValuesList,
            getOnlineStatuses(), this::setOnlineStatuses);
    }

    void setOnlyWithPhoto(boolean onlyWithPhoto) {
        _onlyWithPhoto = onlyWithPhoto;
        // setChecked fires onOnlyWithPhotoChanged only when the state actually changes, and that
        // handler writes the same value, so the two do not loop.
        onlyWithPhotoCheckbox.setChecked(getOnlyWithPhoto());
    }

    boolean getOnlyWithPhoto() {
        return _onlyWithPhoto;
    }

    @OnCheckedChanged(R.id.onlywithphotocheckbox)
    void onOnlyWithPhotoChanged(CompoundButton button, boolean isChecked) {
        // Writes the field directly instead of calling the setter, so the checkbox is not set
        // again from inside its own callback.
        _onlyWithPhoto = isChecked;
    }

    @OnClick(R.id.onlywithphotosrow)
    void onOnlyWithPhotoRowClicked() {
        // The row toggles through the setter, which also ticks or unticks the checkbox.
        setOnlyWithPhoto(!getOnlyWithPhoto());
    }

    List<Integer> getPositions() {
        if (_positions != null) {
            return _positions;
        } else {
            return emptyBitValuesList;
        }
    }

    void setPositions(List<Integer> positions) {
        _positions = positions;
        // With useHTML false the captions are used as stored, and the result is passed to setText
        // without conversion.
        positionValuesTextView.setText(
                bitValueDescription(getPositions(), false,
                        R.array.pref_fucking, R.array.pref_fucking_bits));
    }

    @OnClick({R.id.positiontext, R.id.positionlabel, R.id.positionvalues})
    void onSelectPosition(View sender) {
        CheckboxSelection checkboxSelection = new CheckboxSelection();
        // No codes are hidden; the chosen codes later go out comma-joined under "fuck".
        checkboxSelection.showCheckboxSelectionDialog(
            R.string.search_caption_position, false,
            R.array.pref_fucking, R.array.pref_fucking_bits,
            /*hiddenValues*/ null, getPositions(), this::setPositions);
    }

    List<Integer> getOtherSearchValues() {
        if (_otherSearchValues != null) {
            return _otherSearchValues;
        } else {
            return emptyBitValuesList;
        }
    }

    void setOtherSearchValues(List<Integer> otherSearchValues) {
        _otherSearchValues = otherSearchValues;
        // These captions are HTML and are converted to text; the codes are sent under
        // "typesilike".
        otherSearchValuesTextView.setText(
                bitValueDescription(getOtherSearchValues(), true,
                        R.array.pref_types, R.array.pref_types_bits).toString());
    }

    @OnClick({R.id.othersearchtext, R.id.othersearchlabel, R.id.othersearchvalues})
    void onSelectOtherSearch(View sender) {
        CheckboxSelection checkboxSelection = new CheckboxSelection();
        checkboxSelection.showCheckboxSelectionDialog(
            R.string.search_caption_othersearching, true,
            R.array.pref_types, R.array.pref_types_bits,
            /*hiddenValues*/ null, getOtherSearchValues(), this::setOtherSearchValues);
    }

    List<Integer> getSearchValues() {
        if (_searchValues != null) {
            return _searchValues;
        } else {
            return emptyBitValuesList;
        }
    }

    void setSearchValues(List<Integer> searchValues) {
        _searchValues = searchValues;
        // Same arrays as the other-search row, but sent under "typesiam".
        searchValuesTextView.setText(
                bitValueDescription(getSearchValues(), true,
                        R.array.pref_types, R.array.pref_types_bits).toString());
    }

    @OnClick({R.id.searchingtext, R.id.searchinglabel, R.id.searchvalues})
    void onSelectSearch(View sender) {
        CheckboxSelection checkboxSelection = new CheckboxSelection();
        checkboxSelection.showCheckboxSelectionDialog(
            R.string.search_caption_searching, true,
            R.array.pref_types, R.array.pref_types_bits,
            /*hiddenValues*/ null, getSearchValues(), this::setSearchValues);
    }

    List<Integer> getLookingForValues() {
        if (_lookingForValues != null) {
            return _lookingForValues;
        } else {
            return emptyBitValuesList;
        }
    }

    void setLookingForValues(List<Integer> lookingForValues) {
        _lookingForValues = lookingForValues;
        // HTML captions; the codes are sent under "lookingfor".
        lookingForValuesTextView.setText(
                bitValueDescription(getLookingForValues(), true,
                        R.array.pref_looking_for, R.array.pref_looking_for_bits).toString());
    }

    @OnClick({R.id.lookingfortext, R.id.lookingforlabel, R.id.lookingforvalues})
    void onSelectLookingFor(View sender) {
        CheckboxSelection checkboxSelection = new CheckboxSelection();
        checkboxSelection.showCheckboxSelectionDialog(
            R.string.search_caption_lookingfor, true,
            R.array.pref_looking_for, R.array.pref_looking_for_bits,
            /*hiddenValues*/ null, getLookingForValues(), this::setLookingForValues);
    }

    List<Integer> getFacialHairValues() {
        if (_facialHairValues != null) {
            return _facialHairValues;
        } else {
            return emptyBitValuesList;
        }
    }

    void setFacialHairValues(List<Integer> facialHairValues) {
        _facialHairValues = facialHairValues;
        // Plain captions; the codes are sent under "beard".
        facialHairValuesTextView.setText(
                bitValueDescription(getFacialHairValues(), false,
                        R.array.pref_beard, R.array.pref_beard_bits));
    }

    @OnClick({R.id.facialhairtext, R.id.facialhairlabel, R.id.facialhairvalues})
    void onSelectFacialHair(View sender) {
        CheckboxSelection checkboxSelection = new CheckboxSelection();
        checkboxSelection.showCheckboxSelectionDialog(
            R.string.search_caption_facialhair, false,
            R.array.pref_beard, R.array.pref_beard_bits,
            /*hiddenValues*/ null, getFacialHairValues(), this::setFacialHairValues);
    }

    List<Integer> getBodyHairValues() {
        if (_bodyHairValues != null) {
            return _bodyHairValues;
        } else {
            return emptyBitValuesList;
        }
    }

    void setBodyHairValues(List<Integer> bodyHairValues) {
        _bodyHairValues = bodyHairValues;
        // Plain captions; the codes are sent under "bodyhair".
        bodyHairValuesTextView.setText(
                bitValueDescription(getBodyHairValues(), false,
                        R.array.pref_body_bodyhair, R.array.pref_body_bodyhair_bits));
    }

    @OnClick({R.id.bodyhairtext, R.id.bodyhairlabel, R.id.bodyhairvalues})
    void onSelectBodyHair(View sender) {
        CheckboxSelection checkboxSelection = new CheckboxSelection();
        checkboxSelection.showCheckboxSelectionDialog(
            R.string.search_caption_bodyhair, false,
            R.array.pref_body_bodyhair, R.array.pref_body_bodyhair_bits,
            /*hiddenValues*/ null, getBodyHairValues(), this::setBodyHairValues);
    }

    List<Integer> getRelationships() {
        if (_relationships != null) {
            return _relationships;
        } else {
            return emptyBitValuesList;
        }
    }

    void setRelationships(List<Integer> relationships) {
        _relationships = relationships;
        // Plain captions; the codes are sent under the key "relationship".
        relationshipValuesTextView.setText(
                bitValueDescription(getRelationships(), false,
                        R.array.pref_relationship, R.array.pref_relationship_bits));
    }

    @OnClick({R.id.relationshiptext, R.id.relationshiplabel, R.id.relationshipvalues})
    void onSelectRelationship(View sender) {
        CheckboxSelection checkboxSelection = new CheckboxSelection();
        checkboxSelection.showCheckboxSelectionDialog(
            R.string.search_caption_relationship, false,
            R.array.pref_relationship, R.array.pref_relationship_bits,
            /*hiddenValues*/ null, getRelationships(), this::setRelationships);
    }

    List<Integer> getSizes() {
        if (_sizes != null) {
            return _sizes;
        } else {
            return emptyBitValuesList;
        }
    }

    void setSizes(List<Integer> sizes) {
        _sizes = sizes;
        // Plain captions; the codes are sent under "cock".
        sizeValuesTextView.setText(
                bitValueDescription(getSizes(), false,
                        R.array.pref_cock_size, R.array.pref_cock_size_bits));
    }

    @OnClick({R.id.sizetext, R.id.sizelabel, R.id.sizevalues})
    void onSelectSize(View sender) {
        CheckboxSelection checkboxSelection = new CheckboxSelection();
        checkboxSelection.showCheckboxSelectionDialog(
            R.string.search_caption_size, false,
            R.array.pref_cock_size, R.array.pref_cock_size_bits,
            /*hiddenValues*/ null, getSizes(), this::setSizes);
    }

    @OnClick(R.id.search_button)
    void onPerformSearch() {
        // Only the distance-sorted tab is added to this list below.
        List<ProfileListParameters> tabParams = new ArrayList<>();  // for multi tab display

        Map<String, String> baseParams = new HashMap<>();

        // The keyboard is hidden first, so the results screen does not open under it.
        UIHelper.hideKeyboard(locationTextView, getActivity());

        // NickName
        if (getNickname().length() > 0) {
            // The nickname gets a trailing asterisk, so "bob" is sent as "bob*"; an empty nickname
            // adds no key.
            baseParams.put("NickName", getNickname() + "*");
        }

        // Location
        if (pickedLocation != null && pickedLocation.location != null) {
            // Coordinates are sent as Double text and only when the pick carries a location
            // object; a pick without one adds no location keys.
            baseParams.put("lat",
                    Double.valueOf(pickedLocation.location.getLatitude()).toString());
            baseParams.put("long",
                    Double.valueOf(pickedLocation.location.getLongitude()).toString());
            String cityName = pickedLocation.getCity();
            // A missing or empty city falls back to a "lat, long" text such as "52.5, 13.4".
            if (cityName == null || cityName.isEmpty()) {
                cityName = pickedLocation.location.getLatitude() + ", " +
                        pickedLocation.location.getLongitude();
            }
            baseParams.put("client.locDescription", cityName);
        }

        // Online status
        if (getOnlineStatuses().size() > 0) {
            // List criteria are sent as comma-joined codes, so [1, 4] becomes "1,4"; empty lists
            // add no key.
            baseParams.put("online", TextUtils.join(",", getOnlineStatuses()));
        }

        // Position
        if (getPositions().size() > 0) {
            baseParams.put("fuck", TextUtils.join(",", getPositions()));
        }

        // Size
        if (getSizes().size() > 0) {
            baseParams.put("cock", TextUtils.join(",", getSizes()));
        }

        // Relationship
        if (getRelationships().size() > 0) {
            baseParams.put("relationship", TextUtils.join(",", getRelationships()));
        }

        // Facial hair
        if (getFacialHairValues().size() > 0) {
            baseParams.put("beard", TextUtils.join(",", getFacialHairValues()));
        }

        // Body hair
        if (getBodyHairValues().size() > 0) {
            baseParams.put("bodyhair", TextUtils.join(",", getBodyHairValues()));
        }

        // Age from
        if (getAgeFrom() > 0) {
            // Only ages above 0 are sent, so a cleared field removes the bound.
            baseParams.put("MinAge", Integer.valueOf(getAgeFrom()).toString());
        }

        // Age to
        if (getAgeTo() > 0) {
            baseParams.put("MaxAge", Integer.valueOf(getAgeTo()).toString());
        }

        // Only with photo
        if (getOnlyWithPhoto()) {
            // "media" is added only when the box is ticked; unticked adds nothing rather than "0".
            baseParams.put("media", "1");
        }

        // Other search
        if (getOtherSearchValues().size() > 0) {
            baseParams.put("typesilike", TextUtils.join(",", getOtherSearchValues()));
        }

        // I search
        if (getSearchValues().size() > 0) {
            baseParams.put("typesiam", TextUtils.join(",", getSearchValues()));
        }

        // Looking for
        if (getLookingForValues().size() > 0) {
            baseParams.put("lookingfor", TextUtils.join(",", getLookingForValues()));
        }

        // Only a nickname given: request a fixed result size
        if (baseParams.size() == 1 && baseParams.get("NickName") != null) {
            // This count runs before the height, weight, "get" and "sort" keys are added, so a
            // nickname plus only height or weight still gets "size" 50, while a nickname plus any
            // earlier criterion does not.
            baseParams.put("size", "50");
        }

        // Height from
        if (getHeightFrom() > 0) {
            baseParams.put("MinHeight", Integer.valueOf(getHeightFrom()).toString());
        }

        // Height to
        if (getHeightTo() > 0) {
            baseParams.put("MaxHeight", Integer.valueOf(getHeightTo()).toString());
        }

        // Weight from
        if (getWeightFrom() > 0) {
            baseParams.put("MinWeight", Integer.valueOf(getWeightFrom()).toString());
        }

        // Weight to
        if (getWeightTo() > 0) {
            baseParams.put("MaxWeight", Integer.valueOf(getWeightTo()).toString());
        }

        // Fixed keys are added last so they cannot affect the count check above.
        baseParams.put("get", "user");
        baseParams.put("sort", "0"); // default

        // All tab (built but not shown)
        new ProfileListParameters("usersearch",
                                  SoldaDex.RES().getString(R.string.useronline_tabs_all),
                                  baseParams, 0);

        // A copy, so overriding "sort" with "10" leaves baseParams at "0".
        Map<String, String> distanceParams = new HashMap<>(baseParams);
        distanceParams.put("sort", "10");
        ProfileListParameters distanceTabParams =
                new ProfileListParameters("usersearchdistance", null, distanceParams, 0);
        // Only the distance tab is flagged to show a location picker.
        distanceTabParams.showLocationPicker = true;

        tabParams.add(distanceTabParams);
        // Posts the results title, the one-tab list and a 0 when no location is picked or 1 when
        // one is, followed by false.
        SoldaDex.BUS().post(new ShowTabbedProfileListsAction(
                SoldaDex.RES().getString(R.string.search_results),
                tabParams, (pickedLocation == null) ?
                        0 : 1, false));
    }

    public SearchFragment() {
        // The menu set here contains the search item that onOptionsItemSelected routes to
        // onPerformSearch.
        optionMenuID = R.menu.menu_fragment_search;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.menu_search);
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_search;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // If the superclass gives no view, this returns before binding, so no bound views,
        // listeners or progress dialog exist.
        if (rootView == null) {
            return null;
        }

        ButterKnife.bind(this, rootView);
        // A new progress dialog is made for each created view; pickLocation and onResume rely on
        // it being set.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);

        // Criteria are restored through their setters so the views show them; missing ints read as
        // 0, meaning unset, and the lists were written through the getters, so none is null.
        if (savedInstanceState != null) {
            setNickname(savedInstanceState.getString(NICKNAME));
            setLocation(savedInstanceState.getString(LOCATION));
            // pickedLocation has no view and is restored directly; its label comes back separately
            // from LOCATION.
            pickedLocation = savedInstanceState.getParcelable(AUGMENTED_LOCATION);
            setAgeFrom(savedInstanceState.getInt(AGE_FROM));
            setAgeTo(savedInstanceState.getInt(AGE_TO));
            setHeightFrom(savedInstanceState.getInt(HEIGHT_FROM));
            setHeightTo(savedInstanceState.getInt(HEIGHT_TO));
            setWeightFrom(savedInstanceState.getInt(WEIGHT_FROM));
            setWeightTo(savedInstanceState.getInt(WEIGHT_TO));
            setOnlineStatuses(
                    (List<Integer>) savedInstanceState.getSerializable(ONLINE_STATUSES));
            setPositions((List<Integer>) savedInstanceState.getSerializable(POSITIONS));
            setOnlyWithPhoto(savedInstanceState.getBoolean(PHOTO_ONLY));
            setOtherSearchValues(
                    (List<Integer>) savedInstanceState.getSerializable(OTHER_SEARCH));
            setSearchValues((List<Integer>) savedInstanceState.getSerializable(I_SEARCH));
            setLookingForValues(
                    (List<Integer>) savedInstanceState.getSerializable(LOOKING_FOR));
            setFacialHairValues(
                    (List<Integer>) savedInstanceState.getSerializable(FACIAL_HAIR));
            setBodyHairValues(
                    (List<Integer>) savedInstanceState.getSerializable(BODY_HAIR));
            setRelationships(
                    (List<Integer>) savedInstanceState.getSerializable(RELATIONSHIP_STATUS));
            setSizes((List<Integer>) savedInstanceState.getSerializable(COCK_SIZE));
        }

        // Focusing the field opens the height picker at the current value, or at 170 when it is
        // unset.
        heightFromFocusChangeListener = (v, hasFocus) -> {
            if (hasFocus) {
                int height = getHeightFrom();
                if (height == 0) {
                    height = 170; // default
                }
                AlertDialog dialog = TytePicker.makeHeightAlertDialog(
                        getActivity(), heightFromTextView, height, h -> {
                            // A null pick is ignored, so the earlier value stays.
                            if (h != null) {
                                Log.d(LOGTAG, "User picked " + h + ".");
                                setHeightFrom(h.intValue());
                            }
                        });
                dialog.show();
            }
        };
        heightFromTextView.setOnFocusChangeListener(heightFromFocusChangeListener);
        // Clicks reuse the focus listener so tapping a field that already has focus still opens
        // the picker.
        heightFromTextView.setOnClickListener(v -> heightFromFocusChangeListener.onFocusChange(v, true));

        heightToFocusChangeListener = (v, hasFocus) -> {
            if (hasFocus) {
                int height = getHeightTo();
                if (height == 0) {
                    // An unset upper height starts the picker at 180.
                    height = 180; // default
                }
                AlertDialog dialog = TytePicker.makeHeightAlertDialog(
                        getActivity(), heightToTextView, height, h -> {
                            if (h != null) {
                                Log.d(LOGTAG, "User picked "+h+".");
                                setHeightTo(h.intValue());
                            }
                        });

                dialog.show();
            }
        };
        heightToTextView.setOnFocusChangeListener(heightToFocusChangeListener);
        // Same click-to-reopen handling as the lower height field.
        heightToTextView.setOnClickListener(v -> heightToFocusChangeListener.onFocusChange(v, true));

        weightFromFocusChangeListener = (v, hasFocus) -> {
            if (hasFocus) {
                int weight = getWeightFrom();
                if (weight == 0) {
                    // An unset lower weight starts the picker at 80.
                    weight = 80; // default
                }
                AlertDialog dialog = TytePicker.makeWeightAlertDialog(
                        getActivity(), weightFromTextView, weight, w -> {
                            if (w != null) {
                                Log.d(LOGTAG, "User picked "+w+".");
                                setWeightFrom(w.intValue());
                            }
                        });

                dialog.show();
            }
        };
        weightFromTextView.setOnFocusChangeListener(weightFromFocusChangeListener);
        // Same click-to-reopen handling as the height fields.
        weightFromTextView.setOnClickListener(v -> weightFromFocusChangeListener.onFocusChange(v, true));

        weightToFocusChangeListener = (v, hasFocus) -> {
            if (hasFocus) {
                int weight = getWeightTo();
                if (weight == 0) {
                    // An unset upper weight starts the picker at 100.
                    weight = 100; // default
                }
                AlertDialog dialog = TytePicker.makeWeightAlertDialog(
                        getActivity(), weightToTextView, weight, w -> {
                            if (w != null) {
                                Log.d(LOGTAG, "User picked "+w+".");
                                setWeightTo(w.intValue());
                            }
                        });
                dialog.show();
            }
        };
        weightToTextView.setOnFocusChangeListener(weightToFocusChangeListener);
        // Same click-to-reopen handling as the other picker fields.
        weightToTextView.setOnClickListener(v -> weightToFocusChangeListener.onFocusChange(v, true));

        return rootView;
    }

    CharSequence bitValueDescription(List<Integer> bits, boolean useHTML,
           int captionArrayId, int valueArrayId) {
        // The caption and code arrays are parallel, so captions[i] describes codes[i].
        String values[] = getResources().getStringArray(captionArrayId);
        int codes[] = getResources().getIntArray(valueArrayId);
        // An empty selection is described by the "any" caption.
        if (bits.size() <= 0) {
            return getResources().getString(R.string.search_criteria_any);
        }

        StringBuilder sb = new StringBuilder();
        // Walks codes in array order, so the text follows the resource order, not the pick order,
        // and selected codes missing from the array are skipped; codes [1, 2, 4], captions [A, B,
        // C] and bits [4, 1] give "A, C".
        for (int i = 0; i < codes.length; ++i) {
            if (bits.contains(codes[i])) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                // Appending to a StringBuilder keeps only the characters of the converted HTML
                // text, not any styling spans.
                sb.append(useHTML ? TextHelper.textFromHtml(values[i], false) : values[i]);
            }
        }

        return sb.toString();
    }

    /**
     * Receives the chosen code list from the dialog; the setters are passed in as method
     * references.
     */
    public interface CheckboxSelectionResultListener {
        void onSelection(List<Integer> selections);
    }

    /** Used for popping up a checkbox list dialog */
    class CheckboxSelection {
        /** The user's current checked values */
        List<Integer> result;

        /** Shows the multi-choice dialog; codes listed in hiddenValues are left out of it */
        void showCheckboxSelectionDialog(
                int title, boolean translateHtml,
                int captionArrayID, int codeArrayID,
                List<Integer> hiddenValues, List<Integer> currentValues,
                CheckboxSelectionResultListener then) {
            // A working copy, so ticks never change the caller's list, which may be the
            // unmodifiable empty list; already chosen codes that are not shown, such as hidden
            // ones, stay in it.
            result = new ArrayList<>(currentValues);

            int codes[] = getResources().getIntArray(codeArrayID);
            String values[] = getResources().getStringArray(captionArrayID);
            // The arrays are boxed into lists so that entries can be removed by index further
            // down.
            List<Integer> finalCodes = new ArrayList<>();
            for (int code : codes) {
                finalCodes.add(code);
            }
            List<CharSequence> finalValues = new ArrayList<>();
            for (String value : values) {
                finalValues.add(translateHtml ?
                        TextHelper.textFromHtml(value, false) : value);
            }
            List<Boolean> selectedValues = new ArrayList<>();
            for (int i = 0; i < codes.length; ++i) {
                // The initial tick state comes from currentValues, position by position against
                // the full code array.
                selectedValues.add(i, currentValues.contains(codes[i]));
            }
            // Each hidden code is removed at the same index from all three lists, keeping them
            // aligned so that dialog position which maps to finalCodes.get(which); codes [-1, 100,
            // 200] with hidden [-1] show as [100, 200], and which 0 gives 100.
            if(hiddenValues != null) {
                for (int i = 0; i < hiddenValues.size(); ++i) {
                    int hiddenCode = hiddenValues.get(i);
                    int index = finalCodes.indexOf(hiddenCode);
                    if(index != -1) {
                        finalCodes.remove(index);
                        finalValues.remove(index);
                        selectedValues.remove(index);
                    }
                }
            }

            // The boxed flags are copied into the primitive array that setMultiChoiceItems needs.
            boolean booleans[] = new boolean[selectedValues.size()];
            for (int i = 0; i < booleans.length; ++i) {
                booleans[i] = selectedValues.get(i);
            }

            CharSequence strings[] = finalValues.toArray(new CharSequence[finalValues.size()]);
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(SearchFragment.this.getActivity());
            builder.setTitle(title);
            // Each tap updates the working list; the contains check stops duplicates, and remove
            // takes the Integer object, so it removes by value rather than by index.
            builder.setMultiChoiceItems(strings, booleans, (dialog, which, isChecked) -> {
                Integer valueChecked = finalCodes.get(which);
                if (isChecked) {
                    if (!result.contains(valueChecked)) {
                        result.add(valueChecked);
                    }
                } else {
                    result.remove(valueChecked);
                }
            });
            // The "any" button discards every tick and returns the shared empty list.
            builder.setNegativeButton(R.string.search_criteria_any, (dialog, which) -> {
                then.onSelection(emptyBitValuesList);
            });
            // "Select" returns the working list; cancelling the dialog calls neither button, so
            // the criterion stays as it was.
            builder.setPositiveButton(R.string.select, (dialog, which) -> {
                then.onSelection(result);
            });
            builder.show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Lists are saved through the getters, so none is null; the ArrayList and Collections
        // wrappers used in this class are serializable, which the casts rely on.
        super.onSaveInstanceState(state);
        state.putString(SearchFragment.NICKNAME, getNickname());
        state.putString(SearchFragment.LOCATION, getLocation());
        state.putParcelable(SearchFragment.AUGMENTED_LOCATION, pickedLocation);
        state.putInt(SearchFragment.AGE_FROM, getAgeFrom());
        state.putInt(SearchFragment.AGE_TO, getAgeTo());
        state.putInt(SearchFragment.HEIGHT_FROM, getHeightFrom());
        state.putInt(SearchFragment.HEIGHT_TO, getHeightTo());
        state.putInt(SearchFragment.WEIGHT_FROM, getWeightFrom());
        state.putInt(SearchFragment.WEIGHT_TO, getWeightTo());
        state.putSerializable(SearchFragment.ONLINE_STATUSES,
                (Serializable) getOnlineStatuses());
        state.putSerializable(SearchFragment.POSITIONS,
                (Serializable) getPositions());
        state.putBoolean(SearchFragment.PHOTO_ONLY, getOnlyWithPhoto());
        state.putSerializable(SearchFragment.OTHER_SEARCH,
                (Serializable) getOtherSearchValues());
        state.putSerializable(SearchFragment.I_SEARCH,
                (Serializable) getSearchValues());
        state.putSerializable(SearchFragment.LOOKING_FOR,
                (Serializable) getLookingForValues());
        state.putSerializable(SearchFragment.FACIAL_HAIR,
                (Serializable) getFacialHairValues());
        state.putSerializable(SearchFragment.BODY_HAIR,
                (Serializable) getBodyHairValues());
        state.putSerializable(SearchFragment.RELATIONSHIP_STATUS,
                (Serializable) getRelationships());
        state.putSerializable(SearchFragment.COCK_SIZE,
                (Serializable) getSizes());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Dismissed in case it was still showing when the app left for the picker.
        progressDialog.dismiss();
        // Each setter writes its own field back into its view, so recreated views match the kept
        // criteria; setOnlineStatuses also resyncs the only-online checkbox.
        setNickname(getNickname());
        setLocation(getLocation());
        setAgeFrom(getAgeFrom());
        setAgeTo(getAgeTo());
        setOnlineStatuses(getOnlineStatuses());
        setPositions(getPositions());
        setOnlyWithPhoto(getOnlyWithPhoto());
        setOtherSearchValues(getOtherSearchValues());
        setSearchValues(getSearchValues());
        setLookingForValues(getLookingForValues());
        setFacialHairValues(getFacialHairValues());
        setBodyHairValues(getBodyHairValues());
        setRelationships(getRelationships());
        setSizes(getSizes());
        setHeightFrom(getHeightFrom());
        setHeightTo(getHeightTo());
        setWeightFrom(getWeightFrom());
        setWeightTo(getWeightTo());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_btn_search:
                // The menu's search item runs the same search as the on-screen button; other items
                // go to the superclass.
                onPerformSearch();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
