/*
 * Shows a store's goods as a category tree beside a list that can be sorted and filtered.
 * ClassTreeLoadTask reads the categories and has buildClassTree turn them into tree rows. The
 * goods load tasks each collect goods, pass them through filterGoods and sortGoods, and publish
 * the result as goodsData for the adapter. selectedClassId remembers the chosen row (0 for all
 * goods, -3 for the unclassified row, otherwise a categoryId), so reloadSelectedGoods can repeat
 * the same load after a filter change, a sync or a broadcast. The receiver is registered in
 * onCreate and unregistered in onDestroy, and the static instance points at the live fragment for
 * that span.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.xunxin.capture.camera.CaptureActivity;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.GoodsListAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.GoodsScreenPopup;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;
import com.obnovia.xunxin.cnt.qqcg.view.TreeNode;
import com.obnovia.xunxin.cnt.qqcg.view.TreeView;
import app.bean.GoodsBean2;
import app.bean.GoodsCategory;
import app.bean.SelectionRange;
import app.net.ApiResult;
import app.order.http.GoodsSyncTask;
import app.session.GoodsCenterManager;
import app.session.StoreInfo;
import app.store.dao.ClassDao;
import app.store.dao.GoodsDao;
import app.store.dao.VersionDao;
import app.util.StringUtils2;
import app.util.SystemUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * 浏览商品主页
 */

