/*
 * Fetches the transition-ad settings from the server and stores them in the "transition_ad"
 * preferences, downloading the ad image first when the reported time is not "0".
 * requestTransitionAd starts a StoreApiRequest with this object as its callback, and onResult
 * handles the reply before passing it on through sendResult. Both methods compare DbManager's
 * current generation with the one captured in the constructor and stop once it has grown. A failed
 * reply triggers another request when FeatureFlags.checkRateLimit allows it.
 */
package app.order.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiResult;
import app.net.FileTransferManager;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.net.http.DownloadCallback;
import app.store.db.DbManager;
import app.util.SystemUtil;
import com.obnovia.lib.xxcnt.service.FeatureFlags;
import com.obnovia.srv.cntim.constants.IMConstants;

public class TransitionAdManager extends HandlerTask implements ResultCallback {

	/**
	 * Ends with a separator, so onResult appends a file name directly.
	 */
	private String photoDir;
	/**
	 * The DbManager generation at construction time; onResult and requestTransitionAd stop once
	 * the current generation is larger.
	 */
	private int generation;

	public TransitionAdManager(Context context, Handler handler, int what, String data) {
		super(context, handler, what, data);
		this.photoDir = SystemUtil.getPicturesDirectory() + File.separator + "qqcg" + File.separator + "photo" + File.separator;
		this.generation = DbManager.getGeneration();
	}

	@Override
	public void onResult(String action, Object userData, ApiResult result) {
		// Returns before sendResult, so a stale manager reports nothing to its handler.
		if (DbManager.getGeneration() > generation) return;
		Bundle args = new Bundle();
		try {
			if (result.isSuccess()) {
				// Compares references, so this matches only when action is the interned constant
				// itself, which is what requestTransitionAd passes.
				if (ApiConstants.TRANSITION_AD_GET_INFO == action) {
					JSONObject datas = result.getJson().getJSONObject("datas");
					final SharedPreferences shar = context.getSharedPreferences("transition_ad", Context.MODE_PRIVATE);
					if (!datas.isNull("transition_ad_time")) {
						final String transitionAdTime = datas.getString("transition_ad_time");
						final String transitionAdUrl = datas.getString("transition_ad_url");
						// A time of "0" stores the time and url without any download, and leaves
						// any earlier transition_ad_img entry untouched.
						if (transitionAdTime.equals("0")) {
							SharedPreferences.Editor editor = shar.edit();
							editor.putString("transition_ad_time", transitionAdTime);
							editor.putString("transition_ad_url", transitionAdUrl);
							editor.commit();
						} else {
							String transitionAdImg = datas.getString("transition_ad_img");
							String[] tmps = transitionAdImg.split("/");
							// Uses the last path segment plus .temp; for .../ad/a.jpg the stored
							// path is photoDir + "a.jpg.temp".
							final String filepath = photoDir + tmps[tmps.length - 1] + ".temp";
							FileTransferManager fm = new FileTransferManager();
							fm.initialize(context, IMConstants.uploadUrl, "qqcg" + File.separator + "photo");
							fm.downloadFileTo(transitionAdImg, transitionAdImg, null, new DownloadCallback<File>() {
								@Override
								public void onFailure(Throwable t, String strMsg) {
									super.onFailure(t, strMsg);
									// Both callbacks store the same three values, so the image
									// path is recorded whether or not the download succeeds.
									SharedPreferences.Editor editor = shar.edit();
									editor.putString("transition_ad_time", transitionAdTime);
									editor.putString("transition_ad_img", filepath);
									editor.putString("transition_ad_url", transitionAdUrl);
									editor.commit();
								}

								@Override
								public void onSuccess(File file) {
									super.onSuccess(file);
									SharedPreferences.Editor editor = shar.edit();
									editor.putString("transition_ad_time", transitionAdTime);
									editor.putString("transition_ad_img", filepath);
									editor.putString("transition_ad_url", transitionAdUrl);
									editor.commit();
								}
							});
						}
					}
				}

			} else {
				if (ApiConstants.TRANSITION_AD_GET_INFO == action) {
					// Retries only when the rate-limit check for this key passes;
					// requestTransitionAd then rechecks the generation.
					if (FeatureFlags.checkRateLimit("HTTP_METHOD_TRANSITION_AD_SYNC")) {
						requestTransitionAd();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached after a caught exception, always with an empty Bundle.
		sendResult(args, result);
	}

	public void requestTransitionAd() {
		try {
			if (DbManager.getGeneration() > generation) return;
			StoreApiRequest request = new StoreApiRequest(ApiConstants.TRANSITION_AD_GET_INFO, this, null, getData(), false, null);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false for a missing, empty or unreadable file, using FileInputStream.available() as
	 * the file size.
	 */
	public boolean isFileNonEmpty(String filePath) {
		try {
			File file = new File(filePath);
			long length;
			if (!file.exists()) return false;
			FileInputStream fis = new FileInputStream(file);
			length = fis.available();
			fis.close();
			return length > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
