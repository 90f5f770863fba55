/*
 * Renders one profile list item as a square tile. The tile shows a nickname colored by online
 * status, a distance, a picture and two badge groups with counters, and the whole tile is hidden
 * when the item is null. render stores the adapter, item and position so the click handler can
 * later open the profile or a payment prompt. The long-click handler uses the same stored values
 * to offer the adapter's profile operations for that position. Child views are bound in
 * onFinishInflate, so render needs inflation to have finished first.
 */
package com.soldadex.tyte.ui.userlist;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.TyteApi;
import com.soldadex.tyte.data.api.model.ProfileListItem;
import com.soldadex.tyte.ui.AdapterItemRenderer;
import com.soldadex.tyte.ui.actions.ShowPaymentAction;
import com.soldadex.tyte.ui.actions.ShowProfileAction;
import com.soldadex.tyte.utils.TextHelper;

import java.util.Locale;

public class UserSquareView extends RelativeLayout implements AdapterItemRenderer<ProfileListAdapter, ProfileListItem> {
    public static final int LAYOUT = R.layout.userlist_square;

    @BindView(R.id.pic) ImageView pic;
    @BindView(R.id.nickname) TextView nicknameView;
    @BindView(R.id.distance) TextView distanceView;

    @BindView(R.id.smileylayout) RelativeLayout smileyLayout;
    @BindView(R.id.smiley) ImageView smiley;
    @BindView(R.id.smileycounterlayout) RelativeLayout smileyCounterLayout;
    @BindView(R.id.smileycounter) TextView smileyCounter;

    @BindView(R.id.hotlayout) RelativeLayout hotLayout;
    @BindView(R.id.hot) ImageView hot;
    @BindView(R.id.hotcounterlayout) RelativeLayout hotCounterLayout;
    @BindView(R.id.hotcounter) TextView hotCounter;

    /**
     * Set by render and read by the click handlers; before the first render they are null and 0.
     */
    ProfileListAdapter adapter;
    ProfileListItem item;
    int position;

    public UserSquareView(Context context) {
        super(context);
    }

    public UserSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserSquareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    public void render(ProfileListAdapter adapter, int position, ProfileListItem item) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;

        // INVISIBLE rather than GONE keeps the tile's space in its parent when the item is null.
        setVisibility(item == null ? INVISIBLE : VISIBLE);

        if (item != null) {
            String nickame = item.nickname;

            // A premium-only item seen by a user who lacks premium, or when there is no user data,
            // has its nickname cut to its first character plus an ellipsis, so "abc" becomes "a…".
            // The length check keeps charAt(0) from running on an empty nickname.
            if (item.premiumonly &&
                    (SoldaDex.API().getUserData() == null || !SoldaDex.API().getUserData().userHasPremium()) &&
                    item.nickname.length() > 0) {
                nickame = String.format("%c…", item.nickname.charAt(0));
            }

            nicknameView.setText(nickame);
            if (item.onlineStatus != null) {
                nicknameView.setTextColor(item.onlineStatus.getColor());
            } else {
                nicknameView.setTextColor(Color.WHITE);
            }
            distanceView.setText(TextHelper.formatDistance(item.distance, item.secureShortDistance));

            // Missing extra data counts as zero. A count of 0 hides the badge; a count of 1 shows
            // the icon but leaves the counter bubble invisible; 2 or more also shows the counter,
            // capped at 99, so 150 displays as 99.
            int dickyCount = item.extra != null ? item.extra.dickyCount : 0;
            hotLayout.setVisibility(dickyCount > 0 ? VISIBLE : GONE);
            hot.setVisibility(dickyCount > 0 ? VISIBLE : GONE);
            hotCounterLayout.setVisibility(dickyCount > 1 ? VISIBLE : INVISIBLE);
            hotCounter.setText(String.format(Locale.getDefault(), "%d", Math.min(99, dickyCount)));

            int smileyCount = item.extra != null ? item.extra.smileyCount : 0;
            smileyLayout.setVisibility(smileyCount > 0 ? VISIBLE : GONE);
            smiley.setVisibility(smileyCount > 0 ? VISIBLE : GONE);
            smileyCounterLayout.setVisibility(smileyCount > 1 ? VISIBLE : INVISIBLE);
            smileyCounter.setText(String.format(Locale.getDefault(), "%d", Math.min(99, smileyCount)));

            // Loads the small-size picture; the explicit and released flags go through to the
            // API's image loader.
            SoldaDex.API().setImage(
                    getContext(),
                    pic,
                    TyteApi.Size.Small,
                    item.imgsrc,
                    0,
                    0,
                    item.explicit,
                    item.released);
        }
    }


    @OnClick(R.id.profile_view) void onClick() {
        // Repeats render's premium rule: a user without premium gets a payment prompt instead of
        // the profile.
        if (item.premiumonly && (SoldaDex.API().getUserData() == null || !SoldaDex.API().getUserData().userHasPremium())) {
            ShowPaymentAction.post(null, null, getResources().getString(R.string.premium_msg_more_profiles));
            return;
        }
        // A tap on a blocked item does nothing, while a barred item shows its blocking reason as a
        // toast instead of opening the profile.
        if (item.isBlocked()) {
            return;
        }
        if (item.isBarred()) {
            Toast.makeText(getContext(), item.blockingReasonDescription, Toast.LENGTH_SHORT).show();
        }
        else {
            ShowProfileAction.post(item);
        }
    }

    @OnLongClick(R.id.profile_view) boolean onLongClick() {
        // Menu item ids equal the indices into profileOperations, so the chosen id maps straight
        // back to its operation, which runs for this tile's position. Returning false when there
        // are no operations leaves the long press unconsumed.
        if (adapter.profileOperations != null && adapter.profileOperations.size() > 0) {
            PopupMenu popup = new PopupMenu(getContext(), this);
            Menu menu = popup.getMenu();

            for (int i=0; i<adapter.profileOperations.size(); i++) {
                menu.add(0, i, i, adapter.profileOperations.get(i).title);
            }

            popup.setOnMenuItemClickListener(menuItem -> {
                adapter.performProfileOperation(menuItem.getItemId(), position);
                return true;
            });
            popup.show();
            return true;
        }
        return false;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions makes the tile square, so a width of 120 px
        // gives a height of 120 px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Reports the width as the new height as well, in line with the square measurement.
        super.onSizeChanged(w, w, oldw, oldh);
    }
}