public class MainTypeFragment extends StoreFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Also passed as the tag argument of every ConfirmDialog built here.
	 */
	private String TAG = "MainTypeFragment";;
	/**
	 * Screen density, read in initViews and used to turn dp sizes into pixels. For example, 49 dp
	 * at density 2.0 gives (int)(98 + 0.5) = 98 px.
	 */
	private float density;

	/**
	 * Inflated once in initViews, then refilled with a new node list each time ClassTreeLoadTask
	 * finishes.
	 */
	public TreeView classTree = null;
	private RelativeLayout classShowLayout;
	private LinearLayout classLayout;
	private View rootView;
	private GoodsListAdapter goodsAdapter;
	private TextView sortNormalText;
	/**
	 * Node list from the last buildClassTree run, handed to classTree.setData.
	 */
	private ArrayList<TreeNode> classNodes;
	private View loadingLayout;
	private TextView loadingText;
	private IntentFilter intentFilter;

	/**
	 * The list currently shown. Load tasks replace it with a new list, and the sort clicks reorder
	 * it in place. The item click indexes into it by position, so it must be the same list the
	 * adapter shows.
	 */
	private List<GoodsBean2> goodsData = new ArrayList<GoodsBean2>();
	private ListView goodsList;
	private RelativeLayout selectButton;
	private TextView selectText;
	private ImageView selectImage;
	private RelativeLayout sortWayLayout;
	private TextView sortWayText;
	private ImageView sortWayImage;
	private ImageView classShowImage;

	private TextView typeText;
	Context context;
	private TextView goodsNumText;

	/**
	 * 0 means the top all-goods row, -3 the unclassified row, and any other value a categoryId.
	 * reloadSelectedGoods branches on it.
	 */
	private int selectedClassId = 0;
	private ScrollView scrollLayout;
	/**
	 * In sortGoods this flag takes precedence over sortedByPriceAsc.
	 */
	private boolean sortByDefault = true;
	private boolean sortedByPriceAsc = false;

	/**
	 * Read only in initViews to set the starting visibility. The toggle click then checks
	 * classLayout's own visibility instead.
	 */
	private boolean classHidden = false;

	private ImageView searchButton;
	private ImageView scanButton;
	private View rightTopView;

	/**
	 * Only the first refreshGoodsfail broadcast shows the retry dialog. Later ones just toast when
	 * the device is offline.
	 */
	private boolean firstFailure = true;
	/**
	 * Passed to GoodsSyncTask. ResultHandler acts only on messages whose what is 1.
	 */
	private ResultHandler handler = new ResultHandler(this);
	/**
	 * Held across the filter-sort-assign steps of the goods load tasks, so two loads never build
	 * goodsData at the same moment.
	 */
	private final Object dataLock = new Object();
	private GoodsScreenPopup filterDialog;
	/**
	 * Starts empty, with max 0 and no ids, which filterGoods treats as no filter. The popup's
	 * confirm callback replaces it.
	 */
	private SelectionRange filterParams = new SelectionRange();
	protected static final int REQUEST_CODE_SCAN = 1;

	/**
	 * Dispatches on the action string. Actions not listed in onCreate's filter never arrive here.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			String action = intent.getAction();
			// Rebuilds only the category tree. refreshGoodsList just calls loadClassTree.
			if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshClass")) {
				refreshGoodsList();
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoods")) {
				// Both calls start async tasks. The goods list and the tree each update when their
				// own task finishes.
				loadAllGoods();
				refreshGoodsList();
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodslist")) {
				// A non-null rightTopView means initTopBar has run, so the views exist. This
				// branch only updates cart counts and redraws rows; nothing is reloaded.
				if (rightTopView != null) {
					classTree.updateCounts(ShopCartManager.getInstance()
							.getCounts());
				}
				if (goodsAdapter != null) {
					goodsAdapter.notifyDataSetChanged();
				}

			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsfail")) {// 获取商品信息失败
				// Hide the loading spinner before deciding between the dialog and the toast.
				loadingLayout.setVisibility(View.GONE);

				if (firstFailure) {
					firstFailure = false;
					final ConfirmDialog dialog = new ConfirmDialog(context,
							TAG, 2);
					dialog.setMessage(context
							.getString(R.string.tbspsbdsfcxtbw));
					dialog.setTitle("");
					dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
						@Override
						public void onBtnClicked() {
							// Retry: with an active, available network it calls
							// XunXinApplication.runSyncAction for this store, otherwise it shows a
							// toast. The loading views are hidden either way.
							ConnectivityManager cm = (ConnectivityManager) context
									.getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo activeNetworkInfo = cm
									.getActiveNetworkInfo();
							if (activeNetworkInfo != null
									&& activeNetworkInfo.isAvailable()) {
								loadingLayout.setVisibility(View.GONE);
								loadingText.setVisibility(View.GONE);
								XunXinApplication
										.runSyncAction(getStoreId(), 6);
							} else {
								loadingLayout.setVisibility(View.GONE);
								loadingText.setVisibility(View.GONE);
								Toast.makeText(context, R.string.qjcwlzkb,
										Toast.LENGTH_SHORT).show();
							}
							dialog.dismiss();
						}
					}, R.string.queding);
					dialog.setNegativeButton(new ConfirmDialog.OnButtonClickListener() {
						@Override
						public void onBtnClicked() {
							loadingLayout.setVisibility(View.GONE);
							loadingText.setVisibility(View.GONE);
						}
					}, R.string.quxiao);
					dialog.show();
				} else {
					// On later failures no dialog appears; there is a toast only if the network is
					// down, and nothing happens otherwise.
					ConnectivityManager cm = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
					if (activeNetworkInfo == null
							|| !activeNetworkInfo.isAvailable()) {
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(context, R.string.qjcwlzkb,
								Toast.LENGTH_SHORT).show();
					}
				}

			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshNowGoods")) {
				// Syncs from the stored "goodsexp" version. The outcome reaches handler, and
				// ResultHandler reloads the current selection on success.
				String versionGoods = VersionDao.getInstance().findVersion(
						getStoreId(), "goodsexp");
				GoodsSyncTask goodsSync = new GoodsSyncTask(context,
						handler, 1, getStoreId());
				goodsSync.syncGoodsExp(versionGoods);
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshLocalGoods")) {// 更新本地特定分类的信息
				reloadSelectedGoods();
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshClassIdToBuyNum")) {// 更新分类内商品购买份数
				classTree.updateCounts(ShopCartManager.getInstance()
						.getCounts());
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each new activity starts on the all-goods row, which is also the row the tree shows as
		// selected.
		selectedClassId = 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理扫描结果（在界面上显示）
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_SCAN) {
				Bundle bundle = new Bundle();
				// When resultCode is RESULT_OK for a scan, data is dereferenced directly. The
				// "result" extra is the scanned code, looked up in the local goods store.
				String result = data.getStringExtra("result");

				GoodsBean2 gd = GoodsDao.getInstance().fetchOneGoodsByCode(
						getStoreId(), result);
				// A bean with notFound == 1 stands for no match. The returned bean is used without
				// a null check.
				if (gd.notFound == 1) {
					Toast.makeText(context, getString(R.string.myzdrhsp),
							Toast.LENGTH_SHORT).show();
				} else {
					// The detail screen reads the goods from the serializable "goodsBean" extra,
					// the same key the list item click uses.
					bundle.putSerializable("goodsBean", gd);
					Intent detailIntent = createStoreIntent();
					detailIntent.putExtras(bundle);
					detailIntent.setClass(context, GoodsDetailActivity.class);
					context.startActivity(detailIntent);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached context used for every resource, dialog, toast and receiver call. onDestroy
		// unregisters only while getContext() still equals it.
		context = getContext();

		intentFilter = new IntentFilter();
		intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshClass");
		intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoods");
		intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodslist");
		intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsfail");
		intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshNowGoods");
		intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshLocalGoods");
		intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshClassIdToBuyNum");
		context.registerReceiver(refreshReceiver, intentFilter);
		// Exposes this fragment through the static getInstance until onDestroy clears it.
		instance = this;
	}

	public static MainTypeFragment instance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is kept for the fragment's lifetime, so views, the top bar and the list with
		// its first loads are set up only once, not on every onCreateView.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.goods_layout_fragment, null);
			initViews(rootView);
			initTopBar();
			setupList();
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
		if (context != null && context.equals(getContext())) {
			context.unregisterReceiver(refreshReceiver);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-sorts goodsData in place using the current sort mode. The adapter is only notified
		// inside the dirty branch below.
		sortGoods(goodsData);
		// Clears the static flag first, resets the cart, then redraws the row counts and the
		// per-category counts.
		if (ShopCartManager.dirty) {
			ShopCartManager.dirty = false;
			ShopCartManager.reset();
			if (goodsAdapter != null) {
				goodsAdapter.notifyDataSetChanged();
			}
			if (classTree != null) {
				classTree.updateCounts(ShopCartManager.getInstance()
						.getCounts());
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// classTree stays null until initViews runs, so a visibility change before
			// onCreateView is skipped.
			if (classTree != null)
				classTree
						.updateCounts(ShopCartManager.getInstance().getCounts());
		}
	}

	/**
	 * Builds the tree rows as one flat list in display order: the all-goods row, then each
	 * top-level category followed by its second- and third-level rows, then a zero-height spacer,
	 * the unclassified row and another spacer. The input must place each top-level category
	 * (memberParentId 0) directly before its descendants. Each node's level holds its categoryId
	 * (0 for all goods, -1 for unclassified). Its tag_second holds the row's y offset in pixels.
	 */
	private void buildClassTree(List<GoodsCategory> allClasses) {
		ArrayList<TreeNode> nodes = new ArrayList<TreeNode>();

		RelativeLayout treeItem = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.class_level_view, null);

		// The top row starts with its clicked image visible, so it shows as selected and a click
		// on it triggers no reload.
		treeItem.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));

		View divider = treeItem.findViewById(R.id.line);
		divider.setBackgroundColor(Color.rgb(191, 190, 190));

		treeItem.findViewById(R.id.top_view).setVisibility(
				View.VISIBLE);
		ImageView clickImg = (ImageView) treeItem.findViewById(R.id.clicked);
		clickImg.setVisibility(View.VISIBLE);

		TextView titleView = (TextView) treeItem.findViewById(R.id.tv);
		String allGoodsText = context.getString(R.string.quanbushangpin);
		// Uses the store's configured all-goods label if it is set. If that label equals the
		// built-in default text, the localized resource is used instead.
		if (!StringUtils2.isEmptyOrNull(StoreInfo.getInstance(getStoreId())
				.getAllGoods())) {
			allGoodsText = StoreInfo.getInstance(getStoreId()).getAllGoods();
			if (allGoodsText.equalsIgnoreCase("全部商品")) {// 老板没有设置的话，
				allGoodsText = context.getString(R.string.quanbushangpin);
			}
		}
		titleView.setText(allGoodsText);
		titleView.setTextColor(Color.WHITE);

		final TreeNode topNode = new TreeNode(0, treeItem, null);

		// 107 x 49 dp. At density 3.0 that is (int)(321 + 0.5) = 321 px by (int)(147 + 0.5) = 147
		// px.
		topNode.setDefaultWidth((int) (107 * density + 0.5F));
		topNode.setDefaultHeight((int) (49 * density + 0.5F));
		topNode.setLevel(0);
		treeItem.setTag(R.id.tag_second, 0);
		treeItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int visibility = ((ImageView) v.findViewById(R.id.clicked))
						.getVisibility();

				// A hidden clicked image means the row is not selected yet. Only then is a reload
				// started, so tapping the selected row just refreshes its title.
				if (visibility == View.GONE) {
					loadAllGoods();
				}
				selectedClassId = 0;
				TextView tv = (TextView) v.findViewById(R.id.tv);
				typeText.setText(tv.getText().toString());

				goodsNumText.setText("");
				// loadAllGoods is async, so this count is taken from the previous goodsData.
				// GoodsLoadTask.onPostExecute rewrites it once the load finishes.
				goodsNumText.setText("(" + goodsData.size() + ")");// 重复

				classTree.selectNode(topNode);
			}
		});
		// Running pixel offset of the next row, taken from the heights TreeNode reports and stored
		// in each row's tag_second.
		int offsetY = topNode.getHeight() + 0;
		nodes.add(topNode);
		if ((allClasses != null) && (allClasses.size() > 0)) {
			// 最后一个一级分类及其子分类标记为末尾项
			int i = allClasses.size() - 1;
			while (i > 0) {
				allClasses.get(i).itemCount = 1;
				if (allClasses.get(i).memberParentId == 0)
					break;
				--i;
			}

			// Only top-level categories start a group. The inner while consumes their descendants,
			// and the outer loop skips those indexes with continue.
			for (int index = 0; index < allClasses.size(); ++index) {
				if ((allClasses.get(index)).memberParentId != 0)
					continue;
				RelativeLayout treeItem1 = (RelativeLayout) LayoutInflater
						.from(context).inflate(R.layout.class_level_view, null);

				treeItem1.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));

				ImageView clickImg1 = (ImageView) treeItem1
						.findViewById(R.id.clicked);

				TextView tv1 = (TextView) treeItem1.findViewById(R.id.tv);
				tv1.setText((allClasses.get(index)).name);
				tv1.setTextColor(Color.rgb(0x00, 0x00, 0x00));

				// Children whose memberParentId equals this id become second-level rows. Any other
				// non-zero parent becomes a third-level row under the latest second-level row.
				final int topMemberId = (allClasses.get(index)).memberCategoryId;

				treeItem1.setTag(R.id.tag_first, allClasses.get(index));
				TreeNode node = new TreeNode(0, treeItem1, null);

				node.setDefaultWidth((int) (107 * density + 0.5F));
				node.setDefaultHeight((int) (49 * density + 0.5F));
				// Stores the categoryId as the level. The second-level click reads it back through
				// getLevel.
				node.setLevel((allClasses.get(index)).categoryId);
				treeItem1.setTag(R.id.tag_second, offsetY);

				final TreeNode node1 = node;

				treeItem1.setOnClickListener(new View.OnClickListener() {
					// Refilled from tag_first on each click, before it is read.
					private GoodsCategory category;

					@Override
					public void onClick(View v) {

						this.category = ((GoodsCategory) v
								.getTag(R.id.tag_first));
						int visibility = ((ImageView) v
								.findViewById(R.id.clicked)).getVisibility();

						if (visibility == View.GONE) {
							selectedClassId = this.category.categoryId;
							ClassGoodsLoadTask task = new ClassGoodsLoadTask();
							task.execute(new String[] { this.category.categoryId
									+ "" });
						}
						TextView tv = (TextView) v.findViewById(R.id.tv);
						typeText.setText(tv.getText().toString());
						classTree.selectNode(node1);

						// The scroll is posted so it runs after the pending layout pass.
						if (this.category.itemCount == 1) {
							scrollLayout.post(new Runnable() {
								@Override
								public void run() {
									scrollLayout.fullScroll(View.FOCUS_DOWN);
								}
							});
						}
					}
				});
				offsetY += node1.getHeight();

				nodes.add(node1);

				TreeNode subNode = null;
				// prevChildOffset ends up as the offset of the latest second-level row, and its
				// third-level rows store that value. Example: with offsetY 196, the first child
				// stores 196 and childOffset becomes 196 + 95 = 291.
				int prevChildOffset = offsetY;
				int childOffset = offsetY;
				int childIndex = index;

				// Walks forward while the next entry is not top-level, and stops at the next
				// top-level category or at the end of the list.
				while ((childIndex + 1 < allClasses.size())
						&& ((allClasses.get(childIndex + 1)).memberParentId != 0)) {
					TextView tv2;
					if ((allClasses.get(childIndex + 1)).memberParentId == topMemberId) {
						RelativeLayout treeItem3 = (RelativeLayout) LayoutInflater
								.from(context).inflate(
										R.layout.class_level_view, null);

						treeItem3.setBackgroundColor(Color.rgb(0xee, 0xee,
								0xee));

						ImageView clickImg3 = (ImageView) treeItem3
								.findViewById(R.id.clicked);

						tv2 = (TextView) treeItem3.findViewById(R.id.tv);
						tv2.setText((allClasses.get(childIndex + 1)).name);
						tv2.setTextColor(Color.rgb(0x00, 0x00, 0x00));

						subNode = new TreeNode(0, treeItem3, null);

						subNode.setDefaultWidth((int) (107 * density + 0.5F));
						// 47.5 dp, computed in double and then truncated. At density 2.0 that is
						// (int)(95.5) = 95 px.
						subNode.setDefaultHeight((int) (47.5 * density + 0.5));
						subNode.setLevel((allClasses.get(childIndex + 1)).categoryId);
						// Unlike the top-level rows, tag_first here holds the TreeNode and
						// tag_third holds the category, because the click needs both.
						treeItem3.setTag(R.id.tag_first, subNode);
						treeItem3.setTag(R.id.tag_second, childOffset);
						treeItem3.setTag(R.id.tag_third, allClasses.get(childIndex + 1));

						treeItem3
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ImageView clickImg3 = (ImageView) v
												.findViewById(R.id.clicked);

										int visibility = clickImg3
												.getVisibility();
										final TreeNode n = (TreeNode) v
												.getTag(R.id.tag_first);
										classTree.selectNode(n);

										TextView tv3 = (TextView) v
												.findViewById(R.id.tv);
										typeText.setText(tv3.getText()
												.toString());

										GoodsCategory category = (GoodsCategory) v
												.getTag(R.id.tag_third);
										if (category.itemCount == 1) {
											scrollLayout.post(new Runnable() {

												@Override
												public void run() {
													scrollLayout
															.fullScroll(View.FOCUS_DOWN);
												}
											});
										}

										// The selection and title change happen first. The load
										// starts only if this row was not already selected.
										if (visibility == View.GONE) {
											selectedClassId = n.getLevel();
											ClassGoodsLoadTask task = new ClassGoodsLoadTask();

											task.execute(new String[] { n
													.getLevel() + "" });
										}

									}
								});

						prevChildOffset = childOffset;
						childOffset += subNode.getHeight();

						subNode.setParent(node);
						nodes.add(subNode);
						++childIndex;
						continue;
					}
					// A third-level row. Its parent is the latest second-level node, or null if
					// none has appeared yet in this group.
					RelativeLayout treeItem2 = (RelativeLayout) LayoutInflater
							.from(context).inflate(R.layout.class_level_view,
									null);

					treeItem2.setBackgroundColor(Color.rgb(0xdd, 0xdd, 0xdd));

					ImageView clickImg2 = (ImageView) treeItem2
							.findViewById(R.id.clicked);

					tv2 = (TextView) treeItem2.findViewById(R.id.tv);
					tv2.setText((allClasses.get(childIndex + 1)).name);
					tv2.setTextColor(Color.rgb(0x00, 0x00, 0x00));

					TreeNode node2 = new TreeNode(0, treeItem2, null);

					node2.setDefaultWidth((int) (107 * density + 0.5F));
					// 46 dp, a little shorter than the second-level rows.
					node2.setDefaultHeight((int) (46 * density + 0.5F));
					node2.setLevel((allClasses.get(childIndex + 1)).categoryId);
					treeItem2.setTag(R.id.tag_first, allClasses.get(childIndex + 1));
					treeItem2.setTag(R.id.tag_second, prevChildOffset);

					treeItem2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ImageView clickImg2 = (ImageView) v
									.findViewById(R.id.clicked);
							TextView tv2 = (TextView) v.findViewById(R.id.tv);
							typeText.setText(tv2.getText().toString());
							if (clickImg2.getVisibility() == View.GONE) {
								GoodsCategory category = (GoodsCategory) v
										.getTag(R.id.tag_first);
								selectedClassId = category.categoryId;
								ClassGoodsLoadTask task = new ClassGoodsLoadTask();
								task.execute(new String[] { category.categoryId
										+ "" });
							}
							classTree.selectNode(node2);
						}
					});
					node2.setParent(subNode);
					nodes.add(node2);
					++childIndex;
				}
			}
		}
		// Zero-height spacer node placed before the unclassified row.
		Button item = new Button(context);
		item.setText("item");

		item.setBackgroundColor(Color.BLACK);

		TreeNode item1 = new TreeNode(0, item, null);

		item1.setDefaultHeight(0);
		nodes.add(item1);

		RelativeLayout treeItemTmp = (RelativeLayout) LayoutInflater.from(
				context).inflate(R.layout.class_level_view, null);

		treeItemTmp.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));

		ImageView clickImgTmp = (ImageView) treeItemTmp
				.findViewById(R.id.clicked);

		TextView tvTmp = (TextView) treeItemTmp.findViewById(R.id.tv);
		tvTmp.setText(context.getString(R.string.weifenlei));
		tvTmp.setTextColor(Color.rgb(0x00, 0x00, 0x00));

		final TreeNode notClassifiedNode = new TreeNode(0, treeItemTmp, null);

		notClassifiedNode.setDefaultWidth((int) (107 * density + 0.5F));
		notClassifiedNode.setDefaultHeight((int) (49 * density + 0.5F));
		// Level -1 marks this row. A click sets selectedClassId to -3 and runs AllGoodsLoadTask.
		notClassifiedNode.setLevel(-1);
		treeItemTmp.setTag(R.id.tag_second, offsetY);

		treeItemTmp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final TreeNode n = notClassifiedNode;

				int visibility = ((ImageView) v.findViewById(R.id.clicked))
						.getVisibility();

				if (visibility == View.GONE) {
					AllGoodsLoadTask task = new AllGoodsLoadTask();
					task.execute(new String[] {});
				}
				selectedClassId = -3;
				TextView tv = (TextView) v.findViewById(R.id.tv);
				typeText.setText(tv.getText().toString());

				classTree.selectNode(n);
			}
		});
		nodes.add(notClassifiedNode);

		Button item11 = new Button(context);
		item11.setText("item");

		item11.setBackgroundColor(Color.WHITE);

		TreeNode item22 = new TreeNode(0, item, null);

		item22.setDefaultHeight(0);
		// A second zero-height spacer closes the list.
		nodes.add(item22);
		// Picked up by ClassTreeLoadTask.onPostExecute right after this method returns.
		this.classNodes = nodes;
	}

	/**
	 * Repeats the load for the current row: 0 runs GoodsLoadTask with "0", which shows a message
	 * when the result is empty; -3 runs AllGoodsLoadTask; any other value runs ClassGoodsLoadTask
	 * with the id as a string. Called after a filter confirm, a successful sync and the
	 * refreshLocalGoods broadcast.
	 */
	private void reloadSelectedGoods() {
		if (selectedClassId == 0) {
			loadAllGoods();
		} else if (selectedClassId == -3) {
			AllGoodsLoadTask task = new AllGoodsLoadTask();
			task.execute(new String[] {});
			loadingText.setVisibility(View.GONE);
		} else {
			ClassGoodsLoadTask task = new ClassGoodsLoadTask();
			task.execute(new String[] { this.selectedClassId + "" });
			loadingText.setVisibility(View.GONE);
		}

	}

	/**
	 * Holds the fragment weakly, so a queued message does not keep it reachable. Once the fragment
	 * is collected, messages are dropped.
	 */
	static class ResultHandler extends Handler {
		
		WeakReference<MainTypeFragment> fragmentRef;
		ResultHandler(MainTypeFragment fragment) {
			fragmentRef = new WeakReference<MainTypeFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			MainTypeFragment fragment = this.fragmentRef.get();
			if (fragment == null)
				return;
			if (msg.what == 1) {
				Bundle b = msg.getData();
				ApiResult apiResult = (ApiResult) b.getSerializable("result");
				// Success reloads the current row with the current filter. Failure hides the
				// loading views and shows a toast.
				if (apiResult.isSuccess()) {
					fragment.reloadSelectedGoods();
				} else {
					fragment.loadingLayout.setVisibility(View.GONE);
					fragment.loadingText.setVisibility(View.GONE);
					Toast.makeText(fragment.context, R.string.spkzbtbsb,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Returns null before onCreate and after onDestroy.
	 */
	public static MainTypeFragment getInstance() {
		return instance;
	}

	private void loadClassTree() {
		ClassTreeLoadTask task = new ClassTreeLoadTask();
		// ClassTreeLoadTask ignores its parameter.
		task.execute(new String[] { "" });
	}

	/**
	 * Runs once from onCreateView, after initViews. It binds the adapter to goodsData, starts the
	 * tree load, shows the spinner and loads all goods. Unless MainActivity.resetFlag is 1, it
	 * then shows the retry dialog if MainActivity.goodsFailFlag is set, or shows a toast if the
	 * device is offline.
	 */
	private void setupList() {
		goodsAdapter = new GoodsListAdapter(getStoreId(), context);
		goodsAdapter.setGoodsList(goodsData);
		goodsAdapter.setLoadingView(loadingLayout);

		goodsList.setAdapter(this.goodsAdapter);

		refreshGoodsList();
		loadingLayout.setVisibility(View.VISIBLE);
		GoodsLoadTask task = new GoodsLoadTask();
		// Load type "1" hides loadingText on an empty result instead of showing a message.
		task.execute(new String[] { "1" });
		if (MainActivity.resetFlag != 1) {
			if (MainActivity.goodsFailFlag) {
				loadingLayout.setVisibility(View.GONE);
				final ConfirmDialog dialog = new ConfirmDialog(context, TAG, 2);
				dialog.setMessage(context.getString(R.string.tbspsbdsfcxtbw));
				dialog.setTitle("");
				dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
					@Override
					public void onBtnClicked() {
						ConnectivityManager cm = (ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo activeNetworkInfo = cm
								.getActiveNetworkInfo();
						if (activeNetworkInfo != null
								&& activeNetworkInfo.isAvailable()) {
							loadingLayout.setVisibility(View.GONE);
							loadingText.setVisibility(View.GONE);
							XunXinApplication
									.runSyncAction(getStoreId(), 6);
						} else {
							loadingLayout.setVisibility(View.GONE);
							loadingText.setVisibility(View.GONE);
							Toast.makeText(context, R.string.qjcwlzkb,
									Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}
				}, R.string.queding);
				dialog.setNegativeButton(new ConfirmDialog.OnButtonClickListener() {
					@Override
					public void onBtnClicked() {
						loadingLayout.setVisibility(View.GONE);
						loadingText.setVisibility(View.GONE);
					}
				}, R.string.quxiao);
				dialog.show();
			} else {
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
				if (activeNetworkInfo == null
						|| !activeNetworkInfo.isAvailable()) {
					loadingLayout.setVisibility(View.GONE);
					loadingText.setVisibility(View.GONE);
					Toast.makeText(context, R.string.qjcwlzkb,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// 按价格区间和所选筛选条件过滤商品
	public List<GoodsBean2> filterGoods(List<GoodsBean2> list) {
		// The price check applies only when min < max, so the default of 0 and 0 disables it.
		// Goods are dropped if basePrice > max or minPrice < min. Example, range 10 to 50:
		// basePrice 60 is dropped, minPrice 5 is dropped, base 40 with min 20 is kept. The input
		// list is not modified; a new list is returned, and an empty input gives an empty list.
		List<GoodsBean2> filterList = new ArrayList<GoodsBean2>();
		for (int i = 0; i < list.size(); i++) {
			GoodsBean2 goodsBean = list.get(i);
			if (filterParams.getMinValue() < filterParams.getMaxValue()) {
				if (goodsBean.getBasePrice() > filterParams.getMaxValue()
						|| goodsBean.getMinPrice() < filterParams.getMinValue()) {
					continue;
				}
			}
			// Every selected id must hold; the first failing id excludes the goods. Ids 3 and 4
			// need at least one activity, whose type must not be 0 (id 3) or not be 1 (id 4).
			Iterator<Integer> iterator = filterParams.getIds().iterator();
			boolean exclude = false;
			while (iterator.hasNext()) {
				Integer id = iterator.next();
				if ((id == 0 && goodsBean.discount == 0) ||
						(id == 1 && goodsBean.promotion == 0) ||
						(id == 2 && goodsBean.recommend == 0) ||
						(id == 3 && (goodsBean.activityCount < 1 || goodsBean.activity.type == 0)) ||
						(id == 4 && (goodsBean.activityCount < 1 || goodsBean.activity.type == 1)) ||
						(id == 5 && goodsBean.selfSupport == 0) ||
						(id == 6 && goodsBean.vipOnly == 0)) {
					exclude = true;
					break;
				}
			}
			if (!exclude) {
				filterList.add(goodsBean);
			}
		}
		return filterList;
	}

	protected void refreshGoodsList() {
		loadClassTree();
	}

	/**
	 * Load type "0" shows an empty-result message, chosen by whether a filter is active.
	 */
	protected void loadAllGoods() {
		GoodsLoadTask task = new GoodsLoadTask();
		task.execute(new String[] { "0" });
	}

	/**
	 * The title bar's left logo opens store search. The scan button in the center view starts
	 * CaptureActivity, and onActivityResult handles the result. The separate search button is
	 * hidden.
	 */
	public void initTopBar() {
		TitleBar tb = getTitleBar(rootView);
		rightTopView = LayoutInflater.from(context).inflate(
				R.layout.right_top_view, null);
		searchButton = (ImageView) rightTopView
				.findViewById(R.id.right_btn_search);
		searchButton.setVisibility(View.GONE);
		scanButton = (ImageView) rightTopView
				.findViewById(R.id.right_btn_saosao);
		scanButton.setVisibility(View.VISIBLE);
		tb.setLogo(R.drawable.search);
		tb.setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = createStoreIntent();
				intent.setClass(context, StoreSearchActivity.class);
				context.startActivity(intent);
			}
		});
		scanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = createStoreIntent();
				intent.setClass(context, CaptureActivity.class);
				// Uses the fragment's startActivityForResult, so the result returns to this
				// fragment's onActivityResult with REQUEST_CODE_SCAN.
				startActivityForResult(intent, REQUEST_CODE_SCAN);
			}
		});
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent searchIntent = createStoreIntentFor(context,
						StoreSearchActivity.class);
				startActivity(searchIntent);
			}
		});
		tb.setTitleTextColor(context.getString(R.string.fenlei), Color.rgb(0x00,
				0x00, 0x00));
		tb.addCenterView(rightTopView);
		tb.hideRightLayout();
	}

	/**
	 * goodsAdapter is null until onCreateView has run setupList.
	 */
	public void notifyGoodsChanged() {
		goodsAdapter.notifyDataSetChanged();
	}

	private void initViews(View rootView) {
		// Density must be set before buildClassTree runs. The tree is built only when
		// ClassTreeLoadTask finishes, and that task starts after this method.
		density = getResources().getDisplayMetrics().density;
		classTree = (TreeView) LayoutInflater.from(context).inflate(
				R.layout.class_tree_view, null);
		classTree.setBackgroundColor(Color.rgb(0xf1, 0xef, 0xf0));
		scrollLayout = (ScrollView) rootView.findViewById(R.id.scroll_layout);

		this.loadingText = (TextView) rootView.findViewById(R.id.loading_tv);
		this.loadingLayout = rootView.findViewById(R.id.loading_layout);
		this.typeText = (TextView) rootView.findViewById(R.id.type_tv);
		this.goodsNumText = ((TextView) rootView.findViewById(R.id.goods_num));

		classLayout = (LinearLayout) rootView.findViewById(R.id.class_layout);
		classShowLayout = (RelativeLayout) rootView
				.findViewById(R.id.class_show);
		classShowImage = (ImageView) rootView.findViewById(R.id.class_show_img);
		if (classHidden) {
			classLayout.setVisibility(View.GONE);
			classShowImage.setImageResource(R.drawable.class_show);
		} else {
			classLayout.setVisibility(View.VISIBLE);
			classShowImage.setImageResource(R.drawable.class_hide);

		}

		classShowLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (classLayout.getVisibility() == View.GONE) {
					classLayout.setVisibility(View.VISIBLE);
					classShowImage.setImageResource(R.drawable.class_hide);

				} else {
					classLayout.setVisibility(View.GONE);
					classShowImage.setImageResource(R.drawable.class_show);

				}
			}
		});
		this.sortNormalText = ((TextView) rootView.findViewById(R.id.sort_normal));
		this.sortNormalText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Re-sorts only when leaving price mode. It always clears sortedByPriceAsc, so the
				// next price click sorts ascending.
				goodsList.smoothScrollToPosition(0);
				if (!sortByDefault) {
					sortByDefault = true;
					sortGoods(goodsData);
					goodsAdapter.setGoodsList(goodsData);
					goodsAdapter.notifyDataSetChanged();
					sortNormalText
							.setTextColor(Color.rgb(0xd8, 0x38, 0x38));
					sortWayText.setTextColor(Color.rgb(0x00, 0x00, 0x00));
					sortWayImage.setImageResource(R.drawable.goods_list_sort_img_n);
				}
				sortedByPriceAsc = false;
			}
		});
		selectButton = (RelativeLayout) rootView.findViewById(R.id.select_bt);
		selectText = (TextView) rootView.findViewById(R.id.select_tv);
		selectImage = (ImageView) rootView.findViewById(R.id.select_iv);
		selectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (filterDialog == null) {
					filterDialog = new GoodsScreenPopup(context,
							new GoodsScreenPopup.FilterCallback() {
								@Override
								public void onFilterConfirm(
										SelectionRange selectionRange) {
									filterParams = selectionRange;

									// A max of 0 with no ids counts as no filter, so the button
									// goes back to black text and the plain icon.
									if (filterParams.getMaxValue() == 0
											&& filterParams.getIds().size() <= 0) {
										selectText.setTextColor(Color.rgb(
												0x00, 0x00, 0x00));
										selectImage
												.setImageResource(R.drawable.dc_screen_y);
									} else {
										selectText.setTextColor(Color.rgb(
												0xd8, 0x38, 0x38));
										selectImage
												.setImageResource(R.drawable.dc_screen_x);
									}
									// Reloads the currently selected row with the new filter.
									reloadSelectedGoods();
								}
							});
				}
				filterDialog.show();
			}
		});
		sortWayLayout = (RelativeLayout) rootView
				.findViewById(R.id.sort_way);
		sortWayText = (TextView) rootView.findViewById(R.id.sort_way_tv);
		sortWayImage = (ImageView) rootView.findViewById(R.id.sort_way_img);
		sortWayLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goodsList.smoothScrollToPosition(0);
				// sortedByPriceAsc is true after an ascending sort, so the next click sorts
				// descending; sortGoods keeps whichever order the flag names.
				if (!sortedByPriceAsc) {
					sortByPriceAsc(goodsData);
					goodsAdapter.setGoodsList(goodsData);
					goodsAdapter.notifyDataSetChanged();
					sortedByPriceAsc = true;
				} else {
					sortByPriceDesc(goodsData);
					goodsAdapter.setGoodsList(goodsData);
					goodsAdapter.notifyDataSetChanged();
					sortedByPriceAsc = false;
				}
				// Clicking default sort later restores the default order through sortByDefault.
				sortByDefault = false;
				sortNormalText.setTextColor(Color.rgb(0x00, 0x00, 0x00));
				sortWayText.setTextColor(Color.rgb(0xd8, 0x38, 0x38));
				sortWayImage.setImageResource(R.drawable.goods_list_sort_img_p);
			}
		});
		this.goodsList = ((ListView) rootView.findViewById(R.id.goods_list));
		this.goodsList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the detail screen only when SystemUtil.isShortIntervalPassed returns true.
				// position indexes goodsData, which must match the adapter's list.
				if (SystemUtil.isShortIntervalPassed()) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("goodsBean",
							goodsData.get(position));
					Intent detailIntent = createStoreIntent();
					detailIntent.putExtras(bundle);
					detailIntent.setClass(context, GoodsDetailActivity.class);
					context.startActivity(detailIntent);
				}
			}
		});

	}

	public void sortByPriceAsc(List<GoodsBean2> list) {
		Collections.sort(list, new PriceAscComparator());
	}

	/**
	 * Sorts in place by the current mode: the default order wins, then ascending price, then
	 * descending price.
	 */
	public void sortGoods(List<GoodsBean2> givenList) {
		if (this.sortByDefault) {
			Collections.sort(givenList, new SortDefaultComparator());
		} else if (sortedByPriceAsc) {
			sortByPriceAsc(givenList);
		} else {
			sortByPriceDesc(givenList);
		}
	}

	public void sortByPriceDesc(List<GoodsBean2> list) {
		Collections.sort(list, new PriceDescComparator());
	}

	/**
	 * Loads the unclassified row from GoodsCenterManager.getInvalidGoods, copied into a new list
	 * before filtering and sorting. onPreExecute clears the adapter so old rows vanish during the
	 * load.
	 */
	public class AllGoodsLoadTask extends
			AsyncTask<String, Integer, List<GoodsBean2>> {
		public AllGoodsLoadTask() {
		}

		@Override
		protected List<GoodsBean2> doInBackground(String... params) {
			synchronized (dataLock) {
				try {
					List<GoodsBean2> allGoods = new ArrayList<GoodsBean2>(
							GoodsCenterManager.getInstance().getInvalidGoods());
					List<GoodsBean2> filterGoods = filterGoods(allGoods);
					sortGoods(filterGoods);
					// goodsData is replaced on the background thread while dataLock is held.
					goodsData = filterGoods;
					return goodsData;
				} catch (Exception e) {
				}
				// On any exception the previous goodsData is returned unchanged.
				return goodsData;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			goodsNumText.setText("");
			loadingText.setVisibility(View.GONE);
			goodsAdapter.setGoodsList(null);
			goodsAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(List<GoodsBean2> result) {
			super.onPostExecute(result);
			goodsNumText.setText("");
			goodsNumText.setText("(" + result.size() + ")");
			goodsAdapter.setGoodsList(goodsData);
			goodsAdapter.notifyDataSetChanged();
			if (goodsData.size() == 0) {
				loadingText.setText(R.string.gflzwsp);
				loadingText.setVisibility(View.VISIBLE);
			} else {
				loadingText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 加载分类下商品数据
	 */
	public class ClassGoodsLoadTask extends
			AsyncTask<String, Integer, List<GoodsBean2>> {
		public ClassGoodsLoadTask() {
		}

		@Override
		protected List<GoodsBean2> doInBackground(String... params) {
			synchronized (dataLock) {
				List<GoodsBean2> allGoods = new ArrayList<GoodsBean2>(
						GoodsCenterManager.getInstance().filterByCategory(
								params[0]));
				List<GoodsBean2> filterGoods = filterGoods(allGoods);
				sortGoods(filterGoods);
				goodsData = filterGoods;
				return goodsData;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			goodsNumText.setText("");
			loadingText.setVisibility(View.GONE);
			goodsAdapter.setGoodsList(null);
			goodsAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(List<GoodsBean2> result) {
			super.onPostExecute(result);
			goodsNumText.setText("");
			goodsNumText.setText("(" + goodsData.size() + ")");
			goodsAdapter.setGoodsList(goodsData);
			goodsAdapter.notifyDataSetChanged();
			if (goodsData.size() == 0) {
				loadingText.setText(R.string.gflzwsp);
				loadingText.setVisibility(View.VISIBLE);
			} else {
				loadingText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reads the categories off the UI thread. The tree rows are inflated in onPostExecute on the
	 * UI thread.
	 */
	public class ClassTreeLoadTask extends
			AsyncTask<String, String, List<GoodsCategory>> {
		public ClassTreeLoadTask() {
		}

		@Override
		protected List<GoodsCategory> doInBackground(String... params) {
			List<GoodsCategory> data = ClassDao.getInstance().getAllClasses(
					getStoreId());
			return data;
		}

		@Override
		protected void onPostExecute(List<GoodsCategory> result) {
			// classTree is null until initViews, so a result arriving earlier is dropped.
			if (classTree == null)
				return;
			buildClassTree(result);
			// Clears the old rows before setData, then puts the tree in scrollLayout and scrolls
			// to the top after layout. Cart counts are reapplied because the nodes are new.
			classTree.removeAllViews();
			classTree.setData(classNodes, 0);
			classTree.setAnimDuration(150);
			scrollLayout.removeAllViews();
			scrollLayout.addView(classTree);
			scrollLayout.post(new Runnable() {
				@Override
				public void run() {
					scrollLayout.fullScroll(View.FOCUS_UP);
				}
			});
			classTree.updateCounts(ShopCartManager.getInstance().getCounts());
			String allGoodsText = context.getString(R.string.quanbushangpin);
			if (!StringUtils2.isEmptyOrNull(StoreInfo.getInstance(getStoreId())
					.getAllGoods())) {
				allGoodsText = StoreInfo.getInstance(getStoreId())
						.getAllGoods();
				if (allGoodsText.equalsIgnoreCase("全部商品")) {// 老板没有设置的话，
					allGoodsText = context.getString(R.string.quanbushangpin);
				}
			}
			// The title goes back to the all-goods label, but selectedClassId is left unchanged.
			typeText.setText(allGoodsText);
			super.onPostExecute(result);
		}
	}

	/**
	 * Collects every goods from GoodsCenterManager.goodsById, then filters and sorts it. Unlike
	 * the other loads, goodsData is assigned in onPostExecute on the UI thread. params[0] gives
	 * loadType, which decides whether an empty result shows a message.
	 */
	public class GoodsLoadTask extends
			AsyncTask<String, String, List<GoodsBean2>> {
		private Integer loadType;

		public GoodsLoadTask() {
		}

		@Override
		protected List<GoodsBean2> doInBackground(String... params) {
			synchronized (dataLock) {
				try {
					loadType = Integer.valueOf(params[0]);
					List<GoodsBean2> allGoods = new ArrayList<GoodsBean2>();
					Enumeration<GoodsBean2> elements = GoodsCenterManager
							.getInstance().goodsById.elements();
					while (elements.hasMoreElements()) {
						GoodsBean2 goodsBean2 = elements.nextElement();
						allGoods.add(goodsBean2);
					}
					List<GoodsBean2> filterGoods = filterGoods(allGoods);
					sortGoods(filterGoods);
					return filterGoods;
				} catch (Exception e) {

				}
				// On any exception it returns the current goodsData, so the list stays as it was.
				return goodsData;
			}
		}

		@Override
		protected void onPostExecute(List<GoodsBean2> result) {
			goodsData = result;
			if (goodsAdapter == null)
				return;
			goodsAdapter.setGoodsList(result);
			goodsAdapter.notifyDataSetChanged();
			if (result != null && result.size() > 0) {
				goodsNumText.setText("");
				goodsNumText.setText("(" + result.size() + ")");
				loadingText.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
			} else {
				goodsNumText.setText("");
				goodsNumText.setText("(0)");
				loadingLayout.setVisibility(View.GONE);
				// Only load type 0 shows text. It picks one of two strings, depending on whether a
				// filter is active.
				if (loadType == 0) {
					if (filterParams.getIds().size() <= 0
							&& filterParams.getMaxValue() == 0) {
						loadingText.setText(context
								.getString(R.string.gflzwsp));
					} else {
						loadingText.setText(context
								.getString(R.string.myfhsxtjdsp));
					}
					loadingText.setVisibility(View.VISIBLE);
				} else {
					loadingText.setVisibility(View.GONE);
				}
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * Ascending by price, using Double.compare.
	 */
	public class PriceAscComparator implements Comparator<GoodsBean2> {
		@Override
		public int compare(GoodsBean2 leftGoodsBean,
				GoodsBean2 rightGoodsBean) {
			double l = leftGoodsBean.price;
			double r = rightGoodsBean.price;
			return Double.compare(l, r);
		}
	}

	/**
	 * 按价格比较大小排序降序
	 */
	public class PriceDescComparator implements Comparator<GoodsBean2> {
		@Override
		public int compare(GoodsBean2 leftGoodsBean,
				GoodsBean2 rightGoodsBean) {
			double l = leftGoodsBean.price;
			double r = rightGoodsBean.price;
			// Descending: 30 vs 20 returns -1, so 30 comes first. Equal prices return 0.
			return l == r ? 0 : l < r ? 1 : -1;
		}
	}

	/**
	 * 自定义排序
	 * 优先按置顶值降序排序，其余按排序字段降序排序
	 */
	public class SortDefaultComparator implements Comparator<GoodsBean2> {

		@Override
		public int compare(GoodsBean2 leftGoodsBean,
				GoodsBean2 rightGoodsBean) {

			// Pinned goods (top != 0) come first, higher top first. Example: top 5 vs top 2 gives
			// compare(2, 5) = -1, so 5 leads. When both are 0, the larger sortOrder comes first.
			if (leftGoodsBean.top != 0 && rightGoodsBean.top != 0) {

				return Double.compare(rightGoodsBean.top,
						leftGoodsBean.top);
			} else if (leftGoodsBean.top == 0 && rightGoodsBean.top != 0) {
				return 1;
			} else if (leftGoodsBean.top != 0) {
				return -1;
			} else {
				return Double.compare(rightGoodsBean.sortOrder,
						leftGoodsBean.sortOrder);
			}
		}

	}
}
