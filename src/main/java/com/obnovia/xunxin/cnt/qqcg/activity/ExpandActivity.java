/*
 * Shows a store's three-tier referral screen: a row for the recommending member and a pager with
 * three ExpandFragment pages. Each page has a title tab that shows its tier's count.
 * LoadCountsTask reads the recommender and the three list sizes off the UI thread, then writes
 * them into the row and the tab titles. It runs once in onCreate and again whenever the
 * refreshExpand broadcast arrives. Highlighting of the title tabs is done by the TabClickListener
 * constructor, so building a listener is what recolors the tabs.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.bean.MemberInfo;
import app.store.dao.ExpandDao;
import app.util.StringUtils2;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.FragmentPagerList;
import com.obnovia.xunxin.cnt.qqcg.view.BaseLanguageActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.ArrayList;
import java.util.List;

public class ExpandActivity extends BaseLanguageActivity {
    private Context context;
    // 视图
    private FragmentPagerList pagerAdapter;
    private ViewPager viewPager;
    private SecondTitleBar secondTitleBar;
    private RelativeLayout recommendLayout;
    private TextView titleTab1;
    private TextView titleTab2;
    private TextView titleTab3;
    private TextView recommendName;

    private List<Fragment> fragments;
    /**
     * Starts as an empty MemberInfo so the row's click handler has an object to read before the
     * first load. Each load replaces it with whatever getRecommend returns.
     */
    private MemberInfo expandInfo = new MemberInfo();

    /**
     * Per-tier list sizes: written in doInBackground on a worker thread and read back in
     * onPostExecute on the UI thread.
     */
    private int firstCount;
    private int secondCount;
    private int thirdCount;

    /**
     * Any broadcast with this action reruns the whole load, letting other screens push new counts
     * here.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshExpand")) {
                refreshCounts();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.expand_activity);

        // 标题栏初始化
        secondTitleBar = getTitleBar();
        secondTitleBar.setTitle(getString(R.string.wodetuiguang), Color.rgb(255, 255, 255));
        secondTitleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recommendLayout = (RelativeLayout)findViewById(R.id.recommend_rl);
        recommendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a positive memberId opens a chat; otherwise the tap does nothing.
                if(expandInfo.memberId > 0){
                    // The chat is addressed by member name, not by id.
                    String jid = "" + expandInfo.memberName;
                    Intent mIntent = newStoreIntent(context, ChatDetailActivity.class, getStoreId());
                    mIntent.putExtra("jid", jid);
                    mIntent.putExtra("type", 0);
                    mIntent.putExtra("title", expandInfo.getDisplayName());
                    mIntent.putExtra("isSeller", false);
                    startActivity(mIntent);
                }
            }
        });
        recommendName = (TextView)findViewById(R.id.recommend_name);
        titleTab1 = (TextView)findViewById(R.id.title_tv1);
        titleTab2 = (TextView)findViewById(R.id.title_tv2);
        titleTab3 = (TextView)findViewById(R.id.title_tv3);

        // Tab 父Fragment
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        fragments = new ArrayList<Fragment>();
        // List position is the pager page index, and it matches the tier number used by the counts
        // and by TabClickListener.
        fragments.add(new ExpandFragment(0));
        fragments.add(new ExpandFragment(1));
        fragments.add(new ExpandFragment(2));
        // Order matters because each constructor repaints all three tabs. TabClickListener(0) is
        // built last, so tab 1 starts white and selected, matching page 0.
        titleTab3.setOnClickListener(new TabClickListener(2));
        titleTab2.setOnClickListener(new TabClickListener(1));
        titleTab1.setOnClickListener(new TabClickListener(0));
        pagerAdapter = new FragmentPagerList(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Swiping does not go through the click listeners, so this keeps the highlight in step
        // with the visible page.
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // First load; the tab titles and recommender name stay as laid out until it finishes.
        refreshCounts();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshExpand");
        // Registered here and unregistered in onDestroy. Without that pairing the receiver would
        // outlive the activity.
        registerReceiver(refreshReceiver, filter);
    }

    private void refreshCounts() {
        new LoadCountsTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The listener is replaced only to rerun the constructor's repaint. For example,
            // swiping to page 1 builds TabClickListener(1), which turns tab 2 white and tabs 1 and
            // 3 red.
            if (position == 0) {
                titleTab1.setOnClickListener(new TabClickListener(0));
            } else if (position == 1) {
                titleTab2.setOnClickListener(new TabClickListener(1));
            } else if (position == 2) {
                titleTab3.setOnClickListener(new TabClickListener(2));
            }
        }
    }

    /**
     * Holds the page to jump to. The constructor repaints every tab so that the tab for that index
     * is white and selected and the other two are red.
     */
    private class TabClickListener implements View.OnClickListener {
        private int tabIndex = 0;

        public TabClickListener(int index) {
            tabIndex = index;
            switch (index) {
                case 0:
                    titleTab1.setTextColor(context.getResources().getColor(R.color.color_white));
                    titleTab2.setTextColor(context.getResources().getColor(R.color.xunxin_red));
                    titleTab3.setTextColor(context.getResources().getColor(R.color.xunxin_red));
                    titleTab1.setSelected(true);
                    titleTab2.setSelected(false);
                    titleTab3.setSelected(false);
                    break;
                case 1:
                    titleTab1.setTextColor(context.getResources().getColor(R.color.xunxin_red));
                    titleTab2.setTextColor(context.getResources().getColor(R.color.color_white));
                    titleTab3.setTextColor(context.getResources().getColor(R.color.xunxin_red));
                    titleTab1.setSelected(false);
                    titleTab2.setSelected(true);
                    titleTab3.setSelected(false);
                    break;
                case 2:
                    titleTab1.setTextColor(context.getResources().getColor(R.color.xunxin_red));
                    titleTab2.setTextColor(context.getResources().getColor(R.color.xunxin_red));
                    titleTab3.setTextColor(context.getResources().getColor(R.color.color_white));
                    titleTab1.setSelected(false);
                    titleTab2.setSelected(false);
                    titleTab3.setSelected(true);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // false jumps straight to the page with no scroll animation; onPageSelected then fixes
            // the highlight.
            viewPager.setCurrentItem(tabIndex, false);
        }
    }

    /**
     * Each refresh runs a new instance of this task.
     */
    public class LoadCountsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            // Four store-scoped queries run here. Only the sizes of the three tier lists are kept.
            expandInfo = ExpandDao.getInstance().getRecommend(getStoreId());
            firstCount = ExpandDao.getInstance().getExpands(getStoreId(), 0).size();
            secondCount = ExpandDao.getInstance().getExpands(getStoreId(), 1).size();
            thirdCount = ExpandDao.getInstance().getExpands(getStoreId(), 2).size();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // With no remark, the row shows the name or, if that is also empty, the wu string.
            // With a remark, memberName "A" and remark "B" show as "A (B)".
            if(StringUtils2.isEmptyOrNull(expandInfo.remark)){
                if(!StringUtils2.isEmptyOrNull(expandInfo.memberName)){
                    recommendName.setText(expandInfo.memberName);
                }else{
                    recommendName.setText(getString(R.string.wu));
                }
            }else{
                recommendName.setText(expandInfo.memberName + " (" + expandInfo.remark + ")");
            }
            // Each tab title is a string resource with its count substituted; a first-tier size of
            // 3 fills the zjtg template with "3".
            titleTab1.setText(String.format(context.getString(R.string.zjtg), String.valueOf(firstCount)));
            titleTab2.setText(String.format(context.getString(R.string.jjtg), String.valueOf(secondCount)));
            titleTab3.setText(String.format(context.getString(R.string.swtg), String.valueOf(thirdCount)));
        }
    }
}
