/*
 * Edits one saved address that arrives as the intent data. Its name, phone, area and detail fill
 * the form, and focusing the area field opens a city picker that writes the chosen area back into
 * that field. Save, delete and set-as-default each send one request keyed by the address id;
 * delete and set-as-default run only after a confirmation dialog. Every successful request posts a
 * sticky type-1 event carrying true and then closes the screen.
 */
package com.brivotro.me;

import android.content.DialogInterface;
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
import cn.ml.base.utils.MLDialogUtils;
import cn.ml.base.widget.citypop.MLCityPop;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.model.MeAddressData;
import com.brivotro.services.MeService;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改地址
 * 
 *
 */
public class MeUpdateAddressAty extends BaseAct {
	
	@ViewInject(R.id.update_address_et_detail)
	private EditText mUpdateDetail;
	@ViewInject(R.id.update_address_et_name)
	private EditText mUpdateName;
	@ViewInject(R.id.update_address_ev_phone)
	private EditText mUpdatePhone;
	@ViewInject(R.id.update_address_et_select)
	private EditText mUpdateSelect;
	
	/**
	 * The address being edited: initView reads its fields and every request sends its id, so
	 * getIntentData must return a MeAddressData.
	 */
	private MeAddressData toData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_update_address);
		ViewUtils.inject(this);
		this.toData = (MeAddressData) getIntentData();
		initView();
	}
	
	private void initView() {
		mUpdateName.setText(toData.name);
		mUpdatePhone.setText(toData.phone);
		mUpdateSelect.setText(toData.area);
		mUpdateDetail.setText(toData.address);
		
		mUpdateSelect.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only gaining focus opens the picker; the field must lose focus and regain it
				// before the picker can open again.
				if (hasFocus) {
					MLCityPop menuWindow = new MLCityPop(MeUpdateAddressAty.this, new IEvent<String>() {
						@Override
						public void onEvent(Object source, String eventArg) {
							// The picked area replaces the field's text, and save later sends that
							// text as area.
							mUpdateSelect.setText(eventArg);
						}
					});
					// The popup is centred over the first child of the activity's content view.
					menuWindow.showAtLocation(((ViewGroup) MeUpdateAddressAty.this.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
				}
			}
		});
		
	}

	@OnClick({R.id.update_titlebar_tv_left, R.id.update_titlebar_tv_right, R.id.update_address_btn_delete, R.id.update_address_btn_default})
	private void allOnClick(View view){
		switch (view.getId()) {
		case R.id.update_titlebar_tv_left: //返回
			finish();
			break;
		case R.id.update_titlebar_tv_right: //保存
			requestAddressUpdate();
			break;
		case R.id.update_address_btn_delete: //　删除
			// requestAddressDelete runs only from the dialog's confirm callback; the other two
			// listeners are passed as null.
			MLDialogUtils.getDialog(mBaseContext, "删除", "确定删除？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					requestAddressDelete();
					
				}
			}, null, null);
			break;
		case R.id.update_address_btn_default: //　设置默认地址
			MLDialogUtils.getDialog(mBaseContext, "默认", "确定设置成默认？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					requestAddressDefault();
				}
			}, null, null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 删除地址
	 */
	private void requestAddressDelete() {
		Map<String, String> map = new HashMap<String, String>();
		// The id is turned into a string by concatenation, as are all request values in this
		// screen.
		map.put("addressId", "" + toData.id);
		MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.MEADDRESSDELETE, map, String.class, MeService.getInstance());
		loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
			@Override
			public void success(MLHttpType.RequestType type, Object obj) {
				// Sticky posting keeps the type-1 event available to a subscriber that registers
				// after this screen closes.
				EventBus.getDefault().postSticky(new MLEventBusModel(1, true));
				finish();
			}
		});
	}
	
	/**
	 * 设置为默认
	 */
	private void requestAddressDefault() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("addressId", "" + toData.id);
		// Unlike update and delete, this request also sends depotId from the cached user.
		map.put("depotId", "" + MLAppDiskCache.getUser().id);
		MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.MEADDRESSDEFAULT, map, String.class, MeService.getInstance());
		loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
			@Override
			public void success(MLHttpType.RequestType type, Object obj) {
				EventBus.getDefault().postSticky(new MLEventBusModel(1, true));
				// The toast uses the activity context, so it can still show after the finish call
				// below.
				Toast.makeText(getAty(), "设置成功", Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
	
	/**
	 * 修改地址
	 */
	private void requestAddressUpdate() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("addressId", "" + toData.id);
		// Form values are sent exactly as typed, with no checks here; the name field goes out
		// under the key userName.
		map.put("userName", mUpdateName.getText().toString());
		map.put("phone", mUpdatePhone.getText().toString());
		map.put("area", mUpdateSelect.getText().toString());
		map.put("address",  mUpdateDetail.getText().toString());
		MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.MEUPDATEADDRESS, map, String.class, MeService.getInstance());
		loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
			@Override
			public void success(MLHttpType.RequestType type, Object obj) {
				// Same sticky type-1 event as delete and set-as-default, so whoever listens
				// refreshes the same way after any of the three changes.
				EventBus.getDefault().postSticky(new MLEventBusModel(1, true));
				finish();
			}
		});
	}
}
