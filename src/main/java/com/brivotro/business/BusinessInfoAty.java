/*
 * Lists information items for one company whose id comes in through the intent, loading 20 rows
 * per BUSINESSINFO request through BusinessService. A top pull reloads page 1 and replaces the
 * rows, a bottom pull fetches the next page and appends it, and each reply enables or disables
 * further bottom pulls by comparing its size with the page size. A tapped row is handed to
 * BusinessInfoDetailAty, and the title bar's left button closes the screen.
 */
package com.brivotro.business;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.ml.base.widget.sample.MLNoScrollListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.brivotro.R;
import com.brivotro.adapter.BusinessInfoAdapter;
import com.brivotro.model.BusinessInfoData;
import com.brivotro.services.BusinessService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessInfoAty extends BaseAct{

    /**
     * Company id sent as companyId in every request.
     */
    private int fromData;
    @ViewInject(R.id.info_swiprLayout)
    private SwipyRefreshLayout mSwiprLayout;
    /**
     * True makes the next reply replace the list, false appends it; written by the refresh
     * listener just before each request.
     */
    private boolean isRefresh = true;
    private int nowPage = 1;
    private int pageSize = 20;
    @ViewInject(R.id.info_lv_list)
    private MLNoScrollListView mInfoList;
    private BusinessInfoAdapter mInfoAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_info);
        ViewUtils.inject(this);
        // The intent data must be an Integer; it is unboxed into an int, so a null here throws
        // NullPointerException.
        fromData = (Integer) getIntentData();
        requsetBusinessInfo();
        mSwiprLayout.setColorSchemeColors(Color.parseColor("#FF6633"));
        mSwiprLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Example: with pages 1 to 3 loaded, a bottom pull asks for page 4 and a top pull
                // goes back to page 1.
                if(direction==SwipyRefreshLayoutDirection.TOP){
                    isRefresh = true;
                    nowPage = 1;
                }else {
                    isRefresh = false;
                    nowPage++;
                }
                requsetBusinessInfo();
            }
        });
        mInfoAdapter = new BusinessInfoAdapter(getBaseContext(),R.layout.business_info_item);
        mInfoList.setAdapter(mInfoAdapter);
        mInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BusinessInfoData toData = (BusinessInfoData) parent.getAdapter().getItem(position);
                startAct(getAty(),BusinessInfoDetailAty.class,toData);
            }
        });
    }
    private void requsetBusinessInfo() {
        Map<String, String> map = new HashMap<>();
        // The int id becomes text, e.g. 42 is sent as "42".
        map.put("companyId",""+fromData);
        map.put("nowPage", "" + nowPage);
        map.put("pageSize", "" + pageSize);
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType
                .RequestType.BUSINESSINFO, map, BusinessInfoData.class, BusinessService.getInstance());
        message.setResList(true);
        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                List<BusinessInfoData> datas = (List<BusinessInfoData>) obj;
                if(isRefresh){
                    mInfoAdapter.setData(datas);
                }else {
                    mInfoAdapter.addData(datas);
                }
                // A reply with fewer than 20 rows is the last page, so only the top pull is left;
                // a full reply keeps both directions.
                if(datas.size()<pageSize){
                    mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

                }else {
                    mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                }
                // Ends the refresh animation the pull started.
                mSwiprLayout.setRefreshing(false);
            }
        });
    }
    @OnClick(R.id.info_titlebar_tv_left)
    private void allOnClick(View view){
        switch(view.getId()){
            case R.id.info_titlebar_tv_left:
                finish();
                break;
        }
    }
}
