/*
 * Shows one shoutbox reply. render fills the nickname, small avatar, date and HTML-formatted text
 * from the model's entry. It also keeps the nickname, so touching the avatar or the nickname opens
 * that profile. The fields are bound in onFinishInflate, so render needs a view inflated from
 * LAYOUT. Unlike the post view, it sets no movement method on the text.
 */
package com.soldadex.tyte.ui.shoutbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.TyteApi;
import com.soldadex.tyte.ui.AdapterItemRenderer;
import com.soldadex.tyte.ui.actions.ShowProfileAction;
import com.soldadex.tyte.utils.TextHelper;

/**
 * Renders [ShoutBoxReplyModel]
 * @see com.soldadex.tyte.ui.shoutbox.ShoutBoxReplyModel
 */
public class ShoutBoxReplyView extends LinearLayout implements AdapterItemRenderer<ShoutboxAdapter, ShoutBoxReplyModel> {
    //
    //  BindView
    //
    @BindView(R.id.pic)
    ImageView pic;
    @BindView(R.id.nickname)
    TextView nicknameTxt;
    @BindView(R.id.text)
    TextView text;
    @BindView(R.id.date)
    TextView date;

    //
    //  Members
    //
    public static int LAYOUT = R.layout.shoutbox_reply;
    /**
     * Nickname of the most recently rendered entry; each render overwrites it, so touches open the
     * current entry's profile.
     */
    String nickname;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    public void render(ShoutboxAdapter adapter, int position, ShoutBoxReplyModel model) {
        // Saved before anything else, because userOnTouch reads it later.
        nickname = model.entry.nickname;
        // Nickname
        nicknameTxt.setText(nickname);
        // Pic
        SoldaDex.API().setImage(getContext(), pic, TyteApi.Size.Small,
                model.entry.imgsrc,
                0, 0,
                model.entry.explicit,
                model.entry.released);
        // Date
        date.setText(model.entry.date);
        // Text
        this.text.setText(TextHelper.textFromHtml(getContext(), this.text, model.entry.text, false));
    }

    //
    //  UI Callbacks
    //
    @OnTouch({R.id.nickname, R.id.pic})
    public boolean userOnTouch(View view, MotionEvent event) {
        // The profile opens only when the finger lifts, so one tap posts one action.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            ShowProfileAction.post(nickname);
        }
        // Returning true for every event, ACTION_DOWN included, means the view keeps receiving the
        // gesture and sees the later ACTION_UP.
        return true;
    }

    public ShoutBoxReplyView(Context context) {
        super(context);
    }

    public ShoutBoxReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShoutBoxReplyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
