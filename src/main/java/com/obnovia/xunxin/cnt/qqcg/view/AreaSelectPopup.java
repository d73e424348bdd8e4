/*
 * Shows a bottom sheet, four fifths of the screen high, with one tab and one page for each area in
 * the list passed in. The first show() inflates the view, builds a fragment pager on the
 * activity's support fragment manager and links the tab strip to it; later calls reuse that view.
 * notifyDataSetChanged and getItemPosition in the adapter work together so that a refresh rebuilds
 * the pages already in place.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import app.bean.AreaAddress;
import app.util.SystemUtil;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.activity.OrderSelectFragment;

import java.util.List;

/**
 * 地区选择popup框
 */
public class AreaSelectPopup extends PopupWindow {

    private PopupWindow popupWindow;
    private View contentView;

    Activity activity;
    androidx.fragment.app.FragmentManager fragmentManager;

    private int currentPage=0;
    /**
     * The adapter reads this list directly for page titles and page count, so changes to it show
     * only after notifyDataSetChanged.
     */
    private final List<AreaAddress> areas;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    private AreaPagerAdapter pagerAdapter;

    private ImageView closeIcon;


    public AreaSelectPopup(Activity context,List<AreaAddress> addressList) {
        this.areas=addressList;
        this.activity = context;
    }

    public void show() {

        if (contentView == null) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.area_sellect_popup,
                    null);

            tabStrip= (PagerSlidingTabStrip) contentView.findViewById(R.id.tabs);
            viewPager= (ViewPager) contentView.findViewById(R.id.pager);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Records the page the user last moved to.
                    currentPage=position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // The cast requires the activity to be a FragmentActivity; any other activity makes
            // show() throw ClassCastException.
            fragmentManager=((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager();
            pagerAdapter=new AreaPagerAdapter(fragmentManager);
            // Because this runs before setAdapter, cachedCount is set to the area count, so the
            // first getItemPosition calls answer -2.
            pagerAdapter.notifyDataSetChanged();
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);

            closeIcon= (ImageView) contentView.findViewById(R.id.closs_iv);
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the PopupWindow created by the latest show(), because popupWindow
                    // is replaced on each call.
                    popupWindow.dismiss();
                }
            });


        }

        // The height is four fifths of the screen, so 2000 px gives 1600. The width fills the
        // screen.
        int heigth = SystemUtil.getScreenSize(activity).y;
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, 4 * heigth / 5, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        // Anchored to the decor view so the sheet sits at the bottom of the activity's window.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        setBackgroundAlpha(activity, 0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setBackgroundAlpha(activity, 1f);

            }
        });
    }


    //背景设置透明度
    public void setBackgroundAlpha(Activity activity, float backgroundAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = backgroundAlpha; // 0.0-1.0
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }


    /**
     * Fragment pager whose page count and titles come from areas. It overrides the refresh calls
     * so that positions the ViewPager already holds are treated as gone once after each refresh.
     */
    public class AreaPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        /**
         * The number of getItemPosition calls still to answer -2 since the last refresh.
         */
        private int cachedCount;

        public AreaPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the name of the area at the same index.
            return areas.get(position).areaName;
        }

        @Override
        public void notifyDataSetChanged() {
            // Records the current area count before delegating. The next that many getItemPosition calls
            // then return -2.
            cachedCount=getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager has no fragment for
            // that position yet.
            return OrderSelectFragment.newInstance();
        }

        @Override
        public int getCount() {
            return areas.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast holds because getItem only ever returns an OrderSelectFragment.
            OrderSelectFragment fragment=(OrderSelectFragment)super.instantiateItem(container, position);
       return fragment;
        }

        /**
         * With 3 areas, the first 3 calls after notifyDataSetChanged() return -2. After that, the superclass decides.
         */
        @Override
        public int getItemPosition(Object o) {
            // 刷新后返回-2，使已缓存的页面重新创建
            if(cachedCount>0){
                cachedCount--;
                // -2 is PagerAdapter.POSITION_NONE, which tells the ViewPager the page is no
                // longer there.
                return -2;
            }
            return super.getItemPosition(o);
        }
    }
}
