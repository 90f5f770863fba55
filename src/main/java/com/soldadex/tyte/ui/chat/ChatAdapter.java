package com.soldadex.tyte.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldadex.tyte.data.api.model.ChatMessageViewModel;
import com.soldadex.tyte.utils.ThreadPreconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one conversation. The item id is the message id, so the checked ids of the list are the
 * ids of the checked messages. Rows without a message have id 0.
 */
public class ChatAdapter extends BaseAdapter {

    final Context context;
    List<ChatMessageViewModel> datalist;
    final int padding;

    public ChatAdapter(Context context, List<ChatMessageViewModel> data) {
        this.context = context;
        this.datalist = data != null ? data : new ArrayList<>();
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
    }

    /**
     * The list is kept as given, like ExtendedAdapter does.
     */
    public void setData(List<ChatMessageViewModel> data) {
        datalist = data != null ? data : new ArrayList<>();
        update();
    }

    /**
     * Needs to be called from the gui thread.
     */
    public void update() {
        ThreadPreconditions.checkOnMainThread();
        notifyDataSetChanged();
    }

    public void remove(int position) {
        if (position >= 0 && position < datalist.size()) {
            datalist.remove(position);
            update();
        }
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public ChatMessageViewModel getItem(int position) {
        return datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        ChatMessageViewModel vm = position < datalist.size() ? datalist.get(position) : null;
        return vm != null && vm.msg != null ? vm.msg.msgID : 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowView row = convertView instanceof RowView ? (RowView) convertView : new RowView(context);
        row.render(getItem(position));
        return row;
    }

    /**
     * A bubble aligned to the end for own messages and to the start for the partner's. The
     * activated state marks rows checked in the list's selection mode.
     */
    class RowView extends LinearLayout {
        final TextView nickname;
        final TextView text;

        RowView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setPadding(padding, padding / 2, padding, padding / 2);
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[] { android.R.attr.state_activated }, new ColorDrawable(0x553399FF));
            bg.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
            setBackground(bg);

            nickname = new TextView(context);
            nickname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            addView(nickname, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            text = new TextView(context);
            text.setPadding(padding, padding, padding, padding);
            addView(text, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void render(ChatMessageViewModel vm) {
            int gravity = vm.isMyMessage ? Gravity.END : Gravity.START;
            setGravity(gravity);
            if (vm.msg == null) {
                nickname.setVisibility(GONE);
                text.setVisibility(GONE);
                return;
            }
            text.setVisibility(VISIBLE);
            text.setText(Html.fromHtml(vm.msg.getFullHtmlText()));
            text.setBackground(new ColorDrawable(vm.isMyMessage ? 0xFFDCF8C6 : 0xFFFFFFFF));
            text.setTextColor(Color.BLACK);
            if (vm.profileEssentials != null && !vm.isMyMessage) {
                nickname.setVisibility(VISIBLE);
                nickname.setText(String.valueOf(vm.profileEssentials.getNickname()));
            } else {
                nickname.setVisibility(GONE);
            }
        }
    }
}
