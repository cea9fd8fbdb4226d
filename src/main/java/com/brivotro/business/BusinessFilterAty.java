/*
 * Shows a paged list of businesses for the type id handed in by the launching screen, fetching 20
 * rows per BUSINESSLIST request through BusinessService. The swipe layout drives paging: a pull
 * from the top resets to page 1 and the reply replaces the rows, while a pull from the bottom asks
 * for the next page and the reply is appended. Each reply also decides whether bottom pulls stay
 * enabled, because a short page marks the end of the data. Tapping a row opens BusinessDetailAty
 * with that row's data, and the search button empties the list and reloads page 1.
 */
package com.brivotro.business;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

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
import com.brivotro.adapter.BusinessMainAdapter;
import com.brivotro.model.BusinessListData;
import com.brivotro.services.BusinessService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessFilterAty extends BaseAct{

    @ViewInject(R.id.me_wallet_tv)
    private TextView mWallet;
    @ViewInject(R.id.business_list_lv)
    private MLNoScrollListView mBusinessListLv;
    private BusinessMainAdapter mBusinessAdapter;
    @ViewInject(R.id.business_swiprLayout)
    private SwipyRefreshLayout mBusinessSw;
    /**
     * Set by the refresh listener before each request: true makes the next successful reply
     * replace the adapter's rows, false makes it append them.
     */
    private boolean isRefresh = true;
    /**
     * One-based page number sent to the server; a top pull resets it to 1 and each bottom pull
     * raises it by one.
     */
    private int nowPage = 1;
    /**
     * Rows asked for per request, and also the threshold the reply is measured against to spot the
     * last page.
     */
    private int pageSize = 20;
    private String typeId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_main_frag);
        ViewUtils.inject(this);
        // The intent data must be a String or this cast throws; a null id is sent as the text
        // "null", since the request builds its values by string concatenation.
        typeId = (String) getIntentData();
        requestBusinessList();
        mBusinessSw.setColorSchemeColors(Color.parseColor("#FF6633"));
        mBusinessSw.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Example: after pages 1 and 2 are shown, a bottom pull sends nowPage=3 and
                // appends, while a top pull sends nowPage=1 and replaces everything.
                if(direction==SwipyRefreshLayoutDirection.TOP){
                    isRefresh = true;
                    nowPage = 1;
                }else {
                    isRefresh = false;
                    nowPage++;
                }
                requestBusinessList();
            }
        });
        mBusinessAdapter = new BusinessMainAdapter(getAty(),R.layout.business_all_business_item);
        mBusinessListLv.setAdapter(mBusinessAdapter);
        mBusinessListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BusinessListData toData = (BusinessListData) parent.getAdapter().getItem(position);
                startAct(getAty(),BusinessDetailAty.class,toData);
            }
        });
    }

    private void requestBusinessList() {
        Map<String, String> map = new HashMap<>();
        map.put("typeId",""+typeId);
        map.put("nowPage", "" + nowPage);
        map.put("pageSize", "" + pageSize);
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType
                .RequestType.BUSINESSLIST, map, BusinessListData.class, BusinessService.getInstance());
        // Paired with the List cast in the success callback below.
        message.setResList(true);
        loadData(getAty(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                List<BusinessListData> datas = (List<BusinessListData>) obj;
                if(isRefresh){
                    mBusinessAdapter.setData(datas);
                }else {
                    mBusinessAdapter.addData(datas);
                }
                // A full page keeps both pull directions; a short one leaves only the top pull, so
                // no further page can be asked for until a refresh. With 20 rows the layout gets
                // BOTH, with 7 rows only TOP.
                if(datas.size()<pageSize){
                    mBusinessSw.setDirection(SwipyRefreshLayoutDirection.TOP);

                }else {
                    mBusinessSw.setDirection(SwipyRefreshLayoutDirection.BOTH);
                }
                // Hides the spinner started by whichever pull triggered this request.
                mBusinessSw.setRefreshing(false);
            }
        });
    }
    @OnClick(R.id.business_btn_search)
    private void allOnlick(View view){
        switch (view.getId()){
            case R.id.business_btn_search:
                //搜索
                mBusinessAdapter.clear();
                // The list is emptied and loaded again from page 1.
                nowPage = 1;
                // The query still carries only typeId and the page fields, so this reloads the
                // first page of the same type.
                requestBusinessList();
                break;
        }
    }

    @OnClick(R.id.titlebar_tv_left)
    public void backOnlick(View view){
        finish();
    }
}
