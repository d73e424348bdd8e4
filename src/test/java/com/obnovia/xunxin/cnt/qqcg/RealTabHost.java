package com.obnovia.xunxin.cnt.qqcg;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list and puts their indicators beside the
 * TabWidget, so getTabWidget().getChildAt(i), which the main screens use, finds nothing. These
 * empty shadows (robolectric.properties) let TabHost and TabSpec run their real code.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
