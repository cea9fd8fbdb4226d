/*
 * Shows a paged, sortable list of goods for one category, reloaded by swipes, sort tabs and filter
 * results. onCreate reads a CategoryData from the intent. An id of -1 keeps typeId at -1 and uses
 * the hot-type request; any other id becomes brandId, with typeId set to 0, and uses the general
 * request. Each trigger (swipe, the overall tab, price taps, a filter event) first sets the shared
 * fields isRefresh, nowPage, priceOrder and the ids, then calls one of the two request methods.
 * Both requests share one success path: it replaces or appends adapter rows and decides whether
 * pull-up stays enabled. Tapping a row opens GoodsDetailAty.
 */
package com.brivotro.shop;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.ml.base.model.MLEventBusModel;
import cn.ml.base.widget.sample.MLNoScrollListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.brivotro.R;
import com.brivotro.adapter.ShopBigCategoryAdapter;
import com.brivotro.model.CategoryData;
import com.brivotro.model.CategoryGoodsDetailData;
import com.brivotro.model.GroomGoodsData;
import com.brivotro.services.ShopService;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 大类下小类商品详情页面
 */
public class CategoryGoodsTwoAty extends BaseAct {
    /**
     * Intent payload. Its id picks the request path, and the hot path reads its brandId again on
     * every request, so it must be set before any listener fires.
     */
    private CategoryData mDataDetail;
    @ViewInject(R.id.titlebar_tv_left)
    private ImageButton mTitleBar;
    @ViewInject(R.id.oil_lv_detail)
    private MLNoScrollListView oilLvDetail;
    @ViewInject(R.id.oil_rg_toplist)
    private RadioGroup oilTopList;
    @ViewInject(R.id.oil_rb_moeny)
    private RadioButton mRbMeny;
    @ViewInject(R.id.big_category_swiprLayout)
    private SwipyRefreshLayout mSwiprLayout;
    @ViewInject(R.id.oil_rb_shaixuan)
    private RadioButton filterRb;
    private ShopBigCategoryAdapter mAdapterGroom;
    /**
     * True replaces the list with the next response and false appends to it. The swipe direction
     * sets it; a sort or a filter result sets it true.
     */
    private boolean isRefresh = true;
    /**
     * 1-based page sent as nowPage. Pull-down, a sort and a filter result reset it to 1; pull-up
     * increments it.
     */
    private int nowPage = 1;
    /**
     * Page length sent to the server and also the end-of-data test: 13 rows back allows only
     * pull-down, while 20 rows also allows pull-up.
     */
    private int pageSize = 20;
    /**
     * Sent unchanged as typeSizeFlag, and only by requestBigCategory.
     */
    private int typeSizeFlag = 1;
    /**
     * Direction state for repeated taps on the price tab. The click that follows a fresh check of
     * the tab sets it to 1, because that check already sent priceOrder 1.
     */
    private int flag = 0;
    /**
     * One-shot marker set by the checked-change listener, so that the click arriving on the same
     * tap skips a second request.
     */
    private boolean priceChecked;
    //默认总体排序方式
    private int priceOrder = 0;
    /**
     * Sent by both requests; the shown code only ever sets it to 0.
     */
    private int salesOrder = 0;
    /**
     * Serves as both a mode marker and a query value. It is -2 until onCreate, stays -1 for the
     * hot-type path and is 0 otherwise, until a filter event overwrites it.
     */
    private int typeId = -2;
    /**
     * Stays 0 until a filter event supplies a model id.
     */
    private int modelId;
    private int brandId;
    /**
     * Last comma-separated filter string accepted by onEvent.
     */
    private String mResult = "";
    /**
     * Copied from the intent; the value "main" makes onEvent drop filter results.
     */
    private String main = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_big_category_detail);
        // Must run before initView, because every @ViewInject field is null until this call.
        ViewUtils.inject(this);
        // Not sticky: only a filter result posted while this list is open reaches onEvent, never
        // one stored before it opened.
        EventBus.getDefault().register(this);
        mDataDetail = (CategoryData) getIntentData();
        typeId = mDataDetail.id;
        main = mDataDetail.main;
        // For example, id 5 gives brandId 5 and typeId 0 with the general request, while id -1
        // takes brandId from the intent data and uses the hot-type request.
        if (typeId == -1) {
            brandId = mDataDetail.brandId;
            requestBigCategoryByHotType();
        } else {
            brandId = typeId;
            typeId = 0;
            requestBigCategory();
        }

        // The first request above is issued before initView creates mAdapterGroom, and its success
        // callback writes into that adapter.
        initView();
    }

    private void initView() {
        mSwiprLayout.setColorSchemeColors(Color.parseColor("#FF6633"));
        mSwiprLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                // Pull-down reloads page 1 and replaces the list. Any other direction asks for the
                // next page and appends it, so a pull-up on page 2 requests page 3.
                if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP) {
                    isRefresh = true;
                    nowPage = 1;
                } else {
                    isRefresh = false;
                    nowPage++;
                }
                // The branch rule matches onCreate. A filter event that set typeId to a value
                // other than -1 moves later swipes to the general request.
                if (typeId == -1) {
                    brandId = mDataDetail.brandId;
                    requestBigCategoryByHotType();
                } else {
                    requestBigCategory();
                }

            }
        });
        // The adapter starts empty and is filled only by the request callbacks.
        mAdapterGroom = new ShopBigCategoryAdapter(getBaseContext(), R.layout.shop_groom_item);
        oilLvDetail.setAdapter(mAdapterGroom);
        oilLvDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only id and companyId are copied into the object passed to GoodsDetailAty.
                GroomGoodsData toData = new GroomGoodsData();
                CategoryGoodsDetailData data = (CategoryGoodsDetailData) parent.getAdapter().getItem(position);
                toData.id = data.id;
                toData.companyId = data.companyId;
                startAct(getAty(), GoodsDetailAty.class, toData);
            }
        });
        oilTopList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // The overall tab clears both sort orders and restarts at page 1 with a
                    // replaced list.
                    case R.id.oil_rb_zonghe:
                        priceOrder = 0;
                        salesOrder = 0;
                        isRefresh = true;
                        nowPage = 1;
                        if (typeId == -1) {
                            brandId = mDataDetail.brandId;
                            requestBigCategoryByHotType();
                        } else {
                            requestBigCategory();
                        }
                        break;
                    // Checking the price tab always starts with priceOrder 1 and the jiantou2
                    // arrow, and raises priceChecked for allOnClick.
                    case R.id.oil_rb_moeny:
                        priceOrder = 1;
                        isRefresh = true;
                        nowPage = 1;
                        priceChecked = true;
                        Drawable drawable = getResources().getDrawable(R.mipmap.jiantou2);
                        // 这一步必须要做,否则不会显示.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        // The arrow goes in the right-hand slot; the other three slots are
                        // cleared.
                        mRbMeny.setCompoundDrawables(null, null, drawable, null);
                        if (typeId == -1) {
                            brandId = mDataDetail.brandId;
                            requestBigCategoryByHotType();
                        } else {
                            requestBigCategory();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Every tap on the filter tab, the first one and any later one, opens the filter screen once.
     */
    @OnClick({R.id.oil_rb_shaixuan})
    private void filterBtnClick(View v) {
        // Clicks are only acted on while the tab is checked.
        if (filterRb.isChecked()) {
            startAct(getAty(), FilterDetailTwoAty.class);
        }

    }


    /**
     * Type 16 carries "modelId,typeId,brandId" in obj[0]. A "-100" field leaves that id unchanged,
     * so "12,-100,7" sets modelId 12 and brandId 7. The event is ignored when main is "main", and
     * so is the filter screen's "filter" tag, which has no comma.
     */
    public void onEvent(MLEventBusModel event) {
        //接收车型查询传过来的值
        if (event.type == 16) {
            if (event.obj[0] != null&&!main.equals("main")&&event.obj[0].toString().contains(",")) {
                mResult = (String) event.obj[0];
                // Exactly three fields are read, so a string with fewer than three comma-separated
                // parts fails at index 1 or 2.
                String[] resStr = mResult.split(",");
                if (!resStr[0].equals("-100")&&resStr[0]!=null) {
                    modelId = Integer.parseInt(resStr[0]);
                }
                if (!resStr[1].equals("-100")&&resStr[1]!=null) {
                    typeId = Integer.parseInt(resStr[1]);
                }
                if (!resStr[2].equals("-100")&&resStr[2]!=null) {
                    brandId = Integer.parseInt(resStr[2]);
                }
                // Always the non-hot request, whatever path was used before, from page 1.
                isRefresh = true;
                nowPage = 1;
                requestBigCategory();
            }

        }
    }

    //分类下的所有商品信息列表
    private void requestBigCategory() {
        // All eight values are sent as strings. After onCreate with id 5 this is typeId 0, brandId
        // 5, modelId 0, nowPage 1, pageSize 20 and both orders 0.
        Map<String, String> map = new HashMap<String, String>();
        map.put("typeId", typeId + "");
        map.put("typeSizeFlag", typeSizeFlag + "");
        map.put("priceOrder", priceOrder + "");
        map.put("salesOrder", salesOrder + "");
        map.put("modelId", modelId + "");
        map.put("brandId", brandId + "");
        map.put("nowPage", nowPage + "");
        map.put("pageSize", pageSize + "");
        MLHttpRequestMessage message = new MLHttpRequestMessage(
                MLHttpType.RequestType.SHOPBIGCATEGORYDETAIL, map, CategoryGoodsDetailData.class, ShopService.getInstance());
        // Marks the response as a list, which the success callback casts to List of
        // CategoryGoodsDetailData.
        message.setResList(true);
        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                List<CategoryGoodsDetailData> datas = (List<CategoryGoodsDetailData>) obj;
                // isRefresh is read when the response arrives, not when the request was made, so a
                // trigger that runs in between decides replace or append.
                if (isRefresh) {
                    mAdapterGroom.setData(datas);
                } else {
                    mAdapterGroom.addData(datas);
                }
                // A short page means no more data, so pull-up is turned off until a full page
                // comes back.
                if (datas.size() < pageSize) {
                    mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

                } else {
                    mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                }
                // Stops the spinner that the swipe started.
                mSwiprLayout.setRefreshing(false);

            }
        });
    }

    //热销车型分类搜索接口
    private void requestBigCategoryByHotType() {
        // Sends five values only, with no typeId, modelId or typeSizeFlag. brandId comes from the
        // intent data, not from the brandId field.
        Map<String, String> map = new HashMap<String, String>();
        map.put("priceOrder", priceOrder + "");
        map.put("salesOrder", salesOrder + "");
        map.put("brandId", mDataDetail.brandId + "");
        map.put("nowPage", nowPage + "");
        map.put("pageSize", pageSize + "");

        MLHttpRequestMessage message = new MLHttpRequestMessage(
                MLHttpType.RequestType.SHOPBIGCATEGORYDETAIL, map, CategoryGoodsDetailData.class, ShopService.getInstance());
        message.setResList(true);
        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                List<CategoryGoodsDetailData> datas = (List<CategoryGoodsDetailData>) obj;
                if (isRefresh) {
                    mAdapterGroom.setData(datas);
                } else {
                    mAdapterGroom.addData(datas);
                }
                // Uses the same end-of-data rule as requestBigCategory.
                if (datas.size() < pageSize) {
                    mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                } else {
                    mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                }
                mSwiprLayout.setRefreshing(false);

            }
        });
    }


    @OnClick({R.id.titlebar_tv_left, R.id.oil_rb_moeny})
    private void allOnClick(View v) {
        // Runs after the checked-change listener on the same tap, which is why priceChecked is
        // consulted first.
        switch (v.getId()) {
            case R.id.titlebar_tv_left:
                finish();
                break;
            case R.id.oil_rb_moeny:
                // Each later tap flips the price direction and reloads from page 1. Flag 0 sends
                // priceOrder 1 with jiantou2; flag 1 sends -1 with jiantou1. The tap that checks
                // the tab was handled by the checked-change listener.
                if (priceChecked) {
                    priceChecked = false;
                    flag = 1;
                    break;
                }
                isRefresh = true;
                nowPage = 1;
                if (flag == 0) {
                    priceOrder = 1;
                    Drawable drawable = getResources().getDrawable(R.mipmap.jiantou2);
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mRbMeny.setCompoundDrawables(null, null, drawable, null);
                    if (typeId == -1) {
                        brandId = mDataDetail.brandId;
                        requestBigCategoryByHotType();
                    } else {
                        requestBigCategory();
                    }
                    // Stores the opposite direction for the next tap.
                    flag = 1;
                } else {
                    priceOrder = -1;
                    Drawable drawable = getResources().getDrawable(R.mipmap.jiantou1);
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mRbMeny.setCompoundDrawables(null, null, drawable, null);
                    if (typeId == -1) {
                        brandId = mDataDetail.brandId;
                        requestBigCategoryByHotType();
                    } else {
                        requestBigCategory();
                    }
                    // Restores direction 1 for the next tap, so taps alternate 1, -1, 1.
                    flag = 0;
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
