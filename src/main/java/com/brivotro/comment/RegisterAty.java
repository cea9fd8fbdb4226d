/*
 * Registration screen: the submit handler checks the fields in order and, once the agreement box
 * is ticked, sends a register request with MD5-hashed passwords. On success it logs in at once
 * with the same phone and plain password. The returned user is stored in the disk cache, and the
 * phone is bound as the push alias. It then logs into chat, opens the home screen and exits the
 * app manager's activities. Both requests go through the base class's loadData, and only success
 * callbacks are handled here.
 */
package com.brivotro.comment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.ml.base.utils.MLAppManager;
import cn.ml.base.utils.MLStrUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.me.UserXyAty;
import com.brivotro.model.UserInfoData;
import com.brivotro.services.CmService;
import com.brivotro.utils.HxUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 用户注册
 * 
 */
public class RegisterAty extends BaseAct {

	/**
	 * These views are bound by ViewUtils.inject in onCreate and stay null until that call runs.
	 */
	@ViewInject(R.id.register_et_phone)
	private TextView mPhone;
	@ViewInject(R.id.register_et_pwd)
	private TextView mPwd;
	@ViewInject(R.id.register_et_confirm_pwd)
	private TextView mConfirmPwd;
	
	@ViewInject(R.id.checkbox)
	private CheckBox mBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftagent_aty_register);
		// Must come after setContentView, because injection looks up the annotated ids in the
		// inflated layout.
		ViewUtils.inject(this);
	}

	/**
	 * One handler, wired by the xUtils OnClick annotation, serves the back title, the agreement
	 * link and the submit button.
	 */
	@OnClick({ R.id.register_titlebar_tv_left,R.id.resgiter_tv_agree,R.id.register_btn_submit})
	private void allOnClick(View view) {
		switch (view.getId()) {
		case R.id.register_titlebar_tv_left:
			finish();
			break;
		case R.id.resgiter_tv_agree:
			
			startAct(getAty(), UserXyAty.class);
			break;
			
		case R.id.register_btn_submit:

			// The checks run in order and stop at the first failure, so a tap shows only one
			// toast.
			if (mPhone.getText().toString().equals("")|| mPhone.getText().toString() == null) {
				Toast.makeText(mBaseContext, "手机号不能为空", Toast.LENGTH_SHORT).show();
				
				
			}else if (mPwd.getText().toString().equals("")|| mPwd.getText().toString() == null) {
				Toast.makeText(mBaseContext, "密码不能为空", Toast.LENGTH_SHORT).show();
			
		      
			} 
			else if (mConfirmPwd.getText().toString().equals("")|| mConfirmPwd.getText().toString() == null) {
				Toast.makeText(mBaseContext, "确认密码不能为空", Toast.LENGTH_SHORT).show();
				
				
				
			}else if (mPwd.getText().toString().length()<6) {
				Toast.makeText(mBaseContext, "密码不能小于6位", Toast.LENGTH_SHORT).show();
			}
			
			else {
				// The agreement box is checked last, only after every field rule passes.
				if (mBox.isChecked()) {
					requestRegister();
				} else {
					Toast.makeText(mBaseContext, "请同意用户协议", Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the server to send a code to the entered phone number; the callback only shows a toast.
	 */
	private void requestCode() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mPhone.getText().toString());
		MLHttpRequestMessage msg = new MLHttpRequestMessage(
				MLHttpType.RequestType.UESRFROMCODE, map, String.class,
				CmService.getInstance());
		loadData(getBaseContext(), null, msg, new IHttpResultSuccess() {
			@Override
			public void success(MLHttpType.RequestType type, Object result) {
				Toast.makeText(getBaseContext(), "获取验证码成功，请等待",Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * Both password fields are sent as MD5 hashes under separate keys, together with the raw phone
	 * number.
	 */
	private void requestRegister() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mPhone.getText().toString());
		map.put("password", MLStrUtil.MD5(mPwd.getText().toString()));
		map.put("surePassword", MLStrUtil.MD5(mConfirmPwd.getText().toString()));
		MLHttpRequestMessage msg = new MLHttpRequestMessage(
				MLHttpType.RequestType.USERREGISTER, map, String.class,
				CmService.getInstance());
		loadData(getBaseContext(), null, msg, new IHttpResultSuccess() {
			@Override
			public void success(MLHttpType.RequestType type, Object result) {
				// The plain password is kept here, not the hash, because requestUser hashes it
				// before sending.
				UserInfoData user = new UserInfoData();
				user.phone = mPhone.getText().toString();
				user.pwd = mPwd.getText().toString();
				Toast.makeText(getBaseContext(), "注册成功",Toast.LENGTH_LONG).show();;
				requestUser(user);
				
				// This activity finishes while the login request started just above is still
				// pending.
				finish();
			}
		});
	}

	/**
	 * Logs in with the given credentials. The cached user gets the server's fields plus the local
	 * phone and plain password, and SplashAty reads these back for automatic login.
	 */
	public void requestUser(final UserInfoData userLogin) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", userLogin.phone);
		map.put("password", MLStrUtil.MD5(userLogin.pwd));
		MLHttpRequestMessage msg = new MLHttpRequestMessage(
				MLHttpType.RequestType.USERLOGIN,map,UserInfoData.class,CmService.getInstance());
		loadData(getAty(), null, msg, new IHttpResultSuccess() {
			
			@Override
			public void success(MLHttpType.RequestType type, Object result) {
				UserInfoData user = (UserInfoData) result;
				user.phone = userLogin.phone;
				user.pwd = userLogin.pwd;
				// The alias call below reads the phone back from the cache, so the user must be
				// stored first.
				MLAppDiskCache.setUser(user);
				// 注册成功后设置别名
				JPushInterface.setAlias(getBaseContext(),
						MLAppDiskCache.getUser().phone,
						new TagAliasCallback() {
							@Override
							public void gotResult(int responseCode,
									String alias, Set<String> tags) {
								// Only result code 0 is logged; other codes are ignored.
								if (responseCode == 0) {
									Log.i("alias", "别名设置成功");
								}
							}
						});
				HxUtils.getInstance(getAty()).login(user);
				startAct(getAty(), HomeAty.class);
				MLAppManager.getAppManager().AppExit(getAty());
				finish();
			}
		});
		
	}
}
