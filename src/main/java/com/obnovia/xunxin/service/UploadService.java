/*
 * Periodically uploads stored data-collection records and trims them after the server confirms.
 * onCreate starts a timer whose task runs an UploadTask every 300 seconds. The task queries
 * records in the background, converts them to a JSON array, and posts them through
 * VisitRecordHttpInterface. The reply returns to resultHandler under UPLOAD_RESULT_WHAT. The field
 * dataList links the task and the handler: the handler uses the size of the last queried batch to
 * advance the stored "prePos" counter.
 */
package com.obnovia.xunxin.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import app.net.ApiResult;
import app.session.AccountManager2;
import app.order.http.VisitRecordHttpInterface;

import com.example.bean.DataBean;
import com.example.database.DataCollectionDao;
import com.example.utils.ConfigManger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadService extends Service {

	/**
	 * Batch from the latest query; it must still be the batch that was sent when the reply
	 * arrives, or prePos advances by the wrong amount.
	 */
	List<DataBean> dataList;
	Timer uploadTimer;
	protected static final int UPLOAD_RESULT_WHAT = 5;
	/**
	 * Bound to the looper of the thread that creates the service.
	 */
	Handler resultHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_RESULT_WHAT:
				Bundle data=msg.getData();
				ApiResult result=(ApiResult)data.getSerializable("result");
				if (result.isSuccess()) {
					JSONObject json=result.getJson();
					try {
						String st=json.getString("datas");
						// Only the string "true" counts as confirmation; otherwise the records
						// stay and are sent again on a later tick.
						if (st.equals("true")) {
							int prePos = ConfigManger.getInstance(getApplicationContext()).getInt("prePos");
							// Example: prePos 200 and a batch of 100 call DataDelete(300) and
							// store prePos as 300.
							DataCollectionDao.DataDelete(prePos + dataList.size());
							ConfigManger.getInstance(getApplicationContext())
									.setInt("prePos",prePos + dataList.size());
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}			
				}
				break;

			default:
				break;
			}
		}
	};

	TimerTask periodicUploadTask = new TimerTask() {
		public void run() {
			// Each tick starts a new UploadTask.
			new UploadTask().execute();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public class UploadTask extends AsyncTask<String, String, List<DataBean>>{

		@Override
		protected List<DataBean> doInBackground(String... params) {
			dataList = new ArrayList<DataBean>();				
			dataList = DataCollectionDao.DataQuery(0, 100);
			return dataList;
		}

		@Override
		protected void onPostExecute(List<DataBean> list) {
			super.onPostExecute(list);
			
			// An empty batch cancels the periodic task for the rest of this instance; the empty
			// array is still posted once.
			if (list.size()==0) {
				periodicUploadTask.cancel();
			}
			String json = toJson(list);		
			VisitRecordHttpInterface visitRecordHttpInterface=new VisitRecordHttpInterface(getApplicationContext(), resultHandler, UPLOAD_RESULT_WHAT, AccountManager2.getInstance().getStoreId()+"");
			visitRecordHttpInterface.addVisitRecord(json);
		}
	}

	public String toJson(List<DataBean> datalist) {
		JSONArray jsonArray = new JSONArray();
		for ( int j=0;j<datalist.size();j++) {
			DataBean data=datalist.get(j);
			JSONObject object = new JSONObject();
			try {
				// Keys differ from the getters, e.g. getType goes to "even_type" and getExpansion
				// to "extend_data".
				object.put("even_type", nullToEmpty(data.getType()));
				object.put("terminal_type", nullToEmpty(data.getTerminal_type()));
				object.put("terminal_flag", nullToEmpty(data.getTerminal_flag()));
				object.put("unique_flag", nullToEmpty(data.getUniqueness_flag()));
				object.put("ip", nullToEmpty(data.getNetwork_ip()));
				object.put("user_id", nullToEmpty(data.getUserid()));
				object.put("store_id", nullToEmpty(data.getStoreid()));
				object.put("ad_id", nullToEmpty(data.getAd_flag()));
				object.put("page_flag", nullToEmpty(data.getPage_flag()));
				object.put("channel_id", nullToEmpty(data.getChannel_num()));
				object.put("extend_data", nullToEmpty(data.getExpansion()));
				object.put("addtime", nullToEmpty(data.getTime() ));
				jsonArray.put(j, object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray.toString();
	}
	
	public String nullToEmpty(String str){
		// A null value put into a JSONObject removes the key, so mapping null to "" keeps every
		// key in each record.
		return ("".equals(str)||str==null) ? "":str;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		uploadTimer = new Timer();
		// The first run happens after 300000 ms, then every 300000 ms.
		uploadTimer.schedule(periodicUploadTask, 300 * 1000, 300 * 1000);
	}

	@Override
	public void onDestroy() {
		if (uploadTimer != null) {
			// Cancelling prevents new ticks; an upload already in flight can still finish and
			// reach the handler.
			uploadTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

}
