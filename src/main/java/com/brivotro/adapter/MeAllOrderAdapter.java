/*
 * Renders one order row and turns its buttons into server requests. setItemData picks which of
 * three buttons show from the order state string, then wires them to confirm dialogs. Each request
 * puts the order's kid under "orderId", wraps it in an MLHttpRequestMessage with a request type,
 * an expected result class and a service, and sends it through loadData. Alipay results come back
 * through mHandler, which reads the order saved in the static aPliayData, so requestAliPay must
 * have succeeded first. Cancel, return, receipt confirmation and confirmed Alipay payment post a
 * sticky MLEventBusModel with code 11 and true.
 */
package com.brivotro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bc.http.APIConstants;
import cn.bc.http.IHttpResultError;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.bc.utils.MLHttpRequestUtils;
import cn.ml.base.MLAdapterBase;
import cn.ml.base.http.MLHttpError;
import cn.ml.base.model.MLEventBusModel;
import cn.ml.base.utils.MLDialogUtils;
import cn.ml.base.utils.MLStrUtil;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;
import com.brivotro.model.APliayData;
import com.brivotro.model.MeOrderByStateData;
import com.brivotro.model.PayResult;
import com.brivotro.services.MLWeiXinService;
import com.brivotro.services.ShopService;
import com.brivotro.utils.MLPayUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class MeAllOrderAdapter extends MLAdapterBase<MeOrderByStateData> {

    /**
     * Values of Message.what that mHandler acts on; any other value is ignored.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Static, so it is shared by every adapter instance and holds only the most recent Alipay
     * order response. requestAliPay writes it before payment starts, and mHandler reads its
     * orderId when the result is 9000.
     */
    private static APliayData aPliayData;

    public MeAllOrderAdapter(Context context, int viewXml) {
        super(context, viewXml);
    }

    /**
     * The annotated view fields are rebound by ViewUtils.inject on every setItemData call, so they
     * always point at the row being bound, never at earlier rows.
     */
    @ViewInject(R.id.order_tv_time)
    private TextView mTime;

    @ViewInject(R.id.order_tv_state)
    private TextView mState;

    @ViewInject(R.id.order_iv_photo)
    private ImageView mPhoto;

    @ViewInject(R.id.order_tv_name)
    private TextView mTvName;

    @ViewInject(R.id.order_tv_count)
    private TextView mTvCount;

    @ViewInject(R.id.order_tv_unit)
    private TextView mTvUnit;

    @ViewInject(R.id.order_tv_moeny)
    private TextView mTvMoeny;

    @ViewInject(R.id.order_tv_buy_count)
    private TextView mTvBuyCount;

    @ViewInject(R.id.order_tv_all_money)
    private TextView mTvAllMoeny;

    @ViewInject(R.id.order_item_btn)
    private RelativeLayout mItemLayout;

    /**
     * The three action buttons are looked up with findViewById instead of injection, but they are
     * likewise reassigned for each row.
     */
    private TextView mLeftBtn;
    private TextView mRightBtn;
    private TextView mTvBtn;

    @Override
    protected void setItemData(View view, final MeOrderByStateData data,
                               int position) {
        // Must run before any view field is touched, or the fields still hold the previous row's
        // views, or null on the first call.
        ViewUtils.inject(this, view);
        mLeftBtn = (TextView) view.findViewById(R.id.order_remind_btn);
        mRightBtn = (TextView) view.findViewById(R.id.order_canel_btn);
        mTvBtn = (TextView) view.findViewById(R.id.order_tv_btn);

        mTime.setText(data.createTime);
        mState.setText(data.orderState);

        // The state string alone decides the button bar; the click handlers below branch on the
        // same strings, so labels and actions must be changed together.
        String state = data.orderState;
        // "已完成" hides the whole button bar, as does any unlisted state.
        if ("已完成".equals(state)) {
            mItemLayout.setVisibility(View.GONE);
        } else if ("待付款".equals(state)) {
            mItemLayout.setVisibility(View.VISIBLE);
            mTvBtn.setVisibility(View.GONE);
            mLeftBtn.setVisibility(View.VISIBLE);
            mRightBtn.setVisibility(View.VISIBLE);
            mLeftBtn.setText("取消订单");
            mRightBtn.setText("立即付款");
        } else if ("待发货".equals(state)) {
            mItemLayout.setVisibility(View.VISIBLE);
            mTvBtn.setVisibility(View.GONE);
            mLeftBtn.setVisibility(View.VISIBLE);
            mRightBtn.setVisibility(View.VISIBLE);
            mLeftBtn.setText("申请退货");
            mRightBtn.setText("提醒发货");
        } else if ("待收货".equals(state)) {
            mItemLayout.setVisibility(View.VISIBLE);
            mTvBtn.setVisibility(View.VISIBLE);
            mLeftBtn.setVisibility(View.VISIBLE);
            mRightBtn.setVisibility(View.VISIBLE);
            mTvBtn.setText("查看物流");
            mLeftBtn.setText("申请退货");
            mRightBtn.setText("确认收货");
        } else if ("拒绝退货".equals(state)) {
            mItemLayout.setVisibility(View.VISIBLE);
            mTvBtn.setVisibility(View.GONE);
            mLeftBtn.setVisibility(View.GONE);
            mRightBtn.setVisibility(View.VISIBLE);
            mRightBtn.setText("申请退货");
        } else {
            mItemLayout.setVisibility(View.GONE);
        }
        // The image URL is the server upload path plus data.picture; fitCenter scales the whole
        // picture to fit inside the ImageView.
        Glide.with(mContext).load("http://203.0.113.10:8080/uploads/" + data.picture).fitCenter().into(mPhoto);
        mTvName.setText(data.name);
        // Html.fromHtml renders the font tag, so only the value is grey and the label keeps the
        // view's default color.
        mTvCount.setText(Html.fromHtml(String.format("库存：<font color=\"#979797\">%s</font>", String.valueOf(data.count))));
        mTvUnit.setText(Html.fromHtml(String.format("单位：<font color=\"#979797\">%s</font>", data.unit)));
        // "%1$.2f" gives two decimals, so a price of 12.5 shows as "￥12.50"; %f accepts only
        // floating-point or BigDecimal values and throws on anything else.
        mTvMoeny.setText("￥" + String.format("%1$.2f", data.price));
        mTvBuyCount.setText(Html.fromHtml(String.format("购买数量：<font color=\"#979797\">%s</font>", String.valueOf(data.number))));
        // The yuan sign sits inside the red span, so the whole total, for example "￥25.00", is
        // red.
        mTvAllMoeny.setText(Html.fromHtml(String.format("合计：<font color=\"#EC4040\">%s</font>", "￥" + String.format("%1$.2f", data.allMoney))));

        // The listeners capture the final data of this row, so a click always acts on the order it
        // was bound with, even after the fields are rebound.
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Awaiting payment means cancel; every other state that shows the left button
                // (awaiting shipment or awaiting receipt) means a return request. The request is
                // sent only from the dialog's confirm listener.
                if (MLStrUtil.compare(data.orderState, "待付款")) {
                    MLDialogUtils.getDialog(mContext, "取消", "确定取消订单", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestCancelOrder(data);
                        }
                    }, null, null);
                } else {
                    MLDialogUtils.getDialog(mContext, "申请", "确定申请退货", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requsetReturnGoods(data);
                        }
                    }, null, null);
                }
            }
        });

        // The branches mirror the right-button labels set above; the awaiting-shipment reminder is
        // the one action sent without a confirm dialog.
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MLStrUtil.compare(data.orderState, "待付款")) {
                    MLDialogUtils.getDialog(mContext, "付款", "确定付款？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The pay type is matched by substring; if it contains neither name,
                            // confirming sends nothing.
                            if (data.payType.contains("支付宝")) {
                                requestAliPay(data.kid);
                            } else if (data.payType.contains("微信")) {
                                requestWeiXinPay(data.kid);
                            }
                        }
                    }, null, null);
                } else if (MLStrUtil.compare(data.orderState, "待发货")) {
                    requestRemindSend(data);
                } else if (MLStrUtil.compare(data.orderState, "待收货")) {
                    MLDialogUtils.getDialog(mContext, "确定", "确认收货", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestConfirmReceiving(data);
                        }
                    }, null, null);
                } else if (MLStrUtil.compare(data.orderState, "拒绝退货")) {
                    MLDialogUtils.getDialog(mContext, "申请", "确定申请退货", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requsetReturnGoods(data);
                        }
                    }, null, null);
                }
            }
        });

        // This button is visible only for awaiting-receipt orders; it posts a sticky event with
        // code 12 that carries the whole order.
        mTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().postSticky(new MLEventBusModel(12, data));
            }
        });

    }


    /**
     * 请求微信支付订单
     *
     * @param orderId
     */
    private void requestWeiXinPay(String orderId) {
        // "" + orderId turns a null kid into the text "null" instead of a null map value.
        Map<String, String> map = new HashMap<>();
        map.put("orderId", "" + orderId);
        // No result class is given, yet success casts the result to PayReq, so MLWeiXinService
        // must deliver that object.
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.ORDERWEIXINPAY, map, null, MLWeiXinService.getInstance());
        loadData(mContext, null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                PayReq ret = (PayReq) obj;
                // The app ID is registered with the API before sendReq hands the request to
                // WeChat.
                api.registerApp(APIConstants.APP_ID);
                api.sendReq(ret);
                MLAppDiskCache.setWeixin(false);
            }
        }, new IHttpResultError() {
            @Override
            public void error(MLHttpType.RequestType type, Object obj) {
                // The error object is cast to MLHttpError, and its message is shown to the user.
                MLHttpError httpError = (MLHttpError) obj;
                Toast.makeText(mContext, httpError.errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The field initializer runs after the superclass constructor, so mContext is already set when
     * the API object is created.
     */
    private IWXAPI api = WXAPIFactory.createWXAPI(mContext, APIConstants.APP_ID);

    /**
     * 请求支付宝支付订单
     *
     * @param orderId
     */
    private void requestAliPay(String orderId) {
        Map<String, String> map = new HashMap<>();
        map.put("orderId", "" + orderId);
        // The response is parsed into APliayData through ShopService.
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.ORDERALIPAY, map, APliayData.class, ShopService.getInstance());
        loadData(mContext, null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                // The response is stored before payment is launched because mHandler later needs
                // its orderId.
                aPliayData = (APliayData) obj;
                payForAlipay(aPliayData.payInfo);
            }
        }, new IHttpResultError() {
            @Override
            public void error(MLHttpType.RequestType type, Object obj) {
                MLHttpError httpError = (MLHttpError) obj;
                Toast.makeText(mContext, httpError.errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void payForAlipay(String payInfo) {
        // mContext is cast to Activity, so this adapter must be built with an Activity context or
        // the cast throws.
        MLPayUtils.payForAlipay((Activity) mContext, payInfo, mHandler);
    }

    /**
     * Created without a Looper argument, so it uses the looper of the thread that builds the
     * adapter; the payment results are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // The status string parsed from msg.obj drives the branch; the value returned
                    // by getResult is not used.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        requestAliPaySure(aPliayData.orderId);
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(mContext, "支付结果确认中!", Toast.LENGTH_LONG).show();
                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(mContext, "支付失败!", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case SDK_CHECK_FLAG: {
                    // Only shows the check result carried in msg.obj; no request follows.
                    Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_LONG).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 确认支付宝付款
     *
     * @param orderId
     */
    private void requestAliPaySure(String orderId) {
        Map<String, String> map = new HashMap<>();
        map.put("orderId", "" + orderId);
        // The server confirms the Alipay payment. On success the returned Boolean is not
        // inspected: any success callback toasts and posts code 11.
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.SURE_ALIPAY, map, Boolean.class, ShopService.getInstance());
        loadData(mContext, null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                Toast.makeText(mContext,"付款成功",Toast.LENGTH_LONG).show();
                EventBus.getDefault().postSticky(new MLEventBusModel(11, true));
            }
        }, new IHttpResultError() {
            @Override
            public void error(MLHttpType.RequestType type, Object obj) {
                MLHttpError httpError = (MLHttpError) obj;
                Toast.makeText(mContext, httpError.errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * 请求退货
     *
     * @param data
     */
    private void requsetReturnGoods(MeOrderByStateData data) {
        Map<String, String> map = new HashMap<>();
        map.put("orderId", "" + data.kid);
        // The String result is ignored. On failure a fixed message is shown rather than the
        // server's error text.
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.ORDERRETURN, map, String.class, ShopService.getInstance());
        loadData(mContext, null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                EventBus.getDefault().postSticky(new MLEventBusModel(11, true));
                Toast.makeText(mContext, "申请成功", Toast.LENGTH_LONG).show();
            }
        }, new IHttpResultError() {
            @Override
            public void error(MLHttpType.RequestType type, Object obj) {
                Toast.makeText(mContext, "申请失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 确认收货
     *
     * @param data
     */
    private void requestConfirmReceiving(MeOrderByStateData data) {
        Map<String, String> map = new HashMap<>();
        map.put("orderId", "" + data.kid);
        // Same pattern as the return request: success posts code 11 and toasts, failure shows a
        // fixed message.
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.MECONFRIMGOODS, map, String.class, ShopService.getInstance());
        loadData(mContext, null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                EventBus.getDefault().postSticky(new MLEventBusModel(11, true));
                Toast.makeText(mContext, "已确认成功", Toast.LENGTH_LONG).show();
            }
        }, new IHttpResultError() {
            @Override
            public void error(MLHttpType.RequestType type, Object obj) {
                Toast.makeText(mContext, "确认收货失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 提醒发货
     *
     * @param data
     */
    private void requestRemindSend(MeOrderByStateData data) {
        Map<String, String> map = new HashMap<>();
        map.put("orderId", "" + data.kid);
        // No error callback is passed, and success posts no event, so the list is not refreshed by
        // a reminder.
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.MEREMINDSEND, map, String.class, ShopService.getInstance());
        loadData(mContext, null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                Toast.makeText(mContext, "提醒发货成功", Toast.LENGTH_LONG).show();
            }
        }, null);
    }

    /**
     * 取消订单请求
     *
     * @param data
     */
    private void requestCancelOrder(MeOrderByStateData data) {
        Map<String, String> map = new HashMap<>();
        map.put("orderId", "" + data.kid);
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.MECANCELORDER, map, String.class, ShopService.getInstance());
        // This uses the four-argument overload, so the error callback is null and a failed cancel
        // shows nothing here.
        loadData(mContext, null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                EventBus.getDefault().postSticky(new MLEventBusModel(11, true));
                Toast.makeText(mContext, "订单取消成功", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The overloads all funnel into the five-argument version; this one passes "" as the message,
     * while the others pass null or the caller's value.
     */
    protected void loadData(Context context, MLHttpRequestMessage httpMessage, IHttpResultSuccess success) {
        loadData(context, "", httpMessage, success, null);
    }

    protected void loadData(Context context, MLHttpRequestMessage httpMessage, IHttpResultSuccess success, IHttpResultError error) {
        loadData(context, null, httpMessage, success, error);
    }

    protected void loadData(Context context, Object message, MLHttpRequestMessage httpMessage, IHttpResultSuccess success) {
        loadData(context, message, httpMessage, success, null);
    }

    protected void loadData(Context context, Object message, MLHttpRequestMessage httpMessage, IHttpResultSuccess success, IHttpResultError error) {
        // The callbacks and context are attached to the request message itself before dispatch, so
        // the message carries its own handlers into MLHttpRequestUtils.
        httpMessage.setHttpResultSuccess(success);
        httpMessage.setHttpResultError(error);
        httpMessage.mContext = context;
        MLHttpRequestUtils.loadData(context, message, httpMessage);
    }

}
