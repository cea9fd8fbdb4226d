/*
 * Logs a user in by mobile and password. Credentials cached in MLAppDiskCache prefill the fields.
 * The login button rejects empty fields, then requestUser sends the mobile with an MD5 hash of the
 * password. On success the returned user is cached with the typed phone and password, and a push
 * alias equal to the phone is set. A profile request records whether the account's check status is
 * approved, the chat login runs, and HomeAty opens while this screen finishes. Links open
 * registration and the forgot-password screen.
 */
package com.brivotro.comment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.ml.base.utils.MLStrUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.model.MeInfoData;
import com.brivotro.model.UserInfoData;
import com.brivotro.services.CmService;
import com.brivotro.services.MeService;
import com.brivotro.utils.HxUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LoginAty extends BaseAct {
    @ViewInject(R.id.login_et_name)
    private EditText mLoginName;
    @ViewInject(R.id.login_et_pwd)
    private EditText mLoginPwd;

    @ViewInject(R.id.login_btn)
    private Button mLoginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ftagent_aty_login);
        ViewUtils.inject(this);

        // When nothing is cached, both fields stay empty.
        if (MLAppDiskCache.getUser() != null) {
            mLoginName.setText(MLAppDiskCache.getUser().phone);
            mLoginPwd.setText(MLAppDiskCache.getUser().pwd);
        }
    }

    @OnClick({R.id.login_register_tv})
    public void registerOnClick(View v) {
        startAct(this, RegisterAty.class);
    }

    @OnClick({R.id.login_btn})
    public void loginOnClick(View view) {
        // Built before validation, but only passed on when both fields are non-empty.
        final UserInfoData userLogin = new UserInfoData();

        final String loginName = mLoginName.getText().toString();
        final String loginPwd = mLoginPwd.getText().toString();

        userLogin.phone = loginName;
        userLogin.pwd = loginPwd;

        // Each failed check shows a long toast and returns before any request is sent.
        if (loginName.equals("") || loginName == null) {
            Toast.makeText(getAty(), "用户名不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (loginPwd.equals("") || loginPwd == null) {
            Toast.makeText(getAty(), "密码不能为空", Toast.LENGTH_LONG).show();
            return;
        }

        requestUser(userLogin);
    }

    public void requestUser(final UserInfoData userLogin) {

        Map<String, String> map = new HashMap<>();
        map.put("mobile", userLogin.phone);
        // Only the hash goes to the server, using the same MD5 that ForgetAty applies when setting
        // a new password.
        map.put("password", MLStrUtil.MD5(userLogin.pwd));
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.USERLOGIN, map,
                UserInfoData.class, CmService.getInstance());

        loadData(getAty(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object obj) {
                UserInfoData data = (UserInfoData) obj;
                // The typed phone and plain password are written onto the returned object before
                // caching, so the next launch can prefill both fields.
                data.phone = userLogin.phone;
                data.pwd = userLogin.pwd;
                // Must come before setAlias and requestMeInfo, which both read the cached user's
                // phone and id.
                MLAppDiskCache.setUser(data);

                JPushInterface.setAlias(getBaseContext(), MLAppDiskCache.getUser().phone, new TagAliasCallback()

                        {
                            @Override
                            public void gotResult(int code, String alias, Set<String> set) {
                                // Code 0 only logs success; other codes are ignored.
                                if (code == 0) {
                                    Log.i("alias", "别名设置成功");
                                }
                            }
                        }

                );

                requestMeInfo();

                //登陆环信
                HxUtils.getInstance(getAty()).login(data);

                // finish removes the login screen from the back stack, so pressing back on the
                // home screen does not return here.
                startAct(getAty(), HomeAty.class);
                finish();
            }
        });

    }

    private void requestMeInfo() {
        Map<String, String> map = new HashMap<>();
        // The profile is looked up with the cached user's id sent as depotId.
        map.put("depotId", MLAppDiskCache.getUser().id + "");
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.MEINFOFROM, map,
                MeInfoData.class, MeService.getInstance());

        loadData(getAty(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object obj) {
                MeInfoData data = (MeInfoData) obj;

                // Only an exact match of this status string sets the check flag to true; any other
                // status stores false.
                if (data.checkStatus.equals("审核通过")) {
                    MLAppDiskCache.setCheck(true);
                } else {
                    MLAppDiskCache.setCheck(false);
                }
            }
        });
    }

    @OnClick({R.id.login_forget_tv})
    public void forgetOnClick(View v) {
        startAct(this, ForgetAty.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
