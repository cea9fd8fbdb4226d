/*
 * Hosts the app's main screen: five tabs in a FragmentTabHost, each built from the fragment class,
 * icon and label at the same array index. On creation it starts an app version check, prepares the
 * conversation-list fragment and builds the tabs. onResume refreshes the unread-message badge on
 * the third tab from the chat manager's unread count. IEvent callbacks carry an integer source
 * that selects between opening the contact list, a single chat or a group chat.
 */
package com.brivotro.comment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.ml.base.utils.MLStrUtil;
import cn.ml.base.utils.MLUpdateManager;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.easeui.model.HxUser;
import com.easemob.easeui.ui.EaseConversationListFragment;
import com.easemob.easeui.utils.Contants;
import com.easemob.easeui.utils.IEvent;
import com.lidroid.xutils.ViewUtils;
import com.brivotro.R;
import com.brivotro.business.BusinessMainFrag;
import com.brivotro.friend.ChatAty;
import com.brivotro.friend.ContactListAty;
import com.brivotro.me.MeMainFrag;
import com.brivotro.model.VesionInfoData;
import com.brivotro.services.CmService;
import com.brivotro.shop.ShopMainFrag;
import com.brivotro.shopping.ShoppingCarMainFrag;

import java.util.HashMap;
import java.util.Map;

public class HomeAty extends BaseAct implements IEvent<Object> {
    private FragmentTabHost mTabHost;

    /**
     * This array, mImageViewArray and mDataTv are read by the same index in initView and
     * getTabItemView. They must stay equal in length and order, and index 2 must stay the
     * conversation tab, because the badge code uses index 2.
     */
    private Class[] mViewFrags = {ShopMainFrag.class, BusinessMainFrag.class,
            EaseConversationListFragment.class,
            ShoppingCarMainFrag.class, MeMainFrag.class};
    private int[] mImageViewArray = {R.drawable.home_tab_shop, R.drawable.home_tab_biz,
            R.drawable.home_tab_friends, R.drawable.home_tab_car, R.drawable.home_tab_me};

    private String[] mDataTv = {"商城", "商家", "朋友", "购物车", "我的"};

    private int version;
    /**
     * Platform value sent with the version check; it is fixed at 1.
     */
    private int platform = 1;

    /**
     * Starts as an empty object and is replaced only when the server reply has a non-empty detail.
     */
    private VesionInfoData versonData = new VesionInfoData();
    private EaseConversationListFragment mFragConversation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_aty_main);
        ViewUtils.inject(this);
        requestCheckAppVersion();
        initFrag();
        initView();
    }

    private void initFrag() {
        mFragConversation = new EaseConversationListFragment();
        mFragConversation.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
            @Override
            public void onListItemClicked(EMConversation conversation) {
            }
        });

        mViewFrags[2] = mFragConversation.getClass();
    }

    /**
     * 初始化View
     */
    private void initView() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before addTab. Tab content goes into home_fl_content.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.home_fl_content);

        final int count = mViewFrags.length;

        for (int i = 0; i < count; i++) {
            // The label text is used as the tab tag, so labels must be unique.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mDataTv[i]).setIndicator(getTabItemView(i));

            mTabHost.addTab(tabSpec, mViewFrags[i], null);
        }
    }

    private void requestCheckAppVersion() {

        Map<String, String> map = new HashMap<>();
        // This is 0 if the package lookup failed.
        version = HomeAty.getAppVersionCode(getBaseContext());
        map.put("version",  version + "");
        map.put("platform", platform + "");
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.CHECKVERSION, map,
                VesionInfoData.class, CmService.getInstance());

        loadData(getAty(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object obj) {
                // A non-empty detail is treated as an available update. An empty detail ends the
                // callback with no prompt.
                if (!((VesionInfoData) obj).detail.equals("")) {
                    versonData = (VesionInfoData) obj;


                    // isEnforce 0 passes false as the last MLUpdateManager argument, and any other
                    // value passes true.
                    if (versonData.isEnforce == 0) {
                        MLUpdateManager manager = new MLUpdateManager(HomeAty.this, versonData.downloadLink,versonData.detail,false);

                        manager.checkUpdateInfo();
                    } else {
                        MLUpdateManager manager = new MLUpdateManager(HomeAty.this, versonData.downloadLink, versonData.detail,true);

                        manager.checkUpdateInfo();
                    }
                }
            }
        });
    }

    /**
     * Reads versionCode for this package from the PackageManager. Any exception is logged under
     * "VersionInfo" and 0 is returned.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }


    private View getTabItemView(int index) {
        View view = LayoutInflater.from(this).inflate(R.layout.home_item_tab, null);

        RelativeLayout mLayUnRead = (RelativeLayout) view.findViewById(R.id.tab_lay_unread);
        // The badge starts visible on tab 2. onResume then hides it or fills in the count.
        if (index == 2) {
            mLayUnRead.setVisibility(View.VISIBLE);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(mImageViewArray[index]);
        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(mDataTv[index]);

        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Relies on the tab at index 2 having an indicator that contains tab_tv_unread and
        // tab_lay_unread. It runs on every resume: a count of 0 hides the badge, and a count of 3
        // shows "3".
        View view = mTabHost.getTabWidget().getChildAt(2);
        TextView tv = (TextView) view.findViewById(R.id.tab_tv_unread);
        RelativeLayout lay = (RelativeLayout) view.findViewById(R.id.tab_lay_unread);
        int count = EMChatManager.getInstance().getUnreadMsgsCount();
        if (count == 0) {
            lay.setVisibility(View.GONE);
        } else {
            lay.setVisibility(View.VISIBLE);
            tv.setText(count + "");
        }
    }

    @Override
    public void onEvent(Object source, Object eventArg) {
        // source must be an Integer. eventArg's type depends on the tag: a String for 2, an HxUser
        // for 3 and a user id String for 4. Other tags are ignored.
        int tag = (Integer) source;
        switch (tag) {
            // 标题栏点击
            case 2:
                // Only the "left" title button opens the contact list; other values do nothing.
                if (MLStrUtil.compare((String) eventArg, "left")) {
                    startAct(getAty(), ContactListAty.class);
                }
                break;

            // 单聊
            case 3:
                HxUser user = (HxUser) eventArg;
                startActivity(new Intent(this, ChatAty.class).putExtra(Contants.EXTRA_USER, user));
                break;

            // 群聊
            case 4:
                String userId = (String) eventArg;
                // Group chats pass the id string with chatType 2, while single chats pass the
                // whole user object.
                startActivity(new Intent(this, ChatAty.class).putExtra("userId", userId).putExtra("chatType", 2));
                break;


            default:
                break;
        }
    }

}
