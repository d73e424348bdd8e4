/*
 * Shows store categories as a tree on the left and the stores of the selected category in a list,
 * and tapping a store makes it the current store and opens MainActivity. Both the categories and
 * the stores come from the MallStoreListManager singleton (mGroupDataBeans and
 * mChildrenGroupData). populateTree rebuilds the tree from them when the view is first created and
 * again whenever one of the two DownAllStore broadcasts arrives. StoreLoadTask looks up
 * selectedCategoryId in the per-category map and hands the result to the adapter on the UI thread.
 * initViews must run before populateTree, because populateTree uses the views that initViews
 * finds.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.bean.StoreBean;
import app.bean.StoreType;
import app.order.http.StoreMemberApi;
import app.session.AccountManager2;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.StoreListAdapter5;
import com.obnovia.xunxin.cnt.qqcg.util.MallStoreListManager;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.TreeNode;
import com.obnovia.xunxin.cnt.qqcg.view.TreeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MallStoreListFragment extends StoreFragment
{
    /**
     * Inflated only once and then reused by every later onCreateView call.
     */
    View rootView;
    /**
     * 左侧分类树
     */
    public TreeView treeView = null;

    private TextView emptyView;
    private ListView categoryList;

    private List<StoreType> categories;
    /**
     * The list the click handler indexes by row position; it keeps the last non-null result from
     * StoreLoadTask.
     */
    private List<StoreBean> stores;

    /**
     * Keyed by storeTypeId. It is the manager's own map object, assigned again on every
     * populateTree call.
     */
    public Map<Integer, List<StoreBean>> storesByCategory;
    private StoreListAdapter5 storeAdapter;

    private ArrayList<TreeNode> levelNodes;
    private ScrollView scrollLayout;
    /**
     * -1 means no category has been chosen yet; populateTree then selects the first category, and
     * later rebuilds keep the earlier choice.
     */
    private int selectedCategoryId = -1;
    /**
     * Screen density, used in populateTree to turn dp sizes into pixels.
     */
    private float density;

    private View loadingView;

    public class StoreLoadTask extends AsyncTask<String, String, List<StoreBean>> {

        @Override
        protected List<StoreBean> doInBackground(String... uri) {
            // The background step is only a map lookup, and it returns null when the selected
            // category has no entry.
            if (storesByCategory.containsKey(selectedCategoryId)) {
                return storesByCategory.get(selectedCategoryId);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<StoreBean> results) {
            super.onPostExecute(results);

            // A null result leaves stores unchanged but is still passed to the adapter.
            if (results != null) {
                stores = results;
            }
            storeAdapter.setStores(results);
            storeAdapter.notifyDataSetChanged();
        }
    }

    private BroadcastReceiver storeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Either action rebuilds the whole tree and reloads the list for the selected
            // category.
            if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStoreLoad") || action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStoreType"))
            {
                populateTree();
            }
        }
    };

    private void initViews() {
        loadingView = rootView.findViewById(R.id.loading_layout);

        density = getResources().getDisplayMetrics().density;
        emptyView = (TextView)rootView.findViewById(R.id.tv_empty);
        scrollLayout = (ScrollView) rootView.findViewById(R.id.scroll_layout);
        // Inflated without a parent; populateTree attaches it to scrollLayout.
        treeView = (TreeView) LayoutInflater.from(getContext()).inflate(R.layout.class_tree_view, null);
        treeView.setBackgroundColor(Color.rgb(255, 255, 255));

        categoryList = (ListView) rootView.findViewById(R.id.list_view);
        storeAdapter = new StoreListAdapter5(getContext());

        categoryList.setAdapter(storeAdapter);

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, final int i, long l) {

                // Shows the loading overlay; onResume hides it again when this fragment comes back
                // to the foreground.
                loadingView.setVisibility(View.VISIBLE);
                final StoreBean storeBean = stores.get(i);

                // The store-member request runs on its own thread and is not waited for, so the
                // session switch below goes ahead at once.
                new Thread() {
                    @Override
                    public void run() {
                        //增加店铺会员
                        StoreMemberApi api = new StoreMemberApi(getActivity(), null, 0, String.valueOf(storeBean.storeId));
                        api.addStoreMember();
                    }
                }.start();

                //保存当前店铺信息
                AccountManager2.getInstance().saveStoreInfo(storeBean);

                //设置当前店铺
                chatManager.setStoreId(String.valueOf(storeBean.storeId));

                // The reset and login pick up the store id set just above, so the setStoreId call
                // must come first.
                chatManager.reset();
                chatManager.login();

                //标示来源类型 --2
                UserSession.getInstance().putInt("comeType", 2);

                // Records the current channel id together with the comeType of 2.
                UserSession.getInstance().putInt("comeChannelId", AccountManager2.getInstance().getChannelId());

                Intent intent = createStoreIntentOf(String.valueOf(storeBean.storeId));

                intent.setClass(getActivity(), com.obnovia.xunxin.cnt.qqcg.activity.MainActivity.class);
                startActivity(intent);
            }
        });
    }

    public void populateTree() {
        //左侧分类列表
        categories = MallStoreListManager.getInstance().mGroupDataBeans;
        storesByCategory = MallStoreListManager.getInstance().mChildrenGroupData;

        // With no categories, the empty view is shown and the method returns early, so any tree
        // and list built earlier stay as they were.
        if (categories.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        else{
            emptyView.setVisibility(View.GONE);
        }

        levelNodes = null;
        levelNodes = new ArrayList<>();
        // Converts dp to pixels with rounding. For example, at density 2.0 the width is 107*2+0.5
        // = 214.5, which truncates to 214, and the height is 49*2+0.5 = 98.5, which gives 98.
        int defaultWidth = (int) (107 * density + 0.5f);
        int defaultHeight = (int) (49 * density + 0.5f);
        TreeNode _selected = null;

        for (int i = 0; i < categories.size(); i++) {

            final StoreType category = categories.get(i);
            RelativeLayout levelLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.class_level_view, null);
            levelLayout.setBackgroundColor(Color.rgb(255, 255, 255));
            final ImageView iv = (ImageView)
                    levelLayout.findViewById(R.id.clicked);

            if (selectedCategoryId == -1) selectedCategoryId = category.storeTypeId;

            TextView tv = (TextView) levelLayout.findViewById(R.id.tv);
            tv.setText(category.storeTypeName);

            // The selected row shows the marker image and white text; all other rows hide the
            // marker and use black text.
            if (selectedCategoryId == category.storeTypeId) {
                iv.setVisibility(View.VISIBLE);
                tv.setTextColor(Color.WHITE);
            } else {
                iv.setVisibility(View.GONE);
                tv.setTextColor(Color.rgb(0, 0, 0));
            }

            final TreeNode node = new TreeNode(0, levelLayout, null);
            node.setDefaultWidth(defaultWidth);
            node.setDefaultHeight(defaultHeight);
            node.setLevel(category.storeTypeId);

            // The category is kept in the view's tag, so the click listener can read it back.
            levelLayout.setTag(R.id.tag_first, category);
            levelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    StoreType cate = (StoreType) v.getTag(R.id.tag_first);
                    ImageView iv = (ImageView) v.findViewById(R.id.clicked);
                    selectedCategoryId = cate.storeTypeId;

                    // Stores are reloaded only when this row's marker is hidden; the node is
                    // selected in either case.
                    if (iv.getVisibility() == View.GONE) {
                        //加载
                        new StoreLoadTask().execute();
                    }
                    treeView.selectNode(node);
                }
            });

            // If the selected id matches no category, _selected stays null and that null is passed
            // to selectNode.
            if (selectedCategoryId == category.storeTypeId) {
                _selected = node;
            }

            levelNodes.add(node);
        }

        // A footer node with zero height is added after the category rows.
        Button footerView = new Button(getContext());
        footerView.setText("item");
        footerView.setBackgroundColor(Color.WHITE);
        TreeNode bottomNode = new TreeNode(0, footerView, null);
        bottomNode.setDefaultHeight(0);
        levelNodes.add(bottomNode);

        // Both containers are cleared first, so a rebuild detaches treeView from scrollLayout
        // before adding it again; Android rejects adding a view that still has a parent.
        treeView.removeAllViews();
        scrollLayout.removeAllViews();
        treeView.setData(levelNodes, 0);
        treeView.selectNode(_selected);
        treeView.setAnimDuration(150);
        scrollLayout.addView(treeView);
        // Loads the stores of the selected category once the tree is built.
        new StoreLoadTask().execute();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registering the receiver, finding the views and the first populateTree happen only on
        // the first call for this fragment instance.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.mall_storelist_fragment, null);

            IntentFilter myIntentFilter = new IntentFilter();
            myIntentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStoreLoad");
            myIntentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStoreType");

            getActivity().registerReceiver(storeReceiver, myIntentFilter);

            initViews();

            populateTree();
        }

        // Detaches the cached root from its previous parent, because a view can have only one
        // parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {

        // Unregisters the receiver that onCreateView registered on its first call.
        getActivity().unregisterReceiver(storeReceiver);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadingView is null until initViews has run.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
