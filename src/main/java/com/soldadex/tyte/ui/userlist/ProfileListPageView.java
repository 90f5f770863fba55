/*
 * A tab page that shows a grid of profiles, fetched page by page from the profile search API with
 * the current search parameter map. Scrolling near the end and pull-to-refresh both lead to
 * loadNextPageOfProfiles. That method requests the adapter's next page and appends the response to
 * the ProfileListAdapter; loading stops after a short page or at 1000 results. The location bar
 * opens LocationPickerActivity through the host fragment, and onActivityResult writes coordinates,
 * a description and a location sort into the shared map before reloading. setProfileListAdapter,
 * setHost and setProfileSearchParameters come before loading or picking, because those paths read
 * the adapter, host and map.
 */
package com.soldadex.tyte.ui.userlist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.AugmentedLocation;
import com.soldadex.tyte.ui.ScrollChildSwipeRefreshLayout;
import com.soldadex.tyte.ui.abslistviewhelper.AbsListViewHelper;
import com.soldadex.tyte.ui.activities.LocationPickerActivity;
import com.soldadex.tyte.ui.fragments.TabbedProfileListsFragment;
import com.soldadex.tyte.utils.UIHelper;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

public class ProfileListPageView extends LinearLayout {

	public static final String TAG = ProfileListPageView.class.getSimpleName();

	public static final int LAYOUT = R.layout.userlist_page;

	/**
	 * Number of profiles asked for in each request; a response with fewer marks the end of the
	 * list.
	 */
	public static final int PAGESIZE_USERLIST = 40;

	/**
	 * Request code that onActivityResult matches to recognise the location picker's result.
	 */
	private static final int PICK_POSITION = 405;

	@BindView(R.id.nocontentbadge) LinearLayout noContentBadge;

	@BindView(R.id.swiperefresh) ScrollChildSwipeRefreshLayout swiperefresh;

	@BindView(R.id.locationPicker) View locationPicker;

	@BindView(R.id.locationText) TextView locationText;

	@BindView(R.id.locationButton) ImageButton locationButton;

	@BindView(R.id.grid) GridView gridView;

	/**
	 * Set by setProfileListAdapter and read through getProfileListAdapter.
	 */
	ProfileListAdapter _adapter;

	public ProfileListPageView(Context context) {
		super(context);
	}

	public ProfileListPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProfileListPageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setProfileListAdapter(ProfileListAdapter profileListAdapter) {
		_adapter = profileListAdapter;
		gridView.setAdapter(profileListAdapter);
	}

	protected ProgressDialog progressDialog;

	/**
	 * Views are bound first, since the rest of the setup uses them. Columns are the screen size's
	 * x value in inches divided by 0.8, at least 3: a value of 2.6 gives 3.25, truncated to 3, and
	 * 4.0 gives 5.
	 */
	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		ButterKnife.bind(this);

		progressDialog = new ProgressDialog(getContext());
		progressDialog.setIndeterminate(true);

		if (swiperefresh != null) {
			swiperefresh
				.setProgressBackgroundColorSchemeResource(R.color.swipeRefreshBGColor);
			swiperefresh.setColorSchemeResources(R.color.swipeRefreshColor1,
				R.color.swipeRefreshColor2, R.color.swipeRefreshColor3,
				R.color.swipeRefreshColor4);

			swiperefresh.setTarget(gridView);

			// Pull-to-refresh clears the list and loads again from page 0.
			swiperefresh.setOnRefreshListener(() -> onRefreshView(true));
		}

		new AbsListViewHelper(gridView).registerOnScrollListener(new ScrollListener());

		// update how many columns the profile grid has depending on available screen
		// width
		final int numColumns = Math.max((int) (UIHelper.getScreenSizeInInches().x / 0.8f), 3);

