/*
 * Shows one business's detail screen, built from the BusinessListData passed in the intent.
 * onCreate requests the detail, starts the image slider and sets up three tab fragments in a view
 * pager. The detail response fills the header and sets the collection state held in flag. It also
 * fills the slider from a JSON list of photo paths and posts a sticky type 9 event, which the
 * all-goods tab uses to get its company id. The buttons toggle the collection, pick a phone number
 * to call and log, open the info or video screen, or look up the business's chat account and open
 * a chat.
 */
package com.brivotro.business;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultError;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.ml.base.http.MLHttpError;
import cn.ml.base.model.MLEventBusModel;
import cn.ml.base.utils.MLDialogUtils;
import cn.ml.base.utils.MLToolUtil;
import cn.ml.base.utils.photo.MLPicData;
import cn.ml.base.widget.photoview.MLPicAllData;
import cn.ml.base.widget.sample.MLScrollViewPager;
import cn.ml.base.widget.slider1.AbSlidingPlayView;
import cn.ml.base.widget.topTab.MLSlidingTabLayout;

import com.bumptech.glide.Glide;
import com.easemob.easeui.model.HxUser;
import com.easemob.easeui.utils.Contants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.adapter.TabViewPagerAdapter;
import com.brivotro.friend.ChatAty;
import com.brivotro.model.BusinessDetailData;
import com.brivotro.model.BusinessListData;
import com.brivotro.services.BusinessService;
import com.brivotro.services.HxService;
import com.brivotro.widget.GalleryAty;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 商家详情Activity
 */
public class BusinessDetailAty extends BaseAct {
    @ViewInject(R.id.business_slide)
    private AbSlidingPlayView mSlider;
    private Bitmap mSliderShow;
    private Bitmap mSliderHide;

    @ViewInject(R.id.business_tv_companyname)
    private TextView mCompanyName;
    @ViewInject(R.id.business_tv_major)
    private TextView mMajor;

    /**
     * Sent as userType when looking up the business's chat account.
     */
    private static final String company = "company";
    /**
     * Comma-separated phone numbers from the detail response, split by getPhone.
     */
    private String phoneName = "";
    /**
     * A JSON array string of image paths that are relative to the upload base URL; initSlide
     * parses it.
     */
    private String photos;
    private BusinessListData fromData;
    private BusinessDetailData data;
    /**
     * Keeps the exact sticky event instance so that onDestroy removes only this screen's event.
     */
    private MLEventBusModel detailEvent;

    @ViewInject(R.id.business_iv_name)
    private ImageView mNameIv;

    /**
     * Holds the slider's image paths and the clicked position, and is handed as a whole to
     * GalleryAty.
     */
    private MLPicAllData mDataPics;

    @ViewInject(R.id.business_page_vp)
    private MLScrollViewPager mViewPage;
    @ViewInject(R.id.sliding_tabs)
    private MLSlidingTabLayout mSliding;
    private List<Fragment> pagerItemList = new ArrayList<Fragment>();
    private TabViewPagerAdapter mTabViewAdapter;

    @ViewInject(R.id.business_titlebar_tv_left)
    private ImageButton mTitleBarLeft;
    @ViewInject(R.id.business_titlebar_tv_right)
    private ImageButton mTitleRight;

