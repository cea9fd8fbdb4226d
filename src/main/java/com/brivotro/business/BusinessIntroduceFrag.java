/*
 * Shows the business introduction text from the business detail posted as sticky event type 9. The
 * root view is inflated once and kept across onCreateView calls, so EventBus registration happens
 * only at that first inflation and is undone in onDestroy.
 */
package com.brivotro.business;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bc.base.BaseFrag;
import cn.ml.base.model.MLEventBusModel;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;
import com.brivotro.model.BusinessDetailData;

import de.greenrobot.event.EventBus;

/**
 * 商家详情-介绍：显示商家详情（粘性事件9）里的content
 */
public class BusinessIntroduceFrag extends BaseFrag {
    @ViewInject(R.id.business_introduce_tv)
    private TextView mContent;

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept across onCreateView calls, so the view is not inflated again and registration is
        // not repeated.
        if (view == null) {
            view = inflater.inflate(R.layout.business_introduce, null);
            ViewUtils.inject(this, view);
            // Registered after injection: a sticky type 9 already posted arrives during
            // registerSticky and needs mContent.
            EventBus.getDefault().registerSticky(this);
        } else {
            // A view can have only one parent; the cached view is detached from its old container
            // before it is returned again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    public void onEvent(MLEventBusModel event) {
        // 类型9携带商家详情
        if (event.type == 9) {
            // Event 9 carries the BusinessDetailData as its first object.
            mContent.setText(((BusinessDetailData) event.obj[0]).content);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy rather than onDestroyView, matching the kept view and its
        // single registration.
        EventBus.getDefault().unregister(this);
    }
}
