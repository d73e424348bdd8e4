/*
 * Shows news categories as swipeable tabs, with one list page per category and a panel that lists
 * every category as a tag. loadNews first draws any category JSON cached for the store, then
 * always asks NewsApi for fresh data. messageHandler parses the reply into the parallel lists
 * titles and newsLists, caches the raw array, and rebuilds the pager, the tab strip and the tag
 * panel. The pager adapter, the tag adapters and the list fragments all read those two lists by
 * index, so they must stay the same length. currentPage and tabsExpanded carry the selected tab
 * and the panel state across reloads.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.order.http.NewsApi;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.util.StringUtils2;
import app.bean.GoodsBean2;
import app.bean.ActiveGoods;
import app.store.dao.ActiveDao;
import app.store.dao.GoodsDao;
import app.net.ApiResult;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.view.PagerSlidingTabStrip;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;
import com.obnovia.xunxin.flowlayout.TagFlowAdapter;
import com.obnovia.xunxin.flowlayout.TagFlowLayout;
import com.obnovia.xunxin.flowlayout.TagFlowParent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页-资讯界面
 */
public class NewInformationActivity extends StoreFragment {

    /**
     * 加载资讯导航标题列表
     */
    protected static final int MSG_LOAD_NEWS = 1; //加载资讯
    Context context;
    Activity hostActivity;
    private RelativeLayout allTabsLayout;   //自定义的全部导航栏
    private View rootView;
    private ViewPager viewPager;
    private NewsPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private RelativeLayout timeOutLayout;
    private TextView refreshButton;
    private ImageView tabsToggleButton;         //点击展示全部导航下拉按钮
    private TagFlowLayout tagLayout;             //全部导航文字布局标签
    private DisplayImageOptions imageOptions;   //图片缓存

    /**
     * Read when the fragment is constructed; onCreate then appends the store and session query
     * parameters.
     */
    private String newsUrl = AccountManager2.getInstance().getStoreDomainUrl() + "/index.php?m=Service&c=MallNews&a=index&device=android";
    private int currentPage = 0;

    private List<String> titles = new ArrayList<>();

    private List<JSONArray> newsLists = new ArrayList<>();

