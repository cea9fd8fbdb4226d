/*
 * Shows a full-screen popup with an adapter-backed list over a translucent dark backdrop and
 * passes item clicks to the caller's listener. The constructor stores the adapter, listener and
 * context before calling init. init then inflates the layout, injects the list view and wires the
 * adapter and listener to it. Lifting a finger below the list's bottom edge closes the popup.
 */
package com.brivotro.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;

public class PopListView extends PopupWindow {
    public PopListView(Activity context, ListAdapter adapter,
                        AdapterView.OnItemClickListener itemClickListener) {
        super(context);
        this.mAdapter = adapter;
        this._context = context;
        this.mListener = itemClickListener;
        this.init();
    }

    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mListener;
    @ViewInject(R.id.pop_city)
    private ListView mListCity;
    private Context _context;
    private void init() {
        View view = LayoutInflater.from(_context).inflate(R.layout.widget_pop_list, null);
        // Injection must come first, because it is what fills mListCity from the inflated view
        // before the adapter is set on it.
        ViewUtils.inject(this, view);

        mListCity.setAdapter(mAdapter);
        mListCity.setOnItemClickListener(mListener);

        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // ARGB colour with alpha 0xb0 over black, which dims the screen behind the list.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Compares the touch y with the list's bottom edge. For example, with a bottom of
                // 600, a release at y 800 dismisses the popup, while a release at 400 keeps it
                // open.
                int height = mListCity.getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > height) {
                        PopListView.this.dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, including down and move
                // events, not just the releases.
                return true;
            }
        });
    }
}
