/*
 * Shows the fast-pay layout in an activity and runs ViewUtils injection. It sends no requests and
 * handles no clicks.
 */
package com.brivotro.business;

import android.os.Bundle;

import cn.bc.base.BaseAct;

import com.lidroid.xutils.ViewUtils;
import com.brivotro.R;

public class PayFastAty extends BaseAct{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_pay_fast);
        ViewUtils.inject(this);
    }
}
