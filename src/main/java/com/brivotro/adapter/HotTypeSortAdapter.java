/*
 * Gives SortAdapter each ShopHotTypeData's sort letters, name and logo, so brands appear in the
 * shared letter-grouped list.
 */
package com.brivotro.adapter;

import android.content.Context;

import com.brivotro.model.ShopHotTypeData;

import java.util.List;

/**
 * 品牌列表，按拼音A-Z排列，每组第一项显示字母
 */
public class HotTypeSortAdapter extends SortAdapter<ShopHotTypeData> {

    public HotTypeSortAdapter(Context context, List<ShopHotTypeData> list) {
        super(context, list);
    }

    @Override
    protected String letters(ShopHotTypeData data) {
        return data.sortLetters;
    }

    @Override
    protected String name(ShopHotTypeData data) {
        return data.name;
    }

    @Override
    protected String picture(ShopHotTypeData data) {
        // The logo field serves as the picture; SortAdapter adds the image base URL.
        return data.logo;
    }
}
