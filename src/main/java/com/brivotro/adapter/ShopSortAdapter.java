/*
 * Gives SortAdapter each CarFilterData's sort letters, name and logo, so car brands appear in the
 * shared letter-grouped list.
 */
package com.brivotro.adapter;

import android.content.Context;

import com.brivotro.model.CarFilterData;

import java.util.List;

/**
 * 汽车品牌，按拼音A-Z排列，每组第一项显示字母
 */
public class ShopSortAdapter extends SortAdapter<CarFilterData> {

    public ShopSortAdapter(Context context, List<CarFilterData> list) {
        super(context, list);
    }

    @Override
    protected String letters(CarFilterData data) {
        return data.sortLetters;
    }

    @Override
    protected String name(CarFilterData data) {
        return data.name;
    }

    @Override
    protected String picture(CarFilterData data) {
        // The logo field serves as the picture; SortAdapter adds the image base URL.
        return data.logo;
    }
}
