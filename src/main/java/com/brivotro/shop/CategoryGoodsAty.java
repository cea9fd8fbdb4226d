/*
 * Shows a paged list of goods for one shop category and lets the user sort by price, open a filter
 * screen and open a goods detail. Each fetch goes through one of two request methods. Both send
 * the same request type with the current page and sort fields, and the filter one also sends model
 * and brand ids. The shared fields isRefresh and nowPage decide whether a response replaces the
 * list or is appended. A filter result arriving through EventBus sets tag to "1", and from then on
 * refreshes and price clicks use the filter request.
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

public class CategoryGoodsAty extends BaseAct{
    @ViewInject(R.id.oil_lv_detail)                       private MLNoScrollListView oilLvDetail;
    @ViewInject(R.id.oil_rg_toplist)                      private RadioGroup oilTopList;
    @ViewInject(R.id.oil_rb_shaixuan)                     private RadioButton filterRb;
    @ViewInject(R.id.oil_rb_moeny)                        private RadioButton mRbMeny;
    @ViewInject(R.id.titlebar_tv_left)                    private ImageButton mTitleBar;
    /**
     * A pull from the top reloads page 1; a pull from the bottom loads the next page, but only
     * while the layout's direction allows it.
     */
    @ViewInject(R.id.big_category_swiprLayout)            private SwipyRefreshLayout mSwiprLayout;

    private ShopBigCategoryAdapter mAdapterGroom;
    /**
     * True when the next response should replace the adapter's items, false when it should be
     * appended; it is set together with nowPage before each request.
     */
    private boolean isRefresh=true;
    /**
     * Page number sent as nowPage, starting at 1. A top refresh, a sort change or a filter result
     * resets it to 1; only a bottom pull increments it.
     */
    private int nowPage=1;
    /**
     * Sent to the server and also used to decide whether more pages exist: a response with fewer
     * items turns off bottom pulls.
     */
    private int pageSize=20;
    /**
     * Sent for ordinary categories and by the filter request; the category with id -3 sends 2
     * instead.
     */
    private int typeSizeFlag=1;
    private int flag=0;     //标注升序和降序
    private boolean priceChecked;  //选中价格栏的这次点击已由选中监听请求
    /**
     * 0 means no price order, and 1 and -1 are the two states set by the price tab; it is sent
     * with every request.
     */
    private int priceOrder=0;
    /**
     * Sent with every request; the shown code only ever sets it to 0.
     */
    private int salesOrder=0;

    /**
     * The initial -2 is replaced from the intent in onCreate. The value -3 means the request uses
     * mDataDetail.typeId instead, and a filter result may overwrite this field.
     */
    private int typeId = -2;//分类名id
    /**
     * modelId and brandId stay 0 until a filter result sets them, and only requestBigCategory
     * sends them.
     */
    private int modelId;//规格id
    private int brandId;//品牌id
    private String mResult = "";  //筛选详情的选中的id  格式为：modelId,typeId,brandId
    private String tag ="";    //通过筛选结果查询商品时为"1"
    private CategoryData mDataDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_big_category_detail);
        ViewUtils.inject(this);
        // Registered until onDestroy, so the result of the filter screen opened from here reaches
        // this list; it is not sticky, so a list opened later does not receive it.
        EventBus.getDefault().registerSticky(this);
        // The cast assumes the launching screen passed a CategoryData; its id picks the request
        // path below.
        mDataDetail = (CategoryData) getIntentData();        //获取跳转时传递的数据
        typeId = mDataDetail.id;
        if (typeId == -3) {
            requestBigCategoryByMore(2, mDataDetail.typeId);
        }else {
            requestBigCategoryByMore(typeSizeFlag, typeId);
        }
        initView();
    }

    /**
     * 初始化页面
     */
    private void initView() {
        //刷新
        mSwiprLayout.setColorSchemeColors(Color.parseColor("#FF6633"));
        mSwiprLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // TOP restarts at page 1 and replaces the list; the other direction asks for the
                // next page and appends. For example, after pages 1 and 2 a bottom pull requests
                // page 3.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    isRefresh = true;
                    nowPage = 1;
                } else {
                    isRefresh = false;
                    nowPage ++;
                }
                // Once a filter result has arrived, paging keeps the filter's model and brand ids;
                // otherwise the category request is repeated with the same type choice as
                // onCreate.
                if (tag.equals("1")) {
                    requestBigCategory();
                } else {
                    if (typeId == -3) {
                        requestBigCategoryByMore(2, mDataDetail.typeId);
                    }else {
                        requestBigCategoryByMore(1, typeId);
                    }
                }
            }
        });
        //初始化商品详情列表
        mAdapterGroom = new ShopBigCategoryAdapter(getBaseContext(),R.layout.shop_groom_item);
        oilLvDetail.setAdapter(mAdapterGroom);
        oilLvDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only id and companyId are copied into the object handed to the detail screen.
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
                    // The combined tab clears both orders and reloads page 1 through
                    // requestBigCategoryByMore, which sends no model or brand id whatever tag
                    // holds.
                    case R.id.oil_rb_zonghe:
                        priceOrder = 0;
                        salesOrder = 0;
                        isRefresh = true; nowPage = 1;
                        if (typeId == -3) {
                            requestBigCategoryByMore(2, mDataDetail.typeId);
                        }else {
                            requestBigCategoryByMore(typeSizeFlag, typeId);
                        }
                        break;
                    case R.id.oil_rb_moeny:
                        priceOrder = 1;
                        isRefresh = true; nowPage = 1;
                        priceChecked = true;
                        Drawable drawable = getResources().getDrawable(R.mipmap.jiantou2);
                        // setCompoundDrawables draws with the drawable's own bounds, so the bounds
                        // are first set to its minimum size.
                        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                        mRbMeny.setCompoundDrawables(null,null,drawable,null);
                        if (tag.equals("1")) {
                            requestBigCategory();
                        }else {
                            if (typeId == -3) {
                                requestBigCategoryByMore(2,mDataDetail.typeId);
                            }else {
                                requestBigCategoryByMore(1, typeId);
                            }
                        }
                        break;
                }
            }
        });
    }

    @OnClick(R.id.oil_rb_shaixuan)
    private void filterBtnClick(View v) {
        // Opens the filter only while the tab is checked. For a negative id such as -3, the
        // category data's typeId is passed instead, as a string.
        if (filterRb.isChecked()) {
            if (typeId < 0) {
                startAct(getAty(), FilterDetailAty.class, "" + mDataDetail.typeId);
            }else {
                startAct(getAty(), FilterDetailAty.class, "" + typeId);
            }
        }

    }

    /**
     * Handles filter results, posted as event type 15 with a "modelId,typeId,brandId" string. A
     * part equal to "-100" leaves that field unchanged; for example, "12,-100,7" sets modelId to
     * 12 and brandId to 7 and keeps typeId. The string needs at least three parts, or the indexing
     * throws, and each part that is used must parse as an int.
     */
    public void onEvent(MLEventBusModel mBusmodel) {
        if (mBusmodel.type == 15 && mBusmodel.obj[0] != null) {
            mResult = (String) mBusmodel.obj[0];
            String[] resStr = mResult.split(",");
            if (!resStr[0].equals("-100") && resStr[0] != null) {
                modelId = Integer.parseInt(resStr[0]);
            }
            if (!resStr[1].equals("-100") && resStr[1] != null) {
                typeId = Integer.parseInt(resStr[1]);
            }
            if (!resStr[2].equals("-100") && resStr[2] != null) {
                brandId = Integer.parseInt(resStr[2]);
            }
            // tag "1" sends later refreshes and price clicks to requestBigCategory; nothing shown
            // resets it, so the screen stays in filter mode.
            tag = "1";
            isRefresh = true; nowPage = 1;
            requestBigCategory();
        }
    }

    /**
     * 通过筛选结果查询商品
     */
    private void requestBigCategory() {
        // Sends every sort, paging and filter field; modelId and brandId are 0 if no filter result
        // has set them.
        Map<String, String> map = new HashMap<String, String>();
        map.put("typeId", ""+typeId);
        map.put("typeSizeFlag", ""+typeSizeFlag);
        map.put("priceOrder", ""+priceOrder);
        map.put("salesOrder", ""+salesOrder);
        map.put("modelId", "" + modelId);
        map.put("brandId", "" + brandId);
        map.put("nowPage", ""+nowPage);
        map.put("pageSize", ""+pageSize);
        MLHttpRequestMessage msg = new MLHttpRequestMessage(MLHttpType.RequestType.SHOPBIGCATEGORYDETAIL
                ,map, CategoryGoodsDetailData.class, ShopService.getInstance());
        // Marks the response as a list, matching the List cast in the callback.
        msg.setResList(true);
        loadData(getBaseContext(), null, msg, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType rt, Object obj) {
                List<CategoryGoodsDetailData> datas = (List<CategoryGoodsDetailData>) obj;
                // Replaces the list for page-1 loads and appends for bottom pulls, going by the
                // shared isRefresh flag at the time the response arrives.
                if (isRefresh) {
                    mAdapterGroom.setData(datas);
                } else {
                    mAdapterGroom.addData(datas);
                }
                // A short page means there is no more data. With pageSize 20, 13 items leave only
                // the pull from the top, while exactly 20 keep bottom paging on, even if the next
                // page comes back empty.
                if (datas.size()<pageSize) {
                    mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                } else {
                    mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                }
                // Ends the refresh indicator in every success case.
                mSwiprLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 展开更多的分类按照价格或销量等数据
     * @param typeSizeFlag
     * @param typeId
     */
    private void requestBigCategoryByMore (int typeSizeFlag, int typeId) {
        // The parameters hide the fields of the same names, so each caller picks typeSizeFlag 1 or
        // 2 and the id; no model or brand id is sent.
        Map<String, String> map = new HashMap<String, String>();
        map.put("typeId", ""+typeId);
        map.put("typeSizeFlag", typeSizeFlag+"");
        map.put("priceOrder", ""+priceOrder);
        map.put("salesOrder", ""+salesOrder);
        map.put("nowPage", ""+nowPage);
        map.put("pageSize", ""+pageSize);
        MLHttpRequestMessage msg = new MLHttpRequestMessage(MLHttpType.RequestType.SHOPBIGCATEGORYDETAIL
                ,map, CategoryGoodsDetailData.class, ShopService.getInstance());
        msg.setResList(true);
        loadData(getBaseContext(), null, msg, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType rt, Object obj) {
                List<CategoryGoodsDetailData> datas = (List<CategoryGoodsDetailData>) obj;
                // Same handling as requestBigCategory: replace or append by isRefresh, then limit
                // the pull directions when fewer than pageSize items arrive.
                if (isRefresh) {
                    mAdapterGroom.setData(datas);
                } else {
                    mAdapterGroom.addData(datas);
                }
                if (datas.size()<pageSize) {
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
        switch (v.getId()) {
            case R.id.titlebar_tv_left:      //标题栏返回按钮
                finish();
                break;
            case R.id.oil_rb_moeny://请求按照价格排序的数据
                // Clicks alternate the price order. The first sets 1 with the jiantou2 arrow, the
                // next sets -1 with jiantou1, and flag records which one comes next. The tap that
                // checks the tab has already asked for order 1 in the checked-change listener.
                if (priceChecked) {
                    // Breaking here avoids a second request for the same order 1.
                    priceChecked = false;
                    flag = 1;
                    break;
                }
                // Each toggle restarts from page 1 and replaces the list.
                isRefresh = true; nowPage = 1;
                if (flag == 0) {
                    priceOrder = 1;
                    Drawable drawable = getResources().getDrawable(R.mipmap.jiantou2);
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    mRbMeny.setCompoundDrawables(null,null,drawable,null);
                    if (tag.equals("1")) {
                        requestBigCategory();
                    }else {
                        if (typeId == -3) {
                            requestBigCategoryByMore(2,mDataDetail.typeId);
                        }else {
                            requestBigCategoryByMore(1, typeId);
                        }
                    }
                    flag = 1;
                } else {
                    // Second state: order -1 with the jiantou1 arrow. flag then goes back to 0, so
                    // the next click returns to order 1.
                    priceOrder = -1;
                    Drawable drawables = getResources().getDrawable(R.mipmap.jiantou1);
                    drawables.setBounds(0,0,drawables.getMinimumWidth(),drawables.getMinimumHeight());
                    mRbMeny.setCompoundDrawables(null,null,drawables,null);
                    if (tag.equals("1")) {
                        requestBigCategory();
                    }else {
                        if (typeId == -3) {
                            requestBigCategoryByMore(2,mDataDetail.typeId);
                        }else {
                            requestBigCategoryByMore(1, typeId);
                        }
                    }
                    flag = 0;
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no filter event reaches this activity after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
