/*
 * Hands a list of fragments to a ViewPager, one page per entry in list order.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentPagerList extends androidx.fragment.app.FragmentPagerAdapter {

    private List<androidx.fragment.app.Fragment> fragments = new ArrayList<androidx.fragment.app.Fragment>();


    public FragmentPagerList(androidx.fragment.app.FragmentManager fm) {
        super(fm);
    }

    public FragmentPagerList(androidx.fragment.app.FragmentManager fm, List<androidx.fragment.app.Fragment> list){
        super(fm);
        // Stores the caller's list by reference.
        this.fragments = list;
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int position) {

        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Defers to the base class, which treats every page as unchanged when the data is
        // refreshed.
        return super.getItemPosition(object);
    }

}
