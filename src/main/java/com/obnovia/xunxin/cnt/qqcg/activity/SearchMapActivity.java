/*
 * Lets the user look up places by keyword with the Baidu map SDK's POI search and returns the
 * chosen place's coordinates to the calling screen. onCreate creates a PoiSearch and registers the
 * activity as its listener, and the title-bar search button starts a city search. The SDK then
 * calls onGetPoiResult, which fills the list or shows a tip. Tapping an entry sets RESULT_OK with
 * latitude and longitude extras and finishes; onDestroy releases the PoiSearch.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.StringUtils2;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.PoiAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.ArrayList;
import java.util.List;

public class SearchMapActivity extends BaseSearchActivity implements
		OnGetPoiSearchResultListener {
	private Context context;
	private ListView listView;
	private PoiAdapter adapter;
	/**
	 * Starts empty and is replaced by each successful result; clicks index into it, and it is the
	 * same list handed to the adapter.
	 */
	private List<PoiInfo> poiResults;
	private TextView tipView;
	// 搜索相关
	private PoiSearch poiSearch = null;
	private EditText searchEdit;
	private LinearLayout waitingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchmap_activity);
		context = this;
		poiResults = new ArrayList<PoiInfo>();
		// 初始化搜索模块，注册事件监听
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);
		initTitleBar();
		initView();
	}

	@Override
	protected void onDestroy() {
		// Destroys the SDK search object; nulling it makes this check skip a second destroy.
		if (poiSearch != null) {
			poiSearch.destroy();
			poiSearch = null;
		}
		super.onDestroy();
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		waitingLayout.setVisibility(View.GONE);
		// A missing result or a missing POI list shows the no-result tip; an empty list still
		// takes the else branch and shows an empty list.
		if (result == null || result.getAllPoi() == null) {
			tipView.setText(getString(R.string.wssdgdd));
			tipView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
			tipView.setVisibility(View.GONE);
			tipView.setText(getString(R.string.nkyssdd));
			// The cast requires getAllPoi to return an ArrayList at runtime; any other List type
			// throws ClassCastException.
			poiResults = (ArrayList<PoiInfo>) result.getAllPoi();
			adapter.setPois(poiResults);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The detail and indoor callbacks are required by OnGetPoiSearchResultListener; they do
	 * nothing because only city searches are started here.
	 */
	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {

	}

	@Override
	public void onGetPoiDetailResult(PoiDetailSearchResult result) {

	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult result) {

	}

	private void initTitleBar() {
		SecondTitleBar titleBar = getTitleBar();
		mTopView = LayoutInflater.from(this).inflate(R.layout.search_top_view, null);
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		searchEdit = (EditText) mTopView.findViewById(R.id.search_et);
		TextView searchText = (TextView) mTopView.findViewById(R.id.search_text);
		searchText.setVisibility(View.VISIBLE);
		searchText.setText(getString(R.string.sousuo));
		searchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyStr = searchEdit.getText().toString().trim();
				// Blank or whitespace-only input is ignored, so no search starts and the waiting
				// view stays hidden.
				if (StringUtils2.isEmptyOrNull(keyStr)) {
					return;
				}
				InputMethodManager imm = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				waitingLayout.setVisibility(View.VISIBLE);
				// The city is an empty string and the keyword is the trimmed text; the waiting
				// view stays up until onGetPoiResult hides it.
				poiSearch.searchInCity(
						new PoiCitySearchOption().city("").keyword(keyStr));
			}
		});
		titleBar.setCustomView(mTopView);
	}

	private void initView() {
		waitingLayout = getXunxinWaiting();
		listView = (ListView) findViewById(R.id.listview);
		tipView = (TextView) findViewById(R.id.textView1);
		tipView.setText(getString(R.string.nkyssdd));
		tipView.setVisibility(View.VISIBLE);
		adapter = new PoiAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position matches poiResults because the adapter was given this same list.
				PoiInfo entry = poiResults.get(position);
				Intent intent = new Intent();
				intent.putExtra("latitude", entry.location.latitude);
				intent.putExtra("longitude", entry.location.longitude);
				// The caller receives latitude and longitude as double extras with RESULT_OK; no
				// other data is returned.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
}
