/*
 * Lists chat conversations from EMChatManager in an adapter whose rows look up names in the local
 * store each time they are drawn. onResume reloads the list through refresh, and each HxUser event
 * on the default EventBus only redraws the rows, so names stored since the last draw appear. A tap
 * goes first to the optional click listener, then to the hosting activity, which must implement
 * IEvent because it is cast without a check.
 */
package com.easemob.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ml.base.MLAdapterBase;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.model.HxUser;
import com.easemob.easeui.utils.IEvent;
import com.easemob.easeui.utils.MLDBUtils;
import com.easemob.easeui.widget.EaseTitleBar;
import com.lidroid.xutils.db.sqlite.Selector;
import com.brivotro.R;
import com.brivotro.utils.HxUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话列表: the logged-in chat user's conversations. Reports to the activity (an IEvent):
 * 2 + "left" for the title bar's left button, 3 + HxUser for a single chat, 4 + group id for a group chat.
 * Names come from the local store; HxUtils.getUserInfo asks for unknown ones, shown when they arrive.
 */
public class EaseConversationListFragment extends Fragment {

    public interface EaseConversationListItemClickListener {
        void onListItemClicked(EMConversation conversation);
    }

    private EaseConversationListItemClickListener mListener;
    private MLAdapterBase<EMConversation> mAdapter;

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, the matching end of the fragment's life,
        // so the bus holds no reference to it afterwards.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /** A chat user's (or group's) info arrived and was stored. */
    public void onEvent(HxUser user) {
        // No reload is needed: setItemData reads the name from the local store on every redraw, so
        // a redraw picks up the new row.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ease_fragment_conversation_list, container, false);
        EaseTitleBar titleBar = (EaseTitleBar) view.findViewById(R.id.ease_title_bar);
        titleBar.setTitle("会话");
        titleBar.setLeftImageResource(R.drawable.home_tab_friends);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IEvent) getActivity()).onEvent(2, "left");
            }
        });
        mAdapter = new ConversationAdapter(getActivity(), R.layout.ease_row_conversation);
        ListView listView = (ListView) view.findViewById(R.id.ease_conversation_lv);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                EMConversation conversation = (EMConversation) parent.getItemAtPosition(position);
                if (mListener != null) {
                    mListener.onListItemClicked(conversation);
                }
                if (conversation.isGroup()) {
                    ((IEvent) getActivity()).onEvent(4, conversation.getUserName());
                } else {
                    HxUser user = findUser(conversation.getUserName());
                    // A peer that is not yet stored still opens, as a bare HxUser holding only its
                    // emId, so the activity never receives null with code 3.
                    if (user == null) {
                        user = new HxUser();
                        user.emId = conversation.getUserName();
                    }
                    ((IEvent) getActivity()).onEvent(3, user);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** Reloads the conversations that hold messages, latest first; asks the server for unknown peers. */
    public void refresh() {
        List<EMConversation> list = new ArrayList<>();
        for (EMConversation c : EMChatManager.getInstance().getAllConversations().values()) {
            // Conversations with no last message are left out, which also lets the comparator
            // below call getLastMessage without a null check.
            if (c.getLastMessage() != null) {
                list.add(c);
                // Called for every listed conversation on each refresh; the user info it brings
                // back reaches this screen through onEvent.
                HxUtils.getInstance(getActivity()).getUserInfo(c.getUserName());
            }
        }
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                // Arguments are swapped for newest first. With a at time 100 and b at 200,
                // Long.compare(200, 100) is positive, so b sorts ahead.
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        mAdapter.setData(list);
    }

    private static HxUser findUser(String emId) {
        // Matches on emId, not id, because a conversation's user name is the chat account; returns
        // null when no row matches.
        return MLDBUtils.getFirst(Selector.from(HxUser.class).where("emId", "=", emId));
    }

    /** A conversation row: the peer's (or group's) name from the local store, the last message, the unread count. */
    public static class ConversationAdapter extends MLAdapterBase<EMConversation> {

        public ConversationAdapter(android.content.Context context, int layout) {
            super(context, layout);
        }

        @Override
        protected void setItemData(View view, EMConversation data, int position) {
            String name = data.getUserName();
            HxUser user = findUser(name);
            // Falls back to the conversation's user name when there is no stored user or no stored
            // name, so an unknown peer shows its chat id until its info arrives.
            if (user != null && user.name != null) {
                name = user.name;
            }
            ((TextView) view.findViewById(R.id.ease_conversation_name)).setText(name);
            EMMessage last = data.getLastMessage();
            ((TextView) view.findViewById(R.id.ease_conversation_msg)).setText(last == null ? "" : last.getText());
            TextView unread = (TextView) view.findViewById(R.id.ease_conversation_unread);
            int count = data.getUnreadMsgCount();
            // Appending "" makes a String; passing the int itself to setText would look it up as a
            // string resource id.
            unread.setText(count + "");
            // GONE rather than INVISIBLE, so a row without unread messages does not keep the
            // badge's space.
            unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
