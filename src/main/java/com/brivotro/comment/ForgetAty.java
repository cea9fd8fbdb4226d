/*
 * Resets a password by mobile number. The confirm button checks, in order, that phone, password
 * and confirmation are non-empty, that the password has at least 6 characters, and that both
 * entries match. At the first failed check it shows a short toast and stops. When every check
 * passes, requestForget sends the mobile with MD5 hashes of both passwords. On success a toast
 * asks the user to log in again and the screen closes. The left title bar button just closes it.
 */
package com.brivotro.comment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.ml.base.utils.MLStrUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.services.CmService;

import java.util.HashMap;
import java.util.Map;

public class ForgetAty extends BaseAct {
    @ViewInject(R.id.forget_et_phone)
    private TextView mPhone;
    @ViewInject(R.id.forget_et_pwd)
    private TextView mPwd;
    @ViewInject(R.id.forget_et_confirm_pwd)
    private TextView mConfirmPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ftagent_aty_forget);
        ViewUtils.inject(this);
    }

    @OnClick({R.id.forget_titlebar_tv_left, R.id.forget_btn_confirm})
    private void allOnClick(View view) {
        switch (view.getId()) {
            case R.id.forget_titlebar_tv_left:
                finish();
                break;

            case R.id.forget_btn_confirm:
                // Each break leaves the switch, so the later checks and the request are skipped.
                if (mPhone.getText().toString().equals("") || mPhone.getText().toString() == null) {
                    Toast.makeText(mBaseContext, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (mPwd.getText().toString().equals("") || mPwd.getText().toString() == null) {
                    Toast.makeText(mBaseContext, "密码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (mConfirmPwd.getText().toString().equals("") || mConfirmPwd.getText().toString() == null) {
                    Toast.makeText(mBaseContext, "确认密码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Length is counted in characters: "12345" (5) is rejected, while "123456" passes.
                if (mPwd.getText().toString().length() < 6) {
                    Toast.makeText(mBaseContext, "密码不能小于6位", Toast.LENGTH_SHORT).show();
                    break;
                }

                // An exact string comparison, so case and spaces must match.
                if (!mConfirmPwd.getText().toString().equals(mPwd.getText().toString())) {
                    Toast.makeText(mBaseContext, "密码和确认密码不一样", Toast.LENGTH_SHORT).show();
                    break;
                }
                requestForget();
                break;

            default:
                break;
        }
    }

    private void requestForget() {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mPhone.getText().toString());
        // Both entries are hashed with the same MLStrUtil.MD5 that LoginAty applies to the
        // password, so the new password matches the form sent at login.
        map.put("password", MLStrUtil.MD5(mPwd.getText().toString()));
        map.put("surePassword", MLStrUtil.MD5(mConfirmPwd.getText().toString()));

        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.USERFORGET, map,
                String.class, CmService.getInstance());

        // Only a success callback is passed, so what the user sees on failure is decided by
        // loadData.
        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object obj) {
                // The String response is ignored; any success shows this toast and closes the
                // screen.
                Toast.makeText(getBaseContext(),"修改成功，请重新登录" , Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}
