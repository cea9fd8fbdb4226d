/*
 * Builds the shop home page: a banner slider, a category grid, a recommended-goods list and a
 * hot-type grid, each filled by its own list request to the shop service. The root view is
 * inflated once and kept in view. Later onCreateView calls detach it from its old parent and
 * return it, so the requests and listener setup run only on the first creation. A tap in each
 * section opens a detail or list screen for the tapped item. Slider taps are resolved against
 * datas, which the slide request replaces when its response arrives.
 */
package com.brivotro.shop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bc.base.BaseFrag;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.ml.base.widget.sample.MLNoScrollListView;
import cn.ml.base.widget.sample.MLScrollGridView;
import cn.ml.base.widget.slider1.AbSlidingPlayView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.adapter.ShopCategoryAdapter;
import com.brivotro.adapter.ShopGroomAdapter;
import com.brivotro.adapter.ShopTypeAdapter;
import com.brivotro.model.CategoryData;
import com.brivotro.model.GroomGoodsData;
import com.brivotro.model.HotTypeData;
import com.brivotro.model.ShopSlideImageData;
import com.brivotro.services.ShopService;
import com.brivotro.widget.MLScrollGridViewLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopMainFrag extends BaseFrag {

    @ViewInject(R.id.main_slide)
    private AbSlidingPlayView mSlider;

    @ViewInject(R.id.main_grid)
    private MLScrollGridView mGrid;

    @ViewInject(R.id.main_lv)
    private MLNoScrollListView mMainLv;

    @ViewInject(R.id.main_grid_type)
    private MLScrollGridViewLine mGridType;

    @ViewInject(R.id.shop_main_tv_hot_type)
    private TextView mHotTypeTv;

    private ShopCategoryAdapter mAdapterCategory;
    private ShopGroomAdapter mAdapterGroom;
    private ShopTypeAdapter mAdapterType;

    private View view;

    private Bitmap mSliderShow, mSliderHide;

    private CategoryData mDataDetail = new CategoryData();

    private List<ShopSlideImageData> datas = new ArrayList<>();

    /**
     * init View
     *
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so on later calls the cached view is first removed from
        // its old container; otherwise returning it would make adding it fail.
        if (view == null) {
            initView(inflater);
            initSlide();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    @OnClick({R.id.shop_btn_search, R.id.shop_main_tv_hot_type})
    private void allOnClick(View v) {
        switch (v.getId()) {
            case R.id.shop_btn_search:
                startAct(getFragment(), ShopSearchAty.class);
                break;
            case R.id.shop_main_tv_hot_type:
                startAct(getFragment(), ShopHotTypeAty.class);
                break;
        }
    }

    private void initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.shop_main_frag, null);
        ViewUtils.inject(this, view);

        // The two decoded bitmaps are passed to the slider's page-line indicator, then the banner
        // is right-aligned and set playing.
        mSliderShow = BitmapFactory.decodeResource(getResources(), R.mipmap.banner_fan2);
        mSliderHide = BitmapFactory.decodeResource(getResources(), R.mipmap.banner_fan1);

        mSlider.setPageLineImage(mSliderShow, mSliderHide);
        mSlider.setNavHorizontalGravity(Gravity.RIGHT);
        mSlider.startPlay();

        //CATEGORYDATALIST
        requestCategory();
        mAdapterCategory = new ShopCategoryAdapter(getContext(), R.layout.shop_category_item);
        mGrid.setAdapter(mAdapterCategory);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryData data = (CategoryData) parent.getAdapter().getItem(position);
                // A category with id -1 opens CategoryMoreAty; any other id opens
                // CategoryGoodsAty. Both receive the tapped entry.
                if (data.id == -1) {
                    startAct(getFragment(), CategoryMoreAty.class, data);
                } else {
                    startAct(getFragment(), CategoryGoodsAty.class, data);
                }
            }
        });
        requestGroomGoods();//SHOPGROOMGOODS
        mAdapterGroom = new ShopGroomAdapter(getContext(), R.layout.shop_groom_item);
        mMainLv.setAdapter(mAdapterGroom);
        mMainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroomGoodsData data = (GroomGoodsData) parent.getAdapter().getItem(position);
                startAct(getFragment(), GoodsDetailAty.class, data);
            }
        });
        requestHotType();//SHOPHOTTYPE
        mAdapterType = new ShopTypeAdapter(getContext(), R.layout.shop_car_type_item);
        mGridType.setAdapter(mAdapterType);
        mGridType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HotTypeData data = (HotTypeData) parent.getAdapter().getItem(position);

                // The single mDataDetail is reused: each tap overwrites id with the hot type's id
                // and sets main to "main" before opening the screen.
                mDataDetail.id = data.id;
                mDataDetail.main = "main";
                startAct(getFragment(), CategoryGoodsTwoAty.class, mDataDetail);
            }
        });
    }

    private void requestGroomGoods() {
        Map<String, String> map = new HashMap<>();
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.SHOPGROOMGOODS, map, GroomGoodsData.class, ShopService.getInstance());
        message.setResList(true);
        loadData(getContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object data) {
                // The response list is handed straight to the adapter, replacing what it showed.
                List<GroomGoodsData> datas = (List<GroomGoodsData>) data;
                mAdapterGroom.setData(datas);
            }
        });
    }

    private void requestHotType() {
        Map<String, String> map = new HashMap<>();
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.SHOPHOTTYPE, map, HotTypeData.class, ShopService.getInstance());
        message.setResList(true);
        loadData(getContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object data) {
                List<HotTypeData> datas = (List<HotTypeData>) data;
                mAdapterType.setData(datas);
            }
        });
    }

    private void initSlide() {
        Map<String, String> map = new HashMap<>();
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.SHOPSLIDEIMAGE, map, ShopSlideImageData.class, ShopService.getInstance());
        message.setResList(true);
        loadData(getContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object data) {
                // The field is replaced with the response, and one ImageView is added to the
                // slider per entry in list order, so slider positions match indexes in datas.
                datas = (List<ShopSlideImageData>) data;
                for (ShopSlideImageData da : datas) {
                    ImageView image = getImageView();
                    // The image URL is a fixed upload base path followed by the entry's picture
                    // value; Glide fades the image in when it loads.
                    Glide.with(getContext()).load("http://203.0.113.21:8080/uploads/" + da.picture).crossFade().into(image);
                    mSlider.addView(image);
                }
            }
        });

        // The listener is set right away; until the slide response arrives, datas is the initial
        // empty list.
        mSlider.setOnItemClickListener(new AbSlidingPlayView.AbOnItemClickListener() {
            @Override
            public void onClick(int position) {
                // remindType "商品推荐" (goods recommendation) opens goods detail with a new
                // GroomGoodsData whose only id comes from goodsId; "广告页面推荐" (ad page
                // recommendation) opens ShopSlideAty with linkAddress. Any other value does
                // nothing, and a null remindType throws.
                if (datas.get(position).remindType.equals("商品推荐")) {
                    GroomGoodsData toData = new GroomGoodsData();
                    toData.id = datas.get(position).goodsId;
                    startAct(getFragment(), GoodsDetailAty.class, toData);
                } else if (datas.get(position).remindType.equals("广告页面推荐")) {
                    startAct(getFragment(), ShopSlideAty.class, datas.get(position).linkAddress);
                }
            }
        });
    }

    //添加图片
    public ImageView getImageView() {
        // Each banner image fills its parent, is stretched with FIT_XY regardless of aspect ratio,
        // and is made clickable.
        ImageView image = new ImageView(getContext());
        image.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setClickable(true);
        return image;
    }

    private void requestCategory() {
        Map<String, String> map = new HashMap<>();
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.CATEGORYDATALIST, map, CategoryData.class, ShopService.getInstance());
        message.setResList(true);
        loadData(getContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object data) {
                // The category list, including any id -1 entry that the grid click handler treats
                // specially, goes straight to the adapter.
                List<CategoryData> datas = (List<CategoryData>) data;
                mAdapterCategory.setData(datas);
            }
        });
    }
}
