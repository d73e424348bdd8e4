/*
 * Writes one DataBean to the local table off the UI thread through DataCollectionDao.insert, then
 * logs whether the insert succeeded.
 */
package com.example.statisticslib;

import android.os.AsyncTask;
import android.util.Log;

import com.example.bean.DataBean;
import com.example.database.DataCollectionDao;

/**
 * 异步任务保存数据至数据库
 * 
 */
public class SaveDataAsyncTask
		extends
		AsyncTask<DataBean, Integer, Boolean> {



	@Override
	protected Boolean doInBackground(DataBean... params) {
		// Only the first bean is stored, and the expansion column is always written as an empty
		// string.
		boolean flag = DataCollectionDao.insert(params[0].getType(),
				params[0].getTerminal_type(), params[0].getTerminal_flag(),
				params[0].getUniqueness_flag(), params[0].getNetwork_ip(),
				params[0].getUserid(), params[0].getStoreid(),
				params[0].getAd_flag(), params[0].getPage_flag(),
				params[0].getTime(), params[0].getChannel_num(), "");

		return flag;
	}


	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Runs on the UI thread with the insert result.
		if (result) {
			Log.i("", "success");
		} else {
			Log.i("", "failure");
		}

	}
}
