/*
 * Binds business rows: Glide loads the picture, text views get name, major and address, and the
 * whole row object is stored on the phone button's tag. Tapping the button offers that row's
 * comma-separated numbers in a dialog, and choosing one opens the dialer with it. When a user is
 * cached, the choice is also reported to the server by addPhoneRecord, which goes through the
 * loadData overloads to MLHttpRequestUtils.
 */
package com.brivotro.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bc.http.IHttpResultError;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.bc.utils.MLHttpRequestUtils;
import cn.ml.base.MLAdapterBase;
import cn.ml.base.utils.MLDialogUtils;

import com.bumptech.glide.Glide;
import com.easemob.easeui.utils.APIConstants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.model.BusinessListData;
import com.brivotro.services.HxService;

import java.util.HashMap;
import java.util.Map;

public class BusinessMainAdapter extends MLAdapterBase<BusinessListData> {
    //商家图片
    @ViewInject(R.id.business_iv_left)
    private ImageView mLeft;
    //商家名字
    @ViewInject(R.id.detail_tv_business_name)
    private TextView mName;
    //商家资质
    @ViewInject(R.id.business_tv_detail)
    private TextView mDetail;
    //商家地址
    @ViewInject(R.id.business_tv_address)
    private TextView mAddress;
    //商家拨号
    @ViewInject(R.id.business_ib_phone)
    private ImageButton mPhone;
    private String phoneName;
    /**
     * Holds the row of the last tapped phone button; the dialog listener reads this field, not a
     * local, when a number is chosen.
     */
    private BusinessListData businessListData = new BusinessListData();
    private View viewAty;

    public BusinessMainAdapter(Context context, int viewXml) {
        super(context, viewXml);
    }

    @Override
    protected void setItemData(View view, BusinessListData data, int position) {
        // Besides rebinding the annotated fields to this row's views, the xUtils injection
        // attaches allOnCLick to the phone button as its click handler.
        ViewUtils.inject(this, view);
        Glide.with(mContext).load(APIConstants.API_LOAD_IMAGE + data.userPhoto).into(mLeft);
        mName.setText(data.companyName);
        mDetail.setText(data.majorName);
        mAddress.setText(data.address);
        // Kept on the row's button so the dial handler offers this row's phones and id.
        mPhone.setTag(data);
    }

    @OnClick(R.id.business_ib_phone)
    private void allOnCLick(View view) {
        switch (view.getId()) {
            case R.id.business_ib_phone:
                businessListData = (BusinessListData) view.getTag();
                phoneName = businessListData.userPhones;
                final String[] phones = getPhone();
                AlertDialog builder = MLDialogUtils.getAlertDialog(mContext).setItems(phones, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phones[which]));
                        mContext.startActivity(intent);
                        // Without a cached user nothing is recorded, but the dialer still opens.
                        if (MLAppDiskCache.getUser() != null) {
                            // Sends the cached user's id and phone with the row's id and the
                            // chosen number; the ids become strings by appending an empty string.
                            addPhoneRecord(MLAppDiskCache.getUser().id + "", businessListData.id + "", phones[which], MLAppDiskCache.getUser().phone);
                        }
                    }
                }).setTitle("电话号码选择").create();
                builder.show();
                MLDialogUtils.setDialogTitleColor(builder, R.color.topBar_bg);
                break;
        }
    }

    //拨打电话添加记录
    private void addPhoneRecord(String depotId, String companyId, String companyPhone, String depotPhone) {
        Map<String, String> data = new HashMap<>();
        data.put("depotId", depotId + "");
        data.put("companyId", companyId);
        data.put("companyPhone", companyPhone);
        data.put("depotPhone", depotPhone);
        MLHttpRequestMessage httpMessage = new MLHttpRequestMessage(MLHttpType.RequestType.ADD_PHONE_RECORD, data, Boolean.class, HxService.getInstance());
        // The success callback is empty and no error callback is given, so the result of the
        // record request is not used.
        loadData(mContext, null, httpMessage, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object result) {
            }
        });
    }

    /**
     * The shorter overloads fill in the rest: this one passes an empty string as the message, the
     * next passes null, and a missing callback is passed as null.
     */
    protected void loadData(final Context context, MLHttpRequestMessage httpMessage, final IHttpResultSuccess httpResultSuccess) {
        loadData(context, "", httpMessage, httpResultSuccess, null);
    }

    protected void loadData(final Context context, MLHttpRequestMessage httpMessage, final IHttpResultSuccess httpResultSuccess, final IHttpResultError httpResultError) {
        loadData(context, null, httpMessage, httpResultSuccess, httpResultError);
    }

    protected void loadData(final Context context, Object message, MLHttpRequestMessage httpMessage, final IHttpResultSuccess httpResultSuccess) {
        loadData(context, message, httpMessage, httpResultSuccess, null);
    }

    protected void loadData(final Context context, Object message, MLHttpRequestMessage httpMessage, final IHttpResultSuccess httpResultSuccess, final IHttpResultError httpResultError) {
        // Callbacks and context go onto the request first, since MLHttpRequestUtils.loadData
        // receives only the context, the message and the request.
        httpMessage.setHttpResultSuccess(httpResultSuccess);
        httpMessage.setHttpResultError(httpResultError);
        httpMessage.mContext = context;
        MLHttpRequestUtils.loadData(context, message, httpMessage);
    }

    //返回商家电话号码数组
    private String[] getPhone() {
        // A userPhones of "111,222" gives two choices; a trailing comma adds none, since split
        // drops trailing empty strings.
        String[] phones = phoneName.split(",");
        return phones;
    }
}
