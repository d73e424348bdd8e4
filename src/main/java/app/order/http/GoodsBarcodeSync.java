package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;

/**
 * Asks the server for the barcodes of one goods and passes each reply to the handler.
 */
public class GoodsBarcodeSync extends HandlerTask implements ResultCallback {

    public GoodsBarcodeSync(Context context, Handler handler, int what, String data) {
        super(context, handler, what, data);
    }

    @Override
    public void onResult(String tag, Object extra, ApiResult result) {
        sendResult(new Bundle(), result);
    }

    public void syncByGoodsId(String goodsId) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=goods_barcode&op=syncdata", this, null, getData(), false, null);
            request.addParam("goods_id", goodsId);
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
