/*
 * Settings screen that shows the app's version name and cache size when it opens and routes every
 * tapped row through one click handler. Clearing the cache wipes application data through
 * DataCleanManager and then measures again to refresh the label. Sharing first fetches the title,
 * content and link from the APPSHARE request, then opens the share UI. Logging out asks for
 * confirmation, blanks the cached password, posts a sticky type-19 event, runs the app exit and
 * opens the login screen.
 */
package com.brivotro.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.ml.base.model.MLEventBusModel;
import cn.ml.base.utils.MLAppManager;
import cn.ml.base.utils.MLDialogUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.comment.DataCleanManager;
import com.brivotro.comment.LoginAty;
import com.brivotro.model.MeShareAppData;
import com.brivotro.model.UserInfoData;
import com.brivotro.services.MeService;
import com.brivotro.utils.MLShareUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置
 * 
 *
 */
public class MeSetUpAty extends BaseAct {
	
	@ViewInject(R.id.set_tv_clean_right)
	private TextView mCleanRight;
	@ViewInject(R.id.set_tv_version_right)
	private TextView mVersion;
	/**
	 * Starts as an empty object and is replaced by the APPSHARE response before sharing.
	 */
	private MeShareAppData shareData = new MeShareAppData();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_set_up);
		ViewUtils.inject(this);
		// The version name is read from the package manager, or is empty if that lookup throws.
		mVersion.setText(String.valueOf(MeSetUpAty.getAppVersionName(mBaseContext)));
		mCleanRight.setText(String.valueOf(calculcateApp()));
	}
	
	@OnClick({R.id.titlebar_tv_left, R.id.set_tv_update_pwd, R.id.set_tv_to_you, R.id.set_up_btn, R.id.set_ll_clean, R.id.set_tv_clean_right, R.id.set_tv_share, R.id.set_tv_clean, R.id.set_about_us})
	private void allOnClick(View view){
		switch (view.getId()) {
		case R.id.titlebar_tv_left:		//返回
			finish();
			break;
		case R.id.set_tv_update_pwd:	//修改密码
			startAct(getAty(), MeUpdatePwdAty.class);
			break;
		case R.id.set_tv_to_you:		//给我们留言
			startAct(getAty(), MeBackMessageAty.class);
			break;
		// The row and both of its labels share one action, so a tap on any of the three clears the
		// cache.
		case R.id.set_ll_clean:			//清除缓存
		case R.id.set_tv_clean_right:
		case R.id.set_tv_clean:
			cleanApp();
			break;
		case R.id.set_tv_share:
			requestShareApp();
			break;
		case R.id.set_about_us:		//关于我们
			startAct(getAty(), MeAboutUsAty.class);
			break;
		case R.id.set_up_btn:	// 退出当前帐号
			MLDialogUtils.getDialog(this, "退出", "您要退出当前账号吗？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the password is blanked; the rest of the cached user record is written
					// back as it was.
					UserInfoData userInfoData = MLAppDiskCache.getUser();
					userInfoData.pwd = "";
					MLAppDiskCache.setUser(userInfoData);
					// Posted sticky so that a subscriber registering after this point still
					// receives the type-19 event.
					EventBus.getDefault().postSticky(new MLEventBusModel(19, "check"));
					// The app exit runs first; then the login screen is started from this
					// activity, and this activity finishes.
					MLAppManager.getAppManager().AppExit(getAty());
					startAct(getAty(), LoginAty.class);
					finish();					
				}
			}, null, null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 清除缓存
	 */
	private void cleanApp() {
		DataCleanManager.cleanApplicationData(getBaseContext());
		mCleanRight.setText(String.valueOf(calculcateApp()));
	}
	
	/**
	 * 计算缓存大小
	 * @return
	 */
	private String calculcateApp() {
		String cacheSize = null;
		try {
			// The size shown is measured on the app's files directory; if that throws, the trace
			// is printed and null is returned.
			cacheSize = DataCleanManager.getCacheSize(getFilesDir());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cacheSize;
	}
	
	/**
	 * 分享app
	 */
	private void requestShareApp() {
		Map<String, String> map = new HashMap<String, String>();
		MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.APPSHARE, map, MeShareAppData.class, MeService.getInstance());
		loadData(mBaseContext, null, message, new IHttpResultSuccess() {
			@Override
			public void success(MLHttpType.RequestType type, Object obj) {
				// The response is kept in the field, and its title, content and link are converted
				// to strings for the share call.
				shareData = (MeShareAppData) obj;
				MLShareUtils.showShare(MeSetUpAty.this, null, shareData.title.toString(), shareData.content.toString(), shareData.link.toString());	
			}
		});
	}
	
	/**
	 * 版本号
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		// Stays empty when the package lookup throws, so callers get "" rather than null.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			// Flag 0 asks only for the basic PackageInfo, which already holds versionName.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}
}
