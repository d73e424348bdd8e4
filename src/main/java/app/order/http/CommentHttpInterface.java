/*
 * Sends store comment requests and passes every reply, unchanged, to the caller. Each request
 * method builds a StoreApiRequest with an act/op pair, registers this object as its callback and
 * starts it. onResult wraps the ApiResult with an empty Bundle through sendResult, so the
 * receiving Handler parses the result. Exceptions thrown while building or starting a request are
 * printed and not rethrown.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import org.json.JSONObject;

import app.bean.CommentBean;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import com.obnovia.srv.cntim.preference.UserSession;

public class CommentHttpInterface extends HandlerTask implements ResultCallback {

	public int memberId = UserSession.getInstance().getMemberId();

	public CommentHttpInterface(Context ctx, Handler handler, int what,
			String data) {
		super(ctx, handler, what, data);
	}

	@Override
	public void onResult(String method, Object extra, ApiResult result) {
		// No fields go into the bundle, so the receiver reads everything from the result itself.
		Bundle bundle = new Bundle();
		sendResult(bundle, result);
	}

	/**
	 * 获取评价信息
	 */
	public void requestRate() {
		StoreApiRequest req = null;
		try {
			// These requests use the four-argument StoreApiRequest with no key prefix.
			req = new StoreApiRequest("act=comment&op=getrate", this, null,
					getData());
			req.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取评价信息
	 * 
	 * @param start
	 *            获取的评价信息，起始条数。
	 */
	public void requestComments(int start) {
		StoreApiRequest req = null;
		try {
			req = new StoreApiRequest("act=comment&op=getdata", this, null,
					getData());
			// start is the offset of the first comment wanted. A caller paging through comments
			// passes the number it has already loaded.
			req.addParam("start", String.valueOf(start));
			req.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加一条评论
	 * 
	 * @param comment
	 */
	public void requestAddComment(CommentBean comment) {
		StoreApiRequest req = null;
		try {
			req = new StoreApiRequest("act=comment&op=addcomment", this, null,
					getData());

			// The whole comment is serialized into one JSON object and sent as the single
			// "comment" parameter. Images go in as the array that CommentBean.toJsonArray builds.
			JSONObject jo = new JSONObject();
			jo.put("store_id", comment.storeId //门店ID
			);
			jo.put("store_name", comment.storeName);//门店名称
			jo.put("member_id", comment.memberId);//会员ID
			jo.put("member_name", comment.memberName);//会员名称
			jo.put("content", comment.content);// 评价内容
			jo.put("rate",comment.rate);//评论等级（评价等级）
			jo.put("img", comment.toJsonArray());

			req.addParam("comment", jo.toString());
			req.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
