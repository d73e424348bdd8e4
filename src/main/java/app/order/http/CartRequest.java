/*
 * Sends shopping-cart actions to the store API, all on one endpoint with the operation chosen by
 * an "action" parameter, and hands every reply back unchanged through sendResult. Each public
 * method builds one StoreApiRequest with this object as callback, adds its parameters and starts
 * it; onResult does no parsing, so callers read the ApiResult themselves. Most methods also send
 * the session's longitude and latitude as plain decimal strings cut to 9 and 10 characters.
 * addCart, selectPickPoint, buyAgain, getShopCouponList, takeCoupon and changeAgentMember send
 * without the network check the other methods make.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import com.obnovia.srv.cntim.preference.UserSession;

/**
 * 购物车
 * 
 * 
 */
public class CartRequest extends HandlerTask implements ResultCallback {

    public CartRequest(Context context, Handler handler, int what, String data) {
        super(context, handler, what, data);
    }

    @Override
    public void onResult(String url, Object userData, ApiResult result) {
        // onResult looks neither at url nor at the action, so replies of different actions reach
        // the handler in the same form and are not told apart here.
        Bundle data = new Bundle();

        this.sendResult(data,result);
    }

    /**
     * 加载购物车
     */
    public void loadCart(String order_type) {
        // Offline, no request is made and so no onResult or sendResult follows; the handler
        // receives nothing for this call.
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            try {
                // Only loadCart and changeCartGoodsNum pass order_type as the extra constructor
                // argument; the other actions use the shorter form.
                StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "", order_type);
                request.addParam("action", "index");
                // toPlainString avoids exponent form, and the cut truncates rather than rounds:
                // e.g. "116.397128456" (13 characters) becomes "116.39712" (9).
                BigDecimal lngDecimal = new BigDecimal(UserSession.getInstance().getLongitude());
                String lng = lngDecimal.toPlainString();
                // The limit counts sign and integer digits too, so "-116.397128" becomes
                // "-116.3971" with only four decimals left.
                if (lng.length() > 9) {
                    lng = lng.substring(0, 9);
                }

                BigDecimal latDecimal = new BigDecimal(UserSession.getInstance().getLatitude());
                String lat = latDecimal.toPlainString();
                // Latitude gets one more character: e.g. "39.9165269876" becomes "39.9165269" (10
                // characters).
                if (lat.length() > 10) {
                    lat = lat.substring(0, 10);
                }

                request.addParam("lng", lng);
                request.addParam("lat", lat);
                request.start();
            } catch (Exception e) {
                // Any exception while building or starting the request is only printed; no reply
                // follows, so the handler hears nothing.
                e.printStackTrace();
            }
        }
    }

    /**
     * 修改购物车商品数量
     *
     * @param gs_id
     * @param num
     */
    public void changeCartGoodsNum(String gs_id, float num, String order_type) {
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            try {
                StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "", order_type);
                request.addParam("action", "changeCartGoodsNum");
                request.addParam("gs_id", gs_id);
                // num goes as Java's float text, e.g. 2f as "2.0" and 0.5f as "0.5", unlike
                // submitCart, which formats through StringUtils2.
                request.addParam("num", "" + num);
                BigDecimal lngDecimal = new BigDecimal(UserSession.getInstance().getLongitude());
                String lng = lngDecimal.toPlainString();
                if (lng.length() > 9) {
                    lng = lng.substring(0, 9);
                }

                BigDecimal latDecimal = new BigDecimal(UserSession.getInstance().getLatitude());
                String lat = latDecimal.toPlainString();
                if (lat.length() > 10) {
                    lat = lat.substring(0, 10);
                }

                request.addParam("lng", lng);
                request.addParam("lat", lat);
                request.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置有优惠信息商品的组合方式
     *
     * @param gs_id
     * @param mj_id
     */
    public void changeCartGoodsMjId(String gs_id, int mj_id) {
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            try {
                StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
                request.addParam("action", "changeCartGoodsMjId");
                request.addParam("gs_id", gs_id);
                // mj_id is sent as its decimal text with no range check in this code.
                request.addParam("mj_id", "" + mj_id);
                BigDecimal lngDecimal = new BigDecimal(UserSession.getInstance().getLongitude());
                String lng = lngDecimal.toPlainString();
                if (lng.length() > 9) {
                    lng = lng.substring(0, 9);
                }

                BigDecimal latDecimal = new BigDecimal(UserSession.getInstance().getLatitude());
                String lat = latDecimal.toPlainString();
                if (lat.length() > 10) {
                    lat = lat.substring(0, 10);
                }

                request.addParam("lng", lng);
                request.addParam("lat", lat);
                request.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 全选
     */
    public void checkAll(int flag) {
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            try {
                StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
                request.addParam("action", "checkAll");
                // Any int is passed through as select_state; nothing here limits it to 0 or 1.
                request.addParam("select_state", "" + flag);
                BigDecimal lngDecimal = new BigDecimal(UserSession.getInstance().getLongitude());
                String lng = lngDecimal.toPlainString();
                if (lng.length() > 9) {
                    lng = lng.substring(0, 9);
                }

                BigDecimal latDecimal = new BigDecimal(UserSession.getInstance().getLatitude());
                String lat = latDecimal.toPlainString();
                if (lat.length() > 10) {
                    lat = lat.substring(0, 10);
                }

                request.addParam("lng", lng);
                request.addParam("lat", lat);
                request.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 勾选购物车商品
     *
     * @param gs_id
     * @param flag 1:选中; 0:不选
     */
    public void setCartGoodsChecked(String gs_id, int flag) {
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            try {
                StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
                request.addParam("action", "checkCartGoods");
                request.addParam("gs_id", gs_id);
                // Follows the documented meaning: 1 selects the goods, 0 clears the selection.
                request.addParam("select_state", "" + flag);
                BigDecimal lngDecimal = new BigDecimal(UserSession.getInstance().getLongitude());
                String lng = lngDecimal.toPlainString();
                if (lng.length() > 9) {
                    lng = lng.substring(0, 9);
                }

                BigDecimal latDecimal = new BigDecimal(UserSession.getInstance().getLatitude());
                String lat = latDecimal.toPlainString();
                if (lat.length() > 10) {
                    lat = lat.substring(0, 10);
                }

                request.addParam("lng", lng);
                request.addParam("lat", lat);
                request.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 店铺商品全选
     *
     * @param store_id
     * @param flag 1: 全选; 0:  全不选
     */
    public void setMultiChecked(String store_id, int flag) {
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            try {
                StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
                request.addParam("action", "checkMulti");
                // The store id travels under gs_id, the key the per-goods actions use; the request
                // is told apart only by action checkMulti.
                request.addParam("gs_id", store_id);
                request.addParam("select_state", "" + flag);
                BigDecimal lngDecimal = new BigDecimal(UserSession.getInstance().getLongitude());
                String lng = lngDecimal.toPlainString();
                if (lng.length() > 9) {
                    lng = lng.substring(0, 9);
                }

                BigDecimal latDecimal = new BigDecimal(UserSession.getInstance().getLatitude());
                String lat = latDecimal.toPlainString();
                if (lat.length() > 10) {
                    lat = lat.substring(0, 10);
                }

                request.addParam("lng", lng);
                request.addParam("lat", lat);
                request.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除购物车商品
     *
     * @param gs_id
     */
    public void deleteCartGoods(String gs_id) {
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            try {
                StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
                // Only the goods id and location are sent; the removal itself happens on the
                // server.
                request.addParam("action", "delCartGoods");
                request.addParam("gs_id", gs_id);
                BigDecimal lngDecimal = new BigDecimal(UserSession.getInstance().getLongitude());
                String lng = lngDecimal.toPlainString();
                if (lng.length() > 9) {
                    lng = lng.substring(0, 9);
                }

                BigDecimal latDecimal = new BigDecimal(UserSession.getInstance().getLatitude());
                String lat = latDecimal.toPlainString();
                if (lat.length() > 10) {
                    lat = lat.substring(0, 10);
                }

                request.addParam("lng", lng);
                request.addParam("lat", lat);
                request.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 结算
     *
     * @param gsNum
     * @param ischecked 本地true网络结算默认传false
     */
    public void submitCart(Hashtable<String, Float> gsNum, boolean ischecked) {
        // Sends the id to quantity map as a JSON array in cart_data, e.g. {"A1": 2.5} becomes one
        // object with gs_id "A1" and num from StringUtils2.formatFloatThreePlaces. With ischecked
        // true, zero quantities are left out; with false every entry is sent.
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            try {
                StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
                JSONArray ja = new JSONArray();
                for (Map.Entry<String, Float> entry : gsNum.entrySet()) {
                    // Only an exact 0 is skipped; 0.001 is still sent. Neither map type holds null
                    // values, so unboxing a stored entry cannot fail.
                    if (ischecked && entry.getValue() == 0)
                        continue;
                    JSONObject obj = new JSONObject();
                    obj.put("gs_id", entry.getKey());
                    obj.put("num", StringUtils2.formatFloatThreePlaces(entry.getValue()));
                    ja.put(obj);
                }
                request.addParam("action", "submitCart");
                BigDecimal lngDecimal = new BigDecimal(UserSession.getInstance().getLongitude());
                String lng = lngDecimal.toPlainString();
                if (lng.length() > 9) {
                    lng = lng.substring(0, 9);
                }

                BigDecimal latDecimal = new BigDecimal(UserSession.getInstance().getLatitude());
                String lat = latDecimal.toPlainString();
                if (lat.length() > 10) {
                    lat = lat.substring(0, 10);
                }

                request.addParam("lng", lng);
                request.addParam("lat", lat);
                // Added after the location; an empty map, or one with only zero quantities and
                // ischecked true, sends "[]".
                request.addParam("cart_data", ja.toString());
                request.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 结算
     *
     * @param gsNum
     * @param ischecked
     */
    public void submitCart(ConcurrentHashMap<String, Float> gsNum, boolean ischecked) {
        // Same body as the Hashtable overload; ConcurrentHashMap iteration tolerates changes made
        // during the loop, so entries put meanwhile may or may not be sent.
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            try {
                StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
                JSONArray ja = new JSONArray();
                for (Map.Entry<String, Float> entry : gsNum.entrySet()) {
                    if (ischecked && entry.getValue() == 0)
                        continue;
                    JSONObject obj = new JSONObject();
                    obj.put("gs_id", entry.getKey());
                    obj.put("num", StringUtils2.formatFloatThreePlaces(entry.getValue()));
                    ja.put(obj);
                }
                request.addParam("action", "submitCart");
                BigDecimal lngDecimal = new BigDecimal(UserSession.getInstance().getLongitude());
                String lng = lngDecimal.toPlainString();
                if (lng.length() > 9) {
                    lng = lng.substring(0, 9);
                }

                BigDecimal latDecimal = new BigDecimal(UserSession.getInstance().getLatitude());
                String lat = latDecimal.toPlainString();
                if (lat.length() > 10) {
                    lat = lat.substring(0, 10);
                }

                request.addParam("lng", lng);
                request.addParam("lat", lat);
                request.addParam("cart_data", ja.toString());
                request.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加入购物车
     *
     * @param gsId
     * @param num
     */
    public void addCart(String gsId, float num) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
            request.addParam("action", "addCart");
            // The id goes under goods_barcode rather than gs_id, and no location is sent.
            request.addParam("goods_barcode", gsId);
            // Same float text as changeCartGoodsNum, e.g. 1f is sent as "1.0".
            request.addParam("num", "" + num);
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选中自提点
     * @param pick_id
     * @param store_id
     */
    public void selectPickPoint(String pick_id,String store_id) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
            request.addParam("action", "selectPickPoint");
            request.addParam("pick_id", pick_id);
            // freight_type is fixed at "1" for this call, sent with the pick point and store.
            request.addParam("freight_type","1");
            request.addParam("select_store_id",store_id);
            BigDecimal lngDecimal = new BigDecimal(UserSession.getInstance().getLongitude());
            String lng = lngDecimal.toPlainString();
            if(lng.length()>9){
                lng = lng.substring(0,9);
            }

            BigDecimal latDecimal = new BigDecimal(UserSession.getInstance().getLatitude());
            String lat = latDecimal.toPlainString();
            if(lat.length()>10){
                lat = lat.substring(0,10);
            }

            request.addParam("lng", lng);
            request.addParam("lat", lat);
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择配送方式
     * @param type
     */
    public void selectFreightType(int type) {
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            try {
                StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
                request.addParam("action", "selectFreightType");
                // type is sent unchanged as decimal text; no value check is made here.
                request.addParam("freight_type", type+"");
                BigDecimal lngDecimal = new BigDecimal(UserSession.getInstance().getLongitude());
                String lng = lngDecimal.toPlainString();
                if(lng.length()>9){
                    lng = lng.substring(0,9);
                }

                BigDecimal latDecimal = new BigDecimal(UserSession.getInstance().getLatitude());
                String lat = latDecimal.toPlainString();
                if(lat.length()>10){
                    lat = lat.substring(0,10);
                }

                request.addParam("lng", lng);
                request.addParam("lat", lat);
                request.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 再来一单
     *
     * @param order_id
     */
    public void buyAgain(String order_id) {
        try {
            // Only the order id is sent, with neither location nor network check.
            StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
            request.addParam("action", "buyAgain");
            request.addParam("order_id", order_id);
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 领券中心列表
     *
     * @param storeId
     */
    public void getShopCouponList(int storeId) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
            request.addParam("action", "getShopCouponCenterList");
            // The store goes as select_store_id, the same key selectPickPoint uses.
            request.addParam("select_store_id", storeId + "");
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 领取优惠劵
     *
     * @param id
     */
    public void takeCoupon(int id) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
            request.addParam("action", "takeCoupon");
            // The coupon id is sent as decimal text.
            request.addParam("id", id + "");
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换代客下单账号列表
     *
     * @param member_id
     */
    public void changeAgentMember(String member_id) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
            request.addParam("action", "changeAgentMember");
            // The member id goes under agent_member_id; no location is attached.
            request.addParam("agent_member_id", member_id);
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空购物车
     */
    public void clearCart() {
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            try {
                StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
                // Only the action is sent, without location.
                request.addParam("action", "clearCart");
                request.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
