/*
 * Lists the user's push messages in pages, with pull-down to reload and pull-up to load more, and
 * opens a detail screen when a row is tapped. The swipe listener sets isRefresh and nowPage, and
 * then requestMsgList queries the messages by the user's phone number as userName. Its callbacks
 * replace or append rows, turn bottom loading on or off based on the page size, and step nowPage
 * back when a load-more fails. The item listener passes the message id as a string to
 * MeMsgDetailAty.
 */
package com.brivotro.me;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultError;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.ml.base.http.MLHttpError;
import cn.ml.base.utils.MLToastUtils;
import cn.ml.base.widget.sample.MLNoScrollListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.brivotro.R;
import com.brivotro.adapter.MeMsgAdapter;
import com.brivotro.model.MessageData;
import com.brivotro.services.MeService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeMsgAty extends BaseAct {
    @ViewInject(R.id.msg_swiprLayout)
    private SwipyRefreshLayout mSwiprLayout;
    @ViewInject(R.id.msg_list_lv)
    private MLNoScrollListView mListLv;
    private MeMsgAdapter mMsgAdapter;
    /**
     * Decides whether the next response replaces the rows (true) or is appended (false); the swipe
     * listener sets it before each request.
     */
    private boolean isRefresh = true;
    /**
     * Page numbers start at 1. pageSize is sent to the server and also compared with the number of
     * rows returned.
     */
    private int nowPage = 1, pageSize = 20;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_msg);
        ViewUtils.inject(this);
        mSwiprLayout.setColorSchemeColors(Color.parseColor("#FF6633"));
        mSwiprLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A top pull reloads page 1; a bottom pull asks for nowPage + 1, e.g. page 3 after
                // two pages have loaded.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    isRefresh = true;
                    nowPage = 1;
                } else {
                    isRefresh = false;
                    nowPage++;
                }
                requestMsgList();
            }
        });
        // The first load uses the field defaults, so it runs as a refresh of page 1.
        requestMsgList();
        mMsgAdapter = new MeMsgAdapter(getBaseContext(), R.layout.me_msg_item);
        mListLv.setAdapter(mMsgAdapter);
        mListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read from the list's own adapter by position, so it is the item shown
                // in the tapped row.
                MessageData msgData = (MessageData) parent.getAdapter().getItem(position);
                // The id is sent as a String because MeMsgDetailAty casts its intent data to
                // String.
                startAct (getAty (),MeMsgDetailAty.class,msgData.id+"");
            }
        });
    }

    private void requestMsgList() {
        Map<String, String> map = new HashMap<>();
        // Messages are looked up by the user's phone number, not by the numeric id that the other
        // screens send.
        map.put("userName", MLAppDiskCache.getUser().phone);
        map.put("nowPage", nowPage + "");
        map.put("pageSize", pageSize + "");
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.MEPUSHMSGLIST, map, MessageData.class, MeService.getInstance());
        // The response is parsed as a list, which matches the List cast in success.
        message.setResList(true);
        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object res) {
                List<MessageData> datas = (List<MessageData>) res;
                if (isRefresh) {
                    mMsgAdapter.setData(datas);
                } else {
                    mMsgAdapter.addData(datas);
                }
                // Fewer than pageSize rows means the end has been reached: 13 rows allow only top
                // pulls, while a full 20 keeps the bottom pull on.
                if (datas.size() < pageSize) {
                    mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                } else {
                    mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                }
                mSwiprLayout.setRefreshing(false);
            }
        }, new IHttpResultError() {
            @Override
            public void error(MLHttpType.RequestType type, Object error) {
                // A failed pull-up gives its page back, so the next pull asks for that page again.
                if (!isRefresh) {
                    nowPage--;
                }
                mSwiprLayout.setRefreshing(false);
                MLToastUtils.showMessage(getBaseContext(), ((MLHttpError) error).errorMessage);
            }
        });
    }

    @OnClick({R.id.msg_titlebar_tv_left})
    private void allOnClick(View view) {
        switch (view.getId()) {
            // The back button in the top bar closes the screen.
            case R.id.msg_titlebar_tv_left:
                finish();
                break;
        }
    }

}