    /**
     * 1 while the business is in the user's collection and 0 otherwise. It is set from
     * isCollection and flipped after each successful collect request.
     */
    private int flag = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_detail);
        // Injection must come before requestBusinessDetail, whose callback writes to the injected
        // views. fromData must be read before it too, because the request uses fromData.id.
        ViewUtils.inject(this);
        fromData = (BusinessListData) getIntentData();

        requestBusinessDetail();

        //轮播图
        mSliderShow = BitmapFactory.decodeResource(this.getResources(), R.mipmap.banner_fan2);
        mSliderHide = BitmapFactory.decodeResource(this.getResources(), R.mipmap.banner_fan1);
        mSlider.setPageLineImage(mSliderShow, mSliderHide);
        mSlider.setNavHorizontalGravity(Gravity.RIGHT);
        mSlider.startPlay();


        initView();
    }

    /**
     * Sends the company id, plus the cached user's id when one exists. The success callback does
     * everything that depends on the detail data.
     */
    private void requestBusinessDetail() {

        Map<String, String> map = new HashMap<>();
        map.put("companyId", "" + fromData.id);
        // A visitor with no cached user sends no depotId.
        if (MLAppDiskCache.getUser() != null) {
            map.put("depotId", "" + MLAppDiskCache.getUser().id);
        }


        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.BUSINESSDETAIL, map, BusinessDetailData.class,
                BusinessService.getInstance());

        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                data = (BusinessDetailData) obj;

                // The avatar URL is the upload base with the returned userPhoto path appended.
                // initSlide uses the same base for the slider photos.
                Glide.with(mBaseContext).load("http://203.0.113.10:8080/uploads/" + data.userPhoto).into(mNameIv);
                mCompanyName.setText(data.companyName);
                mMajor.setText(data.majorName);
                phoneName = data.userPhones;
                photos = data.photos;
                // Only isCollection 1 replaces the layout's icon. Any other value keeps the
                // default icon and sets flag to 0.
                if (data.isCollection == 1) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.shoucanghou);
                    mTitleRight.setImageDrawable(drawable);
                    flag = 1;
                } else
                    flag = 0;

                // initSlide parses photos, so it must run after that field is assigned above. The
                // event posted next is sticky because the goods tab calls registerSticky when its
                // view is first created, which may happen after this response. onDestroy removes
                // it, so the next business detail's tabs do not take it.
                initSlide();

                //将companyId传给商家详情-全部商品
                EventBus.getDefault().postSticky(detailEvent = new MLEventBusModel(9, data));
            }
        });
    }


    /**
     * Tab order here decides page positions: introduction first, all goods second and super goods
     * third.
     */
    public void initView() {

        //viewpage
        BusinessIntroduceFrag mBusinessTab1 = new BusinessIntroduceFrag();
        BusinessAllGoodsFrg mBusinessTab2 = new BusinessAllGoodsFrg();
        BusinessSuperGoodsFrg mBusinessTab3 = new BusinessSuperGoodsFrg();

        //将要分页显示的View装入数组中
        pagerItemList.add(mBusinessTab1);
        pagerItemList.add(mBusinessTab2);
        pagerItemList.add(mBusinessTab3);

        mTabViewAdapter = new TabViewPagerAdapter(getSupportFragmentManager(), pagerItemList);

        //数据适配器
        mViewPage.setAdapter(mTabViewAdapter);
        //设置缓存页面数量
        mViewPage.setOffscreenPageLimit(pagerItemList.size());

        mSliding.setDistributeEvenly(true);
        mSliding.setSelectedIndicatorColors(Color.WHITE);

        mSliding.setCustomTabView(R.layout.business_bottom_tab, R.id.textView);
        mSliding.setViewPager(mViewPage);


    }

    /**
     * Does nothing when no user is cached. The same request both adds and removes the collection,
     * and the reply is not read; the current flag alone decides which toast, icon and new flag
     * value follow.
     */
    private void requestBusinessCollect() {

        if (MLAppDiskCache.getUser() != null) {
            Map<String, Integer> map = new HashMap<>();
            map.put("companyId", fromData.id);
            map.put("depotId", MLAppDiskCache.getUser().id);


            MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.BUSINESSCOLLECT, map,
                    String.class, BusinessService.getInstance());

            loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
                        @Override
                        public void success(MLHttpType.RequestType type, Object obj) {

                            // With flag 0: shows "collected", sets the shoucanghou icon and sets
                            // flag to 1. With flag 1: shows "collection removed", sets
                            // business_collect_btn_image and sets flag to 0.
                            if (flag == 0) {
                                Toast.makeText(getAty(), "收藏成功", Toast.LENGTH_LONG).show();

                                Drawable drawable = getResources().getDrawable(R.mipmap.shoucanghou);
                                mTitleRight.setImageDrawable(drawable);
                                flag = 1;
                            } else {
                                Toast.makeText(getAty(), "取消收藏成功", Toast.LENGTH_LONG).show();

                                Drawable drawable = getResources().getDrawable(R.drawable.business_collect_btn_image);
                                mTitleRight.setImageDrawable(drawable);
                                flag = 0;
                            }


                            // Posted after either outcome of the toggle, and posted as sticky.
                            EventBus.getDefault().postSticky(new MLEventBusModel(7, "business"));
                        }
                    }, new IHttpResultError() {
                        @Override
                        public void error(MLHttpType.RequestType type, Object obj) {

                            // The error object is cast to MLHttpError and its errorMessage is
                            // shown.
                            MLHttpError error = (MLHttpError) obj;
                            Toast.makeText(getBaseContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                        }
                    }

            );
        }
    }


    @OnClick({R.id.business_titlebar_tv_left, R.id.business_titlebar_tv_right, R.id.business_tv_phones,
            R.id.business_tv_info, R.id.business_ml_tv_video})
    private void allOnClick(View view) {
        switch (view.getId()) {
            case R.id.business_titlebar_tv_left:
                finish();
                break;
            case R.id.business_titlebar_tv_right:
                requestBusinessCollect();
                break;
            case R.id.business_tv_phones:
                // Declared final because the dialog's listener uses it, and that listener's which
                // is an index into this array.
                final String[] phones = getPhone();
                AlertDialog builder = MLDialogUtils.getAlertDialog(getAty()).setItems(phones, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MLToolUtil.call(getAty(), phones[which]);
                        if (MLAppDiskCache.getUser() != null) {
                            // Logs the call only for a cached user. The arguments go in as user
                            // id, business id, the chosen business number and the user's own
                            // phone, which matches addPhoneRecord's parameter order.
                            addPhoneRecord("" + MLAppDiskCache.getUser().id, "" + fromData.id, phones[which], MLAppDiskCache.getUser().phone);
                        }
                    }
                }).setTitle("电话号码选择").create();
                builder.show();
                MLDialogUtils.setDialogTitleColor(builder, R.color.topBar_bg);
                break;
            case R.id.business_tv_info:
                // Passes only the business id as the intent data; the video screen below receives
                // the same value.
                startAct(getAty(), BusinessInfoAty.class, fromData.id);
                break;
            case R.id.business_ml_tv_video:
                startAct(getAty(), BusinessVideoAty.class, fromData.id);
                break;


        }


    }

    /**
     * Sends the request without using its result, because the success callback is empty. depotId
     * comes first and companyId second, so swapped arguments would not be caught by the compiler.
     */
    private void addPhoneRecord(String depotId, String companyId, String companyPhone, String depotPhone) {
        Map<String, String> map = new HashMap<>();
        map.put("depotId", depotId + "");
        map.put("companyId", companyId);
        map.put("companyPhone", companyPhone);
        map.put("depotPhone", depotPhone);

        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.ADD_PHONE_RECORD, map, Boolean.class,
                HxService.getInstance());

        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {

            }
        });
    }


    @OnClick(R.id.business_btn_groom)
    private void groomBtn(View view) {
        requestHxUserInfo();
    }

    /**
     * Looks up the chat account for this business's id with userType "company". It then opens
     * ChatAty, passing the returned HxUser under the EXTRA_USER key.
     */
    private void requestHxUserInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", fromData.id + "");
        map.put("userType", company);

        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.GET_HX_USER, map, HxUser.class,
                HxService.getInstance());

        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                HxUser user = (HxUser) obj;
                Intent intent = new Intent(BusinessDetailAty.this, ChatAty.class);
                intent.putExtra(Contants.EXTRA_USER, user);
                startActivity(intent);
            }
        });
    }

    private void initSlide() {
        // A new holder is made on each call, so the gallery only ever sees paths from the latest
        // photos value.
        mDataPics = new MLPicAllData();

        try {
            // If photos does not parse as a JSON array, the exception is printed, no images are
            // added, and the click listener below is still set.
            JSONArray photoArry = new JSONArray(photos);

            for (int i = 0; i < photoArry.length(); i++) {
                ImageView image = getImageView();

                Glide.with(mBaseContext).load("http://203.0.113.10:8080/uploads/" + photoArry.getString(i)).into(image);
                mSlider.addView(image);

                //添加详情数据
                MLPicData pic = new MLPicData();
                // Stores the path without the base URL, unlike the URL that was just loaded into
                // the slider image.
                pic.path = photoArry.getString(i);
                mDataPics.pics.add(pic);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSlider.setOnItemClickListener(new AbSlidingPlayView.AbOnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Sets the position on the shared holder before starting the gallery, so the
                // gallery opens at the image that was tapped.
                mDataPics.position = position;
                startAct(getAty(), GalleryAty.class, mDataPics);

            }
        });

    }

    /**
     * Each slider page fills its parent, and FIT_XY stretches the image to those bounds without
     * keeping its aspect ratio.
     */
    public ImageView getImageView() {
        ImageView image = new ImageView(getAty());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(params);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        return image;
    }

    /**
     * For example, "123,456" becomes {"123", "456"}, and those are the dialog's items in the same
     * order.
     */
    private String[] getPhone() {
        String[] phones = phoneName.split(",");
        return phones;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed only while it is still the sticky event, and only once the answer posted it.
        if (detailEvent != null) {
            EventBus.getDefault().removeStickyEvent(detailEvent);
        }
    }


}
