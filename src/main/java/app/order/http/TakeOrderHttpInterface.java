/*
 * Backs up held orders to the server and marks them as synced locally. addOrder and modifyOrder
 * remember the OrderItem in the order field and send its fields. On success, onResult stores the
 * server's take_order_id into that item for an add, then, for either action, calls
 * TakeOrderDao.updateIsSync with it. A failed add or modify shows a Toast with the server's
 * message. queryOrder and the pickup-goods methods only send requests, and their replies, like
 * every other, go through sendResult with an empty Bundle.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import app.bean.OrderItem;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.AccountManager2;
import app.store.dao.TakeOrderDao;

import org.json.JSONObject;

public class TakeOrderHttpInterface extends HandlerTask implements ResultCallback {
    /**
     * Holds the order from the latest addOrder or modifyOrder call. onResult acts on whatever it
     * holds when a reply arrives, so if a second add or modify starts before the first reply, both
     * replies act on the second order.
     */
    private OrderItem order;


    public TakeOrderHttpInterface(Context context, Handler handler, int messageId, String data) {
        super(context, handler, messageId, data);
    }

    @Override
    public void onResult(String action, Object userData, ApiResult apiResult) {
        Bundle outData = new Bundle();
        try {
            if (apiResult.isSuccess()) {
                JSONObject json = apiResult.getJsonObject();
                if ("act=TakeOrder&op=add" == action) {
                    // The server id is written into order.takeOrderId before updateIsSync runs, so
                    // a later modifyOrder on the same object sends it as take_order_id.
                    String takeOrderId = json.getJSONObject("datas").getString("take_order_id");
                    order.takeOrderId = takeOrderId;
                    TakeOrderDao.getInstance().updateIsSync(order);
                } else if ("act=TakeOrder&op=modify" == action) {
                    TakeOrderDao.getInstance().updateIsSync(order);
                }
            } else {
                if ("act=TakeOrder&op=add" == action || "act=TakeOrder&op=modify" == action) {
                    Toast.makeText(getContext(), "挂单数据备份到云服务发生异常：" + apiResult.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // A missing datas or take_order_id key ends here: updateIsSync is not called, and the
            // result is still forwarded.
            e.printStackTrace();
        }

        sendResult(outData, apiResult);
    }


    /**
     * 修改挂单
     */
    public void modifyOrder(OrderItem order) {
        this.order = order;
        try {

            MemberHttpRequest httpRequest = new MemberHttpRequest(
                    "act=TakeOrder&op=modify", this, null, getData(),
                    20000);
            // A modify sends the id, the status flags, the text fields and the child list, but not
            // price, goods, member data or device, which only addOrder sends.
            httpRequest.addParam("take_order_id", "" + order.takeOrderId);
            httpRequest.addParam("status", "" + order.status);
            httpRequest.addParam("printed", "" + order.printed);
            httpRequest.addParam("remarks", order.remarks);
            httpRequest.addParam("name", order.customerName);
            httpRequest.addParam("operationer", order.operator);
            httpRequest.addParam("tags", order.tags);

            // The children are sent as one JSON string built by the OrderItem.
            String childrenJson = order.getChildrenJson();
            httpRequest.addParam("child", childrenJson);
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void queryOrder() {
        try {
            MemberHttpRequest httpRequest = new MemberHttpRequest(
                    "act=TakeOrder&op=query", this, null, getData(),
                    20000);
            // The store id comes from AccountManager2 here, while addOrder uses the order's own
            // storeId.
            httpRequest.addParam("storeid", AccountManager2.getInstance().getStoreIdString());
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 添加挂单
     */
    public void addOrder(OrderItem order) {
        this.order = order;
        try {
            MemberHttpRequest httpRequest = new MemberHttpRequest(
                    "act=TakeOrder&op=add", this, null, getData(),
                    20000);

            httpRequest.addParam("status", "" + order.status);
            httpRequest.addParam("printed", "" + order.printed);
            httpRequest.addParam("remarks", order.remarks);
            httpRequest.addParam("price", "" + order.price);
            httpRequest.addParam("name", order.customerName);
            httpRequest.addParam("member_data", order.memberData);
            httpRequest.addParam("goods_data", order.goodsData);
            httpRequest.addParam("device_id", order.deviceId);
            httpRequest.addParam("operationer", order.operator);
            httpRequest.addParam("storeid", order.storeId);
            // Numbers become text by concatenation, so a pickupId of 0 is sent as "0", not left
            // out.
            httpRequest.addParam("pickup_id", "" + order.pickupId);
            httpRequest.addParam("tags", order.tags);
            httpRequest.addParam("time", "" + order.time);
            String childrenJson = order.getChildrenJson();
            httpRequest.addParam("child", childrenJson);
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void queryPickupGoods(String goodsId) {
        try {
            MemberHttpRequest httpRequest = new MemberHttpRequest(
                    "act=GoodsPrice&op=queryPickup", this, null, getData(),
                    20000);
            httpRequest.addParam("goods_id", goodsId);
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void modifyPickupGoods(String json) {
        try {
            MemberHttpRequest httpRequest = new MemberHttpRequest(
                    "act=GoodsPrice&op=modifyPickup", this, null, getData(),
                    20000);
            // body is sent exactly as given; nothing here checks that it is valid JSON.
            httpRequest.addParam("body", json);
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
