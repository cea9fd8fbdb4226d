/*
 * Supplies a ViewPager with fragments given by the caller and three fixed tab titles. The page
 * count follows the fragment list, while titles come from the array, so a list longer than three
 * makes getPageTitle throw ArrayIndexOutOfBoundsException.
 */
package com.brivotro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品信息界面的viewPager Adapter
 */

public class TabViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * The constructor replaces this empty list with the caller's list reference, so later changes
     * to that list change what the pager serves.
     */
    private List<Fragment> pagerItemList = new ArrayList<>();
   private String[] mTabTitle = {"介绍","全部商品","优势商品"};
    public TabViewPagerAdapter(FragmentManager fm,List<Fragment> pagerItemList) {
        super(fm);
       this.pagerItemList = pagerItemList;
    }

    @Override
    public Fragment getItem(int position) {

        // Returns the fragment at the same index in the caller's list.
        return pagerItemList.get(position);
    }

    @Override
    public int getCount() {
        return pagerItemList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabTitle[position];
    }
}
