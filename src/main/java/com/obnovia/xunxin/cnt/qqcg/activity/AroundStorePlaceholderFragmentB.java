/*
 * Puts a fixed string resource into a single text view from an inflated layout, inflating it only
 * on the first onCreateView and reusing it afterwards. rootView persists across view recreations.
 * Before the view can be shown again, onDestroyView removes it from whatever parent it had.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.XListView;

@SuppressLint("ValidFragment")
public class AroundStorePlaceholderFragmentB extends androidx.fragment.app.Fragment implements XListView.Listener, SwipeRefreshLayout.OnRefreshListener {

    private String logTag = "OrderAllFragment";

    /**
     * Holds the inflated layout for the lifetime of the fragment instance; it is never reset to
     * null.
     */
    private View rootView;
    private TextView contentView;

    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            int type = msg.what;
            super.handleMessage(msg);
        }
    };

    @Override
    public void onRefresh() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * rootView must already be inflated here, since content_tv is looked up inside it.
     */
    private void initContentView() {
        contentView = (TextView)rootView.findViewById(R.id.content_tv);
        contentView.setText(R.string.zbdsj);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Later calls skip inflation and return the cached view, which keeps the text set on the
        // first call.
        if (null == rootView) {

            // The null parent leaves attachment to the fragment manager, and the root's XML layout
            // params are not applied.
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.aroundstore_fragment, null);

            initContentView();
            initViews();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Detaching is required because re-adding a view that still has a parent throws an
        // IllegalStateException on the next onCreateView.
        if (null != rootView && null != rootView.getParent()) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    private void initViews() {

    }

    @Override
    public void onLoadMore() {

    }

}
