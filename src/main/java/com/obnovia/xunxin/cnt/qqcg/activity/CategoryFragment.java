/*
 * Shows a store's category browser: a tree of first-level categories on the left and, under a
 * banner, a grid of the selected category's sub-categories. LevelLoadTask loads first-level
 * categories in the background, rebuilds the tree, selects the first entry when nothing is
 * selected yet, then starts ItemLoadTask. ItemLoadTask fetches second- and third-level entries for
 * selectedId, pads them into grid rows and caches them. selectedId, selectedName and selectedUrl
 * are shared by tree clicks, banner and grid clicks and both tasks. A refresh broadcast reruns the
 * whole load; the receiver lives from initViews until onDestroy.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.callabex.lib.view.HeaderGridView;
import com.obnovia.xunxin.capture.camera.CaptureActivity;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.SecondClassAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;
import com.obnovia.xunxin.cnt.qqcg.view.TreeNode;
import com.obnovia.xunxin.cnt.qqcg.view.TreeView;

import app.store.dao.MallClassDao;
import app.util.StringUtils2;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CategoryFragment extends StoreFragment{
	View rootView;
    public List<MallClassBean> items;
    SecondClassAdapter adapter;
    HeaderGridView gridView;
    private TextView emptyView;
    private ImageView bannerView;
    private MallClassDao repository;
    private float density;
    /**
     * Grid lists keyed by first-level category id, filled by ItemLoadTask and emptied at the start
     * of every LevelLoadTask, so a refresh refetches all sub-categories.
     */
    private Hashtable<Integer, List<MallClassBean>> itemCache = new Hashtable<>();

    public TreeView treeView = null;
    private ArrayList<TreeNode> cells;
    /**
     * -1 means no category chosen yet; LevelLoadTask then takes the first loaded category.
     */
    private int selectedId = -1;
    private String selectedName = "";
    /**
     * When non-empty, a banner click opens this URL in WebViewActivity instead of the category
     * detail screen.
     */
    private String selectedUrl = "";
    private ScrollView scrollLayout;

    /**
     * Runs once per rootView from onCreateView; it builds the views, starts the first load and
     * registers the refresh receiver.
     */
    private void initViews(){
    	  density = getResources().getDisplayMetrics().density;
        gridView= (HeaderGridView) rootView.findViewById(R.id.gv_all_type);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        // Banner width is screen width minus 124dp and height is width / 2.5, e.g. a 1080 px
        // screen where 124dp is 372 px gives 708 x 283 px.
        bannerView = new ImageView(getContext());
        //按宽/高 2.5:1 的比例 显示广告
		bannerView.setLayoutParams(new ViewGroup.LayoutParams(CntUtils.getScreenWidth(getContext()) - SystemUtil.dpToPx(getContext(), 124), (int) ((CntUtils.getScreenWidth(getContext()) - SystemUtil.dpToPx(getContext(), 124)) / 2.5)));
        bannerView.setPadding(0, SystemUtil.dpToPx(getContext(), 8f), 0, 0);
        bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(!StringUtils2.isEmptyOrNull(selectedUrl))
            	{
            		Intent intent = createStoreIntentFor(getActivity(), WebViewActivity.class);
            		intent.putExtra("weburl", selectedUrl);
            		startActivity(intent);
            	}
            	else
            	{
            		Intent intent = createStoreIntentFor(getActivity(), ZhuanquDetailActivity.class);
            		intent.putExtra("lable_name", selectedName);
            		intent.putExtra("gc_id", "" + selectedId);
            		startActivity(intent);
            	}
                
            }
        });
        // The banner sits in the grid's header row, so the item click handler below treats
        // positions 0 to 2 as that row.
        gridView.addHeaderView(bannerView);
        scrollLayout = (ScrollView) rootView.findViewById(R.id.scroll_layout);
        
        treeView = (TreeView) LayoutInflater.from(getContext()).inflate(R.layout.class_tree_view, null);
        treeView.setBackgroundColor(Color.rgb(255, 255, 255));
        adapter = new SecondClassAdapter(getContext());
        gridView.setAdapter(adapter);
        repository = new MallClassDao();

        // Index 0 marks the initial load; the refresh broadcast passes 1.
        new LevelLoadTask().execute(new Integer[] { 0 });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshClass");
        getActivity().registerReceiver(refreshReceiver, intentFilter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions are shifted by the three header cells, so position 5 maps to
                // items[2]; entries with id 0 or an empty name open nothing.
                if (position >= 3) {
                    MallClassBean bean = items.get(position - 3);
                    if (bean.id != 0 && !StringUtils2.isEmptyOrNull(bean.name)) {
                    	
                    	Intent intent = createStoreIntentFor(getActivity(), ZhuanquDetailActivity.class);
                		intent.putExtra("lable_name", bean.name);
                		intent.putExtra("gc_id", "" + bean.id);
                		startActivity(intent);
                    }
                } 
                
                else 
                {	//前3个位置是头部广告所在的行
                    
                	Intent intent = createStoreIntentFor(getActivity(), ZhuanquDetailActivity.class);
            		intent.putExtra("lable_name", selectedName);
            		intent.putExtra("gc_id", "" + selectedId);
            		startActivity(intent);
                }
            }
        });
    }
    
    /**
     * Reruns LevelLoadTask, which clears itemCache, rebuilds the tree keeping the current
     * selection if it still exists, and reloads the grid.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshClass")) {
                new LevelLoadTask().execute(new Integer[] { 1});
            }
        }
    };
    
    /**
     * Puts the search icon as the title logo (opening StoreSearchActivity) and a right-hand view
     * whose scan button starts CaptureActivity with request code 1; the view's own search button
     * is hidden.
     */
    public void initTitleBar() {
        TitleBar titleBar = getTitleBar(rootView);
        View rightView = LayoutInflater.from(getActivity()).inflate(R.layout.right_top_view, null);
        ImageView searchBtn = (ImageView) rightView.findViewById(R.id.right_btn_search);
        searchBtn.setVisibility(View.GONE);
        ImageView scanBtn = (ImageView) rightView.findViewById(R.id.right_btn_saosao);
        scanBtn.setVisibility(View.VISIBLE);

        titleBar.setLogo(R.drawable.search);
        titleBar.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = createStoreIntent();
                intent.setClass(getActivity(), StoreSearchActivity.class);
                getActivity().startActivity(intent);
            }
        });

        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = createStoreIntent();
                intent.setClass(getActivity(), CaptureActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = createStoreIntentFor(getActivity(), StoreSearchActivity.class);
                startActivity(intent);
            }
        });
        titleBar.setTitleTextColor(getActivity().getString(R.string.fenlei), Color.rgb(0, 0, 0));
        titleBar.addCenterView(rightView);
        titleBar.hideRightLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// rootView is reused when the view is recreated, so views, listeners, the receiver and the
    	// first load are set up only once.
    	if (rootView == null) {
            rootView =  LayoutInflater.from(getContext()).inflate(R.layout.main_type2_fragment, null);
            initViews();
            initTitleBar();
        }
        // A View can have only one parent; the kept rootView is detached from its old container
        // before being returned, otherwise adding it again would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // rootView is non-null only after initViews ran, which is where the receiver was
        // registered.
        if (rootView != null && getActivity() != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
    }



	/**
	 * Reads selectedId when it runs in the background, so it loads whatever category is selected
	 * at that moment and then replaces items and the adapter data.
	 */
	public class ItemLoadTask extends AsyncTask<String, Integer, List<MallClassBean>> {
		public ItemLoadTask() {
        }

		@Override
		protected List<MallClassBean> doInBackground(String... params) {
			List<MallClassBean> items;
			if (itemCache.containsKey(selectedId)) {
				items = itemCache.get(selectedId);
			} else {
				// Second-level entries are the children of the selected first-level id; each of
				// them is queried again below for its own children.
				items = repository.getSecondLevelClasses(getStoreId(), "" + selectedId);
				boolean flag = false;
				// 查询每个二级分类下的第三层级数据，并插入到其后
				for (int i= 0; i < items.size(); i++) {
					List<MallClassBean> list = repository.getSecondLevelClasses(getStoreId(), "" + items.get(i).id);
					if(list.size() > 0){
						for(int j = 0;j < list.size(); j++){
							MallClassBean item = list.get(j);
							item.level = 3;
							// Inserting after the parent and pre-incrementing i moves past the
							// inserted child, so children are never queried themselves, e.g. [A,
							// B] with A's children a1, a2 becomes [A, a1, a2, B] and the loop
							// continues at B.
							items.add(++i, item);
							flag = true;
						}
					}
				}
				// Padding runs only if some third-level entry exists; it lays the list out in rows
				// of three so each second-level heading starts a new row.
				if(flag){
					// 插入占位项，使每一行对齐
					for (int i= 0; i < items.size()-1; i++) {
						if(items.get(i).level != 3){
							items.get(i).level = 2;
						}
						// A heading followed by children gets two blanks after it, filling its
						// row, and i skips them so the next step starts at the first child.
						if((items.get(i).level != 3 && items.get(i+1).level == 3)){
							MallClassBean item = new MallClassBean();
							item.level = 2;
							items.add(i+1, item);
							items.add(i+1, item);
							i += 2;
						}else if(items.get(i).level == 3 && items.get(i+1).level != 3){
							// Fills the rest of the current row with blank level-3 cells, e.g. a
							// last child at index 4 (column 1) gets 2 - 1 = 1 blank, ending the
							// row at index 5.
							int size = 2 - i%3;
							for(int j = 0; j < size ;j++){
								MallClassBean item = new MallClassBean();
								item.level = 3;
								items.add(i+1, item);
								i++;
							}
						}else if(items.get(i).level != 3 && items.get(i+1).level != 3){
							MallClassBean item = new MallClassBean();
							item.level = 2;
							items.add(i+1, item);
							items.add(i+2, item);
							
							MallClassBean item2 = new MallClassBean();
							item2.id = items.get(i).id;;
							item2.name = items.get(i).name;
							item2.logo = items.get(i).logo;
							item2.sort = items.get(i).sort;
							item2.isShow = items.get(i).isShow;
							item2.parentId = items.get(i).parentId;
							item2.description = items.get(i).description;;
							item2.level = 3;
							items.add(i+3, item2);
							
							MallClassBean item3 = new MallClassBean();
							item3.level = 3;
							items.add(i+4, item3);
							items.add(i+4, item3);
							i += 5;
						}
					}
				}
				// Later selections of the same id return this padded list without querying again.
				itemCache.put(selectedId, items);
			}
			return items;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<MallClassBean> result) {
			super.onPostExecute(result);
			// Runs on the UI thread; items must match the adapter's data because the grid click
			// handler indexes into it.
			items = result;
			adapter.setItems(result);
			adapter.notifyDataSetChanged();
		}
	}

    public class LevelLoadTask extends AsyncTask<Integer, Integer, List<MallClassBean>> {
        private Integer taskIndex;

        @Override
        protected List<MallClassBean> doInBackground(Integer... integers) {
            taskIndex = integers[0];
            itemCache.clear();
            // The cache is cleared before the first-level query, so the ItemLoadTask started
            // afterwards rebuilds the grid from fresh data.
            return repository.getFirstLevelClasses(getStoreId());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<MallClassBean> result) {
            super.onPostExecute(result);
            // An empty result leaves the existing tree, grid and empty view as they are.
            if (!result.isEmpty()) {
                cells = null;
                cells = new ArrayList<>();
                TreeNode parent = null;
                for (int i = 0; i < result.size(); i++) {
                    final MallClassBean bean = result.get(i);
                    final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.class_level_view, null);
                    layout.setBackgroundColor(Color.rgb(255, 255, 255));
                    final ImageView imgView = (ImageView) layout.findViewById(R.id.clicked);
                    // Keeps an existing selection across refreshes; only the first load picks the
                    // first category.
                    if (selectedId == -1) {
                        selectedId = bean.id;
                        selectedName = bean.name;
                        selectedUrl = bean.url;
                    }
                    TextView textView = (TextView) layout.findViewById(R.id.tv);
                    textView.setText(bean.name);
                    if (selectedId == bean.id) {
                    	// The URL is taken again from the matching row so a refresh picks up a
                    	// changed link.
                    	selectedUrl = bean.url;
                        imgView.setVisibility(View.VISIBLE);
                        textView.setTextColor(Color.WHITE);
                        ImageLoader.getInstance().displayImage(bean.banner, bannerView, XunXinApplication.getDelayedHomeOptions());
                    } else {
                        imgView.setVisibility(View.GONE);
                        textView.setTextColor(Color.rgb(00, 00, 00));
                    }

                    // Defined TreeNode
                    final TreeNode node = new TreeNode(0, layout,null);
                    // 107dp by 49dp rounded to pixels, e.g. density 3 gives (int) 321.5 = 321 and
                    // (int) 147.5 = 147.
                    node.setDefaultWidth((int) (107 * density + 0.5f));
                    node.setDefaultHeight((int) (49 * density + 0.5f));
                    node.setLevel(bean.id);
                    // The tag carries the row's bean so the shared click listener knows which
                    // category was tapped.
                    layout.setTag(R.id.tag_first, bean);
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MallClassBean b = (MallClassBean) v.getTag(R.id.tag_first);
                            ImageView imgView = (ImageView) v.findViewById(R.id.clicked);
                            selectedId = b.id;
                            selectedName = b.name;
                            selectedUrl = b.url;
                            // The marker was hidden when the tree was built for every row except
                            // the selected one; the banner and grid reload only when it is hidden.
                            if (imgView.getVisibility() == View.GONE) {
                                ImageLoader.getInstance().displayImage(b.banner, bannerView, XunXinApplication.getDelayedHomeOptions());
                                new ItemLoadTask().execute(new String[]{""});
                            }
                            treeView.selectNode(node);
                        }
                    });
                    if (selectedId == bean.id) {
                        // Remembers the node for the selected id so it can be selected after
                        // setData.
                        parent = node;
                    }
                    cells.add(node);
                }

                // A zero-height node is appended after all category nodes.
                Button btn = new Button(getContext());
                btn.setText("item");
                btn.setBackgroundColor(Color.WHITE);
                TreeNode node = new TreeNode(0, btn,null);
                node.setDefaultHeight(0);
                cells.add(node);

                treeView.removeAllViews();
                // ScrollView accepts only one direct child and treeView may already be attached
                // from a previous load, so both are cleared before re-adding.
                scrollLayout.removeAllViews();
                treeView.setData(cells, 0);
                treeView.selectNode(parent);
                treeView.setAnimDuration(150);
                scrollLayout.addView(treeView);
                emptyView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                // Loads the grid for the selected category; the cache was just cleared, so this
                // queries the repository again.
                new ItemLoadTask().execute(new String[]{""});
            }

        }
    }
}
