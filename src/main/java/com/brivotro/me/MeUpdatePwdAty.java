/*
 * Lets the signed-in user change their password. The button handler checks that all three fields
 * are filled and that the new one differs from the old. It then hashes the old, new and
 * confirmation values with MLStrUtil.MD5 and sends them with the cached user's id as an
 * UPDATEPASSWORD request through MeService. On success the new password is written back into the
 * disk-cached user. The app's activities are then closed through MLAppManager and the login screen
 * is started, so the user signs in again.
 */
package com.brivotro.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.ml.base.utils.MLAppManager;
import cn.ml.base.utils.MLStrUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.comment.LoginAty;
import com.brivotro.model.UserInfoData;
import com.brivotro.services.MeService;

import java.util.HashMap;
import java.util.Map;

public class MeUpdatePwdAty extends BaseAct {
    @ViewInject(R.id.old_et_pwd)
    private EditText mOld;
    @ViewInject(R.id.new_et_pwd)
    private EditText mNew;
    @ViewInject(R.id.new_two_et_pwd)
    private EditText mNewTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_update_pwd);
        // Injection has to follow setContentView, because the annotated fields are looked up in
        // the inflated layout; before it mOld, mNew and mNewTwo are still null.
        ViewUtils.inject(this);
    }

    @OnClick({R.id.titlebar_tv_left, R.id.update_btn_pwd})
    private void allOnClick(View view) {
        switch (view.getId()) {

            case R.id.titlebar_tv_left:
                finish();
                break;
            case R.id.update_btn_pwd:
                // An empty value in any one of the three fields ends the click with a toast, so
                // the old-versus-new comparison below only runs on filled-in input.
                if (mOld.getText().toString() == null || mOld.getText().toString().equals("") ||
                        mNew.getText().toString() == null || mNew.getText().toString().equals("") ||
                        mNewTwo.getText().toString() == null || mNewTwo.getText().toString().equals("")) {
                    Toast.makeText(mBaseContext, "密码输入不能为空", Toast.LENGTH_LONG).show();
                } else {
                    // The raw texts are compared exactly, so "abc" and "abc " count as different
                    // passwords and pass this check.
                    if (mOld.getText().toString().equals(mNew.getText().toString())) {
                        Toast.makeText(mBaseContext, "新旧密码不能一样", Toast.LENGTH_LONG).show();
                        return;
                    }
                    requestUpdatePassword();
                }
                break;
        }
    }

    private void requestUpdatePassword() {
        Map<String, String> map = new HashMap<>();
        // Concatenation turns the numeric user id into text, since the request map holds only
        // strings.
        map.put("depotId", MLAppDiskCache.getUser().id + "");
        // Each password is sent as its MD5 digest, so the typed text itself never goes into the
        // request map.
        map.put("oldPwd", MLStrUtil.MD5(mOld.getText().toString()));
        map.put("newPwd", MLStrUtil.MD5(mNew.getText().toString()));
        map.put("surePwd", MLStrUtil.MD5(mNewTwo.getText().toString()));
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.UPDATEPASSWORD, map, String.class, MeService.getInstance());
        loadData(mBaseContext, null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object data) {
                Toast.makeText(mBaseContext, "修改成功", Toast.LENGTH_LONG).show();
                UserInfoData user = MLAppDiskCache.getUser();
                // The cache keeps the new password as typed, unhashed, unlike the digests sent to
                // the server.
                user.pwd = mNew.getText().toString();
                MLAppDiskCache.setUser(user);
                // Order matters here: AppExit is handed this activity first, then the login
                // activity is started, and only then does this activity finish itself.
                MLAppManager.getAppManager().AppExit(getAty());
                startAct(getAty(), LoginAty.class);
                finish();
            }
        });
    }
}
