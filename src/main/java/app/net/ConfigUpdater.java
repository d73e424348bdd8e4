/*
 * Requests fresh server settings and, when the reply flags an update, saves the returned addresses
 * in the "gps" preferences. requestServerConfig posts the current config version, app version and
 * channel through an UpdateRequest. That request reports back to this object's onResult, which
 * writes the values and then passes the reply on with sendResult. Saved keys are only overwritten
 * with non-empty values, so fields that are missing keep what was stored before.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器配置接口
 */
public class ConfigUpdater extends HandlerTask implements ResultCallback {

	public ConfigUpdater(Context context) {
		super(context, null, 0, "");
	}

	@Override
	public void onResult(String action, Object userData, ApiResult apiResult) {
		// The bundle stays empty. It is forwarded so listeners learn that the request finished,
		// whether or not anything was stored.
		Bundle resultData = new Bundle();
		try {
			if (!apiResult.hasError()) {
				// Defaults to "0", so a reply without an "update" field changes nothing.
				String needUpdate = "0";
				JSONObject json = apiResult.getJson();
				if(!json.isNull("update"))
				{
					needUpdate = json.getString("update");
				}
				// The comparison ignores case, and getString turns a numeric 1 into "1", so either
				// form triggers the write.
				if(needUpdate != null && needUpdate.equalsIgnoreCase("1")) {
					SharedPreferences config = context.getSharedPreferences("gps", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = config.edit();

					// Every key below follows the same rule: a key that is absent, JSON null or an
					// empty string is skipped, and the previously saved value remains.
					if(!json.isNull("version")){
						String value = json.getString("version");
						if(!TextUtils.isEmpty(value)){editor.putString("version", value);}
					}

					if(!json.isNull("server_cnt_mapi")){
						String value = json.getString("server_cnt_mapi");
						if(!TextUtils.isEmpty(value)){editor.putString("server_cnt_mapi", value);}
					}

					if(!json.isNull("server_biz_mapi")){
						String value = json.getString("server_biz_mapi");
						if(!TextUtils.isEmpty(value)){editor.putString("server_biz_mapi", value);}
					}

					if(!json.isNull("server_im")){
						String value = json.getString("server_im");
						if(!TextUtils.isEmpty(value)){editor.putString("server_im", value);}
					}

					if(!json.isNull("server_update")){
						String value = json.getString("server_update");
						if(!TextUtils.isEmpty(value)){editor.putString("server_update", value);}
					}

					if(!json.isNull("server_scan")){
						String value = json.getString("server_scan");
						if(!TextUtils.isEmpty(value)){editor.putString("server_scan", value);}
					}

					if(!json.isNull("server_media")) {
						String value = json.getString("server_media");
						if(!TextUtils.isEmpty(value)){editor.putString("server_media", value);}
					}

					if(!json.isNull("website_app")){
						String value = json.getString("website_app");
						if(!TextUtils.isEmpty(value)){editor.putString("website_app", value);}
					}

					if(!json.isNull("website_shop")){
						String value = json.getString("website_shop");
						if(!TextUtils.isEmpty(value)){editor.putString("website_shop", value);}
					}

					if(!json.isNull("global_shop_domain")){
						String value = json.getString("global_shop_domain");
						if(!TextUtils.isEmpty(value)){editor.putString("global_shop_domain", value);}
					}

					if(!json.isNull("private_servers")){
						String value = json.getString("private_servers");
						if(!TextUtils.isEmpty(value)){editor.putString("private_servers", value);}
					}

					// commit writes synchronously on the calling thread. Nothing is written when
					// update is not "1".
					editor.commit();
				}

			}


		} catch (JSONException e) {
			e.printStackTrace();
		}

		catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after success and after any caught exception, so callers are always notified.
		sendResult(resultData, apiResult);
	}

	/**
	 * 请求新的服务器配置
	 */
	public void requestServerConfig(String version,String channel) {
		try {
			// Fallback that is sent when the package lookup fails.
			String appVersion = "1.0";
			try{
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
				appVersion = packInfo.versionName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}

			// The values are joined into a form-encoded body exactly as given.
			String postData = "version=" + version + "&app_version=" + appVersion + "&app_channel=" + channel + "&app_type=android" ;
			UpdateRequest confUpdater = new UpdateRequest(postData, this, null);
			confUpdater.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
