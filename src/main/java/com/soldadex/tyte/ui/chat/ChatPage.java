/*
 * Shows one chat conversation with one other user under one filter. The page lists the messages,
 * lets the user write and send text with photo or video attachments or a picked location, and runs
 * batch actions on checked messages. init sets the partner's user ID, nickname and filter.
 * updateData, called by init and by the event bus, only accepts a model whose user ID and filter
 * both match those fields. Scrolling to the top asks the chat cache for older pages, and unread
 * incoming messages that come into view are marked read through the API. Attachments are uploaded
 * as soon as they are picked, and their server ids are gathered when the message is sent.
 */
package com.soldadex.tyte.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.otto.Subscribe;
import com.soldadex.tyte.GlideApp;
import com.soldadex.tyte.R;
import com.soldadex.tyte.Sounds;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.AppPrefs;
import com.soldadex.tyte.data.ProfilePrefs;
import com.soldadex.tyte.data.api.TyteApi;
import com.soldadex.tyte.data.api.model.AugmentedLocation;
import com.soldadex.tyte.data.api.model.ChatAction;
import com.soldadex.tyte.data.api.model.ChatActionResponse;
import com.soldadex.tyte.data.api.model.ChatCache;
import com.soldadex.tyte.data.api.model.ChatFilter;
import com.soldadex.tyte.data.api.model.ChatMessage;
import com.soldadex.tyte.data.api.model.ChatMessageViewModel;
import com.soldadex.tyte.data.api.model.ChatTabModel;
import com.soldadex.tyte.data.api.model.MessageAction;
import com.soldadex.tyte.data.api.model.MessageActionResponse;
import com.soldadex.tyte.data.api.model.Photo;
import com.soldadex.tyte.data.api.model.ResponseBase;
import com.soldadex.tyte.data.api.model.UploadResponse;
import com.soldadex.tyte.data.api.model.UserStatusResponse;
import com.soldadex.tyte.data.api.model.Video;
import com.soldadex.tyte.ui.actions.CheckNotificationPermissionsAction;
import com.soldadex.tyte.ui.actions.MediaPickedAction;
import com.soldadex.tyte.ui.actions.ShowMediaPickerAction;
import com.soldadex.tyte.ui.activities.LocationPickerActivity;
import com.soldadex.tyte.ui.fragments.ChatFragment;
import com.soldadex.tyte.ui.profile.ProfileImagesAdapter;
import com.soldadex.tyte.utils.FileUploadHelper;
import com.soldadex.tyte.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The page is its own listener for the modal multi-choice action mode of the message list and for
 * the attachment popup menu, so both sets of callbacks share the selection state and attachment
 * list below.
 */
