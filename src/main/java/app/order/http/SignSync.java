/*
 * Sends sign-in requests for the current member and mirrors their replies into the local sign
 * table. Each request method sends one action with a key built from the member id, getData() and
 * the action path; onResult routes by url, storing a syn_sign list, deleting the sign named in a
 * del_sign reply and completing a pending add_sign. onResult has no branch for quest_sign, so that
 * reply only goes on through sendResult. addSign must precede its reply, since updateSignFromJson
 * fills in the bean it stored.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bean.SignInBean;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.store.dao.SignDao;
import com.obnovia.srv.cntim.preference.UserSession;

public class SignSync extends HandlerTask implements ResultCallback {
	/**
	 * Read once at construction; a later change of session member does not reach keys built by
	 * this instance.
	 */
	public int memberId = UserSession.getInstance().getMemberId();
	/**
	 * The sign given to the latest addSign; updateSignFromJson writes the server's id and time
	 * into it before saving.
	 */
	private SignInBean mCurrentSign;

	public SignSync(Context context, Handler handler, int what, String data) {
		super(context, handler, what,data);
	}

	@Override
	public void onResult(String url, Object userData, ApiResult result) {
		Bundle data = new Bundle();
		try {
			if (result.isSuccess()) {
				JSONObject object = result.getJsonObject();
				if("act=sign&op=syn_sign" == url ){
					
					JSONArray datas = object.getJSONArray("datas");
					this.saveSignList(datas);
				}else if("act=sign&op=del_sign" == url ){
					
					JSONObject datas = object.getJSONObject("datas");
					this.removeSignLocal(datas);
				}else if("act=sign&op=add_sign" == url ){
					
					JSONObject datas = object.getJSONObject("datas");
					this.updateSignFromJson(datas);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		this.sendResult(data, result);
	}

	public void requestSign(int signID) {
		try {
			// e.g. member 7 and data "s1" give the key "7s1act=sign&op=syn_sign".
			String key = memberId+getData()+"act=sign&op=syn_sign";
			StoreApiRequest request = new StoreApiRequest("act=sign&op=syn_sign", this, null,getData(), false, key);
			request.addParam("sign_id", String.valueOf(signID));
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void requestSignList() {
		try {
			String key = memberId+getData()+"act=sign&op=quest_sign";
			StoreApiRequest request = new StoreApiRequest("act=sign&op=quest_sign", this, null,getData(), false, key);

			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null object or a missing or JSON-null sign_id deletes nothing; parse errors are printed
	 * and swallowed.
	 */
	public void removeSignLocal(JSONObject ja) {
		try {
			if (ja != null && !ja.isNull("sign_id")) {
				SignDao dao = SignDao.getInstance();
				int signID = ja.getInt("sign_id");
				dao.deleteSign(getData(),signID);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One element that fails to parse aborts before syncSigns runs, so the DAO gets the whole list
	 * or nothing; a null array does nothing.
	 */
	public void saveSignList(JSONArray array) {
		if (array != null) {
			try {
				ArrayList<SignInBean> acbs = new ArrayList<SignInBean>();
				SignDao dao = SignDao.getInstance();
				for (int i = 0; i < array.length(); i++) {
					JSONObject ja = array.getJSONObject(i);
					SignInBean gb = new SignInBean(ja);
					acbs.add(gb);
				}

				dao.syncSigns(getData(),acbs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void deleteSign(int signID) {
		try {
			// The local row is removed only when the reply arrives, through removeSignLocal with
			// the sign_id the server returns, not the id sent here.
			String key = memberId+getData()+"act=sign&op=del_sign";
			StoreApiRequest request = new StoreApiRequest("act=sign&op=del_sign", this, null,getData(), false, key);
			request.addParam("sign_id", String.valueOf(signID));
			System.out.println("delsign  sign_id==" + signID);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires an earlier addSign on this object; with mCurrentSign still null the assignment
	 * throws, the catch prints it, and nothing is saved.
	 */
	public void updateSignFromJson(JSONObject ja) {
		if (ja != null) {
			try {
				mCurrentSign.signId = ja.getInt("sign_id");
				mCurrentSign.signTime = ja.getInt("sign_time");

				SignDao.getInstance().addSign(getData(),mCurrentSign);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Only the six listed fields are sent, as one JSON string; signId and signTime come back in
	 * the reply. A second addSign before the first reply replaces mCurrentSign, so that reply
	 * would fill in the newer sign.
	 */
	public void addSign(SignInBean sign) {
		this.mCurrentSign = sign;
		try {
			String key = memberId+getData()+"act=sign&op=add_sign";
			StoreApiRequest request = new StoreApiRequest("act=sign&op=add_sign", this, null,getData(), false, key);
			JSONObject jo = new JSONObject();
			jo.put("store_id", sign.storeId);
			jo.put("member_id", sign.memberId);
			jo.put("member_name", sign.memberName);
			jo.put("sign_type", sign.signType);
			jo.put("sign_score", sign.signScore);
			jo.put("sign_day", sign.signDay);
			request.addParam("sign", jo.toString());
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
