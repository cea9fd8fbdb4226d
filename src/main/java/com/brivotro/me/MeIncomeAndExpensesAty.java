/*
 * Shows the signed-in user's income and expense records as a paged list, with pull-down to reload
 * and pull-up to load more. onCreate sets up the swipe layout and starts the first request. Each
 * swipe sets isRefresh and nowPage and then calls requestIncomeAndExpenses, which sends the user
 * id, page number and page size. Its success callback replaces or appends the adapter's rows
 * depending on isRefresh, and uses the returned count to decide whether bottom loading stays
 * available. The listener and the callbacks share isRefresh and nowPage, so their values when a
 * response arrives decide how it is applied.
 */
package com.brivotro.me;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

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
import com.brivotro.adapter.IncomeAndExpensesAdapter;
import com.brivotro.model.IncomeAndExpensesData;
import com.brivotro.services.MeService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeIncomeAndExpensesAty extends BaseAct {
    @ViewInject(R.id.income_swiprLayout)
    private SwipyRefreshLayout mSwiprLayout;
    @ViewInject(R.id.income_list_lv)
    private MLNoScrollListView mListLv;
    private IncomeAndExpensesAdapter mAdapter;
    /**
     * True while the pending request is a first-page reload, so its rows replace the list instead
     * of being added to it.
     */
    private boolean isRefresh = true;
    /**
     * Page number, starting at 1 and sent as nowPage; the swipe listener moves it and the error
     * callback steps it back.
     */
    private int nowPage = 1;
    /**
     * Rows requested per page, and also the count used to tell that the last page has been
     * reached.
     */
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_income_and_expenses);
        ViewUtils.inject(this);
        mSwiprLayout.setColorSchemeColors(Color.parseColor("#FF6633"));
        mSwiprLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull from the top restarts at page 1; the other direction, the bottom, moves
                // on to the next page, e.g. page 2 after the first load.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    isRefresh = true;
                    nowPage = 1;
                } else {
                    isRefresh = false;
                    nowPage++;
                }
                requestIncomeAndExpenses();
            }
        });
        // The first load uses the field defaults, so it runs as a refresh of page 1.
        requestIncomeAndExpenses();
        mAdapter = new IncomeAndExpensesAdapter(getBaseContext(),R.layout.income_item);
        mListLv.setAdapter(mAdapter);
    }

    /**
     * 收支列表
     */
    private void requestIncomeAndExpenses() {
        Map<String, String> map = new HashMap<>();
        // Numbers are sent as strings because the request map is typed String to String.
        map.put("depotId", MLAppDiskCache.getUser().id + "");
        map.put("nowPage", nowPage + "");
        map.put("pageSize", pageSize + "");
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.MEINCOMEANDEXPENSES, map,
                IncomeAndExpensesData.class, MeService.getInstance());
        // Marks the response as a list, which matches the cast to a List of IncomeAndExpensesData
        // in the success callback.
        message.setResList(true);
        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {

            @Override
            public void success(MLHttpType.RequestType requestType, Object res) {
                List<IncomeAndExpensesData> datas = (List<IncomeAndExpensesData>) res;
                if(isRefresh) {
                    mAdapter.setData(datas);
                }else{
                    mAdapter.addData(datas);
                }

                // A short page means nothing follows. With pageSize 20, a page of 7 rows allows
                // only top pulls, while exactly 20 rows keep bottom loading on, even though the
                // next page may come back empty.
                if(datas.size() < pageSize){
                    mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                }else{
                    mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                }
                // Stops the spinner for either swipe direction once the rows are applied.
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

    /**
     * The back button in the top bar closes the screen.
     */
    @OnClick({R.id.me_wallet_topbar_left})
    private void allOnCLick(View view) {
        switch (view.getId()) {
            case R.id.me_wallet_topbar_left:
                finish();
                break;
        }
    }
}
