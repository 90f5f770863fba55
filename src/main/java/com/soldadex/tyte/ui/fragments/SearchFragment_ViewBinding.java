/*
 * Connects the views of a search form to a SearchFragment. The constructor looks up each view by
 * id inside the source view, stores the typed ones in the fragment's fields, and attaches click,
 * text-change and checked-change listeners that call the fragment's handler methods. Each view
 * that gets a listener is also kept in a private field here, together with its TextWatcher where
 * it has one, so that unbind can detach those same listeners later. Construct it once with a
 * fragment and its inflated root, then call unbind once when the views go away; a second unbind
 * throws.
 */
package com.soldadex.tyte.ui.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soldadex.tyte.R;

/**
 * Holds the bound fragment and one reference for each view that has a listener. Only unbind reads
 * these fields, because detaching a listener needs the same view objects and watcher instances the
 * constructor used.
 */
public class SearchFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind uses null as its marker that the bindings are
   * already cleared.
   */
  private SearchFragment target;

  /**
   * Holds the view found for R.id.nickname, so unbind can remove both its click listener and its
   * text watcher.
   */
  private View view7f090226;

  /**
   * Kept because removeTextChangedListener removes a watcher by identity, so unbind must pass the
   * exact instance added in the constructor. A new watcher object would not match and would leave
   * the old one attached.
   */
  private TextWatcher view7f090226TextWatcher;

  private View view7f090187;

  private View view7f09018b;

  private View view7f090058;

  private TextWatcher view7f090058TextWatcher;

  private View view7f090059;

  private TextWatcher view7f090059TextWatcher;

  private View view7f09023f;

  private View view7f09023e;

  private View view7f09023d;

  private View view7f090241;

  private View view7f090240;

  private View view7f090252;

  private View view7f0902d8;

  private View view7f090191;

  private View view7f090289;

  private View view7f0902ec;

  private View view7f0902aa;

  private View view7f090113;

  private View view7f090081;

  private View view7f09023c;

  private View view7f09023b;

  private View view7f090251;

  private View view7f090250;

  private View view7f0902d7;

  private View view7f09016f;

  private View view7f090190;

  private View view7f09018f;

  private View view7f090288;

  private View view7f090287;

  private View view7f0902eb;

  private View view7f0902ea;

  private View view7f0902a9;

  private View view7f0902a8;

  private View view7f090112;

  private View view7f090111;

  private View view7f090080;

  private View view7f09007f;

  private View view7f0902d6;

  /**
   * Binds in a fixed order. If an id is missing from source, or is found with the wrong class, the
   * Utils lookup throws IllegalStateException and the message names the field or method. The
   * fragment then stays partly bound: fields assigned before the failure remain set, and no
   * Unbinder is returned to undo them.
   */
  public SearchFragment_ViewBinding(final SearchFragment target, View source) {
    this.target = target;

    // One scratch variable serves every block. Each block assigns it and copies it into its own
    // field before the next lookup overwrites it.
    View view;
    // The nickname view is the only one that gets both a click handler and a text watcher. The
    // same TextView therefore reports taps to onClickNickname and edits to onNicknameChanged.
    view = Utils.findRequiredView(source, R.id.nickname, "field 'nicknameTextView', method 'onClickNickname', and method 'onNicknameChanged'");
    target.nicknameTextView = Utils.castView(view, R.id.nickname, "field 'nicknameTextView'", TextView.class);
    view7f090226 = view;
    // DebouncingOnClickListener calls doClick. In ButterKnife it also drops clicks on any
    // debounced view that arrive before a re-enable task it posts to the view's queue has run, so
    // a fast double tap fires a handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNickname();
      }
    });
    // Only onTextChanged passes anything on: it forwards the whole current text as p0 and ignores
    // start, before and count. TextWatcher also fires on a setText call made in code, so
    // onNicknameChanged runs when the field is filled in code as well as when the user types.
    view7f090226TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onNicknameChanged(p0);
      }

      // Left empty because TextWatcher is an interface and each of its methods must have a body.
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f090226TextWatcher);
    // The location text is click-only. Taps go to onLocationClicked and edits are not watched.
    view = Utils.findRequiredView(source, R.id.location, "field 'locationTextView' and method 'onLocationClicked'");
    target.locationTextView = Utils.castView(view, R.id.location, "field 'locationTextView'", TextView.class);
    view7f090187 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationClicked();
      }
    });
    // The clear button is cast to AppCompatImageButton for the fragment field. Its click goes to a
    // separate handler, onClearLocationButtonClicked, not to onLocationClicked.
    view = Utils.findRequiredView(source, R.id.location_clear_button, "field 'locationClearButton' and method 'onClearLocationButtonClicked'");
    target.locationClearButton = Utils.castView(view, R.id.location_clear_button, "field 'locationClearButton'", AppCompatImageButton.class);
    view7f09018b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearLocationButtonClicked();
      }
    });
    // The age bounds are stored as EditText in the fragment. The watcher is added through a
    // TextView cast, which works because EditText extends TextView.
    view = Utils.findRequiredView(source, R.id.agefrom, "field 'ageFromTextView' and method 'onAgeFromChanged'");
    target.ageFromTextView = Utils.castView(view, R.id.agefrom, "field 'ageFromTextView'", EditText.class);
    view7f090058 = view;
    // Like the nickname watcher, this passes only the full current text to onAgeFromChanged.
    // onAgeToChanged below follows the same pattern for the upper bound.
    view7f090058TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onAgeFromChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f090058TextWatcher);
    view = Utils.findRequiredView(source, R.id.ageto, "field 'ageToTextView' and method 'onAgeToChanged'");
    target.ageToTextView = Utils.castView(view, R.id.ageto, "field 'ageToTextView'", EditText.class);
    view7f090059 = view;
    view7f090059TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onAgeToChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f090059TextWatcher);
    // Height and weight bounds are bound as fields only, with no listener and no private reference
    // here. unbind therefore only nulls them on the fragment, and their values are used only where
    // the fragment reads these fields.
    target.heightFromTextView = Utils.findRequiredViewAsType(source, R.id.heightfrom, "field 'heightFromTextView'", EditText.class);
    target.heightToTextView = Utils.findRequiredViewAsType(source, R.id.heightto, "field 'heightToTextView'", EditText.class);
    target.weightFromTextView = Utils.findRequiredViewAsType(source, R.id.weightfrom, "field 'weightFromTextView'", EditText.class);
    target.weightToTextView = Utils.findRequiredViewAsType(source, R.id.weightto, "field 'weightToTextView'", EditText.class);
    // Each filter toggle has two views. A tap on the row calls a no-argument handler, while the
    // checkbox reports its new state, so a row tap and a direct checkbox tap reach different
    // methods.
    view = Utils.findRequiredView(source, R.id.onlyonlinerow, "field 'onlyOnlineRow' and method 'onOnlyOnlineRowClicked'");
    target.onlyOnlineRow = Utils.castView(view, R.id.onlyonlinerow, "field 'onlyOnlineRow'", LinearLayout.class);
    view7f09023f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOnlyOnlineRowClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.onlyonlinecheckbox, "field 'onlyOnlineCheckbox' and method 'onOnlyOnlineChanged'");
    target.onlyOnlineCheckbox = Utils.castView(view, R.id.onlyonlinecheckbox, "field 'onlyOnlineCheckbox'", CheckBox.class);
    view7f09023e = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onOnlyOnlineChanged(p0, p1);
      }
    });
    // onSelectOnlineStatus is bound here and again to the online-status row and button further
    // down. All three calls pass the clicked view as p0, so the handler can tell the three apart
    // only by that argument.
    view = Utils.findRequiredView(source, R.id.onlinestatusvalues, "field 'onlineStatusValuesTextView' and method 'onSelectOnlineStatus'");
    target.onlineStatusValuesTextView = Utils.castView(view, R.id.onlinestatusvalues, "field 'onlineStatusValuesTextView'", TextView.class);
    view7f09023d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectOnlineStatus(p0);
      }
    });
    // The photo filter repeats the online filter's layout: the row click goes to
    // onOnlyWithPhotoRowClicked and the checkbox change goes to onOnlyWithPhotoChanged.
    view = Utils.findRequiredView(source, R.id.onlywithphotosrow, "field 'onlyWithPhotosRow' and method 'onOnlyWithPhotoRowClicked'");
    target.onlyWithPhotosRow = Utils.castView(view, R.id.onlywithphotosrow, "field 'onlyWithPhotosRow'", LinearLayout.class);
    view7f090241 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOnlyWithPhotoRowClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.onlywithphotocheckbox, "field 'onlyWithPhotoCheckbox' and method 'onOnlyWithPhotoChanged'");
    target.onlyWithPhotoCheckbox = Utils.castView(view, R.id.onlywithphotocheckbox, "field 'onlyWithPhotoCheckbox'", CheckBox.class);
    view7f090240 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onOnlyWithPhotoChanged(p0, p1);
      }
    });
    // From here through the body-hair binding, each values TextView is matched by a row and a
    // button further down that call the same handler with the clicked view. Each selector
    // therefore has three tap targets.
    view = Utils.findRequiredView(source, R.id.othersearchvalues, "field 'otherSearchValuesTextView' and method 'onSelectOtherSearch'");
    target.otherSearchValuesTextView = Utils.castView(view, R.id.othersearchvalues, "field 'otherSearchValuesTextView'", TextView.class);
    view7f090252 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectOtherSearch(p0);
      }
    });
    // The search selector's text, row and button call onSelectSearch. That method is separate from
    // onPerformSearch, which only the search button at the end calls.
    view = Utils.findRequiredView(source, R.id.searchvalues, "field 'searchValuesTextView' and method 'onSelectSearch'");
    target.searchValuesTextView = Utils.castView(view, R.id.searchvalues, "field 'searchValuesTextView'", TextView.class);
    view7f0902d8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectSearch(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lookingforvalues, "field 'lookingForValuesTextView' and method 'onSelectLookingFor'");
    target.lookingForValuesTextView = Utils.castView(view, R.id.lookingforvalues, "field 'lookingForValuesTextView'", TextView.class);
    view7f090191 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectLookingFor(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.positionvalues, "field 'positionValuesTextView' and method 'onSelectPosition'");
    target.positionValuesTextView = Utils.castView(view, R.id.positionvalues, "field 'positionValuesTextView'", TextView.class);
    view7f090289 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectPosition(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sizevalues, "field 'sizeValuesTextView' and method 'onSelectSize'");
    target.sizeValuesTextView = Utils.castView(view, R.id.sizevalues, "field 'sizeValuesTextView'", TextView.class);
    view7f0902ec = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectSize(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.relationshipvalues, "field 'relationshipValuesTextView' and method 'onSelectRelationship'");
    target.relationshipValuesTextView = Utils.castView(view, R.id.relationshipvalues, "field 'relationshipValuesTextView'", TextView.class);
    view7f0902aa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectRelationship(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.facialhairvalues, "field 'facialHairValuesTextView' and method 'onSelectFacialHair'");
    target.facialHairValuesTextView = Utils.castView(view, R.id.facialhairvalues, "field 'facialHairValuesTextView'", TextView.class);
    view7f090113 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectFacialHair(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bodyhairvalues, "field 'bodyHairValuesTextView' and method 'onSelectBodyHair'");
    target.bodyHairValuesTextView = Utils.castView(view, R.id.bodyhairvalues, "field 'bodyHairValuesTextView'", TextView.class);
    view7f090081 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectBodyHair(p0);
      }
    });
    // Rows and buttons are bound for clicks only and get no fragment field. The description string
    // names only the method, and unbind handles them only by removing their listeners.
    view = Utils.findRequiredView(source, R.id.onlinestatusrow, "method 'onSelectOnlineStatus'");
    view7f09023c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectOnlineStatus(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.onlinestatusbutton, "method 'onSelectOnlineStatus'");
    view7f09023b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectOnlineStatus(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.othersearchingrow, "method 'onSelectOtherSearch'");
    view7f090251 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectOtherSearch(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.othersearchbutton, "method 'onSelectOtherSearch'");
    view7f090250 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectOtherSearch(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.searchingrow, "method 'onSelectSearch'");
    view7f0902d7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectSearch(p0);
      }
    });
    // The id isearchbutton leads to onSelectSearch together with searchingrow and searchvalues,
    // not to onPerformSearch.
    view = Utils.findRequiredView(source, R.id.isearchbutton, "method 'onSelectSearch'");
    view7f09016f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectSearch(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lookingforrow, "method 'onSelectLookingFor'");
    view7f090190 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectLookingFor(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lookingforbutton, "method 'onSelectLookingFor'");
    view7f09018f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectLookingFor(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.positionrow, "method 'onSelectPosition'");
    view7f090288 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectPosition(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.positionbutton, "method 'onSelectPosition'");
    view7f090287 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectPosition(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sizerow, "method 'onSelectSize'");
    view7f0902eb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectSize(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sizebutton, "method 'onSelectSize'");
    view7f0902ea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectSize(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.relationshiprow, "method 'onSelectRelationship'");
    view7f0902a9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectRelationship(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.relationshipbutton, "method 'onSelectRelationship'");
    view7f0902a8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectRelationship(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.facialhairrow, "method 'onSelectFacialHair'");
    view7f090112 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectFacialHair(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.facialhairbutton, "method 'onSelectFacialHair'");
    view7f090111 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectFacialHair(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bodyhairrow, "method 'onSelectBodyHair'");
    view7f090080 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectBodyHair(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bodyhairbutton, "method 'onSelectBodyHair'");
    view7f09007f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectBodyHair(p0);
      }
    });
    // R.id.searchbutton runs onPerformSearch. The search selector's button is R.id.isearchbutton,
    // bound above to onSelectSearch, so swapping these two ids in the layout would swap the two
    // actions.
    view = Utils.findRequiredView(source, R.id.searchbutton, "method 'onPerformSearch'");
    view7f0902d6 = view;
    // The only listener that calls a no-argument handler among the button ids. The search itself
    // does not receive the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPerformSearch();
      }
    });
  }

  /**
   * Tears down in two passes. First it nulls each fragment field this class set; then it removes
   * each listener from the views held here and drops those references. Removing the listeners
   * matters because each anonymous listener captures target, so a view that outlives the fragment
   * would otherwise keep the fragment reachable.
   */
  @Override
  public void unbind() {
    // Copies the field to a local before clearing it. The rest of this call still has the
    // fragment, while a later call sees null and throws.
    SearchFragment target = this.target;
    // A second call, or any call after the field is cleared, ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nicknameTextView = null;
    target.locationTextView = null;
    target.locationClearButton = null;
    target.ageFromTextView = null;
    target.ageToTextView = null;
    // The height and weight fields are cleared here but have no listener entries below, because
    // the constructor gave them none.
    target.heightFromTextView = null;
    target.heightToTextView = null;
    target.weightFromTextView = null;
    target.weightToTextView = null;
    target.onlyOnlineRow = null;
    target.onlyOnlineCheckbox = null;
    target.onlineStatusValuesTextView = null;
    target.onlyWithPhotosRow = null;
    target.onlyWithPhotoCheckbox = null;
    target.otherSearchValuesTextView = null;
    target.searchValuesTextView = null;
    target.lookingForValuesTextView = null;
    target.positionValuesTextView = null;
    target.sizeValuesTextView = null;
    target.relationshipValuesTextView = null;
    target.facialHairValuesTextView = null;
    target.bodyHairValuesTextView = null;

    // The nickname view needs both removals, its click listener and its watcher, since the
    // constructor attached both.
    view7f090226.setOnClickListener(null);
    ((TextView) view7f090226).removeTextChangedListener(view7f090226TextWatcher);
    view7f090226TextWatcher = null;
    view7f090226 = null;
    view7f090187.setOnClickListener(null);
    view7f090187 = null;
    view7f09018b.setOnClickListener(null);
    view7f09018b = null;
    ((TextView) view7f090058).removeTextChangedListener(view7f090058TextWatcher);
    // The watcher removed just above was the stored instance. Nulling it afterwards drops the last
    // reference this class holds to it; the age-to view below is handled the same way.
    view7f090058TextWatcher = null;
    view7f090058 = null;
    ((TextView) view7f090059).removeTextChangedListener(view7f090059TextWatcher);
    view7f090059TextWatcher = null;
    view7f090059 = null;
    // A row tap handler is removed with setOnClickListener(null). The checkbox just below instead
    // had a checked-change listener, so it needs the matching setOnCheckedChangeListener(null).
    view7f09023f.setOnClickListener(null);
    view7f09023f = null;
    ((CompoundButton) view7f09023e).setOnCheckedChangeListener(null);
    // The photo checkbox gets the same checked-listener removal, just below the photo row.
    view7f09023e = null;
    view7f09023d.setOnClickListener(null);
    view7f09023d = null;
    view7f090241.setOnClickListener(null);
    view7f090241 = null;
    ((CompoundButton) view7f090240).setOnCheckedChangeListener(null);
    view7f090240 = null;
    view7f090252.setOnClickListener(null);
    view7f090252 = null;
    view7f0902d8.setOnClickListener(null);
    view7f0902d8 = null;
    view7f090191.setOnClickListener(null);
    view7f090191 = null;
    view7f090289.setOnClickListener(null);
    view7f090289 = null;
    view7f0902ec.setOnClickListener(null);
    view7f0902ec = null;
    view7f0902aa.setOnClickListener(null);
    view7f0902aa = null;
    view7f090113.setOnClickListener(null);
    view7f090113 = null;
    view7f090081.setOnClickListener(null);
    view7f090081 = null;
    // The row and button views follow, each with only a click listener to remove, matching the
    // click-only bindings in the constructor.
    view7f09023c.setOnClickListener(null);
    view7f09023c = null;
    view7f09023b.setOnClickListener(null);
    view7f09023b = null;
    view7f090251.setOnClickListener(null);
    view7f090251 = null;
    view7f090250.setOnClickListener(null);
    view7f090250 = null;
    view7f0902d7.setOnClickListener(null);
    view7f0902d7 = null;
    view7f09016f.setOnClickListener(null);
    view7f09016f = null;
    view7f090190.setOnClickListener(null);
    view7f090190 = null;
    view7f09018f.setOnClickListener(null);
    view7f09018f = null;
    view7f090288.setOnClickListener(null);
    view7f090288 = null;
    view7f090287.setOnClickListener(null);
    view7f090287 = null;
    view7f0902eb.setOnClickListener(null);
    view7f0902eb = null;
    view7f0902ea.setOnClickListener(null);
    view7f0902ea = null;
    view7f0902a9.setOnClickListener(null);
    view7f0902a9 = null;
    view7f0902a8.setOnClickListener(null);
    view7f0902a8 = null;
    view7f090112.setOnClickListener(null);
    view7f090112 = null;
    view7f090111.setOnClickListener(null);
    view7f090111 = null;
    view7f090080.setOnClickListener(null);
    view7f090080 = null;
    view7f09007f.setOnClickListener(null);
    view7f09007f = null;
    // The search button comes last, as in the constructor. The order inside unbind has no other
    // effect, since each step touches a different view and field.
    view7f0902d6.setOnClickListener(null);
    view7f0902d6 = null;
  }
}
