/*
 * Lists the user's addresses in pages with pull-down refresh and pull-up loading, and either
 * returns a chosen address or opens it for editing. nowPage, pageSize and isRefresh are shared
 * between the refresh listener, the bus handler and requestAllAddress. Each caller sets these
 * fields first, then calls the request. The request either replaces the list, with default
 * addresses moved to the front, or appends a page. It then sets which swipe directions stay
 * enabled. The activity registers for sticky bus events so it reloads after an address is added.
 */
package com.brivotro.me;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.ml.base.model.MLEventBusModel;
import cn.ml.base.widget.sample.MLNoScrollListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.brivotro.R;
import com.brivotro.adapter.MeAddressAdapter;
import com.brivotro.model.MeAddressData;
import com.brivotro.services.MeService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeAddressAty extends BaseAct {
    @ViewInject(R.id.me_address_list_lv)
    private MLNoScrollListView mlNoScrollListView;
    private MeAddressAdapter meAddressAdapter;
    @ViewInject(R.id.me_address_swiprLayout)
    private SwipyRefreshLayout mSwipyRefreshLayout;

    // 用于判断下啦刷新和上滑加载
    private int nowPage = 1;
    /**
     * Number of rows asked for per page. A reply shorter than this is treated as the last page.
     */
    private int pageSize = 20;
    /**
     * true when the next reply should replace the list, false when it should be appended.
     */
    private boolean isRefresh = true;
    private boolean add;

    // 判断由谁进入地址管理
    private String tag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_address);
        ViewUtils.inject(this);
        //获取传递地址信息
        tag = (String) getIntentData();
        //请求地址列表
        requestAllAddress();
        //注册eventBus监听
        EventBus.getDefault().registerSticky(this);
        // The adapter uses me_address_item as the row layout for each address.
        meAddressAdapter = new MeAddressAdapter(getBaseContext(), R.layout.me_address_item);
        mlNoScrollListView.setAdapter(meAddressAdapter);
        mlNoScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MeAddressData toData = (MeAddressData) parent.getAdapter().getItem(position);
                // Any value passed in through the intent, even an empty string, means the screen
                // was opened to pick an address. The pick is posted as a sticky type 2 event and
                // the screen closes. With no value, the tapped address opens in the edit screen.
                if (tag != null) {
                    //返回选中的地址
                    EventBus.getDefault().postSticky(new MLEventBusModel(2, toData));
                    finish();
                } else {
                    startAct(getAty(), MeUpdateAddressAty.class, toData);
                }
            }
        });
        mSwipyRefreshLayout.setColorSchemeColors(Color.parseColor("#FF6633"));
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull from the top resets to page 1 and replaces the list. A pull from the
                // bottom moves to the next page and appends it.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    isRefresh = true;
                    nowPage = 1;
                } else {
                    isRefresh = false;
                    nowPage++;
                }
                requestAllAddress();
            }
        });
    }

    /**
     * 接收bus消息
     */
    public void onEvent(MLEventBusModel message) {
        // Type 1 is posted by the add-address screen after a successful save. Other types, such as
        // the type 2 pick event, are ignored here.
        if (1 == message.type) {
            isRefresh = true;
            nowPage = 1;
            pageSize = 20;
            requestAllAddress();
        }
    }

    /**
     * 请求地址列表
     */
    private void requestAllAddress() {
        Map<String, String> map = new HashMap<>();
        map.put("depotId", "" + MLAppDiskCache.getUser().id);
        map.put("nowPage", "" + nowPage);
        map.put("pageSize", "" + pageSize);
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.MEALLADDRESS, map, MeAddressData.class, MeService.getInstance());
        // Marks the reply as a list of MeAddressData, which the success handler casts to List.
        message.setResList(true);
        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType tag, Object data) {
                List<MeAddressData> datas = (List<MeAddressData>) data;
		/*
		 * 是否是下拉刷新
		 */
                if (isRefresh) {
                    // Only a full refresh is reordered, so on later pages a default address stays
                    // where the server put it.
                    meAddressAdapter.setData(sort(datas));
                } else {
                    meAddressAdapter.addData(datas);
                }
		/*
		 * 如果返回数据不够pageSize显示无更多数据
		 */
                if (datas.size() < pageSize) {
                    // With pageSize 20, a reply of 12 rows leaves only the top pull enabled. A
                    // reply of exactly 20 enables both directions, so one more page can be asked
                    // for.
                    mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                } else {
                    mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                }
                // Stops the refresh spinner once the reply has been applied.
                mSwipyRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Adding an address opens MeAddAddressAty, whose type 1 event triggers the reload here.
     */
    @OnClick({R.id.address_titlebar_tv_left, R.id.business_titlebar_tv_right})
    private void allOnClick(View view) {
        switch (view.getId()) {
            // 返回键
            case R.id.address_titlebar_tv_left:
                finish();
                break;
            // 添加地址
            case R.id.business_titlebar_tv_right:
                startAct(getAty(), MeAddAddressAty.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from delivering events to this destroyed activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a new list: first the entries with isDefault equal to 1, each removed from the input
     * list as it is taken, then the remaining input entries in their original order. For example,
     * [A(0), B(1), C(0)] moves B out at index 1 and then appends A and C, giving [B, A, C]. An
     * empty input returns an empty list.
     */
    private List<MeAddressData> sort(List<MeAddressData> sortData) {
        List<MeAddressData> sortSueccess = new ArrayList<>();
        if (sortData.size() > 0) {
            for (int index = 0; index < sortData.size(); index++) {
                if (sortData.get(index).isDefault == 1) {
                    sortSueccess.add(sortData.get(index));
                    sortData.remove(index);
                }
            }
            for (int index = 0; index < sortData.size(); index++) {
                sortSueccess.add(sortData.get(index));
            }
        }
        return sortSueccess;

    }
}
