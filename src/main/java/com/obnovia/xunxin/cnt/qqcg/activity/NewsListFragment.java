/*
 * Shows news items in a pull-to-refresh list and opens a tapped item as a goods detail screen or a
 * web page. newInstance stores the JSON array as a string in the arguments, and onCreate parses it
 * into newsList and finishes the detail URL with store and session parameters. onCreateView builds
 * the frame, swipe layout and list in code and binds newsList to the adapter. A pull calls
 * onRefresh, which hands the shared static handler to NewsApi. refreshNews refills newsList in
 * place from a new array.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bean.ActiveGoods;
import app.bean.GoodsBean2;
import app.bean.News;
import app.store.dao.ActiveDao;
import app.store.dao.GoodsDao;
import app.order.http.NewsApi;
import app.session.AccountManager2;
import app.util.NetworkUtils;
import app.util.StringUtils2;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.NewsInfoAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.MySwipeRefreshLayout;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends StoreFragment implements SwipeRefreshLayout.OnRefreshListener {

	private final static String ARG_POSITION = "position";

    /**
     * Read once per instance at construction. onCreate appends store and session query parameters,
     * and the click handler appends the news id.
     */
    private String newsUrl = AccountManager2.getInstance().getStoreDomainUrl() + "/index.php?m=Service&c=MallNews&a=newsdetail&device=android";
    /**
     * The adapter and the click listener both read this same object by index, which is why
     * refreshNews changes it in place instead of replacing it.
     */
    private List<News> newsList = new ArrayList<News>();

    private MySwipeRefreshLayout swipeRefreshLayout;

    private NewsInfoAdapter newsAdapter;

    private final static int NEWS_REQUEST_TYPE = 1;
    /**
     * Static, so it is shared by every instance: each newInstance call replaces the handler used
     * by all existing fragments.
     */
    private static Handler refreshHandler;

	public static NewsListFragment newInstance(int position, JSONArray newsArr, Handler handler){
		
		NewsListFragment fragment = new NewsListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
        // A Bundle cannot hold a JSONArray, so its text form is stored and onCreate parses it
        // back. newsArr must not be null.
        args.putString("newsArrayString", newsArr.toString());
		fragment.setArguments(args);
        refreshHandler = handler;

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Arguments exist only when the fragment was built by newInstance; otherwise getArguments
        // returns null and this line throws.
        String newsListString = getArguments().getString("newsArrayString");
        newsList = new ArrayList<News>();
        // A malformed item stops parsing there. Items parsed before it stay in newsList, and the
        // rest are dropped.
        try{
            JSONArray newsArray =  new JSONArray(newsListString);
            int count = newsArray.length();
            for(int i = 0; i < count; i++){
                JSONObject obj =  newsArray.getJSONObject(i);
                News news = new News(obj);
                newsList.add(news);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }

        // The result ends in "&se=<store id>&f=…&token=…&l=…&sfrom=android". For example, news id
        // 7 later opens this URL followed by "&newid=7".
        newsUrl = newsUrl + "&se=" + AccountManager2.getInstance().getStoreId() + "&f="+UserSession.getInstance().getFParam()+"&token="+UserSession.getInstance().getToken()+
                "&l="+UserSession.getInstance().getLParam()+"&sfrom=android";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The same params object is given to the frame and the swipe layout, so both fill their
		// parent.
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout layout = new FrameLayout(getActivity());
		layout.setLayoutParams(param);
		layout.setBackgroundColor(Color.rgb(240, 240, 240));
		
		ListView listview = new ListView(getActivity());
		listview.setVerticalScrollBarEnabled(false);
		listview.setDividerHeight(0);
		listview.setDivider(null);
        newsAdapter = new NewsInfoAdapter(getContext());
        newsAdapter.setItems(newsList);
        listview.setAdapter(newsAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // No header views are added, so the list position equals the index in newsList.
                News news = newsList.get(position);
                // With newsType 2 the item's own url is followed. Any other type opens the
                // store's news detail page by newsId.
                if (news.newsType == 2) {
                    // For example, a url whose query has c=GOODS, a=goods_detail and id=42 matches
                    // this check, because the comparison ignores case, and opens goods 42.
                    Map<String, String> params = StringUtils2.parseQueryParams(news.url);
                    if (params.containsKey("c") && params.get("c").equalsIgnoreCase("goods") && params.containsKey("a")
                            && params.get("a").equalsIgnoreCase("goods_detail")) {
                        openNewsTarget(params.get("id"));
                    } else if (params.containsKey("c") && params.get("c").equalsIgnoreCase("MallNews")
                            && isStoreDomainLink(news.url)) {
                        // MallNews links on the store host get the device and token joined with
                        // '&', which extends an existing query string. A MallNews link on any
                        // other host falls to the plain branch below.
                        Intent intent = createStoreIntentFor(getActivity(), WebViewActivity.class);
                        intent.putExtra("weburl", news.url + "&device=android&token=" + UserSession.getInstance().getToken());
                        startActivity(intent);
                    }
                    else{
                        // Links that match no case above are opened unchanged, with no token
                        // added.
                        Intent intent = createStoreIntentFor(getActivity(), WebViewActivity.class);
                        intent.putExtra("weburl", news.url);
                        startActivity(intent);
                    }
                } else{
                    Intent intent = createStoreIntentFor(getActivity(), WebViewActivity.class);
                    intent.putExtra("weburl", newsUrl+"&newid="+news.newsId);
                    startActivity(intent);
                }
            }
        });

        swipeRefreshLayout = new MySwipeRefreshLayout(getActivity());
        swipeRefreshLayout.setLayoutParams(param);
        swipeRefreshLayout.setOnRefreshListener(this);
        // These are color resource ids, passed as resources rather than ARGB values.
        swipeRefreshLayout.setColorScheme(R.color.orange, R.color.red, R.color.green, R.color.blue);
        swipeRefreshLayout.addView(listview);

        layout.addView(swipeRefreshLayout);
		
		return layout;
	}

    @Override
    public void onRefresh() {

        // The indicator is turned off as soon as fetchNews returns. NewsApi is given
        // refreshHandler and NEWS_REQUEST_TYPE together with the store id.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            swipeRefreshLayout.setRefreshing(true);
            (new NewsApi(getActivity(), refreshHandler, NEWS_REQUEST_TYPE, getStoreId())).fetchNews();
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // Without a network, only the indicator is stopped and the list is left as it is.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Returns true only for an http or https link whose host equals the store domain's host,
     * ignoring case. The domain's own scheme, and the port and path of both, are not compared.
     */
    private static boolean isStoreDomainLink(String url) {
        String domain = AccountManager2.getInstance().getStoreDomainUrl();
        if (url == null || domain == null) {
            return false;
        }
        // A url without a scheme, such as a bare path, parses with a null host and so yields
        // false.
        Uri link = Uri.parse(url.trim());
        Uri store = Uri.parse(domain.trim());
        String scheme = link.getScheme();
        String host = link.getHost();
        return host != null && store.getHost() != null
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && host.equalsIgnoreCase(store.getHost());
    }

    /**
     * Goods found in the local table (notFound other than 1) are passed as a full bean. Otherwise
     * the activity receives the active bean, or only the id when there is none. A missing or
     * non-numeric id opens nothing.
     */
    public void openNewsTarget(String id)
    {
        long gid;
        try {
            gid = Long.valueOf(id);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // The lookup is scoped to the current store as well as the goods id.
        GoodsBean2 g = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(getStoreId(), gid);

        if (g != null && g.notFound != 1) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("goodsBean", g);
            Intent intent = createStoreIntentFor(getActivity(), GoodsDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // Unknown or active goods: pass the active bean if there is one, else only the id
            ActiveGoods b = ActiveDao.getInstance().getByGoodsId(gid);
            Bundle bundle = new Bundle();
            if (b == null) {
                // The id is sent as a decimal string, not as a long.
                bundle.putString("goods_id", "" + gid);
            } else {
                bundle.putSerializable("ActiveBean", b);
            }
            Intent intent = createStoreIntentFor(getActivity(), GoodsDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    /**
     * Must run after onCreateView has created newsAdapter. If it runs earlier, newsList is still
     * refilled, but the adapter call throws and the exception is caught.
     */
    public void refreshNews(JSONArray jsonArray) {
        try {
            // The items are parsed first and the list is refilled in place only when all of
            // them parse. If parsing throws, the list keeps its previous entries.
            List<News> parsed = new ArrayList<News>();
            // A null jsonArray throws here, and the exception is caught with newsList unchanged.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                News news = new News(obj);
                parsed.add(news);
            }
            newsList.clear();
            newsList.addAll(parsed);
            // The same list object is passed back to the adapter, so notifyDataSetChanged is what
            // redraws the rows.
            newsAdapter.setItems(newsList);
            newsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
