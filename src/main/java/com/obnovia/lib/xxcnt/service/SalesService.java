/*
 * Sends sales-item requests through SalesHttpInterface tasks. The constructor writes its arguments
 * into static fields, so the latest instance's values are shared by all instances, and the static
 * newSalesTask reads the static context. The update and add requests serialize a SalesBean into
 * JSON text, each with its own key set. Deletes send ids as a comma-separated string.
 */
package com.obnovia.lib.xxcnt.service;

import android.content.Context;
import android.os.Handler;

import app.bean.SalesBean;
import app.order.http.SalesHttpInterface;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesService {
    public static final String serviceName = "SalesCenterService";
    public static Context context = null;
    public static Handler handler = null;

    public SalesService(Context context, Handler handler) {
        super();
        this.context = context;
        this.handler = handler;
    }

    /**
     * Both sync calls use a null handler and request code 0. They differ only in the request
     * method they call: requestSync here, sendSyncData below.
     */
    public void syncSales(String session, String version) {
        newSalesTask(session, null, 0).requestSync(version);
    }

    public void syncSalesData(String session, String version) {
        newSalesTask(session, null, 0).sendSyncData(version);
    }

    public static SalesHttpInterface newSalesTask(String session, Handler handler, int requestCode) {
        return new SalesHttpInterface(context, handler, requestCode, session);
    }

    public void updateSalesItem(String session, SalesBean salesItem, Handler handler, int requestCode) {
        // Only the changeable fields are sent, keyed by sales_id. A JSONException is reported, and
        // the JSON built so far is still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("sales_id", salesItem.salesId);
            json.put("newprice", salesItem.newPrice);
            json.put("start_time", salesItem.startTime);
            json.put("end_time", salesItem.endTime);
            json.put("num", salesItem.num);
            json.put("islongtime", salesItem.longTime);
        } catch (JSONException e) {
            e.printStackTrace();
            MobclickAgent.reportError(context, e);
        }
        newSalesTask(session, handler, requestCode).updateSales(json.toString());
    }

    public void addSalesItem(String session, SalesBean salesItem, Handler handler, int requestCode) {
        // Adding sends the full item, including goods id, title, URL and both prices, but no
        // sales_id.
        JSONObject json = new JSONObject();
        try {
            json.put("goodsname", salesItem.salesTitle);
            json.put("goodsurl", salesItem.goodsUrl);
            json.put("oldprice", salesItem.oldPrice);
            json.put("newprice", salesItem.newPrice);
            json.put("start_time", salesItem.startTime);
            json.put("end_time", salesItem.endTime);
            json.put("num", salesItem.num);
            json.put("gid", salesItem.goodsId);
            json.put("islongtime", salesItem.longTime);
            json.put("create_time", salesItem.createTime);
        } catch (JSONException e) {
            e.printStackTrace();
            MobclickAgent.reportError(context, e);
        }
        newSalesTask(session, handler, requestCode).addSales(json.toString());
    }

    public void deleteSalesItems(String session, List<SalesBean> salesBeanList, Handler handler, int requestCode) {
        // Ids are joined with commas and no trailing comma: 4 and 12 give "4,12". An empty list
        // sends the empty string.
        String ids = "";
        for (int i = 0; i < salesBeanList.size(); i++) {
            if (i < salesBeanList.size() - 1) {
                ids += salesBeanList.get(i).salesId + ",";
            } else if (i == salesBeanList.size() - 1) {
                ids += salesBeanList.get(i).salesId;
            }
        }
        newSalesTask(session, handler, requestCode).deleteSales(ids);
    }

    public void deleteSalesItem(String session, int salesId, Handler handler, int requestCode) {
        // The id goes out as its decimal string through deleteSales.
        String ids = salesId + "";
        newSalesTask(session, handler, requestCode).deleteSales(ids);
    }
}
