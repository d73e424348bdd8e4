/*
 * Hosts three tab pages (goods categories, the store list and brands) in a ViewPager with a
 * ViewPagerIndicate tab strip above it, plus a top bar whose search area opens MallSearchActivity.
 * onCreateView builds these only once and in a fixed order: the top bar, then the pager, which
 * sets tabTitles, then the indicator, which reads both tabTitles and the pager. A receiver
 * registered at the same time switches the pager to the store-list tab when the toStoreList action
 * arrives, and onDestroy unregisters it.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.ViewPagerIndicate;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;

import app.util.CommonUtil;

/**
 * 分类Fragment
 */
public class MallTypesFragment extends StoreFragment {

    /**
     * Inflated only once and reused by every later onCreateView call.
     */
    View rootView;
    private ViewPager pager;
    private TabPagerAdapter pagerAdapter;
    private ViewPagerIndicate indicator;
    public String[] tabTitles;
    /**
     * Two ARGB text colours, a grey and opaque black, passed to the indicator.
     */
    private int[] tabTextColors = new int[]{0xffa0a0a0, 0xff000000};
    private int underlineColor = 0xffffff;
    private View headerView;
    private View shadowView;

    private BroadcastReceiver switchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.toStoreList")) {
                //跳转到店铺列表
                pager.setCurrentItem(1);
            }
        }
    };


    private void initTopBar() {
        // Below KitKat the top view is hidden; otherwise its height is set to the status-bar
        // height that CommonUtil reports.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            RelativeLayout topView = (RelativeLayout) rootView.findViewById(R.id.top_view);
            topView.setVisibility(View.GONE);
        } else {
            View topView = rootView.findViewById(R.id.top_view);
            ViewGroup.LayoutParams params = topView.getLayoutParams();
            params.height = CommonUtil.getStatusBarHeight(getContext());
            topView.setLayoutParams(params);
        }


        RelativeLayout tobBarSearch = (RelativeLayout)rootView.findViewById(R.id.mall_types_search_rl);
        tobBarSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = createStoreIntentFor(getActivity(),MallSearchActivity.class);
                startActivity(intent);
            }
        });

    }


    private void initPager() {
        // The title order must match the order of TabPagerAdapter.pages.
        tabTitles = new String[]{getString(R.string.shangpin), getString(R.string.dianpu), getString(R.string.pinpai)};
        pager = (ViewPager) rootView.findViewById(R.id.vPager);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // Titles are set before setAdapter, because getCount reads titles.length.
        pagerAdapter.titles = tabTitles;
        pager.setAdapter(pagerAdapter);
    }


    private void initIndicator() {
        indicator = (ViewPagerIndicate) rootView.findViewById(R.id.id_indicator);
        // Needs tabTitles and pager, so initPager must run before this method.
        indicator.resetText(R.layout.layout_text_indicate, tabTitles, tabTextColors);
        indicator.resetUnderline(4, underlineColor);
        indicator.resetViewPager(pager);
        indicator.setBackgroundResource(R.color.blue);

        // Called after the text, underline, pager and background have been set.
        indicator.setOk();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //注册广播动作
        if (rootView == null) {

            rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_mall_types, null);

            IntentFilter myIntentFilter = new IntentFilter();
            myIntentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.toStoreList");

            getActivity().registerReceiver(switchReceiver, myIntentFilter);

            //设置top bar
            initTopBar();

            initPager();
            initIndicator();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                RelativeLayout topView = (RelativeLayout) rootView.findViewById(R.id.top_view);
                topView.setVisibility(View.GONE);
            }
        }


        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The receiver is registered only when rootView is inflated, so this check skips
        // unregistering when it never was.
        if (rootView != null && getActivity() != null) {
            getActivity().unregisterReceiver(switchReceiver);
        }
        super.onDestroy();
    }

    /**
     * 商品分类和店铺分类
     */
    public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
    {

        public String[] titles;
        /**
         * The three page instances are created once, with the adapter, and getItem hands back the
         * same instances.
         */
        public Fragment[] pages = {
                new GoodsTypeFragment(),
                new MallStoreListFragment(),
                new BrandListFragment()
        };

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside the titles array; for example, position 4 with
            // 3 titles gives index 1.
            return titles[position % titles.length];
        }

        @Override
        public Fragment getItem(int position) {
            return pages[position];
        }

        @Override
        public int getCount() {
            // The count follows titles, so titles must not be longer than the three-element pages
            // array.
            return titles.length;
        }
    }

}
