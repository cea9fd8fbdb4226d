/*
 * Friend list fragment built on the EaseUI contact list. initView sets up the title bar and click
 * handlers, then starts two requests: one for friends and one for pending notifications. Friends
 * are shown through setHxUser, with a default customer service entry added when the list is empty,
 * and the notification count drives the unread badge. A long press asks for confirmation, deletes
 * that friend and reloads the list. An EventBus event of type 6 reloads both lists.
 */
package com.brivotro.friend;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.bc.utils.MLHttpRequestUtils;
import cn.ml.base.model.MLEventBusModel;
import cn.ml.base.utils.MLDialogUtils;
import cn.ml.base.utils.MLToastUtils;

import com.easemob.easeui.model.HxUser;
import com.easemob.easeui.model.TodoData;
import com.easemob.easeui.ui.EaseContactListFragment;
import com.easemob.easeui.utils.Contants;
import com.brivotro.R;
import com.brivotro.model.UserInfoData;
import com.brivotro.services.HxService;
import com.brivotro.utils.HxUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友列表Frag
 * 
 */
public class ContactListFrag extends EaseContactListFragment {

	/**
	 * Holds the last friend list from the server; a long-press delete indexes into it, so it must
	 * be loaded before a row can be removed.
	 */
	private List<HxUser> mDataContacts;
	/**
	 * Holds the pending items whose count appears in the unread badge.
	 */
	private List<TodoData> mDataTodo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sticky registration also delivers the latest sticky event of a subscribed type at once,
		// so a type 6 event posted earlier still triggers a reload; unregistering happens in
		// onDestroy.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void initView() {
		// titleBar, mLayRead and mTvUnread are not declared here; they come from
		// EaseContactListFragment.
		super.initView();
		titleBar.setTitle("好友列表");
		titleBar.setLeftImageResource(R.drawable.cm_btn_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		titleBar.setRightImageResource(R.drawable.em_add);
		titleBar.setRightLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ContactAddAty.class));
			}
		});

		setContactListItemClickListener(new EaseContactListItemClickListener() {

			@Override
			public void onListItemClicked(HxUser user) {
				// A non-null user is saved through HxUtils before the chat opens; a null user is
				// still passed as the extra.
				if (user != null) {
					HxUtils.getInstance(getActivity()).insert(user);
				}
				startActivity(new Intent(getActivity(), ChatAty.class).putExtra(
						Contants.EXTRA_USER, user));
			}
		});
		
		setContactListItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view,
								final int position, long id) {
							// Because of the header row, a long press at position 1 deletes
							// mDataContacts index 0.
							MLDialogUtils.getDialog(getActivity(), "提示", "确定删除该好友？", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 列表首项为头部，需减一
									requestDelFriend(mDataContacts.get(position-1));	
									
								}
							}, null, null);
							
							// Returning true consumes the long press, so no normal item click
							// follows it.
							return true;
						}
					});

		requestFriend();
		requestNotify();
	}

	/**
	 * Does nothing when no user is cached; the request is keyed by the chat kid, not the user id.
	 */
	private void requestFriend() {
		final UserInfoData user = MLAppDiskCache.getUser();
		if (user != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userKid", user.hxKid);
			MLHttpRequestMessage msg = new MLHttpRequestMessage(
					MLHttpType.RequestType.HX_CONTACT_ALL, map,HxUser.class,
					HxService.getInstance());
			// Makes the request layer parse the response as a list of HxUser.
			msg.setResList(true);
			msg.setHttpResultSuccess(new IHttpResultSuccess() {
				
				@Override
				public void success(MLHttpType.RequestType type, Object result) {
					mDataContacts = (List<HxUser>) result;
					//没有好友时添加默认客服
					if (mDataContacts.size()==0) {
						HxUser hxUser = new HxUser();
						
						hxUser.id = "1";
						hxUser.emId = "1";
						hxUser.name="客服";
						hxUser.kid = "1";
						hxUser.userId = "1";
						mDataContacts.add(hxUser);
					}
					setHxUser(mDataContacts);
					
				}
			});
			// Passes no progress text; requestNotify, which starts right after, shows the loading
			// message.
			MLHttpRequestUtils.loadData(getActivity(), null, msg);
		}
	}

	private void requestNotify() {
		final UserInfoData user = MLAppDiskCache.getUser();
		if (user != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userKid", user.hxKid);
			MLHttpRequestMessage msg = new MLHttpRequestMessage(
					MLHttpType.RequestType.HX_TODO_LIST, map,TodoData.class,
					HxService.getInstance());
			msg.setResList(true);
			msg.setHttpResultSuccess(new IHttpResultSuccess() {
				
				@Override
				public void success(MLHttpType.RequestType type, Object result) {
					mDataTodo = (List<TodoData>) result;
					// For example, three pending items show the badge with the text 3, and an
					// empty list hides it.
					if (mDataTodo.size() > 0) {
						mLayRead.setVisibility(View.VISIBLE);
						mTvUnread.setText(mDataTodo.size() + "");
					} else {
						mLayRead.setVisibility(View.GONE);
					}
					
				}
			});
			MLHttpRequestUtils.loadData(getActivity(), "正在获取好友列表...", msg);
		}
	}

	/**
	 * Deletes by the pair of the current user's kid and the friend's kid, then reloads the friend
	 * list on success.
	 */
	private void requestDelFriend(HxUser hxUser) {
		final UserInfoData user = MLAppDiskCache.getUser();
		if (user != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userKid", user.hxKid);
			map.put("toUserKid", hxUser.kid);
			MLHttpRequestMessage msg = new MLHttpRequestMessage(
					MLHttpType.RequestType.HX_CONTACT_DEL, map,String.class ,HxService.getInstance());
			msg.setHttpResultSuccess(new IHttpResultSuccess() {
				
				@Override
				public void success(MLHttpType.RequestType type, Object result) {
					MLToastUtils.showMessage(getActivity(),"删除成功");
					requestFriend();
					
				}
			});
			MLHttpRequestUtils.loadData(getActivity(), null, msg);
		}
	}
	
	@Override
	public void setHeadOnClick(int type) {
		// Type 1 opens the group list and type 2 the notifications screen; other values do
		// nothing.
		if (type == 1) {
			startActivity(new Intent(getActivity(), GroupListAty.class));
		} else if (type == 2) {
			startActivity(new Intent(getActivity(), NotifyAty.class));
		} 
	}

	/**
	 * EventBus calls this by its method name on the posting thread; only type 6 reloads the
	 * friends and notifications.
	 */
	public void onEvent(MLEventBusModel data) {
		if (data.type == 6) {
			requestFriend();
			requestNotify();
		}
	}
}
