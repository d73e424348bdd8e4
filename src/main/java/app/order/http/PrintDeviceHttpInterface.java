/*
 * Downloads printer configuration and stores it locally through PrintDeviceDao. onResult reads
 * "datas" from any successful reply, saves printers when the reply is for the printer query, then
 * broadcasts a download notice. Before saving, the server's deleted ids are removed, and every
 * saved list starts with a built-in cashier printer entry ahead of the server's printers.
 */
package app.order.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bean.PrintBean;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.AccountManager2;
import app.store.dao.PrintDeviceDao;
import com.obnovia.srv.cntim.preference.UserSession;

public class PrintDeviceHttpInterface extends HandlerTask implements ResultCallback {

	public int memberId = UserSession.getInstance().getMemberId();
	public static final String TAG = "PrintDeviceHttpInterface";

	public PrintDeviceHttpInterface(Context ctx, Handler handler, int what,
			String data) {
		super(ctx, handler, what, data);
	}

	@SuppressLint("LongLogTag")
	@Override
	public void onResult(String method, Object extra, ApiResult result) {
		Bundle bundle = new Bundle();
		try {
			if (result.isSuccess()) {
				JSONObject json = result.getJsonObject();
				// datas is read before the method check, so a successful reply without it throws
				// and skips the broadcast below.
				JSONObject jdata = json.getJSONObject("datas");
				if ("act=CashierPrint&op=getPrintDevices" == method) {
						json.getString("version");
						boolean hasmore = json.getBoolean("hasmore");
						if (!savePrintDevices(jdata, hasmore)) {
							Log.v(TAG, "插入数据库失败");
						}
				}
				// The broadcast is sent even when saving failed, as long as the reply was a
				// success.
				Intent intent = new Intent();
				intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownPrintData");
				context.sendBroadcast(intent);//发送广播
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendResult(bundle, result);
	}

	/**
	 * 查询打印机信息
	 */
	public void requestPrintDevices() {
		MemberHttpRequest req = null;
		try {
			String method = "act=CashierPrint&op=getPrintDevices";
			String keyPrefix = memberId + method;

			// This request goes through MemberHttpRequest rather than StoreApiRequest, with a key
			// prefix built from memberId.
			req = new MemberHttpRequest("act=CashierPrint&op=getPrintDevices", this, null,
					getData(), false, keyPrefix);
			req.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存最新打印机信息
	 * 
	 * @throws JSONException
	 * 
	 */
	private boolean savePrintDevices(JSONObject jdata, boolean hasMore) throws JSONException {
		List<PrintBean> beans = new ArrayList<PrintBean>();
		//把收银自带打印机加入列表
		PrintBean localNode = new PrintBean();
		// The local cashier printer is rebuilt on every sync with number 1 and state 1.
		localNode.printNum = 1;
		localNode.printState = 1;
		localNode.printName = "收银打印机";
		// Integer.valueOf throws NumberFormatException on a non-numeric store id. onResult's catch
		// then prints it, and nothing is deleted or saved.
		localNode.storeId = Integer.valueOf(AccountManager2.getInstance().getStoreIdString());
		beans.add(localNode);

		PrintDeviceDao dao = PrintDeviceDao.getInstance();
		
		JSONArray delitems = jdata.getJSONArray("ditems");//先处理要删除打印机信息
		String[] delIds = new String[delitems.length()];
		for(int i = 0; i < delitems.length(); i++){
			delIds[i] = delitems.getString(i);
		}
		// Deletions are applied before the save, so an id listed in both ditems and citems ends up
		// stored.
		dao.deletePrintDevices(getData(), delIds);
		
		JSONArray citems = jdata.getJSONArray("citems");//再处理要新增或修改的打印机信息		
		for (int i = 0; i < citems.length(); i++) {
			JSONObject jo = citems.getJSONObject(i);
			PrintBean bean = new PrintBean(jo);
			beans.add(bean);
		}
		dao.savePrintDevices(getData(), beans);
		
		return true;
	}



}
