/*
 * Searches locally stored chat messages for a typed string and lists one matching conversation per
 * contact. Typing reaches searchStr, which either shows the idle prompt or starts a SearchTask.
 * The task queries the message content provider off the main thread, skips repeated jids and
 * blocked stores, adds seller details to each hit, and hands the list to onPostExecute. The field
 * searchResults then feeds the adapter and is also the list that item clicks index into, so a tap
 * opens ChatDetailActivity for the conversation at that position.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.bean.Conversation;
import app.bean.SellerBean;
import app.store.dao.SellerDao;
import app.util.CommonUtil;
import app.util.StringUtils2;

import com.obnovia.srv.cntim.dao.IMProvider;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.ChatListAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.BlockChecker;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseSearchActivity {
	private Context context;
	private ListView listView;
	private ChatListAdapter adapter;
	/**
	 * Replaced as a whole by each finished search; item clicks read positions from it, so it must
	 * stay the same list the adapter shows.
	 */
	private List<Conversation> searchResults;
	private TextView tipView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		context = this;
		initView();
		initSearchTitle();
	}
	
	@Override
	protected void onPause() {
		// Hides the soft keyboard using the window token of whichever view currently has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		super.onPause();
	}

	@Override
	public void searchStr(Editable s) {
		// Whitespace-only text passes this check and becomes an empty term after trim, which
		// inside the surrounding % wildcards matches every non-null message.
		if (s != null && s.length() > 0) {
			String str = s.toString().trim();
			SearchTask task = new SearchTask();
			// Each edit starts its own task and earlier tasks are not cancelled, so whichever task
			// finishes last decides what the list shows.
			task.execute(str);
		} else {
			tipView.setText(getString(R.string.nkyssdltjl));
			tipView.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listview);
		tipView = (TextView) findViewById(R.id.textView1);
		tipView.setText(getString(R.string.nkyssdltjl));
		tipView.setVisibility(View.VISIBLE);
		adapter = new ChatListAdapter(context, getStoreId());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Conversation entry = searchResults.get(position);
				Intent intent = newStoreIntent(context, ChatDetailActivity.class, entry.getStoreId());
				intent.putExtra("jid", entry.getJid());
				intent.putExtra("type", 0);
				intent.putExtra("title", entry.getSenderName());
				startActivity(intent);
			}

		});
	}

	public class SearchTask extends AsyncTask<String, String, String> {
		/**
		 * Replaced by the task's working list at the start of doInBackground, so rows collected
		 * before a query failure still reach onPostExecute.
		 */
		private List<Conversation> results = new ArrayList<Conversation>();

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread after doInBackground; the result string is always null and
			// is not read.
			searchResults = results;
			// An empty list shows the no-result tip and hides the list; otherwise the list is
			// shown and the adapter gets the new data.
			if (searchResults.size() <= 0){
				tipView.setText(getResources().getString(R.string.nosearch));
				tipView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else{
				listView.setVisibility(View.VISIBLE);
				tipView.setVisibility(View.GONE);
				adapter.setItems(searchResults);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String searchStr = params[0];
			List<String> jids = new ArrayList<String>();
			List<Conversation> searchResults = new ArrayList<Conversation>();
			results = searchResults;

			Cursor cursor = null;
			try {
				Uri base = Uri.withAppendedPath(IMProvider.CONTENT_URI, "message");
				// Substring match: the term is wrapped in % on both sides and passed as a bound
				// argument, so quotes in it need no escaping; no sort order is given, so the
				// provider's default order decides which row of a jid comes first.
				cursor = context.getContentResolver().query(base, null, "message like ?", new String[] { "%" + searchStr + "%" }, null);
				while ((cursor != null) && (cursor.moveToNext())) {
					int jidColumnIndex = cursor.getColumnIndexOrThrow("jid");
					int messageColumnIndex = cursor.getColumnIndexOrThrow("message");
					int dateColumnIndex = cursor.getColumnIndexOrThrow("date");
					int storeIdColumnIndex = cursor.getColumnIndexOrThrow("store_id");
					int storeNameColumnIndex = cursor.getColumnIndexOrThrow("store_name");
					int senderNameColumnIndex = cursor.getColumnIndexOrThrow("sender_name");
					String jid = cursor.getString(jidColumnIndex);
					String message = cursor.getString(messageColumnIndex);
					long date = cursor.getLong(dateColumnIndex);
					String storeId = cursor.getString(storeIdColumnIndex);
					String storeName = cursor.getString(storeNameColumnIndex);
					String senderName = cursor.getString(senderNameColumnIndex);
					Conversation dr = new Conversation();
					dr.setJid(jid);
					dr.setMessage(message);
					dr.setDate(date);
					dr.setSenderName(senderName);
					dr.setStoreId(storeId);
					dr.setStoreName(storeName);
					// Only the first row seen for each jid is kept; a jid is recorded only after
					// its row passes the block check, so a later row with the same jid can still
					// be added.
					if (jids.contains(dr.getJid())){
						continue;
					}
					if(BlockChecker.isBlocked(dr.getStoreId())){
						continue;
					}
					searchResults.add(dr);
					jids.add(dr.getJid());
				}
			} catch (Exception e) {
				System.out.println("error" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// Runs after the cursor is closed; for each kept conversation, the store id and the
			// account part of the jid look up a seller, and when one exists its fields override
			// the display data.
			for (int i = 0; i < searchResults.size(); i++) {
				Conversation dr = searchResults.get(i);
				String sellerName = CommonUtil.extractAccountName(dr.getJid());
				SellerBean sellerBean = SellerDao.getInstance().getSellerByName(dr.getStoreId(), sellerName);
				if (sellerBean != null) {
					dr.setTitle(sellerBean.memberAvatar);
					dr.setPreview(sellerBean.memberTel);
					String name = sellerBean.memberNickname;
					dr.setRemark(sellerBean.sellerRole);
					// The sender name falls back from nickname to member name and then gets the
					// role as a prefix: an empty nickname, member name N and role R give R-N, and
					// with no role it stays N.
					name = StringUtils2.isEmptyOrNull(name)?sellerBean.memberName:name;
					dr.setSenderName(name);
					name = StringUtils2.isEmptyOrNull(sellerBean.sellerRole)?name:sellerBean.sellerRole+"-"+name;
					dr.setSenderName(name);
				}
			}
			return null;
		}
	}
}
