package com.obnovia.xunxin.cnt.qqcg.adapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentPagerList extends a.l.b.m {

    private List<a.l.b.d_2> fragments = new ArrayList<a.l.b.d_2>();


    public FragmentPagerList(a.l.b.i fm) {
        super(fm);
    }

    /**
     * The caller's list is kept by reference, not copied, and both overrides below read it
     * directly.
     */
    public FragmentPagerList(a.l.b.i fm, List<a.l.b.d_2> list){
        super(fm);
        this.fragments = list;
    }


    @Override
    public int a() {
        return fragments.size();
    }

    @Override
    public a.l.b.d_2 c(int position) {

        return fragments.get(position);
    }

    @Override
    public int a(Object object) {
        return super.a(object);
    }

}
