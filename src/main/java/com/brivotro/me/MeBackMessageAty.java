/*
 * Collects feedback text and sends it to the server with the cached user's id, then confirms and
 * closes. The title bar's left button closes the screen, and the submit button starts the request
 * through loadData. The success handler shows a long toast and finishes the activity.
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.services.MeService;

import java.util.HashMap;
import java.util.Map;

public class MeBackMessageAty extends BaseAct {
    @ViewInject(R.id.message_et_con)
    private EditText mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_back_message);
        ViewUtils.inject(this);
    }

    @OnClick({R.id.titlebar_tv_left, R.id.message_btn})
    private void allOnClick(View view) {
        switch (view.getId()) {
            // 返回键
            case R.id.titlebar_tv_left:
                finish();
                break;
            // 提交意见
            case R.id.message_btn:
                requestBackMessage();
                break;
            default:
                break;
        }
    }

    /**
     * 意见反馈
     */
    private void requestBackMessage() {
        // The text is sent as typed, under content, together with the user's id as depotId.
        Map<String, String> map = new HashMap<>();
        map.put("depotId", "" + MLAppDiskCache.getUser().id);
        map.put("content", mMessage.getText().toString());

        // The reply is parsed as a String, which the handler does not read. Reaching success is
        // enough to confirm the submission.
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.BACKMESSAGE, map, String.class, MeService.getInstance());

        loadData(mBaseContext, null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType tag, Object data) {
                Toast.makeText(mBaseContext, "提交成功", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}
