/*
 * Builds the contact screen once the activity exists: a header row added to the list, an adapter
 * that shows each HxUser's name, and the click wiring. Taps on the two header entries call
 * setHeadOnClick, an empty hook here. Taps on friend rows go to the listener set through
 * setContactListItemClickListener, when one is set.
 */
package com.easemob.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ml.base.MLAdapterBase;

import com.easemob.easeui.model.HxUser;
import com.easemob.easeui.widget.EaseTitleBar;
import com.brivotro.R;

import java.util.List;

/**
 * 通讯录: a title bar and the friends list, under one header row with the groups and notifications
 * entries (the notifications entry holds the badge mLayRead / mTvUnread).
 */
public class EaseContactListFragment extends Fragment {

    public interface EaseContactListItemClickListener {
        void onListItemClicked(HxUser user);
    }

    protected EaseTitleBar titleBar;
    protected ListView listView;
    protected View mLayRead;
    protected TextView mTvUnread;

    private EaseContactListItemClickListener mListener;
    private MLAdapterBase<HxUser> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_contact_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView reads getView(), so it runs here, after onCreateView has returned the layout.
        // listView and mAdapter stay null until then, and setContactListItemLongClickListener and
        // setHxUser both use them.
        initView();
    }

    protected void initView() {
        View view = getView();
        titleBar = (EaseTitleBar) view.findViewById(R.id.ease_title_bar);
        listView = (ListView) view.findViewById(R.id.ease_contact_lv);
        // Inflated with the list as parent for its layout params but not attached; addHeaderView
        // attaches it.
        View head = LayoutInflater.from(getActivity()).inflate(R.layout.ease_contact_list_header, listView, false);
        mLayRead = head.findViewById(R.id.ease_contact_lay_unread);
        mTvUnread = (TextView) head.findViewById(R.id.ease_contact_tv_unread);
        head.findViewById(R.id.ease_contact_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHeadOnClick(1);
            }
        });
        head.findViewById(R.id.ease_contact_notify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHeadOnClick(2);
            }
        });
        // Added before setAdapter, which older Android versions require. Passing false for
        // isSelectable keeps the header out of item clicks, so onItemClick only sees friend rows.
        listView.addHeaderView(head, null, false);
        mAdapter = new MLAdapterBase<HxUser>(getActivity(), R.layout.ease_row_contact) {
            @Override
            protected void setItemData(View v, HxUser data, int position) {
                ((TextView) v.findViewById(R.id.ease_contact_name)).setText(data.name);
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (mListener != null) {
                    // getItemAtPosition goes through the list's header wrapper, so position 1 maps
                    // to the first friend rather than to the header.
                    mListener.onListItemClicked((HxUser) parent.getItemAtPosition(position));
                }
            }
        });
    }

    public void setContactListItemClickListener(EaseContactListItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Works only after onActivityCreated, because listView is set in initView.
     */
    public void setContactListItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        listView.setOnItemLongClickListener(listener);
    }

    /** Shows the friends in the order given (list position = index + 1, after the header row). */
    public void setHxUser(List<HxUser> users) {
        mAdapter.setData(users);
    }

    /** A header entry was tapped: 1 groups, 2 notifications. */
    public void setHeadOnClick(int type) {
    }
}
