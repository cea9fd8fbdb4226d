/*
 * Shows a list already sorted by pinyin letters, one row per item with a name and an image;
 * subclasses only say where each item's letters, name and image path come from. getView uses the
 * SectionIndexer methods to show the letter header only on the first row of each letter group. The
 * list is held, not copied, so later changes to it appear after notifyDataSetChanged.
 */
package com.brivotro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.easeui.utils.APIConstants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;

import java.util.List;

/**
 * 按拼音A-Z排列的列表，每组第一项显示字母；子类给出每项的字母、名称和图片
 */
public abstract class SortAdapter<T> extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    private List<T> mList;

    protected abstract String letters(T data);

    protected abstract String name(T data);

    protected abstract String picture(T data);

    public SortAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sort_list_item, parent, false);
            holder = new ViewHolder();
            // Fields are injected once per inflated view; a recycled convertView brings its holder
            // back through the tag.
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        T data = mList.get(position);
        // 该分组的第一项显示字母
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.mLetter.setVisibility(View.VISIBLE);
            holder.mLetter.setText(letters(data));
        } else {
            // Hidden explicitly, because a recycled view may still show an earlier row's header.
            holder.mLetter.setVisibility(View.GONE);
        }
        holder.mName.setText(name(data));
        // The image URL is API_LOAD_IMAGE followed by the subclass's picture path.
        Glide.with(mContext).load(APIConstants.API_LOAD_IMAGE + picture(data)).fitCenter().into(holder.mIcon);
        return convertView;
    }

    /**
     * 分组字母（拼音字母的首字符）
     */
    @Override
    public int getSectionForPosition(int position) {
        // The section number is the char code of the first letter, so 'B' gives 66; letters must
        // be non-empty, or charAt throws.
        return letters(mList.get(position)).charAt(0);
    }

    /**
     * 该字母第一次出现的位置，没有则返回-1
     */
    @Override
    public int getPositionForSection(int section) {
        // A linear scan that returns the first index whose upper-cased first letter equals
        // section; each getView can cost up to one pass over the list.
        for (int i = 0; i < getCount(); i++) {
            if (letters(mList.get(i)).toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    static class ViewHolder {
        @ViewInject(R.id.sort_item_letter)
        TextView mLetter;
        @ViewInject(R.id.sort_item_iv)
        ImageView mIcon;
        @ViewInject(R.id.sort_item_name)
        TextView mName;
    }
}