		gridView.setNumColumns(numColumns);

	}

	public void setRefreshing(boolean b) {
		if (swiperefresh != null)
			swiperefresh.setRefreshing(b);
	}

	/**
	 * trigger any loading that the view needs when it becomes visible
	 */
	public void onBecomeVisible() {
		// An empty adapter means nothing is loaded yet or the list was cleared, so the first page
		// is requested; otherwise any pending saved position is applied.
		if (getProfileListAdapter().getRealCount() == 0) {
			loadNextPageOfProfiles();
		}
		else {
			restoreScrollPosition();
		}
	}

	/**
	 * Resets all paging state so the next request is page 0: appendData(null) empties the adapter,
	 * and clearing downloading lets the scroll listener load again. The empty view is detached so
	 * the no-content badge stays hidden while reloading; a successful response attaches it again.
	 */
	public void onRefreshView(boolean softRefresh) {
		gridView.setEmptyView(null);
		getProfileListAdapter().appendData(null);
		receivedAllPages = false;
		targetScrollPosition = -1;
		targetScrollOffset = 0;
		premiumErrorShown = false;
		downloading = false;

		loadNextPageOfProfiles();
	}

	public void setSelectionAndScrollOffset(int pos, int offset) {
		gridView.setSelection(pos);
		if (offset != 0) {
			gridView.smoothScrollToPositionFromTop(pos, -offset, 0);
		}
	}

	public int getScrollPosition() {
		return gridView.getFirstVisiblePosition();
	}

	public int getScrollOffset() {

		View v = gridView.getChildAt(0);
		return v != null ? (v.getHeight() - v.getBottom()) : 0;
	}

	/**
	 * True while a request is in flight; the scroll listener checks it so scrolling does not start
	 * a second request.
	 */
	boolean downloading = false;

	boolean receivedAllPages = false;

	/**
	 * First visible row taken from saved state and applied once data arrives; -1 means nothing is
	 * pending.
	 */
	int targetScrollPosition = -1;

	int targetScrollOffset = 0;

	/**
	 * Set when the server answers with error number 600, so that case is handled only once until
	 * the next refresh.
	 */
	boolean premiumErrorShown = false;

	/**
	 * Passed to the host when the location picker is started; set by setPosition.
	 */
	int position = 0;

	class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		/**
		 * Loads ahead once the visible rows plus a buffer reach the loaded count. With 40 loaded,
		 * first 20 and 12 visible, 20 + 12 + 12 = 44 ≥ 40, so the next page is requested; at the
		 * top the buffer is 0, and 0 + 12 < 40 loads nothing. total > 0 skips calls made while the
		 * grid is empty.
		 */
		@Override
		public void onScroll(AbsListView view, int first, int count, int total) {

			final int real_count = getProfileListAdapter().getRealCount();
			final int extra_buffer = first == 0 ? 0 : 12; // no buffer while at the top

			if (total > 0 && !downloading && (first + count + extra_buffer) >= real_count) {
				if (!receivedAllPages)
					loadNextPageOfProfiles();
			}
		}

	}

	/**
	 * Nothing is requested without search parameters. The cap lets page 25 through, since 25 × 40
	 * = 1000 is not over 1000, and stops page 26 at 1040. Only page 0 shows the refresh spinner.
	 */
	void loadNextPageOfProfiles() {

		if (userSearchParameters == null) {
			Log.w(TAG, "loadNextPageOfProfiles() ignored. No search parameters set.");
			return;
		}

		if (!receivedAllPages) {

			final int next_page = getProfileListAdapter().getNextPage();
			if ((next_page * PAGESIZE_USERLIST) > 1000) // stop after 1000 results
			{
				return;
			}

			if (next_page == 0)
				setRefreshing(true);

			downloading = true;

			SoldaDex.API().findProfiles(userSearchParameters, PAGESIZE_USERLIST,
				next_page, userSearchParameters.toString(), data -> {
					// Both the success and the error callback clear downloading and the spinner,
					// so later scrolling can load again.
					downloading = false;

					setRefreshing(false);

					if (data.hasError()) {
						if (data.error.number == 600) {
							if (!premiumErrorShown)
							{
								premiumErrorShown = true;

							}
						}
					}
					else {
						if (data.users.size() < PAGESIZE_USERLIST) // return less than
																	// what has been
																	// requested,
																	// so it's end of
																	// list
							receivedAllPages = true;

						// appendData runs first because it sets minSize from the server count; on
						// the last page minSize is then cut back to the number of items actually
						// loaded.
						getProfileListAdapter().appendData(data);

						if (receivedAllPages) // last page: shrink the list to the
						// items actually loaded
						{
							getProfileListAdapter()
								.setMinSize(getProfileListAdapter().getRealCount());
						}

						restoreScrollPosition();
					}

					// The no-content badge is attached only after a successful response, so the
					// grid shows no badge during the first load.
					gridView.setEmptyView(noContentBadge);
				},
				error ->
				{
					downloading = false;
					setRefreshing(false);
				});

		}

	}

	/**
	 * Saves only the first visible row, together with the base view state nested under
	 * "superState".
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("superState", super.onSaveInstanceState());
		bundle.putInt("scrollpos", gridView.getFirstVisiblePosition());

		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The base view takes back only its own state, kept inside the bundle.
		super.onRestoreInstanceState(state instanceof Bundle ? ((Bundle) state).getParcelable("superState") : state);

		// The saved row becomes the pending target; restoreScrollPosition applies it again, with
		// targetScrollOffset, after the next page arrives.
		if (state != null && state instanceof Bundle) {
			Bundle bd = (Bundle) state;
			targetScrollPosition = bd.getInt("scrollpos");

			if (targetScrollPosition >= 0)
				gridView.setSelection(targetScrollPosition);

			renderLocationBar();
		}

	}

	/**
	 * Applies a pending target once and then sets it to -1 so later pages do not jump back; the
	 * location bar is redrawn in either case.
	 */
	void restoreScrollPosition() {
		if (targetScrollPosition >= 0) {
			setSelectionAndScrollOffset(targetScrollPosition, targetScrollOffset);

			targetScrollPosition = -1;
		}

		renderLocationBar();
	}

	Map<String, String> userSearchParameters;

	/**
	 * When a map with "sort" first arrives, its sort is copied to "client.sort" so it can be
	 * restored after a location sort replaces "sort"; a null sort is stored as "0". The caller's
	 * map is written to directly. The first call only stores the map, and each later call replaces
	 * it and reloads from page 0.
	 */
	public void setProfileSearchParameters(Map<String, String> searchParameters) {
		if (searchParameters != null && searchParameters.containsKey("sort")
			&& !searchParameters.containsKey("client.sort")) {
			final String sortValue = searchParameters.get("sort");
			searchParameters.put("client.sort",
				sortValue == null ? "0" : sortValue);
		}

		if (userSearchParameters != null) {
			userSearchParameters = searchParameters;
			onRefreshView(false);
		}
		else {
			userSearchParameters = searchParameters;
		}
	}

	public void setShowLocationPicker(boolean show) {
		locationPicker.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@OnClick(R.id.locationText)
	void locationClick() {
		final AugmentedLocation currentLoc = SoldaDex.APP().getLastKnownLocation();

		// With a location filter set, the picker opens at that location's address; coordinates
		// that fail to parse stay 0,0, and a null result from createWithAddress falls back to the
		// last known location.
		if (userSearchParameters.containsKey("lat")) {
			// find the locality for lat&long that have been set
			float lat = 0, lon = 0;
			final NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
			try {
				lat = nf.parse(userSearchParameters.get("lat")).floatValue();
				lon = nf.parse(userSearchParameters.get("long")).floatValue();
			}
			catch (Exception e) {
			}

			AugmentedLocation.createWithAddress(new LatLng(lat, lon), 0, 0, currentLocation ->
			{
				if (currentLocation == null)
					currentLocation = currentLoc;
				pickLocation(currentLocation);
			});
		}
		else {
			pickLocation(currentLoc);
		}
	}

	@OnClick(R.id.locationButton)
	void locationButtonClick() {

		// With a location set, the button clears it: "sort" returns to the saved "client.sort" or
		// is removed, the location keys are dropped and the list reloads. Without a location it
		// opens the picker.
		if (userSearchParameters.containsKey("lat")) {
			final String sortValue = userSearchParameters.get("client.sort");
			if (sortValue != null)
				userSearchParameters.put("sort", sortValue);
			else
				userSearchParameters.remove("sort");
			userSearchParameters.remove("lat");
			userSearchParameters.remove("long");
			userSearchParameters.remove("client.locDescription");
			renderLocationBar();
			this.onRefreshView(false);
		}
		else {
			locationClick();
		}
	}

	/**
	 * Shows the description with a close icon when a location is set, else a prompt with an arrow
	 * icon, matching what locationButtonClick does in each case.
	 */
	void renderLocationBar() {
		if (userSearchParameters.containsKey("client.locDescription")) {
			locationText.setText(userSearchParameters.get("client.locDescription"));
			locationButton.setImageResource(R.drawable.ic_notify_close);
		}
		else {
			locationText.setText(R.string.locfilter_choose_other_location);
			locationButton.setImageResource(R.drawable.ic_arrow_right);
		}

	}

	/**
	 * Blocks a second picker launch until onActivityResult receives the PICK_POSITION result.
	 */
	boolean isLocationBeingPicked = false;

	protected void pickLocation(AugmentedLocation currentLoc) {
		if (!isLocationBeingPicked) {
			isLocationBeingPicked = true;

			// host must already be set through setHost when this runs.
			progressDialog.setMessage(host.getString(R.string.opening_picker));
			progressDialog.show();

			final Intent intent = LocationPickerActivity.newIntent(
				host.getString(R.string.pick_location), currentLoc);

			host.startActivityForResult(this.position, intent, PICK_POSITION);
		}
	}

	public void onActivityResult(final int requestCode, final int resultCode,
		final Intent data) {
		// The dialog and the guard flag are reset for every picker result, including cancelled
		// ones.
		if (requestCode == PICK_POSITION) {
			this.progressDialog.dismiss();

			this.isLocationBeingPicked = false;
			if (resultCode != Activity.RESULT_OK) {
				return; // do nothing
			}

			AugmentedLocation pickedLocation = data
				.getParcelableExtra(LocationPickerActivity.PICKED_LOCATION);

			if (pickedLocation == null) {
				Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
			}
			else {

				// Without a city, the description is the two coordinates to five decimals in the
				// default locale; a latitude of 12.345678 shows as 12.34568.
				String tag = pickedLocation.getCity();
				if (TextUtils.isEmpty(tag))
					tag = String.format("%1$,.5f; %2$,.5f",
						pickedLocation.location.getLatitude(),
						pickedLocation.location.getLongitude());

				userSearchParameters.put("client.locDescription", tag);
				// Coordinates are written with Locale.ROOT and eight decimals, the form that
				// locationClick parses back with a Locale.ROOT NumberFormat.
				userSearchParameters.put("lat",
					String.format(Locale.ROOT, "%.8f",
							pickedLocation.location.getLatitude()));
				userSearchParameters.put("long",
					String.format(Locale.ROOT, "%.8f",
							pickedLocation.location.getLongitude()));

				// A location search uses the saved sort plus 10: a "client.sort" of 2 gives "sort"
				// 12, and a missing or unparsable value counts as 0 and gives 10. Values of 10 or
				// more are kept as they are.
				int sortBy = 0;
				try {
					sortBy = Integer.parseInt(userSearchParameters.get("client.sort"));
				}
				catch (Exception e) {
				}
				if (sortBy < 10)
					sortBy += 10;

				userSearchParameters.put("sort", Integer.toString(sortBy));

				renderLocationBar();

				this.onRefreshView(false);
			}
		}
	}

	public int getPosition() {
		return position;
	}

	public ProfileListAdapter getProfileListAdapter() {
		return _adapter;
	}

	public void setHost(TabbedProfileListsFragment host) {
		this.host = host;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Fragment used to read strings and to start the picker activity for this page.
	 */
	TabbedProfileListsFragment host;

}
