/*
 * Builds the "me" tab: the avatar, the account verification state, the balance and red-packet
 * balance, and links to orders, wallet, cart, messages, addresses, favorites and settings. The
 * view is inflated once and then reused; each later onCreateView detaches it from its old parent
 * and reloads the profile, and onStart and a sticky event of type 20 also call requestMeInfo.
 * requestMeInfo stores the response in data, which the verification links pass on to the next
 * screen. Tapping the avatar starts an album or camera pick through MLPhotoFragUtil.
 * onActivityResult sends the pick to cropping and the crop result to uploadHead, which uploads the
 * image collected in otherParam.
 */
package com.brivotro.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bc.base.BaseFrag;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.ml.base.model.MLEventBusModel;
import cn.ml.base.utils.MLDialogUtils;
import cn.ml.base.utils.MLStrUtil;
import cn.ml.base.utils.photo.MLPhotoFragUtil;
import cn.ml.base.utils.photo.MLPhotoUtil;
import cn.ml.base.widget.roundedimageview.RoundedImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.model.MeInfoData;
import com.brivotro.services.MeService;
import com.brivotro.shop.BuyGoodsCarAty;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeMainFrag extends BaseFrag {
    /**
     * The root view is cached across onCreateView calls, so a recreated fragment keeps its
     * injected views and its event registration.
     */
    private View view;

    @ViewInject(R.id.me_tv_moeny)
    private TextView mMoeny;
    @ViewInject(R.id.me_tv_red_bag)
    private TextView mRedBag;
    @ViewInject(R.id.me_tv_confirm)
    private TextView mConfirm;
    @ViewInject(R.id.me_tv_check_status)
    private TextView mCheckStatus;
    @ViewInject(R.id.info_iv_icon)
    private RoundedImageView mIcon;
    @ViewInject(R.id.me_wallet_tv)
    private TextView mWallet;
    @ViewInject(R.id.me_msg_tv)
    private TextView mMsgTv;

    /**
     * The latest profile response. It is null until the first response arrives, and null is what
     * the verification screens receive if tapped before then.
     */
    private MeInfoData data;

    /**
     * Extra request parameters for the avatar upload; the cropped image list is stored under
     * COMMENT_LOGO_IMAGE.
     */
    Map<String,Object> otherParam = new HashMap<String, Object>();
    /**
     * Holds at most one cropped image path, because the list is cleared before each add.
     */
    List<String> images=new ArrayList<String>();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first creation registers for sticky events and inflates the layout, which keeps
        // one subscription per fragment instance; onDestroy removes it.
        if(view == null) {
            EventBus.getDefault().registerSticky(this);
            initView(inflater);
        }else{
            // A view can have only one parent, so the cached view is removed from its old
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            requestMeInfo();
        }
        return view;
    }

    private void initView(LayoutInflater inflater) {
        // Inflated without a parent, so the container passed by the caller attaches it.
        view = inflater.inflate(R.layout.me_main_frag, null);
        ViewUtils.inject(this, view);
    }

    @Override
    public void onStart() {
        super.onStart();
            requestMeInfo();
    }
    /**
     * Receives sticky EventBus events; only type 20 reloads the profile, and other types are
     * ignored.
     */
    public void onEvent(MLEventBusModel event){
        if(20 == event.type){
            requestMeInfo();
        }
    }
    private void requestMeInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("depotId", MLAppDiskCache.getUser().id+"");
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.MEINFOFROM,map,MeInfoData.class, MeService.getInstance());
        loadData(getContext(), null, message, new IHttpResultSuccess() {

            @Override
            public void success(MLHttpType.RequestType requestType, Object res) {
                data = (MeInfoData) res;
                // Loads the avatar by appending data.logo to the server's upload path. The
                // SimpleTarget hands the finished drawable to the rounded image view instead of
                // binding Glide to the view directly.
                Glide.with(getContext()).load("http://203.0.113.1:8080/uploads/" + data.logo).centerCrop().into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        mIcon.setImageDrawable(drawable);
                    }
                });
                // Maps the four server status strings to the cached verification flag and the two
                // labels. Only the approved status sets the flag to true and shows the depot name;
                // any other string leaves both the labels and the flag unchanged.
                if(data.checkStatus.equals("审核通过")){// 审核通过即已审核
                    MLAppDiskCache.setCheck(true);
                    mConfirm.setText(data.depotName);
                    mCheckStatus.setText(data.checkStatus);
                }else if(data.checkStatus.equals("未审核")){
                    MLAppDiskCache.setCheck(false);
                    mConfirm.setText("请点击认证");
                    mCheckStatus.setText("未认证");
                }else if(data.checkStatus.equals("待审核")){
                    MLAppDiskCache.setCheck(false);
                    mConfirm.setText("认证中");
                    mCheckStatus.setText("名称认证中");
                }else if(data.checkStatus.equals("审核拒绝")){
                    MLAppDiskCache.setCheck(false);
                    mConfirm.setText("请修改资料重新认证");
                    mCheckStatus.setText("认证失败");
                }
                // The balance always shows two decimals: 12.5 becomes 12.50, and 0 becomes 0.00.
                DecimalFormat df = new DecimalFormat("######0.00");
                mMoeny.setText(Html.fromHtml(String.format("余额：<font color=\"#EC4040\">%s</font>", df.format(data.money))));
                // The red-packet balance is cast to int, which drops the fraction: 8.9 shows as 8.
                mRedBag.setText(Html.fromHtml(String.format("红包余额：<font color=\"#EC4040\">%s</font>", String.valueOf((int)(data.authenticateRed)))));
            }
        });

    }

    @OnClick({R.id.me_ib_set,R.id.me_tv_confirm,R.id.me_all_order,R.id.me_tv_wait_pay,R.id.me_tv_wait_goods,
            R.id.me_tv_success, R.id.me_wallet_tv,R.id.me_buy_goods_car_tv,R.id.me_msg_tv,R.id.me_goods_address,
            R.id.me_tv_check_status,R.id.me_collect_tv})
    private void allOnClick(View view){
        switch (view.getId()){
            case R.id.me_collect_tv://收藏页面
                startAct(getFragment(), MeCollectAty.class);
                break;
            // Both the confirm label and the status label open the verification screen with the
            // current profile.
            case R.id.me_tv_confirm:
            case R.id.me_tv_check_status://认证资料
                startAct(getFragment(),MeCheckInfoAty.class,data);
                break;
            case R.id.me_goods_address:
                startAct(getFragment(),MeAddressAty.class);
                break;
            case R.id.me_ib_set:
                startAct(getFragment(),MeSetUpAty.class);
                break;
            case R.id.me_all_order:
                startAct(getFragment(),MeOrderAllAty.class);
                break;
            case R.id.me_tv_wait_pay:
                startAct(getFragment(),MeOrderWaitPayAty.class);
                break;
            case R.id.me_tv_wait_goods:
                startAct(getFragment(),MeOrderWaitGoodsAty.class);
                break;
            case R.id.me_tv_success:
                startAct(getFragment(),MeOrderSuccessAty.class);
                break;
            case R.id.me_wallet_tv:
                startAct(getFragment(),MeWalletAty.class);//钱包页面
                break;
            case R.id.me_buy_goods_car_tv:
                // The cart screen receives the string "1" as its intent data.
                startAct(getFragment(),BuyGoodsCarAty.class,"1");//购物车
                break;
            case R.id.me_msg_tv:
                startAct(getFragment(),MeMsgAty.class);//消息页面
                break;
        }
    }

    /**
     * Sends the depot id, with otherParam as extra parameters. On success the avatar shows the
     * local cropped bitmap instead of being reloaded from the server.
     */
    private void uploadHead() {
        Map<String,String> map = new HashMap<>();
        map.put("depotId",MLAppDiskCache.getUser().id + "");
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.ME_INFO_HEAD,map,String.class,MeService.getInstance());
        message.setOtherParmas(otherParam);
        loadData(getContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object message) {
                showMessage(getContext(), "上传成功");
                mIcon.setImageBitmap(MLPhotoFragUtil.gePhotoBitmap());
            }
        });
    }

    @OnClick({R.id.info_iv_icon})
    private void iconOnClick(View view){
        // The chosen index goes straight to MLPhotoFragUtil.choose, so the order of the two items
        // decides which source each index starts.
        MLDialogUtils.getDialogItem(getActivity(), "请选择",new String[]{"相册", "拍照"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MLPhotoFragUtil.choose(getFragment(), i);

            }
        }, null);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cancel message is skipped for REQUEST_ALBUM. That case falls through and goes ahead only
        // if an Intent came back.
        if(MLPhotoFragUtil.IsCancel() && requestCode !=MLPhotoUtil.REQUEST_ALBUM){
            showMessage(getActivity(), "操作已取消!");
        }else {
            // REQUEST_ALBUM crops the image at the returned URI, REQUEST_CAMERA without one. REQUEST_CROP
            // with any result other than RESULT_CANCELED uploads the cropped photo.
            if (requestCode==MLPhotoUtil.REQUEST_ALBUM && data != null) {
                MLPhotoFragUtil.photoZoom(data.getData());
            } else if (requestCode == MLPhotoUtil.REQUEST_CAMERA) {
                MLPhotoFragUtil.photoZoom(null);
            } else if (requestCode == MLPhotoUtil.REQUEST_CROP && resultCode != Activity.RESULT_CANCELED) {
                // If there is no photo path, otherParam keeps its earlier image list, and
                // uploadHead still runs.
                if (!MLStrUtil.isEmpty(MLPhotoFragUtil.getPhotoPath())) {
                    images.clear();
                    images.add (MLPhotoFragUtil.getPhotoPath());
                    otherParam.put("COMMENT_LOGO_IMAGE",images);
                }
                uploadHead();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerSticky call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

}
