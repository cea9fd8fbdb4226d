/*
 * Binds each business row: Glide loads the business picture from the image base address, the text
 * views get name, major and address, and the phone button opens a dialog listing that business's
 * numbers. Choosing a number opens the dialer with it filled in. ViewUtils.inject rebinds the
 * annotated fields to the current row's views on each call, so the fields only point at the last
 * bound row; per-row values therefore travel on the button's tag.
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

import cn.ml.base.MLAdapterBase;
import cn.ml.base.utils.MLDialogUtils;

import com.bumptech.glide.Glide;
import com.easemob.easeui.utils.APIConstants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;
import com.brivotro.model.BusinessListDataTwo;

public class BusinessCollectAdapter extends MLAdapterBase<BusinessListDataTwo> {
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
    private ImageButton mPhone;
    private String phoneName;

    public BusinessCollectAdapter(Context context, int viewXml) {
        super(context, viewXml);
    }

    @Override
    protected void setItemData(View view, BusinessListDataTwo data, int position) {
        ViewUtils.inject(this, view);
        // mPhone has no @ViewInject annotation, so it is looked up by hand for every row.
        mPhone = (ImageButton) view.findViewById(R.id.collect_ib_phone);
        Glide.with(mContext).load(APIConstants.API_LOAD_IMAGE + data.userPhoto).fitCenter().into(mLeft);
        mName.setText(data.companyName);
        mDetail.setText(data.majorName);
        mAddress.setText(data.address);
        // Kept on the row's button so the dial choice offers this row's phones.
        mPhone.setTag(data.userPhones);
        mPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reading the tag at click time, not the data argument, makes the list match the
                // row that was tapped.
                phoneName = (String) view.getTag();
                final String[] phones = getPhone();
                AlertDialog builder = MLDialogUtils.getAlertDialog(mContext).setItems(phones, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phones[which]));
                        mContext.startActivity(intent);
                    }
                }).setTitle("电话号码选择").create();
                builder.show();
                MLDialogUtils.setDialogTitleColor(builder, R.color.topBar_bg);
            }
        });
    }

    //返回商家电话号码数组
    private String[] getPhone() {
        // A userPhones of "111,222" gives two choices; a trailing comma adds none, since split
        // drops trailing empty strings.
        String[] phones = phoneName.split(",");
        return phones;
    }
}
