/*
 * Shows the cached user's wallet. Each time the screen becomes visible it sends a MEINFOFROM
 * request with the user id and fills three text views from the returned MeInfoData. The total is
 * money plus authenticateRed, and the balance line shows money. The red-packet line shows
 * authenticateRed, and both lines colour their amount red through an HTML font tag. Taps either
 * close the screen or open the income-and-expense list or the top-up screen.
 */
package com.brivotro.me;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.model.MeInfoData;
import com.brivotro.services.MeService;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class MeWalletAty extends BaseAct {
    @ViewInject(R.id.me_wallet_topbar_left)
    private ImageButton mtopBarLeft;
    @ViewInject(R.id.wallet_tv_all_money)
    private TextView mAllMoney;
    @ViewInject(R.id.wallet_tv_balance)
    private TextView mBalance;
    @ViewInject(R.id.wallet_tv_red_money)
    private TextView mRedMoney;
    /**
     * Latest figures from the server; replaced on every successful reload and read only inside the
     * success callback.
     */
    private MeInfoData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_wallet);
        ViewUtils.inject(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requesting in onStart rather than onCreate reloads the figures whenever the screen
        // becomes visible again, for example after returning from the top-up screen.
        requestMeInfo();
    }

    private void requestMeInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("depotId", MLAppDiskCache.getUser().id + "");
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.MEINFOFROM, map, MeInfoData.class, MeService.getInstance());
        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object data) {
                MeWalletAty.this.data = (MeInfoData) data;
                // The pattern "######0.00" always prints two decimals and at least one integer
                // digit; money 12.5 plus authenticateRed 3 gives "15.50".
                mAllMoney.setText(new DecimalFormat("######0.00").format(MeWalletAty.this.data.money + MeWalletAty.this.data.authenticateRed));
                DecimalFormat df = new DecimalFormat("######0.00");
                mBalance.setText(Html.fromHtml(String.format("余额：<font color=\"#EC4040\">%s</font>", df.format(MeWalletAty.this.data.money))));
                // Casting to int drops the fraction, so a red-packet amount of 3.99 is shown as 3,
                // while the total above shows two decimals.
                mRedMoney.setText(Html.fromHtml(String.format("红包余额：<font color=\"#EC4040\">%s</font>", String.valueOf((int) (MeWalletAty.this.data.authenticateRed)))));
            }
        });
    }

    @OnClick({R.id.me_wallet_topbar_left, R.id.wallet_tv_income, R.id.wallet_ib_pay})
    private void allBtnClick(View view) {
        switch (view.getId()) {
            case R.id.me_wallet_topbar_left:
                finish();
                break;
            case R.id.wallet_tv_income:
                startAct(getAty(), MeIncomeAndExpensesAty.class);
                break;
            case R.id.wallet_ib_pay:
                startAct(getAty(), MeWalletPayAty.class);
                break;
        }
    }
}
