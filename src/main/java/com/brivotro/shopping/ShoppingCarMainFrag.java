/*
 * Shows the signed-in user's shopping cart as a paged list, keeps a running total of the checked
 * rows, and sends the checked rows to checkout. Rows come in through requestBuyCarGoods, which
 * fetches one page from ShopService, then either replaces or extends the adapter's list and copies
 * that list into eventData. The click handler, the EventBus handler and the quantity-update and
 * delete requests all read eventData and change allMoney, and most of them end by refetching page
 * 1. Rows report checkbox and quantity changes as event types 3, 4 and 5, and type 18 asks for a
 * full reload. The select-all state, the per-row toggle record and the total are shared by all of
 * these paths, and initViewThing resets them on each resume.
 */
package com.brivotro.shopping;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.bc.base.BaseFrag;
import cn.bc.http.IHttpResultError;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.ml.base.model.MLEventBusModel;
import cn.ml.base.utils.MLDialogUtils;
import cn.ml.base.widget.sample.MLNoScrollListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.brivotro.R;
import com.brivotro.adapter.ShopBuyGoodsCarAdapter;
import com.brivotro.me.MeAddressAty;
import com.brivotro.model.BuyCarDta;
import com.brivotro.model.GroomGoodsData;
import com.brivotro.model.ShoppingCarListData;
import com.brivotro.services.ShopService;
import com.brivotro.shop.CarAccountsAty;
import com.brivotro.shop.GoodsDetailAty;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * { 购物车主页面Fragment }
 */
public class ShoppingCarMainFrag extends BaseFrag {
    // 数据集合
    private List<ShoppingCarListData> mDataCar;
    /**
     * Static, so these lists outlive the fragment instance. eventData holds every row the adapter
     * shows, all loaded pages. compareData records toggled items. toPayData is handed to
     * CarAccountsAty.
     */
    private static List<ShoppingCarListData> eventData = new ArrayList<>();
    private static List<ShoppingCarListData> compareData = new ArrayList<>();
    private static List<ShoppingCarListData> toPayData = new ArrayList<>();
    private ShopBuyGoodsCarAdapter mBuyGoodsAdapter;
    /**
     * True makes the next fetched page replace the adapter's contents. False appends it to the
     * rows already shown.
     */
    private boolean isRefresh = true;
    private GroomGoodsData mDataDetail = new GroomGoodsData();
    /**
     * One-based. Only a pull-up increments it, and every other fetch path resets it to 1.
     */
    private int nowPage = 1;
    private int pageSize = 20;
    /**
     * 1 means select-all is on. While it is 1, every newly fetched row is marked checked and the
     * total is recomputed over all shown rows.
     */
    private int flag = 0;
    // 合计金额的变量
    private double allMoney = 0;
    /**
     * Holds the row from the latest event. The quantity-update success callback reads its price
     * and isChecked when the response arrives.
     */
    private ShoppingCarListData mo = new ShoppingCarListData();
    /**
     * Becomes nonzero once a single row has been toggled. That makes a reload copy checked states
     * from compareData onto the freshly fetched rows.
     */
    private int tag = 0;
    /**
     * Passed to MeAddressAty as "accounts" when checkout fails.
     */
    private String tag2 = null;
    private String tag3 = "";

    // 标题栏控件
    @ViewInject(R.id.titlebar_tv_left)
    private ImageButton titleBarLeft;

    // 三种控件
    @ViewInject(R.id.car_goods_lv)
    private MLNoScrollListView mCarGoodsLv;
    @ViewInject(R.id.select_cb_all)
    private CheckBox mPayCb;
    @ViewInject(R.id.buy_goods_tv_all_money)
    private TextView mAllMoney;

