/*
 * Shows the current profile's chat conversations as pages of a pager built in code, under a tab
 * strip whose titles carry each conversation's unread count. The tab list is read from ChatCache
 * when the view is made, on every resume and on every ChatTabModel event. After each read the
 * adapter keeps, moves or drops each live ChatPage by finding its filter and co-user in that list.
 * Before launching a media pick, a capture or an activity for a result, the co-user is stored in
 * resultUserID, and the result is later handed to that co-user's page, which handles it or uploads
 * it.
 */
package com.soldadex.tyte.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.TyteApi;
import com.soldadex.tyte.data.api.model.ChatCache;
import com.soldadex.tyte.data.api.model.ChatFilter;
import com.soldadex.tyte.data.api.model.ChatTabModel;
import com.soldadex.tyte.ui.chat.ChatPage;
import com.soldadex.tyte.utils.FileUploadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen: one ChatPage per visible chat tab of the current profile, in a ViewPager.
 * Activity results are routed to the page of the co-user that asked for them.
 */
public class ChatFragment extends BaseFragment {
    /**
     * Bundle keys: the first three hold the arguments written by newInstance, the last holds saved
     * state.
     */
    private static final String FILTER = "filter";
    private static final String UID = "uid";
    private static final String NICKNAME = "nickname";
    private static final String RESULT_USER_ID = "result_user_id";

    /**
     * The conversation to open. A uid of 0 means the pager opens without preparing or selecting
     * any tab.
     */
    ChatFilter filter;
    int uid;
    String nickname;

    /**
     * Null until onCreateView, so the methods that may run earlier (forceUIUpdate, jumpToTab,
     * pageForUser) check it first.
     */
    ViewPager pager;
    ChatPagerAdapter pagerAdapter;
    /**
     * Snapshot of ChatCache's visible tabs; taken again by forceUIUpdate.
     */
    List<ChatTabModel> tabs = new ArrayList<>();
    /**
     * Only the pages the pager currently keeps alive, not one per tab. They are added in
     * instantiateItem and removed in destroyItem.
     */
    final List<ChatPage> pages = new ArrayList<>();

    /**
     * Co-user of the page that started the last activity for a result.
     */
    int resultUserID = 0;

