package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.store.dao.VersionDao;

/**
 * Asks the server for the store's goods expiry data from the stored "goodsexp" version and
 * passes the reply to the handler.
 */
public class GoodsExpSync extends HandlerTask implements ResultCallback {

    public GoodsExpSync(Context context, Handler handler, int what, String data) {
        super(context, handler, what, data);
    }

    @Override
    public void onResult(String tag, Object extra, ApiResult result) {
        sendResult(new Bundle(), result);
    }

    public void startSync() {
        try {
            StoreApiRequest request = new StoreApiRequest("act=goods_exp&op=syncdata", this, null, getData(), false, null);
            request.addParam("version", VersionDao.getInstance().findVersion(getData(), "goodsexp"));
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
