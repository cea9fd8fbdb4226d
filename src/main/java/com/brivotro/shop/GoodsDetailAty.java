/*
 * Shows one product's detail page and lets the user buy it, add it to the cart, favourite it, call
 * or chat with the seller, and open its vehicle-compatibility page. onCreate takes a
 * GroomGoodsData from the intent and requests the full detail. On success, groomGoodsDetailData
 * fills the views and sets goodsId, phoneName and the seller id, which the later handlers read.
 * Most buttons share one handler, setCount, which parses the quantity field first and writes it
 * back last. Each server action builds a Map of ids and sends it through loadData with a result
 * class and a service.
 */
package com.brivotro.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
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
import cn.ml.base.model.MLEventBusModel;
import cn.ml.base.utils.MLDialogUtils;
import cn.ml.base.utils.MLToolUtil;
import cn.ml.base.utils.photo.MLPicData;
import cn.ml.base.widget.photoview.MLPicAllData;
import cn.ml.base.widget.sample.MLScrollWebView;
import cn.ml.base.widget.slider1.AbSlidingPlayView;

import com.bumptech.glide.Glide;
import com.easemob.easeui.model.HxUser;
import com.easemob.easeui.utils.Contants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.business.BusinessDetailAty;
import com.brivotro.friend.ChatAty;
import com.brivotro.me.MeAddressAty;
import com.brivotro.model.BusinessListData;
import com.brivotro.model.FastPayData;
import com.brivotro.model.GroomGoodsData;
import com.brivotro.model.GroomGoodsDetailData;
import com.brivotro.model.ShoppingCarListData;
import com.brivotro.services.HxService;
import com.brivotro.services.ShopService;
import com.brivotro.utils.MLShareUtils;
import com.brivotro.widget.GalleryAty;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailAty extends BaseAct {

    //商品ID
    private int goodsId;
    /**
     * Only decides which favourite icon is shown at load time. After that, toggling is tracked by
     * the text colour.
     */
    private boolean isCollection;

    /**
     * Only its id (the seller id) is set. It is handed to the store page.
     */
    private BusinessListData fromData = new BusinessListData();
    /**
     * Reused for every direct purchase, so the goodsId and number keys are overwritten each time
     * before it is passed on.
     */
    private Map<String, Integer> toData = new HashMap<String, Integer>();

    /**
     * Page-indicator bitmaps for the slider: the current page and the other pages.
     */
    private Bitmap mSliderShow;
    private Bitmap mSliderHide;
    private GroomGoodsData mDataDetail;
    private MLPicAllData mDataPics;

    /**
     * Sent as userType when looking up the seller's chat account.
     */
    private static final String company = "company";

    //购物车减按钮
    @ViewInject(R.id.detail_iv_sub)
    private Button countBtnJian;
    //购物车加按钮
    @ViewInject(R.id.detail_iv_add)
    private Button countBtnJia;
    //数量
    @ViewInject(R.id.detail_et_buy_num)
    private EditText count;
    //店铺logo
    @ViewInject(R.id.groom_iv_company_name)
    private ImageView mCompanyNameIv;
    //轮播图
    @ViewInject(R.id.main_slide)
    private AbSlidingPlayView mSlider;
    //详情页名字
    @ViewInject(R.id.groom_detail_name)
    private TextView mGroomDetailName;
    //库存
    @ViewInject(R.id.detail_ev_count)
    private TextView mDetailEvCount;
    //价格
    @ViewInject(R.id.detail_tv_price)
    private TextView mDetailTvPrice;
    //店铺名字
    @ViewInject(R.id.groom_tv_company_name)
    private TextView mGroomTvName;
    //规格型号
    @ViewInject(R.id.groom_detail_tv_spec)
    private TextView mDetailTvSpec;

    //底部视图
    @ViewInject(R.id.groom_wv_bottom)
    private MLScrollWebView mBottomWv;

    //收藏按钮
    @ViewInject(R.id.groom_tv_collect)
    private TextView mGroomCollect;
    //加入购物车按钮
    @ViewInject(R.id.groom_detail_buy_btn)
    private Button mBuyBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_groom_detail);
        ViewUtils.inject(this);
        //轮播图指示点
        mSliderShow = BitmapFactory.decodeResource(getResources(),R.mipmap.banner_fan2);
        mSliderHide = BitmapFactory.decodeResource(getResources(),R.mipmap.banner_fan1);
        // The show bitmap marks the current slide and the hide bitmap marks the rest.
        mSlider.setPageLineImage(mSliderShow,mSliderHide);
        mSlider.setNavHorizontalGravity(Gravity.RIGHT);
        //轮播图开始播放
        mSlider.startPlay();
        //从其他页面传入的参数
        mDataDetail = (GroomGoodsData) getIntentData();
        requireGroomDetail();

    }

