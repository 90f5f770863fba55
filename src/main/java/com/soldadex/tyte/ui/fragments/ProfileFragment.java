/*
 * Shows one user's profile, named by nickname, as a scrolling list of row models that parseData
 * builds from a ProfileData and hands to ProfileAdapter. onResume either fetches the profile or
 * re-renders the cached one, and a fetched profile is applied when it reaches the Otto handler
 * onNewData, which goes through setProfile to render. render rebuilds all rows, recreates the
 * MediaListArranger shared with the adapter, the options menu and mediaClick, and restarts
 * guestbook paging; later guestbook pages are appended as the list nears its end. Integer marker
 * rows let tab clicks jump to a section and let the scroll listener highlight the tab of the
 * section on screen.
 */
package com.soldadex.tyte.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.AppPrefs;
import com.soldadex.tyte.data.api.TypedApiError;
import com.soldadex.tyte.data.api.model.ChatFilter;
import com.soldadex.tyte.data.api.model.GuestbookData;
import com.soldadex.tyte.data.api.model.Medium;
import com.soldadex.tyte.data.api.model.ProfileData;
import com.soldadex.tyte.data.api.model.ResponseError;
import com.soldadex.tyte.data.api.model.UserManagmentAction;
import com.soldadex.tyte.ui.MediaGallery;
import com.soldadex.tyte.ui.TabBar;
import com.soldadex.tyte.ui.actions.MediaClickAction;
import com.soldadex.tyte.ui.actions.RequestMediaAction;
import com.soldadex.tyte.ui.actions.ShowChatAction;
import com.soldadex.tyte.ui.actions.ShowMediaGalleryAction;
import com.soldadex.tyte.ui.actions.ShowProfileActionDialogAction;
import com.soldadex.tyte.ui.actions.SwitchMediaAction;
import com.soldadex.tyte.ui.profile.MediaListArranger;
import com.soldadex.tyte.ui.profile.ProfileAdapter;
import com.soldadex.tyte.ui.profile.model.ProfileGuestbookHeaderModel;
import com.soldadex.tyte.ui.profile.model.ProfileHeaderModel;
import com.soldadex.tyte.ui.profile.model.ProfileIntroTextBlockModel;
import com.soldadex.tyte.ui.profile.model.ProfileIntroductionModel;
import com.soldadex.tyte.ui.profile.model.ProfileMarkerModel;
import com.soldadex.tyte.ui.profile.model.ProfileNamedValueModel;
import com.soldadex.tyte.ui.profile.model.ProfilePaddingModel;
import com.soldadex.tyte.ui.profile.model.ProfileSectionModel;
import com.soldadex.tyte.ui.profile.model.ProfileTextBlockModel;
import com.soldadex.tyte.utils.SystemInfoHelper;
import com.soldadex.tyte.utils.TextHelper;
import com.soldadex.tyte.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends ListFragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String NICKNAME = "nickname";
    private static final String INITIAL_MARKER = "initial_marker";
    /**
     * Marker ids that parseData places as ProfileMarkerModel rows; the adapter maps a marker id to
     * its row position, and these are public so other classes can refer to the same ids.
     */
    public static final int MARKER_MEDIA1_START = 101;
    public static final int MARKER_MEDIA1_END = 102;
    public static final int MARKER_MEDIA2_START = 201;
    public static final int MARKER_MEDIA2_END = 202;
    public static final int MARKER_GUESTBOOK_START = 301;
    /**
     * The scroll listener passes the marker from getMarkerAbovePosition straight to
     * tabbar.selectTab, so these marker ids also act as the tab indexes 0 to 2.
     */
    private static final int MARKER_TAB1 = 0;
    private static final int MARKER_TAB2 = 1;
    private static final int MARKER_TAB3 = 2;
    private static final String TAG = "ProfileFragment";
    /**
     * Number of guestbook entries asked for per page request.
     */
    private static final int PAGESIZE_GB = 50;

    ProfileAdapter adapter;
    ProfileData profileDetails;
    private String nickname;

    /**
     * Recreated by every parseData call and null until the first render; render,
     * onOptionsItemSelected and mediaClick read it.
     */
    MediaListArranger mla;

    @BindViews({R.id.tab1,R.id.tab2,R.id.tab3})
    LinearLayout[] tabs;
    @BindView(R.id.tabs)
    TabBar tabbar;
    /**
     * Only MARKER_GUESTBOOK_START is acted on, once the first guestbook page arrives, and the
     * value is then reset to -1 so the jump happens once.
     */
    int initalMarkerToShow = -1;
    /**
     * Paging state: the flag blocks overlapping page requests, and a next page of -1 means an
     * empty page was returned and paging has ended.
     */
    boolean isLoadingGuestbookEntries = false;
    int nextGuestbookPageToFetch = 0;

    /**
     * Kept from onCreateOptionsMenu so updateOptionsMenu can re-run the prepare step after the
     * profile changes.
     */
    private Menu mOptionsMenu;

    /**
     * Sets fields inherited from ListFragment: the menu resource and the pull-to-refresh support.
     */
    public ProfileFragment () {
        optionMenuID = R.menu.menu_fragment_profile;
        refreshable = true;
    }

    /**
     * Creates the fragment with its nickname and initial marker in the arguments Bundle, which
     * onCreate requires.
     */
    public static ProfileFragment newInstance (String nickname, int initialMarker) {
        ProfileFragment f = new ProfileFragment();

        Bundle args = new Bundle();
        args.putString(NICKNAME, nickname);
        args.putInt(INITIAL_MARKER, initialMarker);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments is dereferenced directly, so the fragment must be created through
        // newInstance.
        nickname = args.getString(NICKNAME);
        initalMarkerToShow = args.getInt(INITIAL_MARKER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches when nothing is cached or when the API flags this nickname for reload, clearing
        // the flag first; the progress indicator is shown only when there is no cached profile,
        // otherwise the cached data is simply rendered again.
        if(getProfile() == null || SoldaDex.API().profileNeedsReload(nickname)) {
            SoldaDex.API().setProfileNeedsReload(nickname, false);
            fetchProfile(getProfile() == null);
        } else {
            render();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // tabs and tabbar are bound only when a view exists, and the tab click handlers are wired
        // here too.
        if(getView() != null)
            ButterKnife.bind(this, getView());
        // The adapter is created before onResume runs, so render and the scroll listener can use
        // it.
        adapter = new ProfileAdapter(getActivity(), nickname);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new ScrollListener());
    }



    /**
     * Rebuilds the whole list from profileDetails; it is reached from setProfile and from onResume
     * when a profile is cached.
     */
    void render() {

        updateOptionsMenu();

        // A profile carrying an error is shown as a toast and the fragment removes itself instead
        // of rendering.
        if(profileDetails != null &&  profileDetails.hasError()) {
            Toast.makeText(SoldaDex.APP(), profileDetails.error.message, Toast.LENGTH_SHORT).show();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        // Restart guestbook paging from page 0 on every render. If a page is still loading, this
        // fetch is skipped by the loading flag, and that page, once there, fetches page 0 instead.
        nextGuestbookPageToFetch = 0;
        fetchGuestbookEntries();

        // parseData must run first: it creates the new MediaListArranger and gives it to the
        // adapter, and the next lines read that fresh instance.
        adapter.setData(parseData(profileDetails));
        // The first media list is always filled in its short form; the second only when the
        // arranger has restricted media, matching the section parseData adds.
        adapter.fillMediaList(true, false);
        if(mla.list2long.size() > 0)
            adapter.fillMediaList(false, false);
    }

    /**
     * The same instance is ignored. Scroll resets when either profile is null or the uid differs;
     * a refresh of the same user (old uid 42, new uid 42) keeps the list position.
     */
    void setProfile(ProfileData p) {
        if(profileDetails != p) {
            boolean shouldResetScroll =  (profileDetails != null && p != null)
                            ?  profileDetails.summary.uid != p.summary.uid
                            :  true;

            profileDetails = p;

            render();

            if(shouldResetScroll) {
                // Done after render so position 0 refers to the rebuilt rows.
                listView.setSelection(0);
            }
        }
    }

    /**
     * Maps the clicked tab view to its marker and scrolls that marker row to the top; nothing
     * happens when the adapter reports -1 for a marker it has no row for.
     */
    @OnClick({R.id.tab1, R.id.tab2, R.id.tab3})
    void tabClicked(LinearLayout t) {
        int markerID = -1;
        switch (t.getId()) {
            case R.id.tab1:
                markerID = MARKER_TAB1;
                break;
            case R.id.tab2:
                markerID = MARKER_TAB2;
                break;
            default:
                markerID = MARKER_TAB3;
                break;
        }

        int pos = adapter.getMarkerPosition(markerID);
        if(pos != -1) {
            listView.setSelectionFromTop(pos, 0);
            listView.setScrollY(listView.getScrollY()+1); // bit of scroll needs to happen
        }
    }

    /**
     * Keeps the tab bar in step with the visible section and loads more guestbook pages near the
     * end of the list.
     */
    class ScrollListener implements AbsListView.OnScrollListener {
        int lastFirstVisibleItem = -1;
        @Override public void onScrollStateChanged(AbsListView view, int scrollState) { }
        @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The marker lookup runs only when the top visible row changes, not on every scroll
            // callback.
            if( lastFirstVisibleItem != firstVisibleItem) {
                lastFirstVisibleItem = firstVisibleItem;
                int actualMarker = adapter.getMarkerAbovePosition(firstVisibleItem, 2);
                if(actualMarker != -1)
                    tabbar.selectTab(actualMarker);
            }

            // Prefetches when the last visible row is within 25 rows of the end: with 100 rows,
            // first visible 70 and 6 visible, 76 >= 75 triggers a fetch; fetchGuestbookEntries
            // itself drops repeat calls while a page loads.
            if(firstVisibleItem+visibleItemCount >= totalItemCount-25 &&  totalItemCount > 0)
                fetchGuestbookEntries();

        }

    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_profile;
    }


    //======================================================
    //  Data fetching
    //------------------------------------------------------

    void fetchProfile(boolean showProgress) {
        // Hides the full-screen error view before a new attempt.
        setShowError(false);

        if(showProgress)
            setRefreshing(true);

        // The success callback only ends the refresh indicator and toasts a server error that has
        // a nonzero number and a message; the profile itself is applied in onNewData.
        SoldaDex.API().fetchProfileData(nickname, (d) -> {
            setRefreshing(false);

            if (d.error.number != 0 && !TextUtils.isEmpty(d.error.message))
                Toast.makeText(SoldaDex.APP(), d.error.message, Toast.LENGTH_SHORT).show();

        }, (d) -> {
            // On failure, rows already on screen are kept and a toast is shown; an empty list gets
            // the full error view with its retry button instead.
            setRefreshing(false);
            if (listView.getCount() != 0)
                Toast.makeText(SoldaDex.APP(), SoldaDex.RES().getString(R.string.error_connection_short), Toast.LENGTH_LONG).show();
            else
                setShowError(true);

        });
    }

    @Override
    public void onRefreshView(boolean manually) {
        fetchProfile(true);
    }

    @OnClick(R.id.retry)
    void onErrorRetry() {
        fetchProfile(true);
    }

    @Subscribe
    public void onError(TypedApiError e) {
        if(e.isOfType(ProfileData.class) || e.isOfType(GuestbookData.class)) {
            setRefreshing(false);
            if (listView.getCount() != 0)
                Toast.makeText(getActivity(), SoldaDex.RES().getString(R.string.error_connection_short), Toast.LENGTH_LONG).show();
            else
                setShowError(true);
        }
    }

    /**
     * Loads one guestbook page at a time and appends it to the adapter.
     */
    void fetchGuestbookEntries() {
        if(isLoadingGuestbookEntries || nextGuestbookPageToFetch == -1)
            return;
        // The page number is captured so the callback can tell whether render restarted paging
        // meanwhile.
        isLoadingGuestbookEntries = true;
        final int page = nextGuestbookPageToFetch;
        SoldaDex.API().fetchGuestbookEntries(nickname, page, PAGESIZE_GB, (d) -> {
            // A render restarted paging while this page loaded: it is dropped for the first page.
            if(page != nextGuestbookPageToFetch) {
                isLoadingGuestbookEntries = false;
                fetchGuestbookEntries();
                return;
            }
            // An empty page ends paging; a non-empty page advances the counter so the next call
            // asks for the following page.
            if(d.entries.length > 0) {
                nextGuestbookPageToFetch++;
                adapter.addGuestbookItems(d.entries, true);
            } else {
                nextGuestbookPageToFetch = -1;
            }
            isLoadingGuestbookEntries = false;


            // The marker position is read now but applied 50 ms later on the UI thread, after the
            // appended rows are in the list.
            if(initalMarkerToShow == MARKER_GUESTBOOK_START) {
                int markerPosition = adapter.getMarkerPosition(MARKER_GUESTBOOK_START);
                UIHelper.scheduleFutureOnUIThread(50, () ->{
                    if (markerPosition != -1) {
                        listView.setSelectionFromTop(markerPosition, 0);
                        listView.setScrollY(listView.getScrollY()+1);
                    }
                });
                initalMarkerToShow = -1;
            }



        }, (e) -> {
            // A failed page leaves the counter unchanged, so the next near-end scroll asks for the
            // same page again.
            isLoadingGuestbookEntries = false;
        });
    }

    //======================================================
    //  Data parsing
    //------------------------------------------------------

    @Subscribe
    public void onNewData(ProfileData d) {
        // Profiles with an error are ignored here, and a profile for a different uid than the one
        // shown is skipped.
        if(d != null && !d.hasError()) {
            if(profileDetails != null && d.summary.uid != profileDetails.summary.uid)
                return; // not the right user
            setProfile(d);
        }
    }

    @Subscribe
    public void onDo(SwitchMediaAction a) {
        // Media switch events for other profiles are ignored.
        if(!a.nickname.equals(nickname))
           return;
        adapter.fillMediaList(a.updateFirstList, a.showLongList);
    }
    /**
     * Returns true for any nonzero error number; the toast is shown only for numbers other than
     * 600 and only while an activity with resources is attached.
     */
    boolean handleAPIError(ResponseError e) {
        if(e.number != 0) {
            if (e.number != 600 && getActivity() != null && getActivity().getResources() != null) {
                Toast.makeText(SoldaDex.APP(), e.message, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }
    public void requestMediaSharing(ProfileData data) {
        // A request is offered only when mediaRequestState is 0; the dialog message has its
        // nickname placeholder replaced with this profile's nickname.
        if(data.status.mediaRequestState == 0) {
            String msg = SoldaDex.RES().getString(R.string.media_request_dialog_message).replace("%%NICKNAME%%",data.summary.nickname);

            UIHelper.alert(getActivity(),
                    0,
                    SoldaDex.RES().getString(R.string.media_request_dialog_title),
                    msg,
                    SoldaDex.RES().getString(R.string.media_request_dialog_action),
                    (dialog, which) -> {
                        SoldaDex.API().manageUser(UserManagmentAction.MEDIAREQUEST,
                                data.summary.uid,
                                null,
                                null,
                                (r) -> {
                                    // After a successful request the profile is fetched again
                                    // without the progress indicator so the new request state
                                    // shows.
                                    if(!handleAPIError(r.error))
                                        fetchProfile(false);
                                },
                                null
                        );
                    },
                    SoldaDex.RES().getString(R.string.cancel),
                    null,
                    null,
                    null
            );
        }
    }

    @Subscribe
    public void onDo(RequestMediaAction a) {
        // Media request events for other profiles are ignored.
        if(!a.profileData.summary.nickname.equals(nickname))
            return;
        requestMediaSharing(a.profileData);
    }

    @Subscribe
    public void mediaClick(MediaClickAction a) {
        List<Medium> medialist;
        if(SoldaDex.API().getUserData().hasPremium()) {
            medialist = mla.medialist;
        } else {
            medialist = mla.getShortMedialist();
        }

        int imageID = medialist.indexOf(a.medium);
        if(imageID < 0)
            imageID = 0;

        if(a.medium.displayObfuscated() && a.medium.nickname.equals(nickname)) {
            requestMediaSharing(getProfile());
        } else {
            ShowMediaGalleryAction.post(new MediaGallery(nickname,nickname, medialist, getProfile().status.mediaRequestState), imageID);
        }
    }

    /**
     * Re-running the prepare step lets menu visibility follow the profile that was just rendered.
     */
    private void updateOptionsMenu() {
        if(mOptionsMenu != null)
            onPrepareOptionsMenu(mOptionsMenu);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        mOptionsMenu = menu;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        int uid = AppPrefs.get().getLoginUser().userID;

        // The action menu is shown only for a loaded profile without an error that is not the
        // logged-in user's own.
        boolean showActionMenu = profileDetails != null && !profileDetails.hasError() && profileDetails.summary.uid != uid;
        setHasOptionsMenu(showActionMenu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_btn_action:
                // A uid of 0 leaves the item unhandled by returning false.
                if(profileDetails.summary.uid == 0)
                    return false;
                // The dialog also gets the number of restricted media.
                ShowProfileActionDialogAction.post(profileDetails, mla.list2long.size());
                return true;
            case R.id.menu_btn_chat:
                ShowChatAction.post(ChatFilter.ALL, profileDetails.summary.uid, nickname);
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Builds the ordered row list: tab and section markers, header, media, introduction texts,
     * detail sections and the guestbook header. Optional rows are added only when their value is
     * non-null, and a section heading only when it has rows.
     */
    ArrayList<Object> parseData(ProfileData d) {
        ArrayList<Object> result = new ArrayList<>();

        ArrayList<Object> tmpstorage =  new ArrayList<>();

        result.add(new ProfileMarkerModel(MARKER_TAB1));

        result.add(new ProfileHeaderModel(d));

        // Preparing MediaList
        int cellSize = (int) ((SystemInfoHelper.screenPixelSize()[0] - SystemInfoHelper.screenDensity() * 0.66665 * 2) / 3);

        // The first media list holds up to 6 items for premium users and 3 for others.
        int firstListMaxSize = SoldaDex.API().getUserData().hasPremium() ?  6 : 3;
        mla = new MediaListArranger(d, 3, firstListMaxSize, cellSize);
        // The adapter gets the same arranger instance that render, the menu and mediaClick read.
        adapter.setMediaLists(mla);



        result.add(new ProfileMarkerModel(MARKER_MEDIA1_START));
        result.add(new ProfileMarkerModel(MARKER_MEDIA1_END));

        // The restricted media section and its markers exist only when the arranger has restricted
        // media, which render checks the same way before filling the second list.
        if(mla.list2long.size() > 0) {
            result.add(new ProfileSectionModel(getString(R.string.profile_section_restricted_media)));
            result.add(new ProfileMarkerModel(MARKER_MEDIA2_START));
            result.add(new ProfileMarkerModel(MARKER_MEDIA2_END));

        }

        result.add(new ProfilePaddingModel(7));



        result.add(new ProfileMarkerModel(MARKER_TAB2));


        result.add(new ProfileIntroductionModel(d));
        result.add(new ProfilePaddingModel(7));


        if(d.summary.welcome != null)
            result.add(new ProfileIntroTextBlockModel(getString(R.string.profile_caption_to_my_visitors), d.summary.welcome));
        if(d.summary.looks != null)
            result.add(new ProfileIntroTextBlockModel(getString(R.string.profile_caption_looks), d.summary.looks));
        if(d.summary.interest != null)
            result.add(new ProfileIntroTextBlockModel(getString(R.string.profile_caption_interests), d.summary.interest));
        if(d.summary.search != null)
            result.add(new ProfileIntroTextBlockModel(getString(R.string.profile_caption_looking_for), d.summary.search));
        if(d.summary.sex != null)
            result.add(new ProfileIntroTextBlockModel(getString(R.string.profile_caption_sexual_interests), d.summary.sex));



        result.add(new ProfileMarkerModel(MARKER_TAB3));


        // location
        int locationIndex = d.summary.positions.length > 1 ? 1 : 0;
        result.add(new ProfileSectionModel(getString(R.string.profile_section_place_of_residence)));
        result.add(new ProfileNamedValueModel(getString(R.string.profile_caption_country), d.summary.positions[locationIndex].countryname, d.summary.positions[locationIndex].countrynameMT));
        result.add(new ProfileNamedValueModel(getString(R.string.profile_caption_city), d.summary.positions[locationIndex].name, d.summary.positions[locationIndex].nameMT));
        result.add(new ProfileNamedValueModel(getString(R.string.profile_caption_region), d.summary.positions[locationIndex].regionname, d.summary.positions[locationIndex].regionnameMT));




        // personal stuff
        tmpstorage.clear();
        if(d.details.zodiac != null)
            tmpstorage.add(new ProfileNamedValueModel(getString(R.string.profile_caption_zodiac), d.details.zodiac, false));
        if(d.details.relationship != null)
            tmpstorage.add(new ProfileNamedValueModel(getString(R.string.profile_caption_relationship), d.details.relationship, false));
        if(d.details.languages != null)
            tmpstorage.add(new ProfileNamedValueModel(getString(R.string.profile_caption_languages), d.details.languages, d.details.languagesMt));
        if(d.details.smoking != null)
            tmpstorage.add(new ProfileNamedValueModel(getString(R.string.profile_caption_smoking), d.details.smoking, d.details.smokingMT));

        if(tmpstorage.size() > 0) {
            result.add(new ProfileSectionModel(getString(R.string.profile_section_personal_info)));
            result.addAll(tmpstorage);
        }


        // body feature stuff
        tmpstorage.clear();
        // Height and weight must be numeric strings, as Integer.parseInt throws
        // NumberFormatException otherwise; the parsed numbers are formatted by TextHelper.
        if(d.details.height != null)
            tmpstorage.add(new ProfileNamedValueModel(getString(R.string.profile_caption_height), TextHelper.formatHeight( Integer.parseInt( d.details.height)), false));
        if(d.details.weight != null)
            tmpstorage.add(new ProfileNamedValueModel(getString(R.string.profile_caption_weight), TextHelper.formatWeight( Integer.parseInt( d.details.weight)), false));
        if(d.details.bodyType != null)
            tmpstorage.add(new ProfileNamedValueModel(getString(R.string.profile_caption_body_type), d.details.bodyType, false));
        if(d.details.bodyHair != null)
            tmpstorage.add(new ProfileNamedValueModel(getString(R.string.profile_caption_body_hair), d.details.bodyHair, false));
        if(d.details.facialHair != null)
            tmpstorage.add(new ProfileNamedValueModel(getString(R.string.profile_caption_facial_hair), d.details.facialHair, false));
        if(d.details.skinType != null)
            tmpstorage.add(new ProfileNamedValueModel(getString(R.string.profile_caption_skin_type), d.details.skinType, false));
        if(d.details.cocksize != null)
            tmpstorage.add(new ProfileNamedValueModel(getString(R.string.profile_caption_cock_size), d.details.cocksize, false));

        if(tmpstorage.size() > 0) {
            result.add(new ProfileSectionModel(getString(R.string.profile_section_body_features)));
            result.addAll(tmpstorage);
        }



        // sexual preference stuff
        tmpstorage.clear();
        if(d.details.orientation != null)
            tmpstorage.add(new ProfileNamedValueModel(getString(R.string.profile_caption_orientation), d.details.orientation, d.details.orientationMT));
        if(d.details.role != null)
            tmpstorage.add(new ProfileNamedValueModel(getString(R.string.profile_caption_position), d.details.role, d.details.roleMT));
        if(d.details.fucking != null)
            tmpstorage.add(new ProfileNamedValueModel(getString(R.string.profile_caption_sex), d.details.fucking, d.details.fuckingMT));
        if(d.details.saferSex != null)
            tmpstorage.add(new ProfileNamedValueModel(getString(R.string.profile_caption_safer_sex), d.details.saferSex, d.details.saferSexMT));
        if(d.details.onPrEP != null)
            tmpstorage.add(new ProfileNamedValueModel(getString(R.string.profile_caption_on_prep), d.details.onPrEP, d.details.onPrEPMT));


        if(tmpstorage.size() > 0) {
            result.add(new ProfileSectionModel(getString(R.string.profile_section_sexual_preferences)));
            result.addAll(tmpstorage);
        }


        // looking for
        if(d.details.lookingFor != null) {
            result.add(new ProfileSectionModel(getString(R.string.profile_section_looking_for)));
            result.add(new ProfileTextBlockModel(TextHelper.join(", ", d.details.lookingFor)));
        }



        // men i like
        if(d.details.prefTypes != null) {
            result.add(new ProfileSectionModel(getString(R.string.profile_section_men_i_like)));
            result.add(new ProfileTextBlockModel(TextHelper.join(", ", d.details.prefTypes)));
        }


        // statistics

        if(d.details.visitors != null ||
                d.details.lastLogin != null ||
                d.details.memberSince != null) {
            result.add(new ProfileSectionModel(getString(R.string.profile_section_statistics)));


            if(d.details.visitors != null)
                result.add(new ProfileNamedValueModel(getString(R.string.profile_caption_visitors), d.details.visitors, false));
            if(d.details.lastLogin != null)
                result.add(new ProfileNamedValueModel(getString(R.string.profile_caption_last_login), d.details.lastLogin, false));
            if(d.details.memberSince != null)
                result.add(new ProfileNamedValueModel(getString(R.string.profile_caption_member_since), d.details.memberSince, false));
        }

        // The guestbook marker and header always come last; guestbook entries are appended after
        // them by addGuestbookItems.
        result.add(new ProfileMarkerModel(MARKER_GUESTBOOK_START));
        result.add(new ProfileGuestbookHeaderModel(d.summary.isGuestbookEnabled()));



        return result;
    }
    /**
     * Null until a profile has been applied through setProfile.
     */
    public ProfileData getProfile() {
        return profileDetails;
    }






    @Override
    public String getTitle() {
        return nickname;
    }



}
