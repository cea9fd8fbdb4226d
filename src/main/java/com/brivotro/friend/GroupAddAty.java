/*
 * Android screen for finding chat groups by name and asking to join one. A search click sends the
 * typed name to HxService and puts the returned GroupData list into the list adapter. Join
 * requests start from an EventBus event carrying the group, not from this screen's own views. The
 * activity registers with the default bus in onCreate and unregisters in onDestroy, so it only
 * receives events while it exists.
 */
package com.brivotro.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.ml.base.model.MLEventBusModel;
import cn.ml.base.utils.MLStrUtil;

import com.easemob.easeui.model.GroupData;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.adapter.HxGroupAddAdapter;
import com.brivotro.model.UserInfoData;
import com.brivotro.services.HxService;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupAddAty extends BaseAct {

    @ViewInject(R.id.add_lv)
    private ListView mLv;
    @ViewInject(R.id.add_serach_et)
    private EditText mEtCotent;
    @ViewInject(R.id.contact_view_divider)
    private View mViewDivider;


    /**
     * Renders each GroupData row with the hx_contact_add_item layout; each successful search
     * replaces its data through setData.
     */
    private HxGroupAddAdapter mAdapter;
    /**
     * Holds the latest search result and is overwritten on every successful search.
     */
    private List<GroupData> mDataGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hx_group_add);

        EventBus.getDefault().register(this);

        // Fills the @ViewInject fields and binds the @OnClick handlers; it must run after
        // setContentView and before mLv is used below, or mLv would still be null.
        ViewUtils.inject(this);

        mAdapter = new HxGroupAddAdapter(getAty(), R.layout.hx_contact_add_item);
        mLv.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.add_serach_iv)
    public void searchOnClick(View view) {
        String content = mEtCotent.getText().toString();
        // Empty input only shows a prompt and sends no request.
        if (MLStrUtil.isEmpty(content))
            showMessage(getAty(), "请输入群名称");
        else {
            UserInfoData user = MLAppDiskCache.getUser();
            // With no cached user, nothing is sent and no message is shown.
            if (user != null) {
                Map<String, String> params = new HashMap<>();
                params.put("groupName", content);
                // Asks for a single page of 40 groups; this screen never requests further pages.
                params.put("pageSize", "40");
                MLHttpRequestMessage msg = new MLHttpRequestMessage(MLHttpType.RequestType.HX_GROUP_FIND, params, GroupData.class, HxService.getInstance());
                msg.setResList(true);

                loadData(getBaseContext(), null, msg, new IHttpResultSuccess() {
                    @Override
                    public void success(MLHttpType.RequestType type, Object res) {
                        // The cast relies on the request being marked as a list response above.
                        mDataGroup = (List<GroupData>) res;
                        mAdapter.setData(mDataGroup);
                        // An empty result returns early, so the divider keeps whatever visibility
                        // it already had.
                        if (!(mDataGroup.size() > 0)) {
                            return;
                        }
                        mViewDivider.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    public void onEvent(MLEventBusModel busModel) {

        // Only type 3 is handled here; its first object is the row's GroupData, whose kid is sent
        // as the group id.
        if (busModel.type == 3) {
            GroupData bean = (GroupData) busModel.obj[0];

            UserInfoData user = MLAppDiskCache.getUser();
            if (user != null) {
                Map<String, String> params = new HashMap<>();
                // The user's hxKid and the group's kid are the two ids the add request needs.
                params.put("userKid", user.hxKid);
                params.put("groupKid", bean.kid);
                MLHttpRequestMessage msg = new MLHttpRequestMessage(MLHttpType.RequestType.HX_GROUP_ADD, params, String.class, HxService.getInstance());
                msg.setResList(true);

                loadData(getBaseContext(), null, msg, new IHttpResultSuccess() {
                    @Override
                    public void success(MLHttpType.RequestType type, Object res) {
                        // Only the success call shows the confirmation; the response body is not
                        // read.
                        showMessage(getAty(), "群申请已发出");
                    }
                });
            }
        }
    }


    @OnClick(R.id.detail_back_iv)
    public void backOnClick(View view) {
        finish();
    }
}