public class ChatPage extends LinearLayout implements
        PopupMenu.OnMenuItemClickListener,
        AbsListView.MultiChoiceModeListener {

    /**
     * Fragment used to launch activities, switch tabs and refresh the UI. init must run before any
     * callback that dereferences host or data.
     */
    ChatFragment host;
    /**
     * Last model accepted by updateData. Response callbacks call markDirty on it after they change
     * a message's read or deleted state.
     */
    ChatTabModel data;

    /**
     * Number of rows checked in the current action mode. onItemCheckedStateChanged keeps it up to
     * date, and onDestroyActionMode resets it.
     */
    private int selectionCount = 0;

    @BindView(R.id.convo) ListView conversation;
    protected ProgressDialog progressDialog;
    ChatAdapter adapter;
    /**
     * Value taken from the model and passed to every postChat call. While it is null, updateData
     * keeps the text field disabled.
     */
    String crypt;
    @BindView(R.id.compose_bar) LinearLayout composeBar;
    @BindView(R.id.chat) EditText chatTxt;
    @BindView(R.id.send) ImageButton sendButton;
    @BindView(R.id.attach) ImageButton attachButton;
    @BindView(R.id.delete_button) ImageButton deleteButton;
    @BindView(R.id.attachments) LinearLayout attachmentsContainer;
    /** size in pixels of the attachment preview elements (40dp) */
    final int attachmentsSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, SoldaDex.RES().getDisplayMetrics());
    /**
     * Entries stay in the order they were added. sendClick only collects entries whose upload has
     * set a nonzero pid or vid, so placeholders that are still uploading are not sent.
     */
    final List<Object> attachments = new ArrayList<>(); // either a Photo or a Video

    public static final String TAG = "ChatPage";
    public static final int LAYOUT = R.layout.chat_page;
    /**
     * elapsedRealtime of the last typing notice. It starts at 0, so the first keystroke sends a
     * notice once more than 10 s have passed since boot.
     */
    long lastChatTypeSent = 0;
    /**
     * Guards against a second page request while one is pending. onScroll sets it, and updateData
     * clears it when new data arrives.
     */
    boolean downloading = false;
    /**
     * Server-side message count. Paging stops once fetchedChat reaches this value.
     */
    int totalChat = 0;
    /**
     * Number of messages loaded so far. It is -1 until the first updateData, when it is set to the
     * size of the model's chat list.
     */
    int fetchedChat = -1;

    @BindView(R.id.loading) ImageView msgLoading;

    /**
     * Blocks opening a second location picker. It stays set until onActivityResult receives
     * request code 500.
     */
    boolean isLocationBeingPicked = false;

    public ChatPage(Context context) {
        super(context);
    }

    public ChatPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);

        // An animated loading GIF serves as the list's empty view. updateData removes it once a
        // non-empty crypt arrives, so an empty conversation does not show the loader forever.
        GlideApp.with(this)
                .asGif()
                .load(R.drawable.msg_loading)
                .into(msgLoading);
        conversation.setEmptyView(msgLoading);

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);

        conversation.setOnScrollListener(new ScrollListener());
        // A long press starts an action mode that uses this class's
        // onCreate/onPrepare/onActionItemClicked callbacks. Selection is read back through
        // getCheckedItemPositions and getCheckedItemIds.
        conversation.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        conversation.setMultiChoiceModeListener(this);

        deleteButton.setOnClickListener(view -> {
            clearAttachments();
        });

        // The adapter starts with no data. updateData fills it through setData.
        adapter = new ChatAdapter(getContext(), null);

        conversation.setAdapter(adapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Restores the draft stored under the current userID. That value is 0 until init runs, so
        // init has to come before attachment for the right draft to load.
        chatTxt.setText(ProfilePrefs.get().getUnfinishedChatMessage(userID));
        // The @Subscribe methods (onUserStatusUpdate, updateData, mediapicked) only receive events
        // between attach and detach.
        SoldaDex.BUS().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        SoldaDex.BUS().unregister(this);
        // Saves the draft on detach so the text survives when the page is recreated. onTyping also
        // saves it on every change.
        ProfilePrefs.get().setUnfinishedChatMessage(userID, chatTxt.getText().toString());
        super.onDetachedFromWindow();
    }

    /**
     * The identity fields are set before updateData runs, because updateData drops any model whose
     * user ID or filter differs from them.
     */
    public void init(ChatFragment host, ChatTabModel data) {
        this.host = host;
        this.userID = data.getCoUserID();
        this.userNickname = data.getCoNickname();
        this.filter = data.getFilter();
        updateData(data);
    }

    @Override
    public String toString() {
        return "[" + userNickname + "]";
    }

    /**
     * userID and filter together decide which bus events belong to this page. They also key the
     * draft and the cache fetches.
     */
    int userID;
    String userNickname;
    ChatFilter filter;

    @Subscribe
    public void onUserStatusUpdate(UserStatusResponse status) {
        // Only a status change for this page's partner redraws the rows. The data itself does not
        // change.
        if (userID == status.userID) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Both init and the bus call this. For example, a page for user 7 with the ALL filter ignores
     * a model for user 7 with the SAVED filter. An accepted model replaces the whole list and the
     * paging counters.
     */
    @Subscribe
    public void updateData(ChatTabModel data) {
        if (data.getCoUserID() != userID || data.getFilter() != filter)
            return;
        userNickname = data.getCoNickname();
        // Once crypt is present, the loading GIF stops being the empty view and is hidden.
        if (!TextUtils.isEmpty(data.getCrypt())) {
            conversation.setEmptyView(null);
            msgLoading.setVisibility(View.GONE);
        }
        composeBar.setVisibility(data.isAnsweringForbidden() ? View.GONE : View.VISIBLE);
        // Clearing the flag here lets onScroll request the next older page after this one has
        // arrived.
        downloading = false;
        this.data = data;
        crypt = data.getCrypt();
        totalChat = data.getFullChatCount();
        // For example, totalChat 120 with 50 messages loaded lets onScroll fetch again when the
        // top is reached.
        fetchedChat = data.getChat().size();
        adapter.setData(data.getChat());
        // The text field is enabled only when crypt is non-null.
        chatTxt.setEnabled(crypt != null);
    }

    /**
     * Hides every item whose visibility depends on the selection. onPrepareActionMode, which runs
     * again after each check change, shows the ones that apply.
     */
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.menu_chatselect, menu);

        menu.findItem(R.id.action_save).setVisible(false);
        menu.findItem(R.id.action_unsave).setVisible(false);
        menu.findItem(R.id.action_read).setVisible(false);
        menu.findItem(R.id.action_unread).setVisible(false);
        menu.findItem(R.id.action_report).setVisible(false);

        return true;
    }

    /**
     * An item is shown if any checked incoming message needs it. For example, checking one read
     * and one unread incoming message shows both read and unread. Own messages never affect save
     * or read. They do hide report, because report stays visible only when no checked message is
     * the user's own.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        boolean unsave = false;
        boolean save = false;
        boolean unread = false;
        boolean read = false;
        boolean report = true;
        SparseBooleanArray selection = conversation.getCheckedItemPositions();
        final int adapterCount = adapter.getCount();
        for (int i = 0; i < selection.size(); i++) {
            if (selection.valueAt(i)) {
                int adapterPos = selection.keyAt(i);
                // Checked positions can outlive changes to the adapter data, so positions at or
                // past the current count are skipped.
                if (adapterCount > adapterPos) {
                    ChatMessageViewModel vm = adapter.getItem(adapterPos);
                    // Rows without a message are ignored when deciding which actions to show.
                    if (vm.msg != null) {
                        if (vm.isMyMessage) {
                            report = false;
                        }
                        else {
                            if (vm.msg.isRead)
                                unread = true;
                            else
                                read = true;
                            if (vm.msg.isSaved) {
                                unsave = true;
                            }
                            else
                                save = true;
                        }
                    }
                }
            }
        }
        menu.findItem(R.id.action_delete).setVisible(true);
        menu.findItem(R.id.action_save).setVisible(save);
        menu.findItem(R.id.action_unsave).setVisible(unsave);
        menu.findItem(R.id.action_read).setVisible(read);
        menu.findItem(R.id.action_unread).setVisible(unread);
        menu.findItem(R.id.action_report).setVisible(report);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            SpannableString spanString = new SpannableString(item.getTitle());
            spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanString.length(), 0); //fix the color to white
            item.setTitle(spanString);
        }

        return true;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // The counter is updated before it is compared. For example, checking three rows and then
        // unchecking one leaves 2 and a plural title for 2. At 0 the "none" string is shown
        // instead.
        if ((selectionCount += checked ? 1 : -1) == 0)
            mode.setTitle(R.string.usermedia_selected_none);
        else
            mode.setTitle(getResources().getQuantityString(R.plurals.usermedia_selected, selectionCount, selectionCount));
        // Re-runs onPrepareActionMode so the menu matches the new selection.
        mode.invalidate();
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Resets the counter so the next action mode starts counting from zero.
        selectionCount = 0;
    }

    /**
     * Joins nonzero ids with commas by adding a leading comma to each and dropping the first
     * character at the end. For example, {5, 0, 9} becomes ",5,9" and then "5,9". An input with no
     * nonzero id gives an empty string.
     */
    String ids2String(long[] ids) {
        StringBuilder sb = new StringBuilder();
        for (long id : ids)
            if (id != 0) {
                sb.append(",");
                sb.append(id);
            }
        return sb.substring(sb.length() > 0 ? 1 : 0);
    }

    /**
     * The id string is built up front because the report dialog's callback needs it. Copy and
     * report finish the mode right away. The other items map to a MessageAction that is sent per
     * message below. Unknown items return false.
     */
    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        String ids = ids2String(conversation.getCheckedItemIds());
        MessageAction action = null;

        switch (menuItem.getItemId()) {
            case R.id.action_delete:
                action = MessageAction.DELETE;
                break;
            case R.id.action_copy:
                // Builds plain text from each checked message in order of position, one line per
                // message.
                StringBuffer chatText = new StringBuffer();
                SparseBooleanArray selection = conversation.getCheckedItemPositions();
                final int adapterCount = adapter.getCount();
                for (int i = 0; i < selection.size(); i++) {
                    if (selection.valueAt(i)) {
                        int adapterPos = selection.keyAt(i);
                        if (adapterCount > adapterPos) {
                            ChatMessageViewModel vm = adapter.getItem(adapterPos);
                            if (vm.msg != null) {
                                // A nickname prefix is added when more than one message is
                                // checked.
                                if (conversation.getCheckedItemCount() > 1)
                                    chatText.append(vm.profileEssentials.getNickname() + ": ");
                                // The message HTML is converted to a Spanned, its plain characters
                                // are copied out, and each U+FFFC object replacement character,
                                // which stands where embedded objects such as images were, is
                                // turned into a space.
                                Spanned spanned = Html.fromHtml(vm.msg.getFullHtmlText());
                                char[] chars = new char[spanned.length()];
                                TextUtils.getChars(spanned, 0, spanned.length(), chars, 0);
                                chatText.append(new String(chars).replace('\uFFFC', ' '));
                                chatText.append("\n");
                            }
                        }
                    }
                }
                // The clipboard is fetched from the application context, and the text is stored
                // with a "Chat" label.
                ClipboardManager clipboard = (ClipboardManager) SoldaDex.APP().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Chat", chatText.toString());
                clipboard.setPrimaryClip(clip);

                actionMode.finish();
                return true;
            case R.id.action_save:
                action = MessageAction.SAVE;
                break;
            case R.id.action_unsave:
                action = MessageAction.UNSAVE;
                break;
            case R.id.action_read:
                action = MessageAction.READ;
                break;
            case R.id.action_unread:
                action = MessageAction.UNREAD;
                break;
            case R.id.action_report:
                // markSpam is sent only if OK is pressed in the confirmation dialog. It carries
                // all checked ids as one comma-separated string. The action mode finishes at once
                // without waiting for the dialog.
                UIHelper.alert(getContext(), 0,
                        getResources().getString(R.string.chat_spam_confirm),
                        null,
                        getResources().getString(R.string.ok),
                        (dialogInterface, i) -> SoldaDex.API().markSpam(null, ids, new Response.Listener<ResponseBase>() {
                                    @Override
                                    public void onResponse(ResponseBase response) {
                                        if (response.hasError())
                                            Toast.makeText(getContext(), response.error.message, Toast.LENGTH_SHORT)
                                                    .show();
                                        else
                                            Toast.makeText(getContext(), R.string.chat_spam_sent, Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(getContext(), R.string.network_error_1_unkown, Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }),
                        getResources().getString(R.string.cancel),
                        null, null, null);
                actionMode.finish();
                return true;
        }

        if (action != null) {
            SparseBooleanArray selection = conversation.getCheckedItemPositions();
            final int adapterCount = adapter.getCount();
            // Only positions that are checked, within the adapter's count, and backed by a message
            // send a request.
            for (int i = selection.size() - 1; i >= 0; i--) {
                if (selection.valueAt(i)) {
                    int adapterPos = selection.keyAt(i);
                    if (adapterCount > adapterPos) {
                        ChatMessageViewModel vm = adapter.getItem(adapterPos);
                        if (vm.msg != null) {
                            // For the user's own messages the partner is the recipient. For
                            // received messages it is the sender.
                            int otherUserID = vm.isMyMessage ? vm.msg.toUserID : vm.msg.fromUserID;
                            // The lambda needs an effectively final copy, because action is
                            // assigned inside the switch.
                            MessageAction finalAction = action;
                            // One request per checked message, walking positions from last to
                            // first. A delete removes the row of its message wherever that row is
                            // when the response arrives.
                            SoldaDex.API().messageAction(action, vm.msg.msgID, otherUserID,
                                    (MessageActionResponse response) -> {
                                        if (response.hasError())
                                            Toast.makeText(getContext(), response.error.message, Toast.LENGTH_SHORT)
                                                    .show();
                                        else {
                                            Toast.makeText(getContext(), response.messageText, Toast.LENGTH_SHORT)
                                                    .show();
                                            switch (finalAction) {
                                                case DELETE:
                                                    // Delete, read and unread call markDirty on the
                                                    // model. Save and unsave only update the message
                                                    // flag and redraw.
                                                    data.markDirty();
                                                    adapter.remove(adapter.datalist.indexOf(vm));
                                                    break;
                                                case SAVE:
                                                    vm.msg.isSaved = true;
                                                    adapter.update();
                                                    break;
                                                case UNSAVE:
                                                    vm.msg.isSaved = false;
                                                    adapter.update();
                                                    break;
                                                case READ:
                                                    vm.msg.isRead = true;
                                                    data.markDirty();
                                                    adapter.update();
                                                    break;
                                                case UNREAD:
                                                    vm.msg.isRead = false;
                                                    // Stops ScrollListener from marking the message read
                                                    // again while it is still on screen.
                                                    vm.dontMarkReadIfVisible = true;
                                                    data.markDirty();
                                                    adapter.update();
                                                    break;
                                            }
                                        }
                                    }, (VolleyError error) -> {
                                        Toast.makeText(getContext(), R.string.network_error_1_unkown, Toast.LENGTH_SHORT)
                                                .show();
                                    });
                        }
                    }
                }
            }

            // The mode ends as soon as the requests are queued. Rows change later, when each
            // response arrives.
            actionMode.finish();
            return true;
        }

        return false;
    }

    /**
     * Marks the unread incoming messages currently on screen as read. Unlike ScrollListener, it
     * neither skips rows flagged dontMarkReadIfVisible nor checks whether this page is current.
     */
    public void checkVisible() {
        int first = conversation.getFirstVisiblePosition();
        int last = conversation.getLastVisiblePosition();
        for (int position = first; position <= last; position++) {
            if (position < adapter.getCount()) {
                Object item = adapter.getItem(position);
                if (item instanceof ChatMessageViewModel) {
                    final ChatMessageViewModel m = (ChatMessageViewModel) item;
                    final ChatMessage chat = m.msg;
                    if (chat != null && !m.isMyMessage && !chat.isRead) {
                        // readRequestSent prevents a second request for the same message while one
                        // is pending. A successful response clears it at the same time as setting
                        // isRead.
                        if (!chat.readRequestSent) {
                            chat.readRequestSent = true;
                            SoldaDex.API().chatAction(ChatAction.READ, chat.fromUserID, chat.msgID,
                                    (ChatActionResponse response) -> {
                                        // Success is judged by error.number being 0. Any other
                                        // number shows the server's message as a toast.
                                        if (response.error.number != 0)
                                            Toast.makeText(getContext(), response.error.message, Toast.LENGTH_SHORT)
                                                    .show();
                                        else {
                                            chat.isRead = true;
                                            chat.readRequestSent = false;
                                            data.markDirty();
                                            // After a read succeeds, both the host and this list
                                            // are refreshed so the unread state is updated
                                            // everywhere.
                                            host.forceUIUpdate();
                                            adapter.update();
                                        }
                                    },
                                    e -> {});
                        }
                    }
                }
            }
        }
    }
    /**
     * Runs on every scroll callback. It handles paging older messages and marking visible messages
     * read.
     */
    class ScrollListener implements AbsListView.OnScrollListener {
        @Override public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // load older messages when the top of the list is reached
            if (!downloading && totalItemCount > 0 && firstVisibleItem == 0 && fetchedChat < totalChat) {
                downloading = true;
                // The smallest message id loaded is passed as the bound, so the cache fetches
                // messages older than it.
                long before = data.getMinMID();
                ChatCache cc = ChatCache.getChatCacheForCurrentProfile();
                if (cc != null)
                    cc.fetchPaged(filter, userID, before);
            }

            // Read marking only happens on the host's current page, so neighbouring pages that are
            // built but not shown do not mark their messages read.
            if (totalItemCount > 0 && visibleItemCount > 0 && host.isCurrentPage(ChatPage.this)) {
                for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                    if (i < adapter.getCount()) {
                        Object item = adapter.getItem(i);
                        if (item instanceof ChatMessageViewModel) {
                            final ChatMessageViewModel m = (ChatMessageViewModel) item;
                            // Rows the user explicitly marked unread are skipped so that scrolling
                            // does not undo that action.
                            if (m.dontMarkReadIfVisible)
                                continue;
                            final ChatMessage chat = m.msg;
                            if (chat != null && !m.isMyMessage && !chat.isRead) {
                                if (!chat.readRequestSent) {
                                    chat.readRequestSent = true;
                                    SoldaDex.API().chatAction(ChatAction.READ, chat.fromUserID, chat.msgID,
                                            (ChatActionResponse response) -> {
                                                if (response.error.number != 0)
                                                    Toast.makeText(getContext(), response.error.message,
                                                            Toast.LENGTH_SHORT).show();
                                                else {
                                                    chat.isRead = true;
                                                    chat.readRequestSent = false;
                                                    data.markDirty();
                                                    host.forceUIUpdate();
                                                    adapter.update();
                                                }
                                            },
                                            new Response.ErrorListener() {
                                                @Override public void onErrorResponse(VolleyError error) {
                                                }
                                            });
                                }
                            }
                        }
                    }
                }
            }
        }
        @Override public void onScrollStateChanged(AbsListView absListView, int i) {
        }
    }

    @OnTextChanged(R.id.chat) public void onTyping(CharSequence text) {
        // The draft is stored on every change, including the setText in onAttachedToWindow. Only
        // the typing notice is throttled.
        ProfilePrefs.get().setUnfinishedChatMessage(userID, text.toString());

        // send the typing notification at most every 10 seconds
        final long now = SystemClock.elapsedRealtime();
        // lastChatTypeSent only moves when a notice is sent. For example, keystrokes at 0 s, 4 s
        // and 11 s send notices at 0 s and 11 s only.
        if (now - lastChatTypeSent < 10000)
            return;
        lastChatTypeSent = now;
        SoldaDex.API().chatType(userID, null, null);
    }

    /**
     * Sends the trimmed text together with the ids of uploaded attachments. For example, photos
     * with pid 12 and 0 plus a video with vid 7 give pics "12" and vids "7". When the text is
     * empty and there are no ids, nothing is sent.
     */
    @OnClick(R.id.send) public void sendClick(View textView) {
        final String chatText = chatTxt.getText().toString().trim();
        String pics = "";
        String vids = "";
        for (Object attachment : attachments) {
            if (attachment instanceof Photo) {
                Photo photo = (Photo) attachment;
                if (photo.pid != 0)
                    pics += "," + photo.pid;
            }
        }
        // Drops the leading comma, or uses null when no photo has an id yet.
        pics = TextUtils.isEmpty(pics) ? null : pics.substring(1);
        for (Object attachment : attachments) {
            if (attachment instanceof Video) {
                Video video = (Video) attachment;
                if (video.vid != 0)
                    vids += "," + video.vid;
            }
        }
        vids = TextUtils.isEmpty(vids) ? null : vids.substring(1);

        if (!TextUtils.isEmpty(chatText) || pics != null || vids != null) {
            // Editing is blocked while the request is in flight. The success, server-error and
            // network-error paths each re-enable it.
            chatTxt.setEnabled(false);
            SoldaDex.API().postChat(userID, userNickname, false, crypt, chatText,
                    pics,
                    vids, null, null,
                    response -> {
                        if (!response.hasError()) {
                            // On success the text and the stored draft are both cleared, so the
                            // draft is not restored on the next attach.
                            chatTxt.setText("");
                            ProfilePrefs.get().setUnfinishedChatMessage(userID, null);
                            chatTxt.setEnabled(true);
                            clearAttachments();

                            if (data.getFilter() == ChatFilter.SAVED) {
                                // sent from the saved view: hide this tab again
                                data.setVisibility(false);
                            }

                            // Makes sure the ALL tab for this user exists and refreshes its newest
                            // page (no before bound), then switches to that tab so the sent
                            // message is shown.
                            ChatCache cc = ChatCache.getChatCacheForCurrentProfile();
                            if (cc != null) {
                                cc.ensureTabIsVisible(ChatFilter.ALL, userID, userNickname);
                                cc.fetchPaged(ChatFilter.ALL, userID, null);
                            }

                            host.forceUIUpdate();
                            host.jumpToTab(ChatFilter.ALL, userID);

                            // The sent sound plays unless the app.bar_sound preference is false.
                            // It defaults to true.
                            if (AppPrefs.get().getPref().getBoolean("app.bar_sound", true))
                                Sounds.play(Sounds.soundIdMessageSent);

                            // The notification permission check is posted 3 s after the send, on
                            // the UI thread.
                            UIHelper.scheduleFutureOnUIThread(3000, () -> CheckNotificationPermissionsAction.post(true));
                        }
                        else {
                            Toast.makeText(getContext(), response.error.message, Toast.LENGTH_SHORT)
                                    .show();
                            chatTxt.setEnabled(true);
                        }
                    },
                    e -> {
                        Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                        chatTxt.setEnabled(true);
                    });
        }
    }

    /**
     * Builds the attachment popup with this page as its click listener. The take-picture and
     * take-video items are hidden on devices without camera support.
     */
    @OnClick(R.id.attach) public void onAttachButtonClick(View view) {
        PopupMenu popup = new PopupMenu(getContext(), attachButton);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.chat_attachments);
        boolean deviceSupportingCamera = UIHelper.isDeviceSupportingCamera(getContext());
        Menu menu = popup.getMenu();
        menu.findItem(R.id.takePicture).setVisible(deviceSupportingCamera);
        menu.findItem(R.id.takeVideo).setVisible(deviceSupportingCamera);
        popup.show();
    }

    /**
     * The progress dialog stays up until onActivityResult with request code 500 dismisses it. The
     * guard flag blocks repeat taps in the meantime. userID is passed to the host along with the
     * request code.
     */
    protected void pickLocation(AugmentedLocation currentCoordinates) {
        if (!isLocationBeingPicked) {
            isLocationBeingPicked = true;
            progressDialog.setMessage(host.getString(R.string.opening_picker));
            progressDialog.show();
            Intent intent = LocationPickerActivity.newIntent(host.getString(R.string.pick_location),
                    currentCoordinates);
            host.startActivityForResult(userID, intent, 500);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // On API level Q and later, the four camera and gallery items are handed to the host's
        // launchActivityResultContracts together with userID, and no intent is built here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                (id == R.id.takePicture ||
                id == R.id.takeVideo ||
                id == R.id.pickPicture ||
                id == R.id.pickVideo)) {
            host.launchActivityResultContracts(userID, menuItem.getItemId());
            return true;
        }

        Intent i = null;
        int CODE = 0;
        // Below that level, each item maps to a request code that onActivityResult matches: 100
        // picks a picture, 200 picks a video, 300 takes a picture and 400 records a video. The
        // gallery items post ShowMediaPickerAction instead and return at once.
        switch (menuItem.getItemId()) {
            case R.id.pickPosition:
                pickLocation(SoldaDex.APP().getLastKnownLocation());
                return true;
            case R.id.pickPicture:
                CODE = 100;
                i = FileUploadHelper.pickImageIntent();
                // A null intent leads to a storage permission request. The toast below is then
                // shown and the method returns false.
                if (i == null)
                    ActivityCompat.requestPermissions(host.getActivity(),
                            new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 22002);
                break;
            case R.id.pickGalPicture:
                ShowMediaPickerAction.post(userID, 1);
                return true;
            case R.id.takePicture:
                // Capturing needs external storage. Without it, a toast is shown and the click
                // still counts as handled.
                if (!FileUploadHelper.externalStorageReady()) {
                    Toast.makeText(SoldaDex.APP(), R.string.capture_media_external_storage_error, Toast.LENGTH_LONG).show();
                    return true;
                }
                CODE = 300;
                i = FileUploadHelper.captureImageIntent(host.getActivity());
                if (i == null)
                    ActivityCompat.requestPermissions(host.getActivity(),
                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 22002);
                break;
            case R.id.pickVideo:
                CODE = 200;
                i = FileUploadHelper.pickVideoIntent();
                if (i == null)
                    ActivityCompat.requestPermissions(host.getActivity(),
                            new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 22002);
                break;
            case R.id.pickGalVideo:
                ShowMediaPickerAction.post(userID, 2);
                return true;
            case R.id.takeVideo:
                if (!FileUploadHelper.externalStorageReady()) {
                    Toast.makeText(SoldaDex.APP(), R.string.capture_media_external_storage_error, Toast.LENGTH_LONG).show();
                    return true;
                }
                CODE = 400;
                i = FileUploadHelper.recordVideoIntent(host.getActivity());
                if (i == null)
                    ActivityCompat.requestPermissions(host.getActivity(),
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 22002);
                break;
            default:
                return false;
        }
        // Starting the activity can throw, for example when no activity handles the intent. The
        // exception is caught and reported as a toast.
        if (i != null) {
            try {
                host.startActivityForResult(userID, i, CODE);
            }
            catch (Exception e) {
                Toast.makeText(SoldaDex.APP(), "Can't start Intent for selected Action", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(SoldaDex.APP(), "No Intent found for selected Action", Toast.LENGTH_SHORT).show();
        }

        // Returns true only when an intent was built, whether or not starting it succeeded.
        return i != null;
    }

    @Subscribe
    public void mediapicked(MediaPickedAction action) {
        // Only events for this page's partner are applied. Picked media are appended as they are,
        // without an upload step here, and a null media list just re-renders.
        if (action.userID != userID)
            return;
        if (action.media != null) {
            int count = action.media.size();
            for (int i = 0; i < count; i++)
                attachments.add(action.media.get(i));
        }
        renderAttachments();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Location results are handled first. The dialog and the guard flag are reset for any
        // result code, and the chained requests run only on RESULT_OK with a location present.
        if (requestCode == 500) {
            progressDialog.dismiss();
            isLocationBeingPicked = false;
            if (resultCode == Activity.RESULT_OK) {
                AugmentedLocation locationData = data.getParcelableExtra(LocationPickerActivity.PICKED_LOCATION);
                if (locationData == null) {
                    Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The picked location is stored first, and its pid is then posted as a chat
                    // message. A failure of either request is shown as a toast.
                    Response.ErrorListener failed = error -> Toast.makeText(getContext(), R.string.network_error_1_unkown, Toast.LENGTH_SHORT).show();
                    SoldaDex.API().setLocation("chatpos", locationData,
                            pos -> SoldaDex.API().postChat(userID, userNickname, false, crypt, null,
                                    null,
                                    null, null, pos.pid,
                                    response -> {
                                        if (!response.hasError()) {
                                            ChatCache cc = ChatCache.getChatCacheForCurrentProfile();
                                            if (cc != null) {
                                                cc.ensureTabIsVisible(ChatFilter.ALL, userID, userNickname);
                                                cc.fetchPaged(ChatFilter.ALL, userID, null);
                                            }

                                            host.forceUIUpdate();
                                            host.jumpToTab(ChatFilter.ALL, userID);
                                        } else {
                                            Toast.makeText(getContext(), response.error.message, Toast.LENGTH_SHORT).show();
                                        }
                                    }, failed),
                            failed);
                }
            }
            return;
        }
        // Media results are only used when the activity reports RESULT_OK.
        if (resultCode != Activity.RESULT_OK)
            return;

        // Capture intents can return no data URI. In that case the URI remembered by
        // FileUploadHelper is used instead.
        Uri selectedMediaUri = data != null ? data.getData() : null;
        if (selectedMediaUri == null) {
            selectedMediaUri = FileUploadHelper.getLastUri();
        }
        if (selectedMediaUri != null && !selectedMediaUri.toString().isEmpty()) {
            switch (requestCode) {
                case 100:
                    // For picked files (100 and 200), only the read-grant bit is kept from the
                    // result flags and taken as a persistable permission before the upload.
                    // Captures (300 and 400) skip this step.
                    int takeFlags = data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
                    host.getActivity().getContentResolver().takePersistableUriPermission(selectedMediaUri, takeFlags);
                    upload(selectedMediaUri, TyteApi.MediaType.PHOTO);
                    break;
                case 200:
                    int takeFlags2 = data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
                    host.getActivity().getContentResolver().takePersistableUriPermission(selectedMediaUri, takeFlags2);
                    upload(selectedMediaUri, TyteApi.MediaType.VIDEO);
                    break;
                case 300:
                    upload(selectedMediaUri, TyteApi.MediaType.PHOTO);
                    break;
                case 400:
                    upload(selectedMediaUri, TyteApi.MediaType.VIDEO);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows a placeholder built from the local URI straight away. A successful upload fills in the
     * server image and the pid or vid, so sendClick will include it. A failed upload removes the
     * placeholder.
     */
    public void upload(Uri uri, TyteApi.MediaType mediaType) {
        if (!FileUploadHelper.uriAvailable(uri)) {
            AppPrefs.get().setUriErrorHappened();
            Toast.makeText(getContext(), R.string.capture_media_uri_unavailable_error,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Both objects are created so the callback can pick the one that matches mediaType, but
        // only that one is added to the list.
        final Photo preShow = new Photo(uri);
        final Video preShowVid = new Video(uri);
        attachments.add(mediaType == TyteApi.MediaType.PHOTO ? preShow : preShowVid);
        renderAttachments();
        SoldaDex.API().uploadMedia(uri, mediaType, TyteApi.PrivacyMode.Chat, false,
                new TyteApi.UploadListener() {
                    @Override
                    public void onUploadFinished(Uri fileUri, UploadResponse response, Error error) {
                        // Without a response the error branch below removes the placeholder.
                        if (response == null && error == null) {
                            return;
                        }
                        if (response != null && response.hasError()) {
                            // Removes the same instance that was added above, so other attachments
                            // are left alone.
                            removeAttachment(mediaType == TyteApi.MediaType.PHOTO ? preShow : preShowVid);
                            Toast.makeText(getContext(), response.error.message, Toast.LENGTH_SHORT).show();
                        }
                        else if (error != null) {
                            removeAttachment(mediaType == TyteApi.MediaType.PHOTO ? preShow : preShowVid);
                            Toast.makeText(getContext(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // Filling in the id is what makes the attachment count in sendClick.
                            // Clearing preview and setting imgsrc switch the thumbnail to the
                            // server image.
                            if (mediaType == TyteApi.MediaType.PHOTO) {
                                preShow.imgsrc = response.imgSrc;
                                preShow.pid = response.pid;
                                preShow.explicit = false;
                                preShow.released = true;
                                preShow.preview = null;
                            }
                            else {
                                preShowVid.imgsrc = response.imgSrc;
                                preShowVid.vid = response.vid;
                                preShowVid.explicit = false;
                                preShowVid.released = true;
                                preShowVid.preview = null;
                            }
                            // Re-rendering replaces the local preview view with one built from the
                            // updated object.
                            renderAttachments();
                        }
                    }
                    @Override
                    public void onUploadProgressed(Uri uri, long current, long total) {
                    }
                }
        );
    }

    /**
     * Rebuilds the whole strip on every call. Each attachment gets a view of attachmentsSize
     * pixels from a local ProfileImagesAdapter, which is separate from the chat list adapter
     * field. The delete button is added last, so it always sits at the end, and the strip is
     * hidden when the list is empty.
     */
    private void renderAttachments() {
        attachmentsContainer.removeAllViews();
        if (attachments.size() == 0) {
            attachmentsContainer.setVisibility(View.GONE);
        }
        else {
            ProfileImagesAdapter adapter = new ProfileImagesAdapter(getContext());
            adapter.setData(attachments, 0, attachments.size(), attachmentsSize);
            adapter.setPlayButtonSmall(true);
            for (int i = 0; i < adapter.getCount(); i++) {
                attachmentsContainer.addView(adapter.getView(i, null, attachmentsContainer));
            }
            // removeAllViews detached the delete button as well, so it is added back on each
            // render.
            attachmentsContainer.addView(deleteButton);
            attachmentsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used by the delete button and after a successful send. It drops every entry, including
     * placeholders whose upload is still running.
     */
    private void clearAttachments() {
        attachments.clear();
        renderAttachments();
    }
    /**
     * Removes a single entry by object and redraws the strip. upload uses it when an upload fails.
     */
    private void removeAttachment(Object media) {
        attachments.remove(media);
        renderAttachments();
    }

    /**
     * Together with getUserID, this identifies which conversation and filter the page shows.
     */
    public ChatFilter getFilter() {
        return filter;
    }
    public int getUserID() {
        return userID;
    }
}
