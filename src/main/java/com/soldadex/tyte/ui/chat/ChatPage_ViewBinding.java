package com.soldadex.tyte.ui.chat;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soldadex.tyte.R;

/**
 * Binds the annotated fields of ChatPage and wires its typing, send and attach handlers. unbind()
 * reverses all of it.
 */
public class ChatPage_ViewBinding implements Unbinder {
  private ChatPage target;

  private View chatView;
  private TextWatcher chatTextWatcher;
  private View sendView;
  private View attachView;

  public ChatPage_ViewBinding(ChatPage target) {
    this(target, target);
  }

  public ChatPage_ViewBinding(final ChatPage target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from chat_page.
    target.conversation = Utils.findRequiredViewAsType(source, R.id.convo, "field 'conversation'", ListView.class);
    target.composeBar = Utils.findRequiredViewAsType(source, R.id.compose_bar, "field 'composeBar'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.chat, "field 'chatTxt' and method 'onTyping'");
    target.chatTxt = Utils.castView(view, R.id.chat, "field 'chatTxt'", EditText.class);
    chatView = view;
    // Only onTextChanged is forwarded. The other two hooks exist because TextWatcher requires them.
    chatTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTyping(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(chatTextWatcher);
    view = Utils.findRequiredView(source, R.id.send, "field 'sendButton' and method 'sendClick'");
    target.sendButton = Utils.castView(view, R.id.send, "field 'sendButton'", ImageButton.class);
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.attach, "field 'attachButton' and method 'onAttachButtonClick'");
    target.attachButton = Utils.castView(view, R.id.attach, "field 'attachButton'", ImageButton.class);
    attachView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttachButtonClick(p0);
      }
    });
    target.deleteButton = Utils.findRequiredViewAsType(source, R.id.delete_button, "field 'deleteButton'", ImageButton.class);
    target.attachmentsContainer = Utils.findRequiredViewAsType(source, R.id.attachments, "field 'attachmentsContainer'", LinearLayout.class);
    target.msgLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'msgLoading'", ImageView.class);
  }

  @Override
  public void unbind() {
    ChatPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.conversation = null;
    target.composeBar = null;
    target.chatTxt = null;
    target.sendButton = null;
    target.attachButton = null;
    target.deleteButton = null;
    target.attachmentsContainer = null;
    target.msgLoading = null;

    ((TextView) chatView).removeTextChangedListener(chatTextWatcher);
    chatTextWatcher = null;
    chatView = null;
    sendView.setOnClickListener(null);
    sendView = null;
    attachView.setOnClickListener(null);
    attachView = null;
  }
}
