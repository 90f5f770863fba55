/*
 * A list row that switches between a comment button and a text input for writing a shoutbox post.
 * The open flag and draft text live in the bound ShoutBoxButtonModel, so they come back when a
 * reused view renders the same item; render must run before any callback, since each callback
 * reads item. Tapping the button opens the input and shows the keyboard, and losing focus
 * collapses it again. Send trims the text, disables the field and calls shoutboxAdd. On success it
 * clears the field and fetches the shoutbox again; on failure it reopens the input and shows a
 * toast.
 */
package com.soldadex.tyte.ui.shoutbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.ShoutboxData;
import com.soldadex.tyte.ui.AdapterItemRenderer;
import com.soldadex.tyte.utils.UIHelper;

public class ShoutBoxButtonView extends LinearLayout implements AdapterItemRenderer<ShoutboxAdapter, ShoutBoxButtonModel> {
    //
    //  BindView
    //
    @BindView(R.id.comment)
    View commentBtn;
    @BindView(R.id.commentinput)
    View commentInput;
    @BindView(R.id.text)
    EditText shoutTxt;
    @BindView(R.id.send)
    ImageButton sendBtn;

    //
    //  Members
    //
    public static int LAYOUT = R.layout.shoutbox_button;
    /**
     * Tag for the debug log line written when the send request fails.
     */
    public static final String LOGTAG = ShoutBoxButtonView.class.getSimpleName();
    /**
     * Model of the current row; render sets it and every callback reads or writes it.
     */
    ShoutBoxButtonModel item;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The annotated fields and listeners are bound only once the child views exist; until then
        // the fields are null.
        ButterKnife.bind(this);
    }

    @Override
    public void render(ShoutboxAdapter adapter, int position, ShoutBoxButtonModel item) {
        this.item = item;
        // A recycled view shows this item's text (null empties the field) and state, not the last item's.
        shoutTxt.setText(item.text);
        // Applies the item's stored state; showTextBox writes the same value back into
        // item.opened.
        showTextBox(item.opened);
    }

    void showTextBox(boolean show) {
        // Stored in the model first, so the next render of this item restores the same state.
        item.opened = show;

        if(show) {
            // The hidden view is squeezed to 1 pixel high instead of having its visibility
            // changed, and the shown one wraps its content.
            commentInput.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            commentBtn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        } else {
            commentInput.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
            commentBtn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    //
    //  UI Callbacks
    //
    @OnClick(R.id.comment)
    void commentClicked() {
        showTextBox(true);

        // The keyboard is shown only if the field really took focus.
        boolean focus = shoutTxt.requestFocus();
        if(focus) {
            UIHelper.showKeyboard(shoutTxt, getContext());
        }
    }

    @OnTextChanged(R.id.text)
    void onTextChanged(CharSequence text) {
        // Each edit is saved to the model, so render can put the draft back after the view is
        // reused.
        item.text = text;
    }

    @OnFocusChange(R.id.text)
    void textUnfocused(boolean hasFocus) {
        if(!hasFocus) {
            showTextBox(false);
        }
    }

    @OnClick(R.id.send)
    void commentSend() {
        String text = shoutTxt.getText().toString().trim();
        // Blank input sends nothing; for example "  " trims to "" and the method returns.
        if(TextUtils.isEmpty(text)) {
            return;
        }

        // Disable shout field and hide keyboard
        UIHelper.hideKeyboard(shoutTxt, getContext());
        // The field stays disabled while the request is in flight and is enabled again in both
        // callbacks.
        shoutTxt.setEnabled(false);

        // Send comment
        SoldaDex.API().shoutboxAdd(text, item.cid, item.ucid, new Response.Listener<ShoutboxData>() {
            @Override
            public void onResponse(ShoutboxData response) {
                shoutTxt.setEnabled(true);
                // An error number of 0 means success; any other number shows the message from the
                // response.
                if(response.error.number == 0)  {
                    shoutTxt.setText("");
                    showTextBox(false);
                    // Fetches the shoutbox again so the new post can appear.
                    SoldaDex.API().shoutboxFetch(false);
                } else {
                    // The input stays open with its text, so the user can send again.
                    showTextBox(true);
                    Toast.makeText(getContext(), response.error.message, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                shoutTxt.setEnabled(true);
                showTextBox(true);

                // String.valueOf turns a null message into the text "null" for the log.
                Log.d(LOGTAG, String.valueOf(e.getMessage()));
                Toast.makeText(getContext(), SoldaDex.RES().getString(R.string.error_connection_short), Toast.LENGTH_LONG).show();
            }
        });
    }

    public ShoutBoxButtonView(Context context) {
        super(context);
    }

    /**
     * Constructor used when inflating from XML; onFinishInflate then does the binding.
     */
    public ShoutBoxButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShoutBoxButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
