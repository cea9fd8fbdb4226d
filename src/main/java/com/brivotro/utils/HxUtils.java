/*
 * Wraps chat-SDK login and local database access for HxUser and HxConfig records behind one lazily
 * created shared instance. getUserInfo checks the local HxUser table first. Only when no row is
 * found does it request the user by emId over HTTP, save the reply and post it on the default
 * EventBus. insert adds a user only when no row with the same emId exists. The new-message notify
 * flag lives in a single HxConfig row with id "1".
 */
package com.brivotro.utils;

import android.content.Context;

import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLHttpRequestUtils;
import cn.ml.base.utils.MLLogUtil;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.model.HxConfig;
import com.easemob.easeui.model.HxUser;
import com.easemob.easeui.utils.MLDBUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.brivotro.model.UserInfoData;
import com.brivotro.services.HxService;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class HxUtils {
	private static Context mContext;
	public static HxUtils INSTANCE;
	public boolean isVoiceCalling;
	public boolean isVideoCalling;
	/**
	 * The instance is created only on the first call, but the stored context is replaced on every
	 * call, so later HTTP requests use whichever context was passed most recently.
	 */
	public static HxUtils getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new HxUtils();
		}
		mContext = context;
		return INSTANCE;
	}

	//登录
	public void login(UserInfoData info){
		// Both outcomes are only logged, so no caller learns whether login succeeded.
		EMChatManager.getInstance().login(info.hxLoginId, info.hxPwd, new EMCallBack() {//回调
			@Override
			public void onSuccess() {
				MLLogUtil.d("aaaaa", "111111");
			}
			@Override
			public void onProgress(int progress, String status) {

			}
			@Override
			public void onError(int code, String message) {
				MLLogUtil.d("aaaaa", "222222");
			}
		});
	}

	public void getUserInfo(String hxid){
		HxUser hxUser = MLDBUtils.getFirst(Selector.from(HxUser.class).where("emId", "=", hxid));
		if(hxUser != null){
		}else {
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("emId", hxid);
			// The HTTP reply is parsed into an HxUser through HxService.
			MLHttpRequestMessage msg = new MLHttpRequestMessage(MLHttpType.RequestType.HX_USERINFO_EMID, mp, HxUser.class, HxService.getInstance());
			msg.setHttpResultSuccess(new IHttpResultSuccess() {
				@Override
				public void success(MLHttpType.RequestType code, Object data) {
					HxUser user = (HxUser) data;
					// The user is saved before the event is posted, so subscribers that read the
					// database already find it.
					cn.ml.base.utils.MLDBUtils.saveOrUpdate(user);
					EventBus.getDefault().post(user);
				}
			});
			// This relies on the static context, so getInstance must have been given a context
			// before this runs.
			MLHttpRequestUtils.loadData(mContext, null, msg);
		}
	}

	public void insert(HxUser hx){
		HxUser user = MLDBUtils.getFirst(Selector.from(HxUser.class).where("emId", "=", hx.emId));
		if(user==null){
			cn.ml.base.utils.MLDBUtils.saveOrUpdate(hx);
		}
	}


	/**
	 * The id is fixed at "1", so repeated calls overwrite one row instead of adding rows.
	 */
	public void setNewNotify(boolean newNotify) {
		HxConfig hx = new HxConfig();
		hx.id = 1 + "";
		hx.isNewNotify = newNotify;
		MLDBUtils.saveOrUpdate(hx);
	}


	public boolean isNewNotify() {
		// When no config row has ever been saved, the flag reads as false.
		HxConfig c = cn.ml.base.utils.MLDBUtils.getFirst(HxConfig.class);
		if (c != null) {
			return c.isNewNotify;
		}
		return false;
	}

}
