/*
 * Lists the current chat user's group conversations and opens a group chat on tap; the add button
 * opens GroupAddAty. The list is rebuilt in onResume, and each group id is passed to
 * HxUtils.getUserInfo. onEvent(HxUser) redraws the rows while the screen is registered, between
 * onCreate and onDestroy.
 */
package com.brivotro.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bc.base.BaseAct;
import cn.ml.base.MLAdapterBase;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.easeui.model.HxUser;
import com.easemob.easeui.ui.EaseConversationListFragment;
import com.easemob.easeui.widget.EaseTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;
import com.brivotro.utils.HxUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组: the chat user's group conversations, named from the local store (HxUtils.getUserInfo asks for
 * unknown ones); the title bar's add button searches groups to join.
 */
public class GroupListAty extends BaseAct {

    @ViewInject(R.id.group_title_bar)
    private EaseTitleBar mTitleBar;
    @ViewInject(R.id.group_lv)
    private ListView mLv;

    private MLAdapterBase<EMConversation> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hx_group_list);
        ViewUtils.inject(this);

        mTitleBar.setTitle("群组");
        mTitleBar.setLeftImageResource(R.drawable.cm_btn_back);
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightImageResource(R.drawable.em_add);
        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAct(getAty(), GroupAddAty.class);
            }
        });

        // Reuses the conversation row adapter of the chat UI library with its row layout.
        mAdapter = new EaseConversationListFragment.ConversationAdapter(getAty(), R.layout.ease_row_conversation);
        mLv.setAdapter(mAdapter);
        // Registered so that onEvent(HxUser) redraws the list when info for a group arrives.
        EventBus.getDefault().register(this);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The extras "userId" and chatType 2 select ChatAty's group chat branch.
                startActivity(new Intent(getAty(), ChatAty.class)
                        .putExtra("userId", mAdapter.getItem(position).getUserName()).putExtra("chatType", 2));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<EMConversation> list = new ArrayList<>();
        for (EMConversation c : EMChatManager.getInstance().getAllConversations().values()) {
            // Only group conversations are kept; single chats are skipped.
            if (c.isGroup()) {
                list.add(c);
                // Called for every group on each resume; how names are fetched or cached is left
                // to HxUtils.
                HxUtils.getInstance(this).getUserInfo(c.getUserName());
            }
        }
        mAdapter.setData(list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate, so no more events reach the finished screen.
        EventBus.getDefault().unregister(this);
    }

    /** A group's info arrived and was stored. */
    public void onEvent(HxUser group) {
        // Redraws the rows with the same list, so they can show the newly stored info.
        mAdapter.notifyDataSetChanged();
    }
}
