/*
 * Shows the logged-in user's pending notifications, each row with a name and its content. The list
 * is requested once in onCreate and filled when the request succeeds.
 */
package com.brivotro.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.ml.base.MLAdapterBase;

import com.easemob.easeui.model.TodoData;
import com.easemob.easeui.widget.EaseTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;
import com.brivotro.model.UserInfoData;
import com.brivotro.services.HxService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知: the pending notifications of the logged-in user (HX_TODO_LIST).
 */
public class NotifyAty extends BaseAct {

    @ViewInject(R.id.notify_title_bar)
    private EaseTitleBar mTitleBar;
    @ViewInject(R.id.notify_lv)
    private ListView mLv;

    private MLAdapterBase<TodoData> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hx_notify);
        ViewUtils.inject(this);

        mTitleBar.setTitle("通知");
        mTitleBar.setLeftImageResource(R.drawable.cm_btn_back);
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each row shows the notification's name and content text.
        mAdapter = new MLAdapterBase<TodoData>(getAty(), R.layout.hx_notify_item) {
            @Override
            protected void setItemData(View view, TodoData data, int position) {
                ((TextView) view.findViewById(R.id.notify_item_name)).setText(data.name);
                ((TextView) view.findViewById(R.id.notify_item_content)).setText(data.content);
            }
        };
        mLv.setAdapter(mAdapter);
        // Runs only once here, so the list is not refreshed on return to this screen.
        requestNotify();
    }

    private void requestNotify() {
        UserInfoData user = MLAppDiskCache.getUser();
        // With no cached user no request is sent, and the list stays empty.
        if (user != null) {
            Map<String, String> map = new HashMap<>();
            // The user's hxKid is sent as "userKid".
            map.put("userKid", user.hxKid);
            MLHttpRequestMessage msg = new MLHttpRequestMessage(MLHttpType.RequestType.HX_TODO_LIST, map, TodoData.class, HxService.getInstance());
            msg.setResList(true);
            loadData(getAty(), null, msg, new IHttpResultSuccess() {
                @Override
                public void success(MLHttpType.RequestType type, Object obj) {
                    // Replaces the adapter's whole list with the server result.
                    mAdapter.setData((List<TodoData>) obj);
                }
            });
        }
    }
}
