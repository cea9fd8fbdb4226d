/*
 * Shows the shipping details of one order: carrier name, tracking number and contact phone.
 * onCreate takes the order passed in the intent and requests its logistics record by the order's
 * kid. The success callback stores the record in data and fills the three text views with
 * HTML-formatted labels. The back button posts a sticky event before closing the screen, and
 * tapping the phone number opens a call confirmation dialog that reads data.
 */
package com.brivotro.me;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.ml.base.model.MLEventBusModel;
import cn.ml.base.utils.MLDialogUtils;
import cn.ml.base.utils.MLToolUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.model.MeLogisticsData;
import com.brivotro.model.MeOrderByStateData;
import com.brivotro.services.ShopService;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 物流信息
 */
public class MeLogisticsAty extends BaseAct {
    @ViewInject(R.id.log_tv_name)
    private TextView mName;
    @ViewInject(R.id.log_tv_order)
    private TextView mOrder;
    @ViewInject(R.id.log_tv_phone)
    private TextView mPhone;

    /**
     * The order passed in through the intent; only its kid is used, as the orderId parameter.
     */
    private MeOrderByStateData fromData;
    /**
     * The logistics record from the successful response; it stays null until that response
     * arrives.
     */
    private MeLogisticsData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_logistics);
        ViewUtils.inject(this);
        // This must run before requestLogistics, which reads fromData.kid.
        fromData = (MeOrderByStateData) getIntentData();
        requestLogistics();
    }

    private void requestLogistics() {
        Map<String, String> map = new HashMap<>();
        map.put("orderId", fromData.kid + "");
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.MELOGISTICS, map, MeLogisticsData.class, ShopService.getInstance());
        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object res) {
                data = (MeLogisticsData) res;
                // Html.fromHtml turns the font tags into colored spans, so the label keeps the
                // default color and only the value takes the given color.
                mName.setText(Html.fromHtml(String.format("物流名称：<font color=\"#3c3c3c\">%s</font>", data.logistics)));
                mOrder.setText(Html.fromHtml(String.format("物流单号：<font color=\"#3c3c3c\">%s</font>", data.logisticsId)));
                mPhone.setText(Html.fromHtml(String.format("物流电话：<font color=\"#F95637\">%s</font>", data.mobile)));
            }
        });
    }

    @OnClick({R.id.log_titlebar_tv_left,R.id.log_tv_phone})
    private void allOnClick(View view){
        switch (view.getId()){
            case R.id.log_titlebar_tv_left:
                // Sticky posting keeps the event available to subscribers that register after this
                // screen has finished. The payload is a new order object whose count is -10 and
                // whose other fields keep their defaults.
                MeOrderByStateData toData = new MeOrderByStateData();
                toData.count = -10;
                EventBus.getDefault().postSticky(new MLEventBusModel(12, toData));
                finish();
                break;
            case R.id.log_tv_phone:
                // Tapping the number asks for confirmation before calling. It relies on data,
                // which is set only once the logistics response arrives; until then the tap does nothing.
                if (data == null) {
                    break;
                }
                MLDialogUtils.getDialog(getAty(), "拨打电话", data.mobile, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming dials the same mobile number that the dialog shows.
                        MLToolUtil.call(getAty(), data.mobile);
                    }
                }, null, null);
                break;
        }
    }
}
