/*
 * Lets the user enter a new address and submit it to the server. Its four text fields are injected
 * on create. The region field opens a city picker popup when it gains focus, and the chosen text
 * fills that field. On submit, the fields are checked and sent as a map through loadData. On
 * success, a sticky bus event of type 1 is posted so the address list reloads, and the screen
 * closes.
 */
package com.brivotro.me;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.ml.base.model.MLEventBusModel;
import cn.ml.base.utils.IEvent;
import cn.ml.base.widget.citypop.MLCityPop;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.services.MeService;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class MeAddAddressAty extends BaseAct {
    @ViewInject(R.id.address_et_name)
    private EditText mAddressName;
    @ViewInject(R.id.address_ev_phone)
    private EditText mAddressPhone;
    @ViewInject(R.id.address_et_select)
    private EditText mAddressSelect;
    @ViewInject(R.id.address_et_detail)
    private EditText mAddressDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_add_address);
        ViewUtils.inject(this);
        // The picker opens on focus rather than on click, so it also appears when focus moves into
        // the field from the keyboard.
        mAddressSelect.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    // The popup reports the chosen region as a string through IEvent, which
                    // replaces the field's text.
                    MLCityPop menuWindow = new MLCityPop(MeAddAddressAty.this, new IEvent<String>() {
                        @Override
                        public void onEvent(Object source, String eventArg) {
                            mAddressSelect.setText(eventArg);
                        }
                    });
                    // Anchors the popup to the first child of the activity's content root and
                    // centres it on screen with zero offset.
                    menuWindow.showAtLocation(((ViewGroup) MeAddAddressAty.this.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
                }
            }
        });
    }

    @OnClick({ R.id.update_address_titlebar_tv_left, R.id.address_btn_submit})
    private void allOnClick(View view) {
        switch (view.getId()) {
            // 返回键
            case R.id.update_address_titlebar_tv_left:
                finish();
                break;
            // 提交信息
            case R.id.address_btn_submit:
                requestAddAddress();
                break;
            default:
                break;
        }
    }

    /**
     * 添加地址
     */
    private void requestAddAddress() {
        // Submission is blocked if any of the four fields is exactly empty. Text made only of
        // spaces is not equal to "" and passes.
        if (mAddressName.getText().toString().equals("")
                || mAddressPhone.getText().toString().equals("")
                || mAddressSelect.getText().toString().equals("")
                || mAddressDetail.getText().toString().equals("")) {
            Toast.makeText(getBaseContext(), "不能为空值", Toast.LENGTH_SHORT).show();
        } else {
            // 请求添加地址
            Map<String, String> map = new HashMap<>();
            // The address is tied to the cached user's id, sent under the key depotId.
            map.put("depotId", "" + MLAppDiskCache.getUser().id);
            map.put("userName", mAddressName.getText().toString());
            map.put("phone", mAddressPhone.getText().toString());
            map.put("area", mAddressSelect.getText().toString());
            map.put("address", mAddressDetail.getText().toString());
            // The reply is parsed as a plain String and is not read by the success handler.
            MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.MEADDADDRESS, map, String.class, MeService.getInstance());
            loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
                @Override
                public void success(MLHttpType.RequestType tag, Object data) {
                    //更新地址列表
                    EventBus.getDefault().postSticky(new MLEventBusModel(1, true));
                    // The type 1 sticky event posted just before is what MeAddressAty's onEvent
                    // matches to reset to page 1 and reload. Because it is sticky, it is also
                    // handed to a subscriber that registers later with registerSticky.
                    finish();
                }
            });
        }
    }
}
