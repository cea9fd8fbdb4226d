/*
 * Gives SortAdapter each MajorListData's sort letters, name and picture path, so the main business
 * categories use the shared letter-grouped list.
 */
package com.brivotro.adapter;

import android.content.Context;

import com.brivotro.model.MajorListData;

import java.util.List;

/**
 * 商家主营类别，按拼音A-Z排列，每组第一项显示字母
 */
public class BusinessSortAdapter extends SortAdapter<MajorListData> {

    public BusinessSortAdapter(Context context, List<MajorListData> list) {
        super(context, list);
    }

    @Override
    protected String letters(MajorListData data) {
        return data.sortLetters;
    }

    @Override
    protected String name(MajorListData data) {
        return data.name;
    }

    @Override
    protected String picture(MajorListData data) {
        // The picture path is appended to the image base URL inside SortAdapter.
        return data.picture;
    }
}
