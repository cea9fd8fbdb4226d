/*
 * Opens a single or group chat, lists all messages of its conversation and sends text messages.
 * The sender is shown as "我" for the current user and otherwise as a name from the intent user or
 * the local store. After each send the list is reloaded from the conversation.
 */
package com.brivotro.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bc.base.BaseAct;
import cn.ml.base.MLAdapterBase;
import cn.ml.base.utils.MLStrUtil;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.model.HxUser;
import com.easemob.easeui.utils.Contants;
import com.easemob.easeui.utils.MLDBUtils;
import com.easemob.easeui.widget.EaseTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;

/**
 * 聊天: EXTRA_USER (HxUser) for a single chat with user.emId, or "userId" + "chatType" 2 for a group chat.
 * Group and sender names come from the local store when it has them.
 */
public class ChatAty extends BaseAct {

    @ViewInject(R.id.chat_title_bar)
    private EaseTitleBar mTitleBar;
    @ViewInject(R.id.chat_lv)
    private ListView mLv;
    @ViewInject(R.id.chat_et_content)
    private EditText mEtContent;

    private HxUser mUser;
    private String mToId;
    private boolean mGroup;
    private EMConversation mConversation;
    private MLAdapterBase<EMMessage> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hx_chat);
        ViewUtils.inject(this);

        mUser = (HxUser) getIntent().getSerializableExtra(Contants.EXTRA_USER);
        // An intent user means a single chat; otherwise the partner id and chat type come from
        // plain extras.
        if (mUser != null) {
            mToId = mUser.emId;
            // The title falls back to the account id when the user has no name.
            mTitleBar.setTitle(mUser.name == null ? mUser.emId : mUser.name);
        } else {
            mToId = getIntent().getStringExtra("userId");
            // chatType defaults to 1, and only the value 2 marks a group chat.
            mGroup = getIntent().getIntExtra("chatType", 1) == 2;
            mTitleBar.setTitle(nameOf(mToId));
        }
        mTitleBar.setLeftImageResource(R.drawable.cm_btn_back);
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The current account, captured once, is compared against each message's sender.
        final String me = EMChatManager.getInstance().getCurrentUser();
        mAdapter = new MLAdapterBase<EMMessage>(getAty(), R.layout.hx_chat_item) {
            @Override
            protected void setItemData(View view, EMMessage data, int position) {
                String from = data.getFrom();
                if (MLStrUtil.compare(from, me)) {
                    from = "我";
                } else if (mUser != null && mUser.name != null) {
                    from = mUser.name;
                } else {
                    // In a group chat, or when the intent user has no name, the sender is looked
                    // up in the local store.
                    from = nameOf(from);
                }
                ((TextView) view.findViewById(R.id.chat_item_from)).setText(from);
                ((TextView) view.findViewById(R.id.chat_item_text)).setText(data.getText());
            }
        };
        mLv.setAdapter(mAdapter);

        // The group flag must match the chat type, or the wrong conversation is opened.
        mConversation = EMChatManager.getInstance().getConversation(mToId, mGroup);
        // Opening the chat marks all its messages as read.
        mConversation.markAllMessagesAsRead();
        mAdapter.setData(mConversation.getAllMessages());
    }

    private static String nameOf(String emId) {
        // Takes the first stored user with this emId; with no match or no name, the id itself is
        // returned.
        HxUser user = MLDBUtils.getFirst(Selector.from(HxUser.class).where("emId", "=", emId));
        return user == null || user.name == null ? emId : user.name;
    }

    @OnClick(R.id.chat_btn_send)
    public void sendOnClick(View view) {
        String content = mEtContent.getText().toString();
        // Empty input sends nothing.
        if (MLStrUtil.isEmpty(content)) {
            return;
        }
        EMMessage msg = EMMessage.createTxtSendMessage(content, mToId);
        // Without GroupChat the message would be sent as a single chat to the group id.
        if (mGroup) {
            msg.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMChatManager.getInstance().sendMessage(msg);
        mEtContent.setText("");
        // Reloads the list so the message just sent appears, then jumps to the last row.
        mAdapter.setData(mConversation.getAllMessages());
        mLv.setSelection(mAdapter.getCount() - 1);
    }
}
