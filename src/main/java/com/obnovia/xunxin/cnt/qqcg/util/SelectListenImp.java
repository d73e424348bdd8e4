package com.obnovia.xunxin.cnt.qqcg.util;

import java.util.Set;

import tagflow.TagSelectListener;

/**
 * 把 TypeTagAdapter 各行的标签选择转给弹窗设置的 TagSelectListener。
 */
public class SelectListenImp {

    private TagSelectListener listener;

    public void setOnSelectListener(TagSelectListener listener) {
        this.listener = listener;
    }

    public void registerCallBackListen(int pos, Set<Integer> tags) {
        if (listener != null) {
            listener.onTagSelect(pos, tags);
        }
    }
}
