/*
 * Hosts a two-page ViewPager of sign-in lists: page 0 holds a SignBizListFragment and page 1 a
 * SignLogFragment, reached by tab header or by swiping. Tab clicks move the pager, and the pager's
 * page-change callback recolors the headers through selectTab, so the highlight follows the page
 * shown. The title bar opens SignBizSearchActivity and the action text opens
 * RepresentativeSignActivity.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.FragmentPagerList;
import com.obnovia.xunxin.cnt.qqcg.view.BaseLanguageActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 代理商签到业务员列表Activity
 */
public class SignBizListActivity extends BaseLanguageActivity {

    /**
     * Tab headers: the today tab maps to page 0 and the yesterday tab to page 1, matching the
     * fragment order in initPages.
     */
    private RelativeLayout yesterdayLayout, todayLayout;
    private TextView todayText, yesterdayText;
    private View todayLine, yesterdayLine;

    private ViewPager viewPager;
    private FragmentPagerList pagerAdapter;
    private List<Fragment> fragments;
    private SignBizListFragment todayFragment;
    private SignLogFragment yesterdayFragment;

    private TextView signActionText;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_biz_list_activity);

        SecondTitleBar titleBar = getTitleBar();
        titleBar.setTitle("业务员签到", Color.rgb(255, 255, 255));
        titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightButton(R.drawable.search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(SignBizListActivity.this, SignBizSearchActivity.class);
                startActivity(searchIntent);
            }
        });

        initViews();
        initPages();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must run before initPages, which attaches listeners to the layouts found here.
     */
    private void initViews(){
        yesterdayLayout = (RelativeLayout) findViewById(R.id.yesterday_rl);
        todayLayout = (RelativeLayout) findViewById(R.id.today_rl);
        todayText = (TextView) findViewById(R.id.today_tv);
        yesterdayText = (TextView) findViewById(R.id.yesterday_tv);
        todayLine = findViewById(R.id.today_line);
        yesterdayLine = findViewById(R.id.yesterday_line);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        signActionText = (TextView) findViewById(R.id.sign_action_tv);
        signActionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signIntent = new Intent(SignBizListActivity.this, RepresentativeSignActivity.class);
                startActivity(signIntent);
            }
        });
    }
    private void initPages() {
        // Fragment order fixes the page indices: today at 0 and yesterday at 1. TabClickListener
        // and selectTab rely on this order.
        fragments = new ArrayList<Fragment>();

        todayFragment = SignBizListFragment.newInstance();
        fragments.add(todayFragment);

        yesterdayFragment = SignLogFragment.newInstance();
        fragments.add(yesterdayFragment);

        // Each TabClickListener constructor calls selectTab. Building tab 1's listener before tab
        // 0's leaves the today tab highlighted when the screen opens.
        yesterdayLayout.setOnClickListener(new TabClickListener(1));
        todayLayout.setOnClickListener(new TabClickListener(0));

        pagerAdapter = new FragmentPagerList(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // Marks the today layout as selected for its drawables. Later tab changes update only the
        // text color and underline, not this selected state.
        todayLayout.setSelected(true);
    }

    private class TabClickListener implements View.OnClickListener {
        /**
         * Page index this tab shows.
         */
        private int position = 0;

        public TabClickListener(int position) {
            this.position = position;
            selectTab(position);
        }

        @Override
        public void onClick(View v) {
            // Jumps without animation; when the page changes, onPageSelected then updates the tab
            // styles.
            viewPager.setCurrentItem(position, false);
        }
    }
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
    /**
     * Indices other than 0 and 1 leave the tab styles unchanged.
     */
    private void selectTab(int i) {
        if (i == 0) {
            resetTabColors();
            todayText.setTextColor(Color.rgb(216, 56, 56));
            todayLine.setVisibility(View.VISIBLE);
        } else if (i == 1) {
            resetTabColors();
            yesterdayText.setTextColor(Color.rgb(216, 56, 56));
            yesterdayLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets both tabs to gray (102, 102, 102) and hides both underlines, so selectTab can then mark
     * one tab red (216, 56, 56).
     */
    public void resetTabColors() {
        todayText.setTextColor(Color.rgb(102, 102, 102));
        yesterdayText.setTextColor(Color.rgb(102, 102, 102));
        todayLine.setVisibility(View.GONE);
        yesterdayLine.setVisibility(View.GONE);
    }
}
