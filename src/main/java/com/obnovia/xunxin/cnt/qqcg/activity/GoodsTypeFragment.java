/*
 * Shows a store's goods categories as a two-pane picker: a scrolling tree of first-level classes
 * and a three-column grid of their second- and third-level classes, headed by a banner.
 * ClassLevelLoadTask fetches first-level classes from MallClassDao off the main thread, builds one
 * TreeNode per class and then starts SubClassLoadTask for the selected one. SubClassLoadTask
 * fetches the children and pads them into grid rows when any have third-level children. It then
 * caches the result per first-level id and hands it to the adapter. The shared selectedId and
 * selectedUrl drive the banner, the grid loads and the click targets, and a refreshClass broadcast
 * reruns the whole chain.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.bean.MallClassBean;
import app.store.dao.MallClassDao;
import app.util.StringUtils2;
import app.util.SystemUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.callabex.lib.view.HeaderGridView;
import com.obnovia.xunxin.cnt.qqcg.GoGoodsListActivity;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.SecondClassAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.TreeNode;
import com.obnovia.xunxin.cnt.qqcg.view.TreeView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GoodsTypeFragment extends StoreFragment {

    private TextView emptyView;
    /**
     * Padded sub-class lists keyed by first-level class id. SubClassLoadTask fills it, and every
     * ClassLevelLoadTask clears it first, so a refresh refetches each group. Hashtable's methods
     * are synchronized, and this table is read and written from background threads.
     */
    private Hashtable<Integer, List<MallClassBean>> classCache = new Hashtable<Integer, List<MallClassBean>>(); //用于缓存分类信息
    private ScrollView scrollView;
    /**
     * -1 means nothing is chosen yet, and ClassLevelLoadTask then selects the first class it
     * loads. The value survives reloads, so a refresh keeps the same class highlighted when its id
     * is still in the result.
     */
    private int selectedId = -1; //跟踪当前选择的分类大类
    /**
     * Link of the selected first-level class; when non-empty, a banner tap opens it in
     * WebViewActivity instead of the goods list.
     */
    private String selectedUrl = "";

    SecondClassAdapter classAdapter;
    private MallClassDao classService;

    HeaderGridView gridView;
    private ImageView bannerView;
    private float density; // 密度

    public TreeView treeView = null;
    private ArrayList<TreeNode> level1Nodes;
    /**
     * Last list delivered to the grid; item clicks index into it, so it has to match the adapter's
     * items.
     */
    public List<MallClassBean> classList;
    View rootView;

    /**
     * Reloads the first-level classes with loadType 1, which lets an empty result show the
     * empty-text view.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshClass")) {
                new ClassLevelLoadTask().execute(1);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, so initViews, the first load and the
        // receiver registration happen once per fragment instance.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.goods_type_fragment, null);

            initViews();
        }
        // A reused view may still be attached to its previous container; it is detached first
        // because a view can have only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The receiver is registered only in initViews, which runs only when rootView is built, so
        // a non-null rootView marks a registration to undo.
        if (rootView != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    /**
     * Used by the padding pass to find where a run of third-level entries ends.
     */
    private boolean nextIsLevel3(List<MallClassBean> list, int i) {
        return i + 1 < list.size() && list.get(i + 1).level == 3;
    }

    private void initViews() {
        density = getResources().getDisplayMetrics().density;
        gridView = (HeaderGridView) rootView.findViewById(R.id.gv_all_type);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        bannerView = new ImageView(getContext());
        // Banner width is the screen width minus 124dp, and its height is that width divided by
        // 2.5. For a 1080px screen where 124dp is 372px, this gives 708 by 283 pixels.
        int height = (int) ((CntUtils.getScreenWidth(getContext()) - SystemUtil.dpToPx(getContext(), 1 * 36 + 88)) / 2.5);
        bannerView.setLayoutParams(new ViewGroup.LayoutParams(CntUtils.getScreenWidth(getContext()) - SystemUtil.dpToPx(getContext(), 1 * 36 + 88), height));
        bannerView.setPadding(0, SystemUtil.dpToPx(getContext(), 8), 0, 0);
        bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
        // With no URL for the selected class, the banner falls back to listing that class's goods
        // at level 1, the same target as the grid's header positions.
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils2.isEmptyOrNull(selectedUrl)) {
                    Intent intent = createStoreIntentFor(getActivity(), WebViewActivity.class);
                    intent.putExtra("weburl", selectedUrl);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), GoGoodsListActivity.class);
                    intent.putExtra("store_id", getStoreId());
                    intent.putExtra("pid", "" + selectedId);
                    intent.putExtra("fromclass", "fromclass");
                    intent.putExtra("level", 1);
                    startActivity(intent);
                }
            }
        });
        // The banner becomes the grid's header, which shifts the grid positions; the item listener
        // below relies on that offset.
        gridView.addHeaderView(bannerView);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_layout);
        treeView = (TreeView) LayoutInflater.from(getContext()).inflate(R.layout.class_tree_view, null);
     
        treeView.setBackgroundColor(Color.rgb(255, 255, 255));
        classAdapter = new SecondClassAdapter(getContext());// 创建适配器
        gridView.setAdapter(classAdapter);

        classService = new MallClassDao();
        // The first load uses loadType 0, so an empty result hides the grid without showing the
        // empty text.
        new ClassLevelLoadTask().execute(0);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshClass");
        getActivity().registerReceiver(refreshReceiver, filter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 0 to 2 are taken as the banner's header row in the three-column grid,
                // so position i maps to classList index i - 3. For example, position 5 opens the
                // third entry.
                if (i >= 3) {
                    MallClassBean mallClassBean = classList.get(i - 3);
                    // Skips entries whose id is 0 or whose name is empty, such as padding entries,
                    // which are never given an id or name here. The level-3 copy of a childless
                    // class keeps its id and name, so it stays clickable.
                    if (mallClassBean.id != 0 && !StringUtils2.isEmptyOrNull(mallClassBean.name)) {
                        Intent intent = new Intent(getActivity(), GoGoodsListActivity.class);
                        intent.putExtra("store_id", getStoreId());
                        intent.putExtra("pid", "" + mallClassBean.id);
                        intent.putExtra("fromclass", "fromclass");
                        // Level 3 marks the id as a third-level class; every other entry,
                        // including second-level headers, is sent as level 2.
                        if (mallClassBean.level == 3)
                            intent.putExtra("level", 3);
                        else
                            intent.putExtra("level", 2);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), GoGoodsListActivity.class);
                    intent.putExtra("store_id", getStoreId());
                    intent.putExtra("pid", "" + selectedId);
                    intent.putExtra("fromclass", "fromclass");
                    intent.putExtra("level", 1);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Loads first-level classes, rebuilds the tree and then chains to SubClassLoadTask. The
     * Integer argument becomes loadType: 0 for the first load and 1 for a refresh broadcast.
     */
    public class ClassLevelLoadTask extends AsyncTask<Integer, Integer, List<MallClassBean>> {
        private Integer loadType;

        @Override
        protected List<MallClassBean> doInBackground(Integer... arg0) {
            loadType = arg0[0];
            // Clearing the cache here makes the following SubClassLoadTask fetch the selected
            // group's children again.
            classCache.clear();
            return classService.getFirstLevelClasses(getStoreId());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<MallClassBean> result) {
            super.onPostExecute(result);
            // The empty text appears only after a refresh. The grid is hidden either way, and the
            // existing tree is left as it was.
            if (result.isEmpty()) {
                if (loadType == 1)
                    emptyView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            } else {
                level1Nodes = null;
                level1Nodes = new ArrayList<TreeNode>();
                TreeNode selectedNode = null;
                final List<View> classItems = new ArrayList<View>();
                for (int i = 0; i < result.size(); i++) {
                    final MallClassBean model = result.get(i);

                    RelativeLayout rl_classItem = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
                            R.layout.class_level_view, null);
                    rl_classItem.setBackgroundColor(Color.rgb(255, 255, 255));
                    classItems.add(rl_classItem);
                    ImageView iv_clicked = (ImageView) rl_classItem.findViewById(R.id.clicked);
                    // When nothing is selected yet, the first class is picked, so the banner and
                    // grid have a target.
                    if (selectedId == -1) {
                        selectedId = model.id;
                        selectedUrl = model.url;
                    }
                    TextView textName = (TextView) rl_classItem.findViewById(R.id.tv);
                    textName.setText(model.name);
                    // The matching class gets its tick shown, white text and its banner loaded;
                    // the others are drawn unselected.
                    if (selectedId == model.id) {
                        selectedUrl = model.url;
                        iv_clicked.setVisibility(View.VISIBLE);
                        textName.setTextColor(Color.WHITE);
                        ImageLoader.getInstance().displayImage(model.banner, bannerView, XunXinApplication.getDelayedHomeOptions());
                    } else {
                        iv_clicked.setVisibility(View.GONE);
                        textName.setTextColor(Color.rgb(0, 0, 0));
                    }
                    final TreeNode node = new TreeNode(0, rl_classItem, null);
                    // Default node size of 107 by 49 dp, rounded to pixels; at density 2 this is
                    // 214 by 98.
                    node.setDefaultWidth((int) (107 * density + 0.5f));
                    node.setDefaultHeight((int) (49 * density + 0.5f));
                    node.setLevel(model.id);

                    // The bean is stored as a tag so the click handler reads the tapped item's
                    // class from the view itself.
                    rl_classItem.setTag(R.id.tag_first, model);
                    rl_classItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MallClassBean m = (MallClassBean) v.getTag(R.id.tag_first);
                            ImageView iv_clicked = (ImageView) v.findViewById(R.id.clicked);
                            selectedId = m.id;
                            selectedUrl = m.url;
                            // A hidden tick means the tapped item was not already selected, so
                            // only a real change reloads the banner and the grid.
                            if (iv_clicked.getVisibility() == View.GONE) {
                                ImageLoader.getInstance().displayImage(m.banner, bannerView, XunXinApplication.getDelayedHomeOptions());
                                // 获取对应的2级分类数据，刷新到2级分类列表
                                new SubClassLoadTask().execute("");
                            }
                            // Each row is restyled so only the tapped one shows the tick and white
                            // text.
                            for (View item : classItems) {
                                boolean isSelected = item == v;
                                item.findViewById(R.id.clicked).setVisibility(isSelected ? View.VISIBLE : View.GONE);
                                ((TextView) item.findViewById(R.id.tv)).setTextColor(isSelected ? Color.WHITE : Color.rgb(0, 0, 0));
                            }

                            treeView.selectNode(node);
                        }
                    });

                    if (selectedId == model.id)
                        selectedNode = node;

                    level1Nodes.add(node);
                }
                // A zero-height button node is appended after the class nodes as the tree's last
                // entry.
                Button button = new Button(getContext());
                button.setText("item");
                button.setBackgroundColor(Color.WHITE);
                TreeNode buttonNode = new TreeNode(0, button, null);
                buttonNode.setDefaultHeight(0);
                level1Nodes.add(buttonNode);

                // Both containers are emptied before the tree is re-added, because the same
                // treeView is reused on each reload and can have only one parent.
                treeView.removeAllViews();
                scrollView.removeAllViews();
                treeView.setData(level1Nodes, 0);
                treeView.selectNode(selectedNode);
                treeView.setAnimDuration(150);
                scrollView.addView(treeView);

                emptyView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);

                // Loads the grid for the selection settled above.
                new SubClassLoadTask().execute("");
            }
        }
    }

    /**
     * Builds the grid list for the selected first-level class. It uses the cached list if present;
     * otherwise it fetches second-level classes, places each one's children after it marked level
     * 3, and pads rows to three columns when any third level exists.
     */
    public class SubClassLoadTask extends AsyncTask<String, Integer, List<MallClassBean>> {
        @Override
        protected List<MallClassBean> doInBackground(String... arg0) {
            List<MallClassBean> classList;
            // A cached list already carries its padding, so it is returned without being padded
            // again.
            if (classCache.containsKey(selectedId))
                classList = classCache.get(selectedId);
            else {
                classList = classService.getSecondLevelClasses(getStoreId(), "" + selectedId);
                boolean hasThird = false;//是否有3级分类，有的话需要加空白区域
                for (int i = 0; i < classList.size(); i++) {
                    // Children come from the same second-level call, with the child's id as
                    // parent. add(++i, ...) places each child after its parent and moves i onto
                    // it, so the loop resumes at the next second-level class instead of scanning
                    // the inserted children.
                    List<MallClassBean> list = classService.getSecondLevelClasses(getStoreId(), "" + classList.get(i).id);
                    if (list.size() > 0) {
                        hasThird = true;
                        for (int j = 0; j < list.size(); j++) {
                            MallClassBean firstModel = list.get(j);
                            firstModel.level = 3;
                            classList.add(++i, firstModel);
                        }
                    }
                }
                if (hasThird) {
                    // Padding assumes three columns. The last item counts as followed by an item
                    // that is not third-level.
                    for (int i = 0; i < classList.size(); i++) {
                        //根据当前项和下一项的层级插入空白项
                        if (classList.get(i).level != 3 || (classList.get(i).level == 3 && !nextIsLevel3(classList, i))) {
                            // Any entry that is not third-level is set to level 2 here.
                            if (classList.get(i).level != 3)
                                classList.get(i).level = 2;
                            // For a second-level class with children, two blanks fill its row so
                            // the children start a fresh row. For example: parent at 0, blanks at
                            // 1 and 2, children from 3. The same blank object is inserted twice.
                            if (classList.get(i).level != 3 && nextIsLevel3(classList, i)) {
                                MallClassBean model = new MallClassBean();
                                model.level = 2;
                                classList.add(++i, model);
                                classList.add(++i, model);
                            } else {
                                // After the last child of a group, 2 - i % 3 blanks complete the
                                // row. With children at 3 to 6, i is 6, so blanks go to 7 and 8
                                // and the next class starts at 9. This depends on each row
                                // starting at an index divisible by three.
                                if (classList.get(i).level == 3 && !nextIsLevel3(classList, i)) {
                                    for (int j = 2 - i % 3; j > 0; j--) {
                                        MallClassBean model = new MallClassBean();
                                        model.level = 3;
                                        classList.add(++i, model);
                                    }
                                } else {
                                    // A childless second-level class gets a header row, then a row
                                    // holding a level-3 copy of itself and two blanks, so it still
                                    // has a tappable entry. A class at 9 yields blanks at 10 and
                                    // 11, the copy at 12 and blanks at 13 and 14.
                                    if (classList.get(i).level != 3 && !nextIsLevel3(classList, i)) {
                                        MallClassBean model = new MallClassBean();
                                        model.level = 2;
                                        classList.add(++i, model);
                                        classList.add(++i, model);
                                        MallClassBean model1 = new MallClassBean();
                                        // i - 2 is the original class, because i now sits on the
                                        // second blank.
                                        model1.id = classList.get(i - 2).id;
                                        model1.name = classList.get(i - 2).name;
                                        model1.logo = classList.get(i - 2).logo;
                                        model1.sort = classList.get(i - 2).sort;
                                        model1.isShow = classList.get(i - 2).isShow;
                                        model1.parentId = classList.get(i - 2).parentId;
                                        model1.description = classList.get(i - 2).description;
                                        model1.level = 3;
                                        classList.add(++i, model1);
                                        MallClassBean model2 = new MallClassBean();
                                        model2.level = 3;
                                        classList.add(++i, model2);
                                        classList.add(++i, model2);
                                    }
                                }
                            }
                        }
                    }
                }
                // Cached under selectedId, so later selections of the same class skip both
                // fetching and padding.
                classCache.put(selectedId, classList);
            }
            return classList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<MallClassBean> result) {
            super.onPostExecute(result);
            // The field is updated together with the adapter so click positions map onto the list
            // actually shown.
            classList = result;
            classAdapter.setItems(result);
            classAdapter.notifyDataSetChanged();
        }
    }
}