//    请求详情页数据

    private void requireGroomDetail(){
        // With no cached user nothing is requested, so the page stays empty, goodsId stays 0 and
        // phoneName stays null for the button handlers.
        if (MLAppDiskCache.getUser() != null){
            //传入id,depotId
            Map<String,Integer> map = new HashMap<String, Integer>();
            map.put("id", mDataDetail.id);
            // The logged-in user's id is sent as depotId in every request on this screen.
            map.put("depotId", MLAppDiskCache.getUser().id);
            MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.SHOPGROOMGOODSDETAIL,map,GroomGoodsDetailData.class,ShopService.getInstance());

            loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
                @Override
                public void success(MLHttpType.RequestType requestType, Object obj) {
                    // The cast matches GroomGoodsDetailData.class, which was given to the request
                    // message.
                    GroomGoodsDetailData data = (GroomGoodsDetailData) obj;
                    groomGoodsDetailData(data);
                }
            });
        }
    }
    /**
     * 根据返回的数据data填充控件
     * @param data 商品详情
     */
    private void groomGoodsDetailData(final GroomGoodsDetailData data) {
//        公司logo
        Glide.with(getBaseContext()).load("http://203.0.113.10:8080/uploads/"+data.companyHeadPic).crossFade().into(mCompanyNameIv);
        //商品名字
        mGroomDetailName.setText(data.name);
        //库存
        mDetailEvCount.setText(Html.fromHtml(String.format("<font color=\"#979797\">库存:</font>%s", String.valueOf(data.count))));
//        价格
        if (MLAppDiskCache.getUser().isAuthenticate == 1){
            mDetailTvPrice.setText("￥" + String.format("%1$.2f", data.price));
        }else{
            mDetailTvPrice.setText("￥" + "认证会员可见");
        }
//        店铺名字
        mGroomTvName.setText(data.companyName);
//        规格型号
        phoneName = data.companyPhone;

        String s="";

        // spec is a JSON array of objects with a "value" key, and each value is added with a
        // leading space. For example, [{"value":"A"},{"value":"B"}] gives " A B". On a JSON error,
        // s keeps whatever was added before it.
        try {
            JSONArray array = new JSONArray(data.spec);
            for (int i = 0;i<array.length();i++) {
                JSONObject j  = array.getJSONObject(i);
                s += " " + j.getString("value");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        mDetailTvSpec.setText(Html.fromHtml(String.format("<font color=\"#979797\">大小:</font>%s", s)));

//        显示Webview
        mBottomWv.getSettings().setJavaScriptEnabled(true);
        // Any non-zero flag counts as favourited. Only that case changes the icon; otherwise the
        // layout default stays.
        isCollection = data.isCollection == 0?false:true;
        if (isCollection){
            Drawable drawable = getResources().getDrawable(R.mipmap.sch);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            mGroomCollect.setCompoundDrawables(null,drawable,null,null);
            mGroomCollect.setTextColor(getResources().getColor(R.color.moeny_buy));
        }
        goodsId = data.id;
        // The long description is a server page chosen by goodsId, which is set on the line above.
        mBottomWv.loadUrl("http://203.0.113.10:8080/shop/webview/getGoodsInfo?goodsId="+goodsId);

        mBottomWv.getSettings().setJavaScriptEnabled(true);
        // The client loads each clicked link itself and returns true, so navigation stays inside
        // this WebView.
        mBottomWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

//        图片
        mDataPics = new MLPicAllData();
       try {
           JSONArray images = new JSONArray(data.images);
           for (int i = 0;i < images.length();i++) {
               ImageView image = getImageView();
               // Each "path" is relative and is prefixed with the server's uploads directory.
               Glide.with(getBaseContext()).load("http://203.0.113.10:8080/uploads/"+ images.getJSONObject(i).getString("path")).crossFade().into(image);
               mSlider.addView(image);
               MLPicData pic = new MLPicData();
               pic.path = images.getJSONObject(i).getString("path");
               mDataPics.pics.add(pic);
           }
            //轮播图点击
            mSlider.setOnItemClickListener(new AbSlidingPlayView.AbOnItemClickListener() {
                @Override
                public void onClick(int i) {
                    mDataPics.position = i;
                    startAct(getAty(), GalleryAty.class, mDataPics);
                }
            });
       } catch (JSONException e) {
           e.printStackTrace();
       }
//      保存entity对象
        fromData.id = data.companyId;
        mDataDetail.companyId = data.companyId;

    }

    /**
     * Builds a new clickable ImageView for each slide that fills its parent and stretches the
     * picture.
     */
    public ImageView getImageView(){
        ImageView image = new ImageView(getBaseContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(params);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setClickable(true);
        return image;
    }

    @OnClick({R.id.titlebar_tv_left,R.id.titlebar_tv_right,R.id.detail_iv_sub,R.id.detail_iv_add,R.id.groom_share,R.id.detail_tv_boda,
              R.id.money_btn,  R.id.goods_ml_rl_business,R.id.groom_tv_car_type,R.id.groom_tv_collect,R.id.groom_detail_buy_btn})
    public void setCount(View view){
        // An empty field counts as 0, so parseInt below gets digits.
        if (count.getText().length() == 0) {
            count.setText("0");//数量清空时按0计
        }
        // num is read before the switch and written back after it, so every button rewrites the
        // field; only subtract and add change its value.
        int num  = Integer.parseInt(count.getText().toString());
        switch (view.getId()){
            case R.id.titlebar_tv_left:
                finish();
                break;
            case R.id.titlebar_tv_right:
                //跳转到购物车

                startAct2(getAty(), BuyGoodsCarAty.class,"1");
                break;
            case R.id.detail_tv_boda:
                // phoneName is null until the detail has loaded.
                if (phoneName == null) {
                    break;//详情未加载或店铺没有电话
                }

                // Each dialog item is one split number, and the tapped index i selects the number
                // to call.
                final String[] phones = getPhone();
                AlertDialog builder = MLDialogUtils.getAlertDialog(getAty()).setItems(phones, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        MLToolUtil.call(getAty(),phones[i]);
                    }
                }).setTitle("电话号码选择").create();
                builder.show();
                MLDialogUtils.setDialogTitleColor(builder, R.color.topBar_bg);

                break;
            case R.id.money_btn:
                //直接购买
                if (MLAppDiskCache.getUser().isAuthenticate == 1) {
                    // The field is parsed again here, and a quantity of 0 blocks the purchase with
                    // a toast.
                    if (Integer.parseInt(count.getText().toString()) != 0) {
                        requestFastPay();
                    }else{
                        Toast.makeText(getBaseContext(),"数量不能为0",Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(getAty(),"非认证会员不能立即购买",Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.groom_share:
                MLShareUtils.showShare(this, null, "", "", "");
                break;
            case R.id.detail_iv_sub://减
                // Stops at zero: 1 becomes 0, and 0 stays 0.
                if (num != 0){
                    num--;
                }
                break;
            case R.id.detail_iv_add://加
                num++;
                break;
            case R.id.goods_ml_rl_business:
                //跳转到店铺页面, 传入店铺ID
                startAct(getAty(), BusinessDetailAty.class,fromData);
                break;
            case R.id.groom_tv_car_type:
                //车型页面
                startAct(getAty(),GroomCarTypeAty.class,goodsId);
                break;
            case R.id.groom_tv_collect:
                // The request is sent, then the icon is flipped locally. The tv_black3 text colour
                // is read as "not favourited yet", and any other colour as "favourited".
                requestGroomCollect();
                //切换收藏状态显示
                if (mGroomCollect.getTextColors().getDefaultColor() == getResources().getColor(R.color.tv_black3)){

                    Drawable drawable = getResources().getDrawable(R.mipmap.sch);
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    mGroomCollect.setCompoundDrawables(null,drawable,null,null);
                    mGroomCollect.setTextColor(getResources().getColor(R.color.moeny_buy));
                    Toast.makeText(getBaseContext(),"收藏成功",Toast.LENGTH_LONG).show();
                }else{
                    Drawable drawable = getResources().getDrawable(R.drawable.groom_tab_collect);
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    mGroomCollect.setCompoundDrawables(null,drawable,null,null);
                    mGroomCollect.setTextColor(getResources().getColor(R.color.tv_black3));
                    Toast.makeText(getBaseContext(),"取消收藏成功",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.groom_detail_buy_btn:
                // Only authenticated users may add to the cart; others get a toast.
                if (MLAppDiskCache.getUser().isAuthenticate == 1) {
                    requestBuyCar();
                }else{
                    Toast.makeText(getAty(),"非认证会员不可加入购物车",Toast.LENGTH_LONG).show();
                }
                break;
        }
        count.setText(String.valueOf(num));
    }

    /**
     * 加入购物车
     */
    private void requestBuyCar() {
        Map<String,Integer> map  = new HashMap<String, Integer>();
        map.put("productId",goodsId);
        map.put("depotId",MLAppDiskCache.getUser().id);
       // A result of 0 means a new cart line with the typed quantity. Otherwise the line is
       // updated to the sum; for example, 2 already in the cart plus 3 typed gives 5.
       int number  = requestBuyCarGoods();
        if (number == 0) {
            map.put("number", Integer.parseInt(count.getText().toString()));

            MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.ADDTOSHOPCAR, map, String.class, ShopService.getInstance());
            loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
                @Override
                public void success(MLHttpType.RequestType requestType, Object obj) {
                    Toast.makeText(getBaseContext(), "加入购物车成功", Toast.LENGTH_LONG).show();
                }
            }, new IHttpResultError() {
                @Override
                public void error(MLHttpType.RequestType requestType, Object obj) {
                    Toast.makeText(getBaseContext(), "加入购物车失败", Toast.LENGTH_LONG).show();
                    // The failure toast is followed by a zero-quantity hint when the field reads
                    // 0.
                    if (Integer.parseInt(count.getText().toString()) == 0) {
                        Toast.makeText(getBaseContext(), "购买数量不能为0", Toast.LENGTH_LONG).show();
                    }

                }
            });
        }else{
           requestUpdateShoppingCarNum(Integer.parseInt(count.getText().toString()) + number);
        }

    }

    private void requestUpdateShoppingCarNum(final int number) {
        //修改购物车中商品数量
        Map<String,Integer> map = new HashMap<String, Integer>();
        // goodsId is sent under the productCarId key.
        map.put("productCarId", goodsId);
        map.put("number",number);
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.UPDATESHOPPINGCAR, map, String.class, ShopService.getInstance());
        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object obj) {
                Log.i("数量",String.valueOf(number));
            }
        });
    }

    /**
     * The chat button has its own handler, outside setCount, so it does not touch the quantity
     * field.
     */
    @OnClick(R.id.groom_btn)
    private void groomBtn(View view){
         requestHxUserInfo();
    }
    /**
     * 请求环信用户信息
     */
    private void requestHxUserInfo() {
        Map<String, String> map = new HashMap<>();
        // companyId comes from the loaded detail; before that it holds whatever the intent object
        // carried.
        map.put("userId", mDataDetail.companyId + "");
        map.put("userType", company);
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.GET_HX_USER, map, HxUser.class, HxService.getInstance());
        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object obj) {
                // The looked-up account is handed to ChatAty under Contants.EXTRA_USER.
                HxUser user = (HxUser) obj;
                Intent intent = new Intent(GoodsDetailAty.this, ChatAty.class);
                intent.putExtra(Contants.EXTRA_USER, user);
                startActivity(intent);
            }
        });
    }

    /**
     * Only set when the user confirms the address dialog after a failed direct purchase.
     */
    private String tag = null;

    /**
     * 请求购物车列表
     * @return 购物车中该商品的数量
     */
    private int requestBuyCarGoods(){
        // A one-element array lets the anonymous callback write a value the enclosing method
        // returns, since captured locals must be effectively final.
        final int[] number = {0};
        Map<String,Integer> map = new HashMap<String, Integer>();
        map.put("depotId", MLAppDiskCache.getUser().id);
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.SHOPPINGCARLIST, map, ShoppingCarListData.class, ShopService.getInstance());
        // Marks the response as a list, which the success callback casts to
        // List<ShoppingCarListData>.
        message.setResList(true);
        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object obj) {
                List<ShoppingCarListData> data = (List<ShoppingCarListData>) obj;
                for (ShoppingCarListData childData : data){
                    // Cart entries are matched by id against goodsId. If several match, the last
                    // one wins.
                    if (goodsId == childData.id){
                        number[0] = childData.number;
                    }
                }
            }
        });
        return number[0];
    }


    /**
     * 直接购买请求
     */
    private void requestFastPay() {
            Map<String,Integer> map = new HashMap<String, Integer>();
            map.put("productId",goodsId);
            map.put("number",Integer.parseInt(count.getText().toString()));
            map.put("depotId", MLAppDiskCache.getUser().id);
            MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.SHOPPINGFASTPAY, map, FastPayData.class, ShopService.getInstance());
            loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
                @Override
                public void success(MLHttpType.RequestType requestType, Object obj) {
                    // Filled only on success, then passed to BalanceAccountsAty as the order's
                    // product and quantity.
                    toData.put("goodsId",goodsId);
                    toData.put("number",Integer.parseInt(count.getText().toString()));
                    startAct(getAty(), BalanceAccountsAty.class,toData);
                }
            }, new IHttpResultError() {
                @Override
                public void error(MLHttpType.RequestType requestType, Object obj) {
                    // Every error shows the prompt to set a default address. Confirming opens
                    // MeAddressAty with "accounts" as its data.
                    MLDialogUtils.getDialog3(getAty(), "提示", "请设置默认地址", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //跳转到地址设置页面
                            tag = "accounts";
                            startAct(getAty(), MeAddressAty.class,tag);
                        }
                    },null,null);
                }
            });

    }


    /**
     * 请求收藏商品
     */
    private void requestGroomCollect() {
        if (MLAppDiskCache.getUser() != null) {
            Map<String, Integer> map = new HashMap<>();
            map.put("goodsId", goodsId);
            map.put("depotId",MLAppDiskCache.getUser().id);
            MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.SHOPGROOMGOODSCOLLECT, map, String.class, ShopService.getInstance());
            loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
                @Override
                public void success(MLHttpType.RequestType requestType, Object obj) {
                    // Posted sticky with type 6 and "goods" only after the server accepts the
                    // request.
                    EventBus.getDefault().postSticky(new MLEventBusModel(6,"goods"));
                }
            });
        }
    }
    /**
     * Stays null until groomGoodsDetailData runs, and the dial case checks for that.
     */
    private String phoneName = null;
    //获取电话号码数组的方法
    private String[] getPhone() {
        // Splits on commas; for example, "A,B" gives two dialog items and a single number gives
        // one.
        String[] phones = phoneName.split(",");
        return phones;
    }
}
