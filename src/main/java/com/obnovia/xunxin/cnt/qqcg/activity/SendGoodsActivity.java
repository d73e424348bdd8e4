/*
 * Lets the user pick goods from the store's local catalog and returns the ids of the checked goods
 * to the caller. LoadGoodsTask reads every item from GoodsDao in the background, sorts it with
 * GoodsComparator and binds it to SendGoodsAdapter, which holds the checked state. The adapter and
 * the barcode scan result both post message 0 to the handler, which redraws the "selected" count.
 * Search mode swaps the title bar for a search field and fills the list from GoodsDao.searchGoods.
 * Leaving search, by the back key or the left button, reloads the full list and restores the
 * normal title bar. The send button returns the checked ids under "GoodsId".
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovia.xunxin.capture.camera.CaptureActivity;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.SendGoodsAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import app.bean.GoodsBean2;
import app.store.dao.GoodsDao;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class SendGoodsActivity extends BaseSearchActivity implements View.OnClickListener {
    /**
     * Request code for the scanner started from the title bar; onActivityResult only acts on this
     * code.
     */
    protected static final int REQUEST_SCAN = 1;
    private Context context;
    private TextView calButton;// 关闭按钮
    private TextView sendButton;// 送货按钮
    private TextView goodsSelectView;
    private ListView listView;
    private SendGoodsAdapter adapter;
    private SecondTitleBar titleBar;
    // 商品列表
    private List<GoodsBean2> goods = new ArrayList<GoodsBean2>();
    private boolean searchMode = false;// 是否为搜索模式
    private LinearLayout loadingView;// 加载中
    /**
     * Message 0 is the only one handled; it redraws the count label from the adapter's current
     * checked count.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                int count = adapter.getCheckedCount();
                goodsSelectView.setText(MessageFormat.format(getString(R.string.xz_jsp), count));
            }
        }
    };

    /**
     * The adapter gets this handler so it can post message 0 whenever the checked set changes.
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        adapter = new SendGoodsAdapter(context, handler, getStoreId());
        goodsSelectView = (TextView) findViewById(R.id.goods_select);
        calButton = (TextView) findViewById(R.id.tv_cal);
        calButton.setOnClickListener(this);
        sendButton = (TextView) findViewById(R.id.tv_send);
        sendButton.setOnClickListener(this);
        loadingView = (LinearLayout) findViewById(R.id.xunxin_waiting);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bd = new Bundle();
                // position indexes adapter.getGoods(), the list that is currently shown, whether
                // that is the full catalog or search results.
                bd.putSerializable("goodsBean", (Serializable) adapter.getGoods().get(position));
                Intent intent = newStoreIntent(context, GoodsDetailActivity.class);
                intent.putExtras(bd);
                // pre_view set to 1 is passed to the detail screen along with the item.
                intent.putExtra("pre_view", 1);
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is checked first, so a cancelled scan does nothing; an OK result is assumed
        // to carry a data intent.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case REQUEST_SCAN:
                        String id = data.getStringExtra("result");
                        // The scanned string is handed to the adapter as an id to check, and
                        // message 0 then refreshes the count label.
                        adapter.addChecked(id);
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                        break;
                }
                break;
        }
    }

    /**
     * The unchecked warning comes from casting the adapter's checked ids to ArrayList<String> for
     * putStringArrayListExtra.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cal:
                finish();
                break;
            case R.id.tv_send:
            	// With nothing checked, the user gets a toast and the screen stays open, with no
            	// result set.
            	if (adapter.getCheckedCount() == 0) {
                    Toast.makeText(context, R.string.nmyxzspg, Toast.LENGTH_LONG).show();
                    return;
                }
            	Intent intent = new Intent();
                intent.putStringArrayListExtra("GoodsId", (ArrayList<String>) adapter.getCheckedIds());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendgoods_activity);
        context = this;
        initViews();
        titleBar = this.getTitleBar();
        setupTitleBar();
        loadGoods();
    }

    /**
     * 搜索模式下，点击物理返回键，隐藏搜索面板并重新加载商品
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key so the activity is not closed while in search mode;
        // outside search mode the key is handled normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && searchMode) {
            loadGoods();
            setupTitleBar();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void searchStr(Editable editable) {
        // Null or empty text leaves the list as it is; whitespace-only text passes this check and
        // is trimmed to an empty search string.
        if (editable != null && editable.length() > 0) {
            String searchStr = editable.toString().trim();
            List<GoodsBean2> vec = GoodsDao.getInstance().searchGoods(getStoreId(), searchStr);
            adapter.setGoods(vec);
            // Setting the adapter again makes the list view rebind to the search results.
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /** 加载商品数据 以及设置listview的适配器 */
    private void loadGoods() {
        // The string argument is not read by doInBackground.
        new LoadGoodsTask().execute("");
    }

    /**
     * 设置titlebar
     */
    private void setupTitleBar() {
        // Clears search mode so the back key goes back to closing the screen.
        searchMode = false;
        titleBar.reset();
        titleBar.setRightBtnVisibility(View.GONE);
        titleBar.setTitle(this.getString(R.string.xuanzeshangpin), Color.rgb(0xff, 0xff, 0xff));
        titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 右上角的搜索与扫码按钮
        View view2 = LayoutInflater.from(context).inflate(R.layout.right_top_view, null);

        // The search icon switches to search mode; the scan icon opens the scanner with type
        // "send_goods" and REQUEST_SCAN.
        ImageView imageView = (ImageView) view2.findViewById(R.id.right_btn_search);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearch();
            }
        });

        ImageView imageView2 = (ImageView) view2.findViewById(R.id.right_btn_saosao);
        imageView2.setVisibility(View.VISIBLE);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = newStoreIntent(context, CaptureActivity.class);
                intent.putExtra("type", "send_goods");
                SendGoodsActivity.this.startActivityForResult(intent, REQUEST_SCAN);
            }
        });

        titleBar.addRightContainerView(view2);
    }

    /**
     * 显示搜索面板
     */
    private void showSearch() {
        // Clearing the adapter leaves the list empty until the first search text arrives through
        // searchStr.
        searchMode = true;
        adapter.clearGoods();
        titleBar.reset();
        titleBar.setRightButton(0, null);
        titleBar.getBackBtn().setVisibility(View.GONE);
        titleBar.setTitleText("");
        initSearchTitle();
        titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadGoods();
                setupTitleBar();
            }
        });
    }

    // 按 top 降序排列，top 为 0 的排在后面并按 sortOrder 降序排列
    public void sortGoods(List<GoodsBean2> vec) {
        GoodsComparator comparator = new GoodsComparator();
        Collections.sort(vec, comparator);
    }

    /**
     * The loading view is shown before the background read and hidden once the sorted list is
     * bound.
     */
    public class LoadGoodsTask extends AsyncTask<String, String, List<GoodsBean2>> {
        @Override
        protected void onPreExecute() {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<GoodsBean2> doInBackground(String... arg0) {
            // elements() enumerates the map's values in no set order, which is why the list is
            // sorted afterwards.
            java.util.concurrent.ConcurrentHashMap<Integer, GoodsBean2> t = GoodsDao.getInstance().fetchAllGoods(getStoreId());
            Enumeration<GoodsBean2> e = t.elements();
            // The same goods field is cleared and refilled on each load and is what onPostExecute
            // passes to the adapter.
            goods.clear();
            while (e.hasMoreElements()) {
                GoodsBean2 item = (GoodsBean2) e.nextElement();
                goods.add(item);
            }
            sortGoods(goods);
            return goods;
        }

        @Override
        protected void onPostExecute(List<GoodsBean2> result) {
            loadingView.setVisibility(View.GONE);
            adapter.setGoods(goods);
            listView.setAdapter(adapter);
            super.onPostExecute(result);
        }
    }

    /**
     * Goods with a non-zero top come first, ordered by top from highest to lowest; goods with top
     * 0 come after them, ordered by sortOrder from highest to lowest. For example, tops 3, 0 and 5
     * sort as 5, 3, 0, and two items with top 0 and sortOrder 1 and 2 sort as 2, then 1.
     */
    public class GoodsComparator implements Comparator<GoodsBean2> {
        @Override
        public int compare(GoodsBean2 lhs, GoodsBean2 rhs) {
            // Returning 1 when rhs.top is larger puts lhs after rhs, which gives the descending
            // order.
            if ((lhs.top != 0 && rhs.top != 0)) {
                if (rhs.top == lhs.top)
                    return 0;
                else if (rhs.top > lhs.top) {
                    return 1;
                } else {
                    return -1;
                }
            } else if (lhs.top == 0 && rhs.top != 0) {
                // A top of 0 always sorts after any non-zero top.
                return 1;
            } else if (lhs.top != 0 && rhs.top == 0) {
                return -1;
            } else if (lhs.top == 0 && rhs.top == 0) {
                // Used only when both tops are 0: sortOrder decides, again with the larger value
                // first.
                if (rhs.sortOrder == lhs.sortOrder) {
                    return 0;
                } else if (rhs.sortOrder > lhs.sortOrder) {
                    return 1;
                } else {
                    return -1;
                }
            }
            return 0;
        }
    }
}
