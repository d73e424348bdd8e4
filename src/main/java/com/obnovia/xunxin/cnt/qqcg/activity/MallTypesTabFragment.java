/*
 * Shows the mall's tabbed pages: a title bar whose left view opens MallSearchActivity and right
 * view opens OtherChatActivity, a ViewPager filled by TabPagerAdapter, and a ViewPagerIndicate tab
 * strip bound to that pager. The layout is inflated and wired once, cached in g, and detached from
 * any old parent on each onCreateView.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.TabPagerAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.ViewPagerIndicate;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;

public class MallTypesTabFragment extends StoreFragment {
    private androidx.fragment.app.FragmentPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ViewPagerIndicate indicator;
    /**
     * Opaque gray and black pair passed to the indicator's text setup.
     */
    private int[] indicatorColors = {0xFFA0A0A0, Color.BLACK};
    private int underlineColor = Color.BLACK;
    private View rightTitleView, leftTitleView;
    View g;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (g == null) {
            g = LayoutInflater.from(getContext()).inflate(R.layout.gogo_fragment_mall_types, null);
            initTitleBar();
            initViewPager();
            // Runs after initViewPager because resetViewPager needs the pager that call creates.
            initIndicator();
            // Below API 19 the top_view block is hidden.
            if (Build.VERSION.SDK_INT < 19) {
                RelativeLayout titleView = (RelativeLayout) g.findViewById(R.id.top_view);
                titleView.setVisibility(View.GONE);
            }
        }
        // A view may have only one parent, so the cached g is removed from its previous container
        // before being returned.
        ViewGroup parent = (ViewGroup) g.getParent();
        if (parent != null)
            parent.removeView(g);
        return g;
    }

    private void initTitleBar() {
        TitleBar titleBar = getTitleBar(g.findViewById(R.id.title));
        rightTitleView = LayoutInflater.from(getActivity()).inflate(R.layout.gogo_storeright_top_view, null);
        leftTitleView = LayoutInflater.from(getActivity()).inflate(R.layout.gogo_storeleft_top_view, null);
        titleBar.addRightView(rightTitleView);
        titleBar.setLeftView(leftTitleView);

        rightTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = createStoreIntentFor(getActivity(), OtherChatActivity.class);
                startActivity(intent);
            }
        });
        leftTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = createStoreIntentFor(getActivity(), MallSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initViewPager() {
        viewPager = (ViewPager) g.findViewById(R.id.vPager);
        // The child fragment manager makes the tab pages nested fragments of this one.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private void initIndicator() {
        indicator = (ViewPagerIndicate) g.findViewById(R.id.id_indicator);
        // Tab labels come from the static TabPagerAdapter.titles array; setOk is called last,
        // after text, underline, pager and background are set.
        indicator.resetText(R.layout.layout_text_indicate, TabPagerAdapter.titles, indicatorColors);
        indicator.resetUnderline(4, underlineColor);
        indicator.resetViewPager(viewPager);
        indicator.setBackgroundResource(R.color.blue);
        indicator.setOk();
    }
}
