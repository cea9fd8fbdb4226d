/*
 * Looks up a chat user by the account typed in and, when the request succeeds, opens ChatAty with
 * that user and closes this screen.
 */
package com.brivotro.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.ml.base.utils.MLStrUtil;

import com.easemob.easeui.model.HxUser;
import com.easemob.easeui.utils.Contants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.services.HxService;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加好友: finds a chat user by chat account (HX_USERINFO_EMID) and opens the chat with it.
 */
public class ContactAddAty extends BaseAct {

    @ViewInject(R.id.contact_add_et)
    private EditText mEtEmId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hx_contact_add);
        ViewUtils.inject(this);
    }

    @OnClick(R.id.contact_add_btn)
    public void searchOnClick(View view) {
        // Surrounding spaces are trimmed, so input made only of spaces counts as empty.
        String emId = mEtEmId.getText().toString().trim();
        if (MLStrUtil.isEmpty(emId)) {
            showMessage(getAty(), "请输入用户账号");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("emId", emId);
        // The response is parsed into an HxUser, which the success callback receives.
        MLHttpRequestMessage msg = new MLHttpRequestMessage(MLHttpType.RequestType.HX_USERINFO_EMID, map, HxUser.class, HxService.getInstance());
        loadData(getAty(), null, msg, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                // The HxUser goes in as EXTRA_USER, which makes ChatAty open a single chat.
                startActivity(new Intent(getAty(), ChatAty.class).putExtra(Contants.EXTRA_USER, (HxUser) obj));
                // Finishing here means going back from the chat skips this search screen.
                finish();
            }
        });
    }

    @OnClick(R.id.contact_add_back_iv)
    public void backOnClick(View view) {
        finish();
    }
}
