/*
 * Mirrors phrase changes between the server and PhraseDao. Each request method sends one phrase
 * operation. When a reply succeeds, onResult routes its "datas" payload to the matching local
 * method: a full sync replaces the stored list, while add, update and delete each touch one row.
 * The local write happens before sendResult, so the Handler sees the reply after the table has
 * changed. memberId is read from UserSession at construction and is used only to build key
 * prefixes.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bean.PhraseItem;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.store.dao.PhraseDao;
import com.obnovia.srv.cntim.preference.UserSession;

public class PhraseHttpInterface extends HandlerTask implements ResultCallback {

	public int memberId = UserSession.getInstance().getMemberId();

	public PhraseHttpInterface(Context ctx, Handler handler, int what,
			String data) {
		super(ctx, handler, what, data);
	}

	@Override
	public void onResult(String method, Object extra, ApiResult result) {
		Bundle bundle = new Bundle();

		try {
			if (result.isSuccess()) {
				JSONObject json = result.getJsonObject();
				// datas is an array for sync and an object for the other three. The wrong shape
				// throws and is printed. A failed reply or an unlisted method changes nothing
				// locally, and the reply is still sent on.
				if ("act=phrase&op=syn_phrase" == method) {
					saveSynPhrases(json.getJSONArray("datas"));
				} else if ("act=phrase&op=del_phrase" == method) {
					deletePhraseLocal(json.getJSONObject("datas"));
				} else if ("act=phrase&op=add_phrase" == method) {
					addPhraseLocal(json.getJSONObject("datas"));
				} else if ("act=phrase&op=update_phrase" == method) {
					updatePhraseLocal(json.getJSONObject("datas"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendResult(bundle, result);
	}

	/**
	 * 同步怪话
	 * 
	 * @param storeId
	 */
	public void requestSynPhrases(int storeId) {
		StoreApiRequest req = null;
		try {
			String method = "act=phrase&op=syn_phrase";
			// The prefix joins memberId and method, so it differs between members.
			String keyPrefix = memberId + method;
			req = new StoreApiRequest("act=phrase&op=syn_phrase", this, null,
					getData(), false, keyPrefix);
			// The storeId argument is sent under the member_id parameter name.
			req.addParam("member_id", String.valueOf(storeId));
			req.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新怪话
	 * 
	 * @param datas
	 */
	public void updatePhraseLocal(JSONObject datas) {
		try {
			// Parse and DAO exceptions are printed here, so onResult still goes on to send the
			// reply.
			PhraseItem phrase = new PhraseItem(datas);
			PhraseDao.getInstance().updatePhrase(getData(), phrase);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除怪话
	 * 
	 * @param datas
	 */
	public void deletePhraseLocal(JSONObject datas) {
		try {
			// A null payload or a missing phrase_id is ignored, and no row is deleted.
			if (null != datas && !datas.isNull("phrase_id")) {
				PhraseDao dao = PhraseDao.getInstance();
				dao.deletePhrase(getData(), datas.getInt("phrase_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新怪话
	 * 
	 * @param phrase
	 */
	public void requestUpdatePhrase(PhraseItem phrase) {
		StoreApiRequest req = null;
		try {
			String method = "act=phrase&op=update_phrase";
			String keyPrefix = memberId + method;
			req = new StoreApiRequest(method, this, null, getData(), false,
					keyPrefix);

			// Each field is converted with String.valueOf, so ids travel as JSON strings. Unlike
			// the add payload, this one carries phrase_id.
			JSONObject jo = new JSONObject();
			jo.put("store_id", String.valueOf(phrase.storeId) // 门店ID
			);
			jo.put("phrase_id", String.valueOf(phrase.phraseId));
			jo.put("member_id", String.valueOf(phrase.memberId));
			jo.put("phrase_content", String.valueOf(phrase.phraseContent));

			req.addParam("phrase", jo.toString());
			System.out.println("update-phrase:" + jo.toString());
			req.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the stored phrases with the synced list through replacePhrases. A null array is
	 * ignored.
	 */
	public void saveSynPhrases(JSONArray jsonarr) {
		if (null != jsonarr) {
			try {
				List<PhraseItem> phraseItems = new ArrayList<PhraseItem>();
				PhraseDao dao = PhraseDao.getInstance();

				for (int i = 0; i < jsonarr.length(); i++) {
					JSONObject jo = jsonarr.getJSONObject(i);
					PhraseItem item = new PhraseItem(jo);
					phraseItems.add(item);
				}
				// Every entry is parsed before replacePhrases runs, so a malformed entry throws
				// before any write and the local list stays as it was.
				dao.replacePhrases(getData(), phraseItems);
			} catch (JSONException e) {
				System.out.println("同步短语返回数据错误！");
				e.printStackTrace();
			}
		}
	}


	/**
	 * 删除当前怪话
	 * 
	 * @param phraseId
	 */
	public void requestDeletePhrase(int phraseId) {
		StoreApiRequest req = null;
		try {
			String method = "act=phrase&op=del_phrase";
			String keyPrefix = memberId + method;
			req = new StoreApiRequest(method, this, null, getData(), false,
					keyPrefix);
			req.addParam("phrase_id", String.valueOf(phraseId));
			req.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加怪话
	 * 
	 * @param phrase
	 */
	public void requestAddPhrase(PhraseItem phrase) {
		StoreApiRequest req = null;
		try {
			String method = "act=phrase&op=add_phrase";
			String keyPrefix = memberId + method;
			req = new StoreApiRequest(method, this, null, getData(), false,
					keyPrefix);

			// The add payload has no phrase_id. addPhraseLocal stores the datas from the reply
			// instead.
			JSONObject jo = new JSONObject();
			jo.put("store_id", String.valueOf(phrase.storeId) // 门店ID
			);
			jo.put("member_id", String.valueOf(phrase.memberId));
			jo.put("phrase_content", String.valueOf(phrase.phraseContent));

			req.addParam("phrase", jo.toString());
			req.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加怪话
	 * 
	 * @param datas
	 */
	public void addPhraseLocal(JSONObject datas) {
		try {
			// This stores the server's copy from the add reply, not the PhraseItem that was sent.
			PhraseItem phrase = new PhraseItem(datas);
			PhraseDao dao = PhraseDao.getInstance();
			dao.insertPhrase(getData(), phrase);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
