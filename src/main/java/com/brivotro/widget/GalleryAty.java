/*
 * Shows the pictures of the MLPicAllData handed in through the intent in a ViewPager, one
 * full-screen ImageView per page, each loaded by Glide from the image base URL plus the picture's
 * path. The pager opens on the given position, and tapping any picture finishes the screen.
 */
package com.brivotro.widget;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bc.base.BaseAct;
import cn.ml.base.widget.photoview.MLPicAllData;

import com.bumptech.glide.Glide;
import com.easemob.easeui.utils.APIConstants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;

/**
 * 图片浏览：左右滑动查看MLPicAllData中的图片，从position开始，点击关闭
 */
public class GalleryAty extends BaseAct {
    @ViewInject(R.id.gallery_vp)
    private ViewPager mPager;

    private MLPicAllData mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_gallery);
        // Fills the @ViewInject field mPager from the content view, so this call has to follow
        // setContentView and come before mPager is used.
        ViewUtils.inject(this);
        mData = (MLPicAllData) getIntentData();
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mData.pics.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a page matches
                // only its own view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(GalleryAty.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // path是上传后的文件名
                Glide.with(GalleryAty.this).load(APIConstants.API_LOAD_IMAGE + mData.pics.get(position).path).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem added, so the container holds only the
                // pages the pager keeps around the current one.
                container.removeView((View) object);
            }
        });
        // Set after the adapter so the pager knows the page count; ViewPager clamps a position
        // outside 0 to count - 1.
        mPager.setCurrentItem(mData.position);
    }
}
