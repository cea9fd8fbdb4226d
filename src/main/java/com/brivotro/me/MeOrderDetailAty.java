/*
 * Shows one order's full detail. onCreate takes the MeOrderByStateData handed over by a list
 * screen and requests the detail by its kid. The success callback fills every label, loads the
 * goods and company images with Glide, and keeps the result in data and the company phone list in
 * phoneName. Those two fields gate the later actions: the dial button needs phoneName and the chat
 * button needs data, so both do nothing until the detail has arrived. Opening a chat first fetches
 * the company's chat user and then starts ChatAty with it.
 */
package com.brivotro.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.ml.base.utils.MLDialogUtils;
import cn.ml.base.utils.MLStrUtil;

import com.bumptech.glide.Glide;
import com.easemob.easeui.model.HxUser;
import com.easemob.easeui.utils.Contants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.friend.ChatAty;
import com.brivotro.model.MeOrderByStateData;
import com.brivotro.model.OrderDetailData;
import com.brivotro.services.HxService;
import com.brivotro.services.ShopService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *订单详情
 */
public class MeOrderDetailAty extends BaseAct {
    @ViewInject(R.id.detail_tv_order_id)
    private TextView mOrderId;
    @ViewInject(R.id.detail_tv_pay_type)
    private TextView mPayType;
    @ViewInject(R.id.detail_tv_state)
    private TextView mState;
    @ViewInject(R.id.detail_tv_time)
    private TextView mTime;

    @ViewInject(R.id.order_tv_man)
    private TextView mManName;
    @ViewInject(R.id.order_tv_phone)
    private TextView mPhone;
    @ViewInject(R.id.order_tv_address)
    private TextView mAddress;

    @ViewInject(R.id.detail_iv_goods_pic)
    private ImageView mGoodsPic;
    @ViewInject(R.id.detail_tv_goods_name)
    private TextView mGoodsName;
    @ViewInject(R.id.detail_tv_goods_count)
    private TextView mGoodsCount;
    @ViewInject(R.id.detail_tv_unit)
    private TextView mGoodsUnit;
    @ViewInject(R.id.detail_tv_moeny)
    private TextView mGoodsPrice;
    @ViewInject(R.id.detail_tv_buy_count)
    private TextView mBuyCount;
    @ViewInject(R.id.detail_tv_all_money)
    private TextView mAllMoney;
    @ViewInject(R.id.detail_tv_leaveMessage)
    private TextView mleaveMessage;


    @ViewInject(R.id.detail_iv_company_pic)
    private ImageView mCompanyPic;
    @ViewInject(R.id.detail_tv_business_name)
    private TextView mBusinessName;



    /**
     * Null until the detail request succeeds; groomBtn checks it before asking for the chat user.
     */
    private OrderDetailData data;
    /**
     * The list row passed in by the caller; only its kid is used.
     */
    private MeOrderByStateData fromData;

    @ViewInject(R.id.me_order_detail_topbar_left)
    private ImageButton mTopBar;
    /**
     * Comma-separated company phone numbers from the detail; null until it arrives.
     */
    private String phoneName;

