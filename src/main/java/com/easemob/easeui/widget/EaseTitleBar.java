/*
 * Inflates its own layout of two image buttons around a title and exposes a setter for each part.
 * A button becomes visible when it is given an image, while its click listener can be set at any
 * time.
 */
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivotro.R;

/**
 * Title bar: a left button, a title and a right button; a button shows once it has an image.
 */
public class EaseTitleBar extends RelativeLayout {
    private ImageView mIvLeft;
    private ImageView mIvRight;
    private TextView mTvTitle;

    public EaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with this view as the root, so the children are attached here and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.ease_widget_title_bar, this);
        mIvLeft = (ImageView) findViewById(R.id.ease_title_left);
        mIvRight = (ImageView) findViewById(R.id.ease_title_right);
        mTvTitle = (TextView) findViewById(R.id.ease_title_tv);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setLeftImageResource(int resId) {
        mIvLeft.setImageResource(resId);
        // Making the view visible here is what shows the button; setting a click listener alone
        // does not.
        mIvLeft.setVisibility(View.VISIBLE);
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        mIvLeft.setOnClickListener(listener);
    }

    public void setRightImageResource(int resId) {
        mIvRight.setImageResource(resId);
        mIvRight.setVisibility(View.VISIBLE);
    }

    public void setRightLayoutClickListener(OnClickListener listener) {
        mIvRight.setOnClickListener(listener);
    }
}
