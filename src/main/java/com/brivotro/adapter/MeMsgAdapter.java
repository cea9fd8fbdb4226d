/*
 * Binds one message row: time, title and content text go into their views, and the picture is
 * loaded from the upload path. centerCrop fills the ImageView and crops the overflow, unlike the
 * fitCenter used by the other adapters.
 */
package com.brivotro.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ml.base.MLAdapterBase;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;
import com.brivotro.model.MessageData;

public class MeMsgAdapter extends MLAdapterBase<MessageData> {

    public MeMsgAdapter(Context context, int viewXml) {
        super(context, viewXml);
    }

    @ViewInject(R.id.me_image)
    public ImageView mimage;

    @ViewInject(R.id.me_time)
    public TextView mtime;

    @ViewInject(R.id.me_title)
    public TextView mtitle;

    @ViewInject(R.id.me_count)
    public TextView mcount;

    @Override
    protected void setItemData(View view, MessageData data, int position) {
        // The public fields are reassigned here for each row, so they refer only to the row being
        // bound.
        ViewUtils.inject(this, view);
        mtime.setText(data.createTime);
        mtitle.setText(data.title);
        mcount.setText(data.content);
        Glide.with(mContext).load("http://203.0.113.10:8080/uploads/" + data.picture).centerCrop().into(mimage);
    }

}
