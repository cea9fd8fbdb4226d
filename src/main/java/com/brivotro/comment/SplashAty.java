/*
 * Splash screen that waits, then either logs in automatically from the cached user or opens the
 * login screen. onCreate posts message 1 after 2 seconds when a user is cached, and message 2
 * after 1.5 seconds otherwise. The handler acts on that message and finishes. Automatic login
 * hashes the cached plain password, refreshes the cache, sets the push alias, logs into chat,
 * opens the home screen and then stores the review status. A failed login falls back to the login
 * screen.
 */
package com.brivotro.comment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.bc.base.BaseAct2;
import cn.bc.http.IHttpResultError;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.ml.base.utils.MLStrUtil;

import com.brivotro.R;
import com.brivotro.model.MeInfoData;
import com.brivotro.model.UserInfoData;
import com.brivotro.services.CmService;
import com.brivotro.services.MeService;
import com.brivotro.utils.HxUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SplashAty extends BaseAct2 {

	/**
	 * The handler receives this activity's delayed messages; onDestroy removes any still pending.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 means a cached user existed at startup; any other value, here 2, goes to
			// login.
			if (msg.what == 1) {
				UserInfoData userLogin = new UserInfoData();
				userLogin.phone = MLAppDiskCache.getUser().phone;
				userLogin.pwd = MLAppDiskCache.getUser().pwd;
				requestUser(userLogin);
			} else {
				startAct(SplashAty.this, LoginAty.class);
			}
			// Runs in both branches, so the activity finishes while the login request may still be
			// pending.
			finish();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftagent_splash);
		// For example, with a cached user the decision comes after 2000 ms, and without one after
		// 1500 ms.
		if (MLAppDiskCache.getUser() != null) {
			mHandler.sendEmptyMessageDelayed(1, 2000);
		} else {
			mHandler.sendEmptyMessageDelayed(2, 1500);
		}
	}

	/**
	 * Fetches the review state for the cached user's id and stores a boolean flag: true only when
	 * checkStatus exactly equals the approved text.
	 */
	private void requestMeInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("depotId", MLAppDiskCache.getUser().id + "");
		MLHttpRequestMessage msg = new MLHttpRequestMessage(
				MLHttpType.RequestType.MEINFOFROM, map,MeInfoData.class,
				MeService.getInstance());
		loadData(this, null, msg, new IHttpResultSuccess() {

			@Override
			public void success(MLHttpType.RequestType type, Object result) {
				MeInfoData data = (MeInfoData) result;
				if (data.checkStatus.equals("审核通过")) {
					MLAppDiskCache.setCheck(true);
				} else {
					MLAppDiskCache.setCheck(false);
				
				}
				
			}
		});
	}

	public void requestUser(final UserInfoData userLogin) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", userLogin.phone);
		map.put("password", MLStrUtil.MD5(userLogin.pwd));
		MLHttpRequestMessage msg = new MLHttpRequestMessage(
				MLHttpType.RequestType.USERLOGIN, map,UserInfoData.class,
				CmService.getInstance());
		loadData(SplashAty.this, null, msg, new IHttpResultSuccess() {
			@Override
			public void success(MLHttpType.RequestType type, Object result) {
				// The phone and plain password are copied from the request so that the cached user
				// can log in again on the next launch.
				UserInfoData user = (UserInfoData) result;
				user.phone = userLogin.phone;
				user.pwd = userLogin.pwd;
				MLAppDiskCache.setUser(user);
				// 登录成功后设置别名
				JPushInterface.setAlias(getBaseContext(), MLAppDiskCache
						.getUser().phone, new TagAliasCallback() {
					@Override
					public void gotResult(int responseCode, String alias,
							Set<String> tags) {
						if (responseCode == 0) {
							Log.i("alias", "别名设置成功");
						}
					}
				});
				HxUtils.getInstance(SplashAty.this).login(user);
				startAct(SplashAty.this, HomeAty.class);
				// Called after setUser because it reads the cached user's id.
				requestMeInfo();
				finish();
			}
		}, new IHttpResultError() {
			@Override
			public void error(MLHttpType.RequestType type, Object result) {
				// On error the login screen opens; the handler has already finished this activity.
				startAct(SplashAty.this, LoginAty.class);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any delayed message 1 or 2 still queued, so neither fires after the screen is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
}
