/*
 * Base list adapter that keeps its own copy of the data, inflates one layout for each new row view
 * and calls setItemData to bind it. Row views are reused: a new one is inflated only when
 * convertView is null, so setItemData must reset every view it changes. setData, addData and clear
 * change the list and then refresh the view.
 */
package cn.ml.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类只需填充每行 setItemData
 */
public abstract class MLAdapterBase<T> extends BaseAdapter {

    protected Context mContext;
    private final int mLayoutRes;
    private List<T> mList = new ArrayList<T>();

    public MLAdapterBase(Context context, int layoutRes) {
        mContext = context;
        mLayoutRes = layoutRes;
    }

    /**
     * Called for each row shown; data is null when position is past the end of the list.
     */
    protected abstract void setItemData(View view, T data, int position);

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * 超出数据范围时返回 null（getCount 被子类改大时）
     */
    @Override
    public T getItem(int position) {
        return position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutRes, parent, false);
        }
        setItemData(convertView, getItem(position), position);
        return convertView;
    }

    public void setData(List<T> list) {
        // The list is copied, so later changes to the caller's list do not affect the adapter; a
        // null list throws NullPointerException.
        mList = new ArrayList<T>(list);
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public List<T> getList() {
        // Returns the adapter's own list; changes made through it appear only after
        // notifyDataSetChanged.
        return mList;
    }
}