    // 下拉刷新控件
    @ViewInject(R.id.buy_goods_swiprLayout)
    private SwipyRefreshLayout mSwiprLayout;
    /**
     * Inflated once in initView and returned from onCreateView.
     */
    private View view; // 视图

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化视图
        initView(inflater);
        return view;
    }

    /**
     * the EventBus core. subscriber's name must be onEvent
     */
    public void onEvent(MLEventBusModel model) {
        // Type 18 clears the toggle record, turns select-all off and zeroes the total, so the
        // reloaded page is not restored to any earlier selection.
        if (model.type == 18) { // 刷新界面请求
            compareData.clear();
            nowPage = 1;
            isRefresh = true;
            requestBuyCarGoods();
            allMoney = 0;
            mPayCb.setChecked(false);
            tag = 0;
            flag = 0;
            mAllMoney.setText(Html.fromHtml(String.format("合计:<font color=\"#EC4040\">%s</font>", String.valueOf(String.format("%1$.2f", allMoney)))));

        } else {
            // Every other event type must carry a ShoppingCarListData in obj[0], or the cast
            // throws ClassCastException.
            mo = (ShoppingCarListData) model.obj[0];
            if (model.type == 3) { //选中
                // Unchecking any single row turns select-all off, so the next select-all click
                // selects every row instead of clearing them.
                if (mo.isChecked == false) {
                    mPayCb.setChecked(false);
                    flag = 0;
                }
                tag = 1;
                // One entry is added per toggle, so the same row can appear several times. The
                // reload loop applies them in order, so the last toggle wins.
                compareData.add(mo);
                // Mirrors the new state into eventData by id, because delete and select-all read
                // checked flags from eventData.
                for (ShoppingCarListData data : eventData) {
                    if (data.id == mo.id) {
                        data.isChecked = mo.isChecked;
                    }
                }
                if (mo.isChecked) {
                    // Adds the row's price times its current quantity. For example, price 12.50
                    // with number 2 adds 25.00.
                    allMoney += mo.price * mo.number;
                    mAllMoney.setText(Html.fromHtml(String.format("合计:<font color=\"#EC4040\">%s</font>", String.valueOf(String.format("%1$.2f", allMoney)))));
                } else {
                    // Subtraction is skipped when the total is already 0, and the result is
                    // clamped at 0 so a negative total is never shown.
                    if (allMoney != 0) {
                        allMoney -= mo.price * mo.number;
                        if(allMoney < 0){// 合计金额不能为负数
                            allMoney = 0;
                        }
                        mAllMoney.setText(Html.fromHtml(String.format("合计:<font color=\"#EC4040\">%s</font>", String.valueOf(String.format("%1$.2f", allMoney)))));
                    }
                }
            }

            // Sends the row's number, which is documented as the quantity after the change, to the
            // server. The total is adjusted only after the server confirms.
            if (model.type == 4) { //数量增加
                if (tag3.equals("") && tag3 == null) {
                    tag3 = "";
                } else {
                    requestUpdateShoppingCarNum(mo.id, mo.number, model.type);
                }
            }
            if (model.type == 5) { //数量减少
                if (tag3.equals("") && tag3 == null) {
                    tag3 = "";
                } else {
                    requestUpdateShoppingCarNum(mo.id, mo.number, model.type);
                }
            }
        }

    }


    /**
     * 初始化视图
     */
    private void initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.buy_goods_car_frg, null);
        ViewUtils.inject(this, view);
        // registerSticky also delivers the last sticky event posted before registration, so a type
        // 18 posted earlier still reaches this fragment. It is unregistered in onDestroyView.
        EventBus.getDefault().registerSticky(this);
        initViewThing();
    }

    /**
     * Runs from both onCreateView and onResume. Every resume clears all selections and the total,
     * rebuilds the adapter and listeners, and refetches from page 1.
     */
    private void initViewThing() {
        nowPage = 1;
        isRefresh = true;
        tag = 0;
        // Set to "1" here. The quantity branches in onEvent test this value.
        tag3 = "1";
        flag = 0;
        allMoney = 0;
        mPayCb.setChecked(false);
        mo = new ShoppingCarListData();
        mAllMoney.setText(Html.fromHtml(String.format("合计:<font color=\"#EC4040\">%s</font>", String.valueOf(String.format("%1$.2f", allMoney)))));
        compareData.clear();
        // Until the first page arrives, delete and select-all find no rows.
        eventData.clear();
        // 获取服务器数据
        requestBuyCarGoods();
        // 下拉刷新
        mSwiprLayout.setColorSchemeColors(Color.parseColor("#FF6633"));
        mSwiprLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull-down restarts at page 1 and replaces the list. A pull-up requests the
                // next page and appends it.
                if (direction == SwipyRefreshLayoutDirection.TOP) { // 下拉刷新
                    isRefresh = true;
                    nowPage = 1;
                } else { // 上拉加载
                    isRefresh = false;
                    nowPage++;
                }
                requestBuyCarGoods();

            }
        });
        // 设置adapter
        mBuyGoodsAdapter = new ShopBuyGoodsCarAdapter(getContext(), R.layout.shop_buy_goods_car_item);
        // A new adapter is created on each resume, after the fetch above has been issued. The
        // success callback uses whichever adapter the field holds when it runs.
        mCarGoodsLv.setAdapter(mBuyGoodsAdapter);
        // 设置ListView点击事件
        mCarGoodsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the row from the adapter so the position maps to the row shown. Only
                // goodsId is copied, into the reused mDataDetail.
                ShoppingCarListData toData = (ShoppingCarListData) parent.getAdapter().getItem(position);
                mDataDetail.id = toData.goodsId;

                startAct(getFragment(), GoodsDetailAty.class, mDataDetail);
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display this runs right after onCreateView already called initViewThing, so the
        // cart is requested twice.
        initViewThing();
    }

    @OnClick({R.id.titlebar_tv_left, R.id.car_all_goods_tv, R.id.select_cb_all, R.id.buy_goods_delete_tv, R.id.buy_goods_pay_btn})
    private void allBtnOnClick(View view) {
        switch (view.getId()) {
            case R.id.select_cb_all:
            case R.id.car_all_goods_tv:  //全选任务
                // Toggles on flag. With 0, select every row and total them all. With 1, clear
                // everything and reset the total to 0.
                if (flag == 0) { // 实现全选全不选效果
                    mPayCb.setChecked(true);
                    allMoney = 0;
                    // Recomputed from zero, so rows already counted are not added twice. For
                    // example, rows of 10.00 x 2 and 3.50 x 1 give 23.50.
                    for (ShoppingCarListData data : eventData) {
                        allMoney += data.price * data.number;
                        data.isChecked = true;
                    }
                    mBuyGoodsAdapter.setData(eventData);
                    mAllMoney.setText(Html.fromHtml(String.format("合计:<font color=\"#EC4040\">%s</font>", String.valueOf(String.format("%1$.2f", allMoney)))));
                    flag = 1;
                } else {
                    mPayCb.setChecked(false);
                    for (ShoppingCarListData data : eventData) {
                        data.isChecked = false;
                    }
                    mBuyGoodsAdapter.setData(eventData);
                    flag = 0;
                    allMoney = 0;
                    mAllMoney.setText(Html.fromHtml(String.format("合计:<font color=\"#EC4040\">%s</font>", String.valueOf(String.format("%1$.2f", allMoney)))));
                }
                if (compareData.size() > 0) {
                    compareData.clear();
                }
                // Replaces the toggle record with every row, so a later reload with tag set
                // restores exactly the states shown now.
                for (ShoppingCarListData d : eventData) {
                    compareData.add(d);
                }

                break;
            case R.id.buy_goods_delete_tv: // 调用删除的界面
                String productCarId = "";
                // Builds comma-separated ids with a trailing comma. For example, ids 7 and 9 give
                // "7,9,", which is sent as is.
                for (ShoppingCarListData data : eventData) {
                    if (data.isChecked) {
                        productCarId += String.valueOf(data.id).toString() + ",";
                    }
                }
                // An empty string means no row is checked, so only a toast is shown and no dialog
                // opens.
                if (productCarId.equals("")) {
                    Toast.makeText(getContext(), "未选择任何商品", Toast.LENGTH_LONG).show();
                } else {
                    final String finalProductCarId = productCarId;
                    // The delete request is sent only from the dialog's confirm button.
                    MLDialogUtils.getDialog(getContext(), "删除", "确定删除？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestBuyCarDelete(finalProductCarId);
                        }
                    }, null, null);
                }

                break;
            case R.id.buy_goods_pay_btn:
                toPayData.clear();
                boolean goodsSelect = true;
                // Checked rows are read from the adapter's list here, not from eventData.
                List<ShoppingCarListData> allData = mBuyGoodsAdapter.getList();
                for (ShoppingCarListData payData : allData) {
                    if (payData.isChecked) {
                        toPayData.add(payData);
                    }
                }
                if (toPayData.size() > 0) {
                    for (ShoppingCarListData payData : toPayData) {
                        // A single checked row with quantity 0 blocks the whole checkout.
                        if (payData.number == 0) {
                            goodsSelect = false;
                        }
                    }
                    if (goodsSelect) {
                        requestFastPay(toPayData);
                    } else {
                        Toast.makeText(getContext(), "您所选的商品数量不能为0", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "购物车不能为空或者您未选择商品", Toast.LENGTH_LONG).show();
                }


                break;
            default:
                break;
        }
    }

    /**
     * @param toData
     *            去支付的数据
     */
    private void requestFastPay(List<ShoppingCarListData> toData) {
        String productCarIds = "";
        // 联网请求访问服务器选中的产品的Ids

        for (ShoppingCarListData childData : toData) {
            // Same trailing-comma id list as delete, for example "7,9,".
            productCarIds += childData.id + ",";
        }

        Map<String, String> map = new HashMap<>();
        map.put("productCarIds", productCarIds);
        // depotId is the id of the user held in MLAppDiskCache.
        map.put("depotId", "" + MLAppDiskCache.getUser().id);
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.BUYCARPAY, map,
                BuyCarDta.class, ShopService.getInstance());
        loadData(getContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                // 去显示支付Ui界面的方法
                startAct(getFragment(), CarAccountsAty.class, toPayData);

            }
        }, new IHttpResultError() {
            @Override
            public void error(MLHttpType.RequestType type, Object obj) {
                // Every error from this request is shown as a missing default address. Confirming
                // opens MeAddressAty with tag2 set to "accounts".
                MLDialogUtils.getDialog3(getContext(), "提示", "请设置默认地址", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tag2 = "accounts";
                        startAct(getFragment(), MeAddressAty.class, tag2);
                    }
                }, null, null);
            }
        });
    }

    // 删除任务
    private void requestBuyCarDelete(String productCarId) {
        if (productCarId != "" && productCarId != null) {
            Map<String, String> map = new HashMap<>();
            // The comma-separated id list goes under a single productCarId key.
            map.put("productCarId", productCarId);
            MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.SHOPPINGDELETE, map,
                    String.class, ShopService.getInstance());
            // Only a success callback is supplied for the delete request.
            loadData(getContext(), null, message, new IHttpResultSuccess() {
                @Override
                public void success(MLHttpType.RequestType type, Object obj) {
                    // Reloads page 1. Deleted rows may have been counted in the total, so the
                    // total is zeroed and select-all is turned off.
                    nowPage = 1;
                    isRefresh = true;
                    requestBuyCarGoods();
                    // 删除后取消全选状态
                    if (flag == 1) {
                        eventData.clear();
                        mPayCb.setChecked(false);
                        flag = 0;
                    }
                    // 删除之后合计的金额变为0
                    allMoney = 0;
                    mAllMoney.setText(Html.fromHtml(String.format("合计:<font color=\"#EC4040\">%s</font>", String.valueOf(String.format("%1$.2f", allMoney)))));
                }
            });
        }

    }

    /**
     *  请求网络获取购物车商品数据
     */
    private void requestBuyCarGoods() {
        Map<String, Integer> map = new HashMap<>();
        // The map holds Integer values, so the user id, page and page size are sent as numbers.
        map.put("depotId", MLAppDiskCache.getUser().id);
        map.put("nowPage", nowPage);
        map.put("pageSize", pageSize);
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.SHOPPINGCARLIST, map,
                ShoppingCarListData.class, ShopService.getInstance());
        message.setResList(true);
        loadData(getContext(), "正在加载", message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {

                // The response is used as a list of cart rows. The server returns new objects, so
                // their checked states must be reapplied below.
                mDataCar = (List<ShoppingCarListData>) obj;
                // Under select-all every fetched row is checked. Otherwise, if a row was toggled,
                // states are copied from compareData by id. If neither applies, rows keep the
                // state the server sent.
                if (flag == 1) {
                    for (ShoppingCarListData data : mDataCar) {
                        data.isChecked = true;
                    }
                } else if (tag != 0) {
                    for (ShoppingCarListData data : mDataCar) {
                        for (ShoppingCarListData cData : compareData) {
                            if (data.id == cData.id) {
                                data.isChecked = cData.isChecked;
                            }
                        }
                    }
                }
                if(isRefresh){
                    mBuyGoodsAdapter.setData(mDataCar);
                }else{
                    mBuyGoodsAdapter.addData(mDataCar);
                }
                // Rebuilt from the adapter's full list, so after an append it covers every loaded
                // page.
                eventData = new ArrayList<>(mBuyGoodsAdapter.getList());
                // Under select-all every loaded row comes in checked, so the total covers the rows shown.
                if (flag == 1) {
                    allMoney = 0;
                    for (ShoppingCarListData data : eventData) {
                        allMoney += data.price * data.number;
                    }
                    mAllMoney.setText(Html.fromHtml(String.format("合计:<font color=\"#EC4040\">%s</font>", String.valueOf(String.format("%1$.2f", allMoney)))));
                }

                // A page shorter than pageSize means no more data, so only
                // pull-down stays enabled.
                if (mDataCar.size() < pageSize) { // 说明已经全部加载完毕
                    mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                } else {
                    mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                }
                // Stops the spinner started by either pull gesture.
                mSwiprLayout.setRefreshing(false);

            }
        });
    }

    /**
     * @param goodsId  
     *          购物车条目的id
     * @param number  
     *          修改后的数量
     * @param select 
     *          标志选择 （加入还是减）
     */
    private void requestUpdateShoppingCarNum(int goodsId, int number, final int select) {
        Map<String, Integer> map = new HashMap<>();
        // The cart entry id is sent as productCarId, together with the quantity after the change.
        map.put("productCarId", goodsId);
        map.put("number", number);
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.UPDATESHOPPINGCAR, map,
                String.class, ShopService.getInstance());
        loadData(getContext(), "正在加载", message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                String result = (String) obj;
                // Only the literal "true" counts as success. Any other reply leaves the total and
                // the list unchanged.
                if (result.equals("true")) {
                    if (select == 4) {
                        if (mo.isChecked) {
                            // Each event changes the quantity by one unit, so the total moves by
                            // one price. For example, a checked row at 8.00 going from 2 to 3 adds
                            // 8.00. Unchecked rows leave the total alone.
                            allMoney = allMoney + mo.price;
                            mAllMoney.setText(Html.fromHtml(String.format("合计:<font color=\"#EC4040\">%s</font>", String.valueOf(String.format("%1$.2f", allMoney)))));
                        }
                    } else {
                        if (select == 5) {
                            if (mo.isChecked && allMoney != 0) {
                                // Clamped at 0, as in the checkbox handler.
                                allMoney = allMoney - mo.price;
                                if(allMoney < 0){
                                    allMoney = 0;
                                }
                                mAllMoney.setText(Html.fromHtml(String.format("合计:<font color=\"#EC4040\">%s</font>", String.valueOf(String.format("%1$.2f", allMoney)))));
                            }

                        }
                    }
                    // Reload from page 1, as after a delete.
                    nowPage = 1;
                    isRefresh = true;
                    requestBuyCarGoods();
                }

            }

        }, new IHttpResultError() {

            @Override
            public void error(MLHttpType.RequestType type, Object obj) {
                // The total and the list are left as they were. Only a toast is shown.
                Toast.makeText(getContext(), "数量修改有问题", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with registerSticky in initView, so a destroyed view stops receiving cart events.
        EventBus.getDefault().unregister(this);
    }
}
