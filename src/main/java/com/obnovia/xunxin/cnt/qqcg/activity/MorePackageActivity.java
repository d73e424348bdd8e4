/*
 * Shows a grid of the apps installed on the device, excluding this app's own package, and launches
 * whichever one is tapped. AppLoadTask fills apps on a background thread while the waiting view is
 * visible. When it finishes, onPostExecute gives the list to the adapter and hides the waiting
 * view. The click handler indexes apps by grid position, so the grid must only be populated after
 * loading ends.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.AttachmentGridAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import com.obnovia.xunxin.cnt.qqcg.view.SelectItem;

import java.util.ArrayList;
import java.util.List;

public class MorePackageActivity extends BaseSearchActivity {

	/**
	 * Filled only by AppLoadTask and then handed to the adapter. The grid position equals the
	 * index in this list.
	 */
	private List<SelectItem> apps = new ArrayList<SelectItem>();

	private GridView appGrid;

	private AttachmentGridAdapter appAdapter;

	private LinearLayout loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.morepackage_activity);

		SecondTitleBar titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.gengduochajian), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

		appGrid = (GridView) findViewById(R.id.Applist);
		appAdapter = new AttachmentGridAdapter(this);
		loadingLayout = (LinearLayout) findViewById(R.id.xunxin_waiting);
		new AppLoadTask().execute("");

		appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				SelectItem item = apps.get(position);
				// getLaunchIntentForPackage returns null for packages with no launcher entry. Any
				// exception while starting the app is caught and shown as a long toast.
				try {
					Intent intent = getPackageManager().getLaunchIntentForPackage(item.value);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(MorePackageActivity.this, R.string.gappwfqdg, Toast.LENGTH_LONG).show();
				}
			}

		});

	}

	public class AppLoadTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// Each package's label and icon are loaded here, which is slow for many packages and
			// is why this runs in the background.
			List<PackageInfo> packages = getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				SelectItem item = new SelectItem();
				item.label = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
				item.value = packageInfo.packageName;
				item.icon = packageInfo.applicationInfo.loadIcon(getPackageManager());
				// This app's own package is skipped so it never appears in the grid.
				if (!item.value.equals("com.obnovia.xunxin.cnt.qqcg")) {
					apps.add(item);
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			appAdapter.setItems(apps);
			appGrid.setAdapter(appAdapter);
			loadingLayout.setVisibility(View.GONE);
		}

	}

}