    /**
     * User type sent with the chat-user request.
     */
    private static final String company = "company";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_order_detail);
        ViewUtils.inject(this);
        // getIntentData returns the object the list screen passed to startAct, so this cast relies
        // on every caller passing a MeOrderByStateData.
        fromData = (MeOrderByStateData) getIntentData();
        //请求订单详情数据
        requestOrderDetail();



    }

    private void requestOrderDetail() {
        Map<String,String> map = new HashMap<>();
        // The order id is the kid of the row tapped in the list.
        map.put("orderId",""+fromData.kid);
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.MEORDERDETAIL,map,OrderDetailData.class, ShopService.getInstance());
        // Only a success callback is given. Until it runs, data and phoneName stay null, and the
        // click handlers check for that.
        loadData(getBaseContext(),null,message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                 data = (OrderDetailData) obj;
                // The grey labels are padded with &nbsp; because Html.fromHtml collapses ordinary
                // spaces. The value follows in the default colour.
                mOrderId.setText(Html.fromHtml(String.format("<font color=\"#979797\">订单号:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</font>%s", data.kid)));
                mPayType.setText(Html.fromHtml(String.format("<font color=\"#979797\">支付方式:&nbsp;&nbsp;</font>%s", data.payType)));
                mState.setText(Html.fromHtml(String.format("<font color=\"#979797\">订单状态:&nbsp;&nbsp;</font><font color=\"#F95637\">%s</font>",data.orderState)));
                mTime.setText(Html.fromHtml(String.format("<font color=\"#979797\">订单时间:&nbsp;&nbsp;</font>%s",data.createTime)));
                try {
                    // data.address is itself a JSON string with name, phone, area and address
                    // keys. A missing key throws before the later lines of this block. The catch
                    // covers only these three labels, so the rest of the callback still runs.
                    JSONObject addressObj = new JSONObject(data.address);
                    mManName.setText(Html.fromHtml(String.format("<font color=\"#979797\">收件人:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</font>%s",addressObj.getString("name"))));
                    mPhone.setText(Html.fromHtml(String.format("<font color=\"#979797\">电话:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</font>%s",addressObj.getString("phone"))));
                    // Spaces are removed from area before the street part is appended, so "A B C"
                    // and "12 Road" show as "ABC12 Road".
                    mAddress.setText(Html.fromHtml(String.format("<font color=\"#979797\">地址:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</font>%s",addressObj.getString("area").replace(" ","") + addressObj.getString("address"))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // goodsPic is a relative path appended to the server's upload prefix, and
                // fitCenter scales the image to fit the view.
                Glide.with(mBaseContext).load("http://203.0.113.10:8080/uploads/"+data.goodsPic).fitCenter().into(mGoodsPic);
                mGoodsName.setText(data.goodsName);
                mGoodsCount.setText(Html.fromHtml(String.format("<font color=\"#979797\">库存：</font>%s",String.valueOf(data.goodsCount))));
                mGoodsUnit.setText(Html.fromHtml(String.format("<font color=\"#979797\">单位：</font>%s",data.goodUnit)));
                // The unit price is shown with two decimals, so 12.5 shows as "￥12.50".
                mGoodsPrice.setText("￥" + String.format("%1$.2f",data.price));
                mBuyCount.setText(Html.fromHtml(String.format("<font color=\"#979797\">购买数量：</font>%s",data.number)));
                // The total is number times price with two decimals; 3 × 12.5 shows as "￥37.50" in
                // the highlight colour.
                mAllMoney.setText(Html.fromHtml(String.format("<font color=\"#979797\">合计：</font><font color=\"#F95637\">%s</font>","￥" + String.format("%1$.2f",data.number*data.price))));
                Glide.with(mBaseContext).load("http://203.0.113.10:8080/uploads/" + data.companyPic).into(mCompanyPic);
                mBusinessName.setText(data.companyName);
                mleaveMessage.setText(data.leaveMessage);
                // Kept for the dial button, which splits it into one dialog row per number.
                phoneName = data.companyPhones;

            }
        });

    }

    /**
     * One handler for both the back arrow and the dial button, told apart by view id.
     */
    @OnClick({R.id.me_order_detail_topbar_left,R.id.detail_tv_boda})
    private void allOnClick(View v){
        switch (v.getId()){
            case R.id.me_order_detail_topbar_left:
                finish();
                break;
            case R.id.detail_tv_boda:
                // Each number becomes one dialog row. which indexes the same array, so tapping a
                // row dials that number. Before the detail arrives, or with no numbers, nothing opens.
                if (MLStrUtil.isEmpty(phoneName)) {
                    break;
                }
                final String[] phones = getPhone();
                final AlertDialog isExit = MLDialogUtils.getAlertDialog(mBaseContext)
                        .setItems(phones, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                        .parse("tel:" + phones[which]));
                                mBaseContext.startActivity(intent);
                            }
                        }).setTitle("电话号码选择").create();
                isExit.show();
                MLDialogUtils.setDialogTitleColor(isExit, R.color.topBar_bg);
                break;
        }
    }

    /**
     * Chat button; taps are ignored while data is still null.
     */
    @OnClick(R.id.detail_tv_groom)
    private void groomBtn(View v ){
        if (data != null) {
            requestHxUserInfo();
        }
    }

    /**
     * Asks for the company's chat account by companyId with userType "company", then opens ChatAty
     * with the returned HxUser. It depends on data having been set by requestOrderDetail, so the
     * chat button waits for it.
     */
    private void requestHxUserInfo() {
        Map<String,String> map = new HashMap<>();
        map.put("userId", data.companyId+"");
        map.put("userType", company);
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.GET_HX_USER,map,HxUser.class, HxService.getInstance());
        loadData(getBaseContext(),null,message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                HxUser  hxUser = (HxUser) obj;
                Intent intent = new Intent(MeOrderDetailAty.this,ChatAty.class);
                // putExtra needs HxUser to be Serializable or Parcelable for ChatAty to read it
                // back under Contants.EXTRA_USER.
                intent.putExtra(Contants.EXTRA_USER,hxUser);
                startActivity(intent);
            }
        });
    }

    /**
     * Splits on commas without trimming, so "123, 456" gives " 456" with a leading space. An empty
     * middle entry becomes a blank row, and trailing commas are dropped by String.split.
     */
    private String[] getPhone() {
        return phoneName.split(",");
    }

}