    /**
     * Receives the NewsApi reply. Overriding dispatchMessage sends every message through this
     * switch, bypassing any callback attached to a message.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_NEWS:

                    // NewsApi puts its ApiResult in the message bundle under the key "result".
                    ApiResult apiResult = (ApiResult) msg.getData().getSerializable("result");

                    if (apiResult.isSuccess()) {
                        timeOutLayout.setVisibility(View.GONE);
                        try {
                            JSONObject obj = apiResult.getJsonObject();
                            JSONArray data = obj.getJSONArray("datas");
                            // Parses into fresh lists so the displayed titles and newsLists stay
                            // untouched if a JSONException is thrown midway; they are only swapped
                            // in at the non-empty check below.
                            List<String> newTitles = new ArrayList<String>();
                            List<JSONArray> newNewsLists = new ArrayList<JSONArray>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject temJson = data.getJSONObject(i);
                                newTitles.add(temJson.getString("newsclass_name"));
                                JSONArray jsonArray = temJson.getJSONArray("news_list");
                                newNewsLists.add(jsonArray);
                            }
                            // Stores the raw "datas" array text for this store, which loadNews
                            // later parses with new JSONArray to draw pages before the network
                            // answers.
                            StoreInfo.getInstance(getStoreId()).setFindInfo(obj.getString("datas"));
                            // An empty category array leaves the previous pages on screen.
                            if (newTitles.size() > 0) {
                                titles = newTitles;
                                newsLists = newNewsLists;
                                // The new adapter's notifyDataSetChanged sets cachedCount, so
                                // getItemPosition answers POSITION_NONE for the old pages and the
                                // pager rebuilds them with the new lists.
                                pagerAdapter = new NewsPagerAdapter(getChildFragmentManager());
                                //刷新适配器
                                pagerAdapter.notifyDataSetChanged();
                                //viewPage设置适配器
                                viewPager.setAdapter(pagerAdapter);
                                tabStrip.setViewPager(viewPager);
                                // Restores the remembered tab only if it still exists. For
                                // example, with currentPage 4 and 3 titles, the pager stays on its
                                // default page.
                                if (titles.size() > currentPage)
                                    viewPager.setCurrentItem(currentPage);     //viewpage 设置当前的页数

                                //全部导航布局 tagLayout 的标签适配器
                                tagLayout.setAdapter(new TagFlowAdapter<String>(titles) {

                                    @Override
                                    public View getView(TagFlowParent parent, int position, String o) {
                                        View view;
                                        view = LayoutInflater.from(context).inflate(R.layout.item_news_tv_normal, null);
                                        // The tag at the tab strip's current position uses the
                                        // selected layout. Only the inner TextView is returned,
                                        // not the inflated root.
                                        if (position == tabStrip.getPosition())
                                            view = LayoutInflater.from(context).inflate(R.layout.item_news_tv_select, null);
                                        TextView mTvTag = (TextView) view.findViewById(R.id.tv_tag);
                                        mTvTag.setText(o);
                                        return mTvTag;
                                    }
                                });

                                timeOutLayout.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // On a parse error the old pages and tags stay as they were.
                            e.printStackTrace();
                        }
                    }

                    break;

            }

        }
    };

    /**
     * 初始化 组件
     */
    private void initViews() {
        // Every view used by loadNews and messageHandler is looked up here, which is why
        // onCreateView calls this before loadNews.
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);               //viewPage
        //viewPager 页面切换监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int currentPageInn) {  //记录当前选中页
                // Remembered so that a reload can put the user back on the same tab.
                currentPage = currentPageInn;
            }
        });
        tabsToggleButton = (ImageView) rootView.findViewById(R.id.news_tabs_updown);    //点击显示全部导航的按钮
        allTabsLayout = (RelativeLayout) rootView.findViewById(R.id.all_tabs_rl);       //全部导航的布局
        tabsToggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Collapses the panel, or expands it. Expanding rebuilds the tag adapter so the
                // highlighted tag matches the tab selected at that moment.
                if (tabsExpanded) {
                    tabsExpanded = false;
                    allTabsLayout.setVisibility(View.GONE);

                    tabsToggleButton.setImageResource(R.drawable.news_tabs_down);

                } else {
                    tabsExpanded = true;
                    allTabsLayout.setVisibility(View.VISIBLE);

                    tabsToggleButton.setImageResource(R.drawable.news_tabs_up);
                    //全部导航布局 标签初始化设置
                    tagLayout.setAdapter(new TagFlowAdapter<String>(titles) {

                        @Override
                        public View getView(TagFlowParent parent, int position, String o) {
                            View view = LayoutInflater.from(context).inflate(R.layout.item_news_tv_normal, null);
                            if (position == tabStrip.getPosition())                 //选中的textView
                                view = LayoutInflater.from(context).inflate(R.layout.item_news_tv_select, null);
                            TextView mTvTag = (TextView) view.findViewById(R.id.tv_tag);
                            mTvTag.setText(o);
                            return mTvTag;
                        }
                    });
                }
            }
        });

        /**全部菜单中的标题点击事件**/
        tagLayout = (TagFlowLayout) rootView.findViewById(R.id.fl_tags);

        // Tag taps act only while the panel is open: they close it, reset the arrow and move the
        // pager to the tapped index. Returning false reports the click as not consumed.
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int pos, TagFlowParent parent) {
                if (tabsExpanded) {
                    tabsExpanded = false;
                    allTabsLayout.setVisibility(View.GONE);
                    tabsToggleButton.setImageResource(R.drawable.news_tabs_down);
                    viewPager.setCurrentItem(pos);
                }
                return false;
            }
        });

        // Both the timeout layout and its refresh text rerun loadNews, which redraws from the
        // cache and sends a new request.
        timeOutLayout = (RelativeLayout) rootView.findViewById(R.id.time_out_rl);
        refreshButton = (TextView) rootView.findViewById(R.id.tv_refresh);

        //重新加载资讯标题
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadNews();
            }
        });

        timeOutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadNews();
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();
        // Adds the store id, sender id, token, login id and source to the base news URL built in
        // the field initializer.
        newsUrl += "&se=" + AccountManager2.getInstance().getStoreId() + "&f=" + UserSession.getInstance().getFromId() + "&token=" + UserSession.getInstance().getToken() + "&l=" + UserSession.getInstance().getLoginId() + "&sfrom=android";
        imageOptions = XunXinApplication.getDetailMemberOptions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView outlives view recreation, so the views, the title bar and the first load are
        // set up only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.new_information_acitvity, container, false);
            initViews();
            initTitleBar();
            loadNews();
        }
        // A view can have only one parent. The cached rootView is detached from its previous
        // container before being returned, otherwise adding it again would throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //加载资讯新闻标题
    private void loadNews() {
        // The cache is keyed by store id; an empty or null value skips straight to the network
        // request.
        String temNewsInfo = StoreInfo.getInstance(getStoreId()).getFindInfo();
        if (!StringUtils2.isEmptyOrNull(temNewsInfo)) {
            timeOutLayout.setVisibility(View.GONE);
            try {
                JSONArray data = new JSONArray(temNewsInfo);
                // Unlike messageHandler, this assigns the shared lists directly before parsing, so
                // the adapters read them as they are filled.
                titles = new ArrayList<String>();
                newsLists = new ArrayList<JSONArray>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject temJson = data.getJSONObject(i);
                    titles.add(temJson.getString("newsclass_name"));
                    JSONArray jsonArray = temJson.getJSONArray("news_list");
                    newsLists.add(jsonArray);
                }

                if (titles.size() > 0) {
                    pagerAdapter = new NewsPagerAdapter(getChildFragmentManager());
                    //刷新适配器
                    pagerAdapter.notifyDataSetChanged();
                    //viewPage设置适配器
                    viewPager.setAdapter(pagerAdapter);
                    tabStrip.setViewPager(viewPager);
                    if (titles.size() > currentPage)
                        viewPager.setCurrentItem(currentPage);     //viewpage 设置当前的页数

                    //全部导航布局 tagLayout 的标签适配器
                    tagLayout.setAdapter(new TagFlowAdapter<String>(titles) {

                        @Override
                        public View getView(TagFlowParent parent, int position, String o) {
                            View view;
                            view = LayoutInflater.from(context).inflate(R.layout.item_news_tv_normal, null);
                            if (position == tabStrip.getPosition())
                                view = LayoutInflater.from(context).inflate(R.layout.item_news_tv_select, null);
                            TextView mTvTag = (TextView) view.findViewById(R.id.tv_tag);
                            mTvTag.setText(o);
                            return mTvTag;
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Sent whether or not the cache was shown. The reply arrives in messageHandler as
        // MSG_LOAD_NEWS.
        new NewsApi(context, messageHandler, MSG_LOAD_NEWS, getStoreId()).fetchNews();
    }

    /**
     * 自定义资讯展示标题
     */
    private void initTitleBar() {
        // Places a custom store header in the centre of the title bar and hides the bar's left
        // view and right layout.
        View view = rootView.findViewById(R.id.title);
        TitleBar titleBar = getTitleBar(view);
        final View mytitle = LayoutInflater.from(context).inflate(R.layout.information_top_view, null);
        mytitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ImageView topLogo = (ImageView) mytitle.findViewById(R.id.top_logo);
        // Uses the imageOptions set in onCreate, which runs before onCreateView calls this.
        ImageLoader.getInstance().displayImage(AccountManager2.getInstance().getStoreLabel(), topLogo,
                imageOptions);
        topLogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        titleBar.hideLeftView();
        LinearLayout store_sousuoLinearLayout = (LinearLayout) mytitle.findViewById(R.id.store_sousous_ll);
        store_sousuoLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search area opens SearchInformationActivity through the store intent helper.
                Intent intent = createStoreIntentFor(context, SearchInformationActivity.class);
                startActivity(intent);
            }
        });

        titleBar.addCenterViewWithParams(mytitle);
        titleBar.hideRightLayout();
    }

    //打开商品详情
    public void openGoodsDetail(String goodsId) {
        // Long.valueOf throws NumberFormatException if goodsId is null or not a decimal number.
        long mGoodsId = Long.valueOf(goodsId);
        Bundle params = new Bundle();
        GoodsBean2 goodsBean = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(getStoreId(), mGoodsId);
        // Prefers the locally stored goods record unless it is flagged notFound == 1. Otherwise it
        // passes the active-goods record, or failing that just the id as a string. Every path
        // opens GoodsDetailActivity.
        if (null != goodsBean && goodsBean.notFound != 1) {
            params.putSerializable("goodsBean", goodsBean);
            Intent intent = createStoreIntentFor(context, GoodsDetailActivity.class);
            intent.putExtras(params);
            startActivity(intent);
        } else {
            ActiveGoods bean = ActiveDao.getInstance().getByGoodsId(mGoodsId);
            if (bean == null) {
                params.putString("goods_id", mGoodsId + "");
            } else {
                params.putSerializable("ActiveBean", bean);
            }
            Intent intent = createStoreIntentFor(context, GoodsDetailActivity.class);
            intent.putExtras(params);
            startActivity(intent);
        }
    }

    //判断网络连接情况
    public boolean isNetworkAvailable(Activity activity) {
        // Returns true at the first network reported CONNECTED. It returns false when there is no
        // ConnectivityManager or no connected network.
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取NetworkInfo对象
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    System.out.println(i + "zhuangtai" + networkInfo[i].getState());
                    System.out.println(i + "leixing" + networkInfo[i].getTypeName());
                    // 判断当前网络状态是否为连接状态
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 重绘ViewPagerAdapter
     */
    public class NewsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        /**
         * Number of upcoming getItemPosition calls that must answer POSITION_NONE, set in
         * notifyDataSetChanged.
         */
        private int cachedCount;

        public NewsPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the fragment's titles field directly, so the adapter always reflects the lists
            // currently assigned.
            return titles.get(position);
        }

        @Override
        public void notifyDataSetChanged() {
            // Records how many pages exist before super.notifyDataSetChanged(), so getItemPosition answers POSITION_NONE for that many
            // calls.
            cachedCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            // Called only when the FragmentManager holds no fragment for this position. Each page
            // gets its own news array and the shared handler.
            return NewsListFragment.newInstance(position, newsLists.get(position), messageHandler);
        }

        @Override
        public Object instantiateItem(ViewGroup arg0, int arg1) {
            // A reused page always has its list refreshed from newsLists. The cast holds because
            // getItem() only creates NewsListFragment.
            Object object = super.instantiateItem(arg0, arg1);
            NewsListFragment newsListFragment = (NewsListFragment) object;
            newsListFragment.refreshNews(newsLists.get(arg1));
            return newsListFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Example: after notifyDataSetChanged() with 3 titles, the first 3 calls return POSITION_NONE, and later calls defer
            // to the super class.
            if (cachedCount > 0) {
                cachedCount--;
                // POSITION_NONE，强制重建页面
                return POSITION_NONE;
            }

            // Once the counter reaches zero, it defers to FragmentPagerAdapter, which reports
            // positions unchanged.
            return super.getItemPosition(object);
        }

    }

    /**
     * True while the all-tabs panel is visible. The toggle button and tag clicks flip it together
     * with the panel visibility and the arrow icon.
     */
    private boolean tabsExpanded = false;

}