    /**
     * Registered as field initializers, so they exist before onCreate, as the Activity Result API
     * requires. Each result goes through uploadTo to the page of resultUserID.
     */
    final ActivityResultLauncher<String> pickPictureLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(), uri -> uploadTo(uri, TyteApi.MediaType.PHOTO));
    final ActivityResultLauncher<String> pickVideoLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(), uri -> uploadTo(uri, TyteApi.MediaType.VIDEO));
    /**
     * Camera launchers keep the raw result code and Intent, so uploadCaptured can fall back to the
     * prepared output Uri.
     */
    final ActivityResultLauncher<Intent> takePictureLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), r -> uploadCaptured(r.getResultCode(), r.getData(), TyteApi.MediaType.PHOTO));
    final ActivityResultLauncher<Intent> takeVideoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), r -> uploadCaptured(r.getResultCode(), r.getData(), TyteApi.MediaType.VIDEO));

    public static ChatFragment newInstance(ChatFilter filter, int uid, String nickname) {
        ChatFragment f = new ChatFragment();

        Bundle args = new Bundle();
        // A null filter is stored as ALL, so valueOf in onCreate always gets a constant's name.
        args.putString(FILTER, filter != null ? filter.name() : ChatFilter.ALL.name());
        args.putInt(UID, uid);
        args.putString(NICKNAME, nickname);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        filter = ChatFilter.valueOf(args.getString(FILTER));
        uid = args.getInt(UID);
        nickname = args.getString(NICKNAME);
        // Restored so that a result arriving after the fragment is recreated still reaches the
        // page of the right co-user.
        if (savedInstanceState != null)
            resultUserID = savedInstanceState.getInt(RESULT_USER_ID);

        // The asked-for conversation gets its tab and its newest page.
        ChatCache cc = ChatCache.getChatCacheForCurrentProfile();
        // With no cache for the profile, nothing is prepared and the pager starts with no tabs.
        if (cc != null && uid != 0) {
            cc.ensureTabIsVisible(filter, uid, nickname);
            cc.fetchPaged(filter, uid, null);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pager = new ViewPager(inflater.getContext());
        // The pager's saved state is keyed by view id, so a view made in code needs one.
        pager.setId(View.generateViewId());

        PagerTabStrip strip = new PagerTabStrip(inflater.getContext());
        ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP;
        // Added as a decor child pinned to the top. Its titles come from getPageTitle.
        pager.addView(strip, lp);

        ChatCache cc = ChatCache.getChatCacheForCurrentProfile();
        tabs = cc != null ? cc.getVisibleTabs() : new ArrayList<>();
        pagerAdapter = new ChatPagerAdapter();
        pager.setAdapter(pagerAdapter);
        // On a swipe the new page checks its visibility, and the host is asked to re-read the
        // title, since getTitle follows the current tab.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ChatPage page = pageAt(position);
                if (page != null)
                    page.checkVisible();
                noteTitleChanged();
            }
        });
        // onCreate already made this tab visible, so it is normally found in the snapshot just
        // taken.
        if (uid != 0)
            jumpToTab(filter, uid);
        return pager;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tabs may have changed while the screen was away, so they are re-read on every
        // resume.
        forceUIUpdate();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(RESULT_USER_ID, resultUserID);
    }

    /**
     * Takes the visible tabs again and refreshes the pages, tab titles and unread counts.
     */
    public void forceUIUpdate() {
        // Before onCreateView there is neither a pager nor an adapter to refresh.
        if (pager == null)
            return;
        ChatCache cc = ChatCache.getChatCacheForCurrentProfile();
        tabs = cc != null ? cc.getVisibleTabs() : new ArrayList<>();
        // This makes the pager call getItemPosition for each live page. Pages whose tab moved get
        // the new index, and pages whose tab is gone are destroyed.
        pagerAdapter.notifyDataSetChanged();
        noteTitleChanged();
    }

    @Subscribe
    public void onTabChanged(ChatTabModel tab) {
        forceUIUpdate();
    }

    public void jumpToTab(ChatFilter filter, int coUserID) {
        // If the tab is missing, the tabs are re-read once in case it has just become visible. If
        // it is still missing, the selection stays as it is.
        int index = indexOfTab(filter, coUserID);
        if (index == -1) {
            forceUIUpdate();
            index = indexOfTab(filter, coUserID);
        }
        if (index != -1 && pager != null)
            pager.setCurrentItem(index, false);
    }

    public boolean isCurrentPage(ChatPage page) {
        // Compares by identity with the live page at the current position. A page that is not the
        // current item gives false.
        return pager != null && page != null && pageAt(pager.getCurrentItem()) == page;
    }

    /**
     * Starts the activity for the page of coUserID; its result goes back to that page.
     */
    public void startActivityForResult(int coUserID, Intent intent, int requestCode) {
        resultUserID = coUserID;
        // Calls the fragment's own two-argument method. The result comes back in onActivityResult
        // below.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If no live page belongs to that co-user by then, the result is not passed on.
        ChatPage page = pageForUser(resultUserID);
        if (page != null)
            page.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The media items of the attach menu from Android Q on: the result is uploaded by the page of
     * coUserID.
     */
    public void launchActivityResultContracts(int coUserID, int menuItemId) {
        // Set before any branch launches, so the launcher callbacks know which page to hand the
        // Uri to.
        resultUserID = coUserID;
        if (menuItemId == R.id.pickPicture) {
            pickPictureLauncher.launch("image/*");
        } else if (menuItemId == R.id.pickVideo) {
            pickVideoLauncher.launch("video/*");
        } else if (menuItemId == R.id.takePicture || menuItemId == R.id.takeVideo) {
            if (!FileUploadHelper.externalStorageReady()) {
                Toast.makeText(SoldaDex.APP(), R.string.capture_media_external_storage_error, Toast.LENGTH_LONG).show();
                return;
            }
            boolean picture = menuItemId == R.id.takePicture;
            Intent i = picture ? FileUploadHelper.captureImageIntent(getActivity())
                               : FileUploadHelper.recordVideoIntent(getActivity());
            // A null intent leads to a storage permission request and no launch. The menu item
            // must be chosen again after the grant.
            if (i == null) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 22002);
                return;
            }
            (picture ? takePictureLauncher : takeVideoLauncher).launch(i);
        }
    }

    void uploadTo(Uri uri, TyteApi.MediaType type) {
        // A cancelled pick gives no Uri.
        ChatPage page = pageForUser(resultUserID);
        if (uri != null && page != null)
            page.upload(uri, type);
    }

    void uploadCaptured(int resultCode, Intent data, TyteApi.MediaType type) {
        // Any code other than RESULT_OK, such as a cancelled capture, uploads nothing.
        if (resultCode != Activity.RESULT_OK)
            return;
        // Capture intents may return no data Uri; the output Uri then is the last one prepared.
        Uri uri = data != null ? data.getData() : null;
        if (uri == null)
            uri = FileUploadHelper.getLastUri();
        uploadTo(uri, type);
    }

    int indexOfTab(ChatFilter filter, int coUserID) {
        // Both the filter and the co-user must match: the same co-user id under another filter is
        // a different tab.
        for (int i = 0; i < tabs.size(); i++) {
            ChatTabModel t = tabs.get(i);
            if (t.getFilter() == filter && t.getCoUserID() == coUserID)
                return i;
        }
        return -1;
    }

    ChatPage pageAt(int position) {
        // Maps the position to its tab and then searches the live pages. The result is null for an
        // out-of-range position or a page that is not instantiated.
        if (position < 0 || position >= tabs.size())
            return null;
        ChatTabModel t = tabs.get(position);
        for (ChatPage page : pages) {
            if (page.getFilter() == t.getFilter() && page.getUserID() == t.getCoUserID())
                return page;
        }
        return null;
    }

    /**
     * The current page if it belongs to coUserID, otherwise the first page of that co-user.
     */
    ChatPage pageForUser(int coUserID) {
        // The filter is not compared here. If co-user 7 has tabs under two filters and the second
        // is showing, the result goes to that current page rather than to the first one found in
        // pages.
        ChatPage current = pager != null ? pageAt(pager.getCurrentItem()) : null;
        if (current != null && current.getUserID() == coUserID)
            return current;
        for (ChatPage page : pages) {
            if (page.getUserID() == coUserID)
                return page;
        }
        return null;
    }

    @Override
    public String getTitle() {
        // With no tabs the current item is still 0, and 0 < 0 fails, so the nickname from the
        // arguments is shown.
        if (pager != null && pager.getCurrentItem() < tabs.size())
            return tabs.get(pager.getCurrentItem()).getCoNickname();
        return nickname;
    }

    /**
     * The pager is built in code, so there is no layout of its own.
     */
    @Override
    public int getLayoutID() {
        // 0 tells BaseFragment there is no layout to inflate.
        return 0;
    }

    class ChatPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page view is its own key object, so identity is enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated unattached and added by hand below, after init.
            ChatPage page = (ChatPage) LayoutInflater.from(container.getContext()).inflate(ChatPage.LAYOUT, container, false);
            // init before attaching: the page reads its draft by co-user id when attached.
            page.init(ChatFragment.this, tabs.get(position));
            // Recorded so that pageAt and pageForUser can find it.
            pages.add(page);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            pages.remove(object);
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            ChatPage page = (ChatPage) object;
            int index = indexOfTab(page.getFilter(), page.getUserID());
            // If tabs were [A, B, C] and B was hidden, C's page returns 1 and B's page returns
            // POSITION_NONE, which makes the pager destroy it.
            return index == -1 ? POSITION_NONE : index;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            ChatTabModel t = tabs.get(position);
            int unread = t.getUnreadCount();
            // A tab with nickname "nick" and 3 unread shows "nick (3)". With 0 unread only the
            // nickname is shown.
            return unread > 0 ? t.getCoNickname() + " (" + unread + ")" : t.getCoNickname();
        }
    }
}
