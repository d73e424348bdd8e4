/*
 * Sends the shopping-cart actions of the store API. Each action method builds a StoreApiRequest,
 * mostly on the act=Cart&op=index endpoint, adds its fields and starts it with this instance as
 * the callback. All requests except queryCartPrice also send the current cash index, read from
 * StoreInfo for the store id that AccountManager2 holds, together with a reqTime value. Many of
 * them also send the session's longitude and latitude, cut to a fixed length. Every reply,
 * whatever its action, comes back through onResult and on to the handler and message code given to
 * the constructor. Several methods send nothing when NetworkUtils reports no connection, and any
 * exception raised while a request is built or started is printed and swallowed, so the handler
 * then gets no message.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.bean.GoodsBean2;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import com.obnovia.srv.cntim.preference.UserSession;

/**
 * 购物车接口
 */
public class CartApi extends HandlerTask implements ResultCallback {
    
    /**
     * 获取购物车的基本信息和商品
     *
     * @param requestTime 请求时间
     */
    public void loadCart(String requestTime) {
        // When offline, the method returns without sending anything and without any callback, so
        // the handler receives no message for this call.
        if (NetworkUtils.isNetworkConnected(context)) {
            try {
                // The last constructor argument is requestTime joined as text with the cash index.
                // For example, requestTime "500" and cash index 2 give "5002". submitCartGoods and
                // changeCartGoodsNum build the same kind of value.
                StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "", requestTime+ StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow());
                request.addParam("action", "index");
                // The cash index is looked up again on each call, so it follows whatever store
                // AccountManager2 holds at that moment rather than the store at construction time.
                request.addParam("cash_index", "" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow());
                StringBuilder sb1 = new StringBuilder();
                // toPlainString writes the coordinate without exponent notation. If the conversion
                // throws, the catch below swallows the exception and no request goes out.
                sb1.append(new BigDecimal(UserSession.getInstance().getLongitude()).toPlainString());
                String longitude;
                // The cut is by character count, not by decimal places. A longitude printing as
                // 121.473701234 keeps its first nine characters, "121.47370", while a short string
                // such as "121.5" is kept whole. A minus sign or a longer integer part uses up
                // characters, so fewer fractional digits survive.
                if (sb1.length() > 9) {
                    longitude = sb1.substring(0, 9);
                }else{
                    longitude = sb1.toString();
                }
                StringBuilder sb2 = new StringBuilder();
                sb2.append(new BigDecimal(UserSession.getInstance().getLatitude()).toPlainString());
                String latitude;
                // Latitude keeps ten characters instead of nine. For example, "31.2304167891"
                // becomes "31.2304167".
                if (sb2.length() > 10) {
                    latitude = sb2.substring(0, 10);
                }else{
                    latitude = sb2.toString();
                }
                request.addParam("lng", longitude);
                request.addParam("lat",latitude);
                // reqTime is the caller's requestTime, not the clock, and matches the value folded
                // into the constructor argument.
                request.addParam("reqTime", "" + requestTime);
                // The reply is delivered to onResult. This method returns nothing and sets no
                // state of its own.
                request.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Handles the reply of every request this class starts. url and userData are not read and the
     * Bundle carries no fields, so receivers can tell actions apart only from the ApiResult or by
     * using separate CartApi instances with different message codes.
     */
    @Override
    public void onResult(String url, Object userData, ApiResult apiResult) {
        Bundle bundle = new Bundle();
        sendResult(bundle,apiResult);
    }
    
    /**
     * 提交购物车商品
     *
     * @param goodsBeans 同步的商品
     * @param nums       购物车数据
     * @param isLogistic 为true时跳过数量为0的商品
     * @param priceMaps  购买价格
     * @param reqTime    请求时间
     */
    public void submitCartGoods(List<GoodsBean2> goodsBeans, Hashtable<String, Float> nums, boolean isLogistic, Hashtable<String, Double> priceMaps, long reqTime) {
        // This uses the same connectivity guard as loadCart. When offline, nothing is submitted
        // and nums is left untouched.
        if (NetworkUtils.isNetworkConnected(context)) {
            //请求
            try {
                // Here reqTime is a long, turned into text before the cash index is appended to
                // it.
                StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "", "" + reqTime + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow());
                // cart_data is filled in two passes: first the goods in goodsBeans whose cart key
                // appears in nums, then whatever keys are still left in nums.
                JSONArray cartData = new JSONArray();
                for (int i = 0; i < goodsBeans.size(); i++) {
                    // A bean is sent only if nums has its key. Its quantity comes from the bean's
                    // gouNum, not from the value stored in nums, and a zero quantity is not
                    // skipped in this pass.
                    if (nums.containsKey(goodsBeans.get(i).getCartKey())) {
                        JSONObject cartGoods = new JSONObject();
                        // gs_id is the bean's cart key, the same key that is looked up in nums and
                        // priceMaps.
                        cartGoods.put("gs_id", goodsBeans.get(i).getCartKey());
                        cartGoods.put("num", StringUtils2.formatFloatThreePlaces(goodsBeans.get(i).gouNum));
                        // goods_price is added only for keys present in priceMaps. Otherwise the
                        // entry carries just gs_id and num.
                        if (priceMaps.containsKey(goodsBeans.get(i).getCartKey())) {
                            cartGoods.put("goods_price", StringUtils2.formatDoubleThreePlaces(priceMaps.get(goodsBeans.get(i).getCartKey())));
                        }
                        cartData.put(cartGoods);
                        // Removing the key changes the caller's Hashtable, so after the call nums
                        // holds only the keys that no bean matched. It also means a second bean
                        // with the same key is not sent again.
                        nums.remove(goodsBeans.get(i).getCartKey());
                    }
                }
                // Example: beans with keys A (gouNum 2) and B, nums {A=5, C=0, D=1}, isLogistic
                // true. A is sent with num from 2, B is skipped, C is dropped for being 0 and D is
                // sent with num from 1. Hashtable iteration order is unspecified, so the order of
                // these leftover entries in cart_data is not fixed.
                for (Map.Entry<String, Float> entry : nums.entrySet()) {
                    // Only in this pass, and only with isLogistic, does a 0 quantity drop the
                    // entry. With isLogistic false, the key is sent with num 0.
                    if (isLogistic && entry.getValue() == 0f) {
                        continue;
                    }
                    JSONObject cartGoods = new JSONObject();
                    cartGoods.put("gs_id", entry.getKey());
                    cartGoods.put("num", StringUtils2.formatFloatThreePlaces(entry.getValue()));
                    cartData.put(cartGoods);
                }
                
                // cart_data travels as one JSON array string of objects holding gs_id, num and,
                // where known, goods_price, sent under the submitCart action.
                request.addParam("cart_data", cartData.toString());
                request.addParam("action", "submitCart");
                request.addParam("cash_index", "" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow());
                StringBuilder sb1 = new StringBuilder();
                // Coordinates are read from UserSession each time a request is built, so two calls
                // in a row can send different values if the session position changed between them.
                sb1.append(new BigDecimal(UserSession.getInstance().getLongitude()).toPlainString());
                String longitude;
                if (sb1.length() > 9) {
                    longitude = sb1.substring(0, 9);
                }else{
                    longitude = sb1.toString();
                }
                StringBuilder sb2 = new StringBuilder();
                sb2.append(new BigDecimal(UserSession.getInstance().getLatitude()).toPlainString());
                String latitude;
                if (sb2.length() > 10) {
                    latitude = sb2.substring(0, 10);
                }else{
                    latitude = sb2.toString();
                }
                request.addParam("lng", longitude);
                request.addParam("lat",latitude );
                request.addParam("reqTime", "" + reqTime);
                // By the time start runs, nums has already been trimmed, whatever the server later
                // answers.
                request.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 提交购物车
     *
     * @param nums      数量
     * @param isHwLogic 为true时跳过数量为0的商品
     */
    public void submitCart(ConcurrentHashMap<String, Float> nums, boolean isHwLogic) {
        // Unlike submitCartGoods, this sends every entry of nums directly, with no goods list and
        // no prices, and it leaves the map unchanged.
        if (NetworkUtils.isNetworkConnected(context)) {
            //请求
            try {
                // No extra constructor argument is passed here, unlike loadCart and
                // submitCartGoods.
                StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
                JSONArray cartData = new JSONArray();
                // Iterating a ConcurrentHashMap does not throw if other threads change it during
                // the loop. The array reflects some state of the map during iteration, in no fixed
                // order.
                for (Map.Entry<String, Float> entry : nums.entrySet()) {
                    // With isHwLogic, zero quantities are left out. For example, {A=0, B=2.5}
                    // sends only B, while with isHwLogic false both go out.
                    if (isHwLogic && entry.getValue() == 0f) {
                        continue;
                    }
                    JSONObject cartGoods = new JSONObject();
                    cartGoods.put("gs_id", entry.getKey());
                    cartGoods.put("num", StringUtils2.formatFloatThreePlaces(entry.getValue()));
                    cartData.put(cartGoods);
                }
                request.addParam("action", "submitCart");
                request.addParam("cash_index", "" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow());
    
                StringBuilder sb1 = new StringBuilder();
                sb1.append(new BigDecimal(UserSession.getInstance().getLongitude()).toPlainString());
                String longitude;
                if (sb1.length() > 9) {
                    longitude = sb1.substring(0, 9);
                }else{
                    longitude = sb1.toString();
                }
                StringBuilder sb2 = new StringBuilder();
                sb2.append(new BigDecimal(UserSession.getInstance().getLatitude()).toPlainString());
                String latitude;
                if (sb2.length() > 10) {
                    latitude = sb2.substring(0, 10);
                }else{
                    latitude = sb2.toString();
                }
                request.addParam("lng", longitude);
                request.addParam("lat",latitude);
                // cart_data is the same array format that submitCartGoods builds for its leftover
                // entries: gs_id and num only.
                request.addParam("cart_data", cartData.toString());
                // reqTime is the current clock time in milliseconds, taken while the request is
                // built.
                request.addParam("reqTime", "" + System.currentTimeMillis());
                request.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 商品更换
     *
     * @param oldGoodsId  旧的商品id
     * @param newGoodsKey 新商品的key
     * @param num         数量
     */
    public void replaceCartGoods(String oldGoodsId, String newGoodsKey, float num) {
        // This method, like the others without a connectivity check, builds and starts the request
        // even when offline. What happens then is left to StoreApiRequest.
        try {
            StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
            // This goes out under the same action as changeCartGoodsNum, but it adds old_gs_id and
            // sends no coordinates.
            request.addParam("action", "changeCartGoodsNum");
            request.addParam("cash_index", "" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow());
            request.addParam("gs_id", newGoodsKey);
            request.addParam("old_gs_id", oldGoodsId);
            // num is a float here and goes through the three-place formatter, whereas
            // changeCartGoodsNum sends an int as plain text.
            request.addParam("num", StringUtils2.formatFloatThreePlaces(num));
            // pickup_id always comes from AccountManager2 here and is not a parameter.
            request.addParam("pickup_id", "" + AccountManager2.getInstance().getPickupId());
            request.addParam("reqTime", "" + System.currentTimeMillis());
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 添加购物车带价格
     *
     * @param goodsId 商品id
     * @param num     数量
     * @param buyType 缺货处理
     * @param price   价格
     */
    public void addCartWithPrice(String goodsId, float num, String buyType, double price) {
        // The three add methods share the addCart action. This one also sends goods_price,
        // formatted by StringUtils2.formatDoubleThreePlaces.
        try {
            StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
            request.addParam("action", "addCart");
            request.addParam("cash_index", "" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow());
            request.addParam("gs_id", goodsId);
            request.addParam("num", StringUtils2.formatFloatThreePlaces(num));
            // buy_type is left out entirely when buyType is null or empty, rather than sent blank.
            if (!StringUtils2.isEmptyOrNull(buyType)) {
                request.addParam("buy_type", buyType);
            }
            request.addParam("goods_price", StringUtils2.formatDoubleThreePlaces(price));
            request.addParam("reqTime", "" + System.currentTimeMillis());
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 添加购物车带数量
     *
     * @param goodsId 货号
     * @param num     数量
     * @param buyType 缺货处理
     */
    public void addCartWithNum(String goodsId, float num, String buyType) {
        // This is the same request as addCartWithPrice, minus goods_price.
        try {
            StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
            request.addParam("action", "addCart");
            request.addParam("cash_index", "" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow());
            request.addParam("gs_id", goodsId);
            request.addParam("num", StringUtils2.formatFloatThreePlaces(num));
            if (!StringUtils2.isEmptyOrNull(buyType)) {
                request.addParam("buy_type", buyType);
            }
            request.addParam("reqTime", "" + System.currentTimeMillis());
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 购物车新增商品
     *
     * @param goodsId 商品id
     * @param num     数量
     * @param buyType 缺货处理方式
     */
    public void addCart(String goodsId, int num, String buyType) {
        try {
            //请求
            StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
            request.addParam("action", "addCart");
            request.addParam("cash_index", "" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow());
            request.addParam("gs_id", goodsId);
            // An int quantity is sent as plain decimal text, so 3 becomes "3", without the
            // three-place formatting that the float variants use.
            request.addParam("num", "" + num);
            if (!StringUtils2.isEmptyOrNull(buyType)) {
                request.addParam("buy_type", buyType);
            }
            request.addParam("reqTime", "" + System.currentTimeMillis());
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 购物车删除商品
     *
     * @param goodsId 商品id
     */
    public void deleteCartGoods(String goodsId) {
        // Only gs_id identifies the line to delete. No quantity is sent.
        if (NetworkUtils.isNetworkConnected(context)) {
            //请求
            try {
                StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
                request.addParam("action", "delCartGoods");
                request.addParam("cash_index", "" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow());
                request.addParam("gs_id", goodsId);
                StringBuilder sb1 = new StringBuilder();
                sb1.append(new BigDecimal(UserSession.getInstance().getLongitude()).toPlainString());
                String longitude;
                if (sb1.length() > 9) {
                    longitude = sb1.substring(0, 9);
                }else{
                    longitude = sb1.toString();
                }
                StringBuilder sb2 = new StringBuilder();
                sb2.append(new BigDecimal(UserSession.getInstance().getLatitude()).toPlainString());
                String latitude;
                if (sb2.length() > 10) {
                    latitude = sb2.substring(0, 10);
                }else{
                    latitude = sb2.toString();
                }
                request.addParam("lng", longitude);
                request.addParam("lat",latitude);
                request.addParam("reqTime", "" + System.currentTimeMillis());
                request.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 更换购物车商品的mj_id
     *
     * @param goodsId 商品id
     * @param mjId    mj_id
     */
    public void changeCartGoodsMjId(String goodsId, int mjId) {
        if (NetworkUtils.isNetworkConnected(context)) {
            //请求
            try {
                StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
                request.addParam("action", "changeCartGoodsMjId");
                request.addParam("cash_index", "" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow());
                request.addParam("gs_id", goodsId);
                // mjId goes out as decimal text, so 7 becomes "7".
                request.addParam("mj_id", "" + mjId);
                StringBuilder sb1 = new StringBuilder();
                sb1.append(new BigDecimal(UserSession.getInstance().getLongitude()).toPlainString());
                String longitude;
                if (sb1.length() > 9) {
                    longitude = sb1.substring(0, 9);
                }else{
                    longitude = sb1.toString();
                }
                StringBuilder sb2 = new StringBuilder();
                sb2.append(new BigDecimal(UserSession.getInstance().getLatitude()).toPlainString());
                String latitude;
                if (sb2.length() > 10) {
                    latitude = sb2.substring(0, 10);
                }else{
                    latitude = sb2.toString();
                }
                request.addParam("lng", longitude);
                request.addParam("lat",latitude);
                request.addParam("reqTime", "" + System.currentTimeMillis());
                request.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 更换商品数量
     *
     * @param haveMaster 为true时带上pickup_id
     * @param shopId     pickup_id
     * @param goodsId    商品id
     * @param num        数量
     * @param reqTime    请求时间
     */
    public void changeCartGoodsNum(boolean haveMaster, String shopId, String goodsId, int num, String reqTime) {
        if (NetworkUtils.isNetworkConnected(context)) {
            //请求
            try {
                // reqTime is a String here and is used both in the constructor argument and as the
                // reqTime parameter, so the two always carry the same caller value.
                StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "",reqTime+StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow());
                request.addParam("action", "changeCartGoodsNum");
                request.addParam("cash_index", "" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow());
                // pickup_id is sent only when haveMaster is true. Otherwise shopId is not read at
                // all.
                if (haveMaster) {
                    request.addParam("pickup_id", shopId);
                }
                request.addParam("gs_id", goodsId);
                // The quantity is an int sent as plain text, unlike the float-based methods that
                // format to three places.
                request.addParam("num", "" + num);
                StringBuilder sb1 = new StringBuilder();
                sb1.append(new BigDecimal(UserSession.getInstance().getLongitude()).toPlainString());
                String longitude;
                if (sb1.length() > 9) {
                    longitude = sb1.substring(0, 9);
                }else{
                    longitude = sb1.toString();
                }
                StringBuilder sb2 = new StringBuilder();
                sb2.append(new BigDecimal(UserSession.getInstance().getLatitude()).toPlainString());
                String latitude;
                if (sb2.length() > 10) {
                    latitude = sb2.substring(0, 10);
                }else{
                    latitude = sb2.toString();
                }
                request.addParam("lng", longitude);
                request.addParam("lat",latitude);
                request.addParam("reqTime", "" + reqTime);
                request.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 改变商品勾选状态
     *
     * @param goodsId 商品id
     * @param select  是否勾选
     */
    public void checkCartGoods(String goodsId, int select) {
        if (NetworkUtils.isNetworkConnected(context)) {
            //请求
            try {
                StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
                request.addParam("action", "checkCartGoods");
                request.addParam("cash_index", "" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow());
                request.addParam("gs_id", goodsId);
                // select is sent as its decimal text. No range check is made here, so any int
                // value reaches the request.
                request.addParam("select_state", "" + select);
                StringBuilder sb1 = new StringBuilder();
                sb1.append(new BigDecimal(UserSession.getInstance().getLongitude()).toPlainString());
                String longitude;
                if (sb1.length() > 9) {
                    longitude = sb1.substring(0, 9);
                }else{
                    longitude = sb1.toString();
                }
                StringBuilder sb2 = new StringBuilder();
                sb2.append(new BigDecimal(UserSession.getInstance().getLatitude()).toPlainString());
                String latitude;
                if (sb2.length() > 10) {
                    latitude = sb2.substring(0, 10);
                }else{
                    latitude = sb2.toString();
                }
                request.addParam("lng", longitude);
                request.addParam("lat",latitude);
                request.addParam("reqTime", "" + System.currentTimeMillis());
                request.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 改变所有商品的勾选状态
     *
     * @param select 是否选中
     */
    public void checkAll(int select) {
        if (NetworkUtils.isNetworkConnected(context)) {
            //请求
            try {
                StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
                // No gs_id is sent, only the select state under the checkAll action.
                request.addParam("action", "checkAll");
                request.addParam("cash_index", "" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow());
                request.addParam("select_state", "" + select);
                StringBuilder sb1 = new StringBuilder();
                sb1.append(new BigDecimal(UserSession.getInstance().getLongitude()).toPlainString());
                String longitude;
                if (sb1.length() > 9) {
                    longitude = sb1.substring(0, 9);
                }else{
                    longitude = sb1.toString();
                }
                StringBuilder sb2 = new StringBuilder();
                sb2.append(new BigDecimal(UserSession.getInstance().getLatitude()).toPlainString());
                String latitude;
                if (sb2.length() > 10) {
                    latitude = sb2.substring(0, 10);
                }else{
                    latitude = sb2.toString();
                }
                request.addParam("lng", longitude);
                request.addParam("lat",latitude);
                request.addParam("reqTime", "" + System.currentTimeMillis());
                request.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 选中合单商品
     *
     * @param goodsId 商品id
     * @param check   选中状态
     */
    public void checkMultiGoods(String goodsId, int check) {
        if (NetworkUtils.isNetworkConnected(context)) {
            //请求
            try {
                StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
                // The action sent is checkMulti, which differs from the method name.
                request.addParam("action", "checkMulti");
                request.addParam("cash_index", "" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow());
                request.addParam("gs_id", goodsId);
                request.addParam("select_state", "" + check);
                StringBuilder sb1 = new StringBuilder();
                sb1.append(new BigDecimal(UserSession.getInstance().getLongitude()).toPlainString());
                String longitude;
                if (sb1.length() > 9) {
                    longitude = sb1.substring(0, 9);
                }else{
                    longitude = sb1.toString();
                }
                StringBuilder sb2 = new StringBuilder();
                sb2.append(new BigDecimal(UserSession.getInstance().getLatitude()).toPlainString());
                String latitude;
                if (sb2.length() > 10) {
                    latitude = sb2.substring(0, 10);
                }else{
                    latitude = sb2.toString();
                }
                request.addParam("lng", longitude);
                request.addParam("lat",latitude);
                request.addParam("reqTime", "" + System.currentTimeMillis());
                request.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 改变物流模式
     */
    public void selectFreightType(int fre_type) {
        if (NetworkUtils.isNetworkConnected(context)) {
            //请求
            try {
                StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
                request.addParam("action", "selectFreightType");
                request.addParam("cash_index", "" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow());
                // fre_type is passed through as text without any check on its range.
                request.addParam("freight_type", "" + fre_type);
                StringBuilder sb1 = new StringBuilder();
                sb1.append(new BigDecimal(UserSession.getInstance().getLongitude()).toPlainString());
                String longitude;
                if (sb1.length() > 9) {
                    longitude = sb1.substring(0, 9);
                }else{
                    longitude = sb1.toString();
                }
                StringBuilder sb2 = new StringBuilder();
                sb2.append(new BigDecimal(UserSession.getInstance().getLatitude()).toPlainString());
                String latitude;
                if (sb2.length() > 10) {
                    latitude = sb2.substring(0, 10);
                }else{
                    latitude = sb2.toString();
                }
                request.addParam("lng", longitude);
                request.addParam("lat",latitude);
                request.addParam("reqTime", "" + System.currentTimeMillis());
                request.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 选择自提点
     *
     * @param pickId  自提点id
     * @param storeId 店id
     */
    public void selectPickPoint(String pickId, String storeId) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
            request.addParam("action", "selectPickPoint");
            request.addParam("cash_index", "" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow());
            request.addParam("pick_id", pickId);
            // freight_type is fixed to 1 here, so choosing a pick point also sends that freight
            // type in the same request, together with storeId as select_store_id.
            request.addParam("freight_type", "1");
            request.addParam("select_store_id", storeId);
            StringBuilder sb1 = new StringBuilder();
            sb1.append(new BigDecimal(UserSession.getInstance().getLongitude()).toPlainString());
            String longitude;
            if (sb1.length() > 9) {
                longitude = sb1.substring(0, 9);
            }else{
                longitude = sb1.toString();
            }
            StringBuilder sb2 = new StringBuilder();
            sb2.append(new BigDecimal(UserSession.getInstance().getLatitude()).toPlainString());
            String latitude;
            if (sb2.length() > 10) {
                latitude = sb2.substring(0, 10);
            }else{
                latitude = sb2.toString();
            }
            request.addParam("lng", longitude);
            request.addParam("lat",latitude);
            request.addParam("reqTime", "" + System.currentTimeMillis());
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 领取优惠券
     *
     * @param id 优惠券id
     */
    public void takeCoupon(int id) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
            request.addParam("action", "takeCoupon");
            request.addParam("cash_index", "" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow());
            // The coupon id is the only field besides action, cash_index and reqTime. No
            // coordinates are sent.
            request.addParam("id", "" + id);
            request.addParam("reqTime", "" + System.currentTimeMillis());
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取商家优惠券
     *
     * @param storeId 店id
     */
    public void getShopCouponList(int storeId) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
            // The action sent is getShopCouponCenterList, with storeId passed as select_store_id.
            request.addParam("action", "getShopCouponCenterList");
            request.addParam("cash_index", "" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow());
            request.addParam("select_store_id", "" + storeId);
            request.addParam("reqTime", "" + System.currentTimeMillis());
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void changeAgentMember(String memberId) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
            request.addParam("action", "changeAgentMember");
            request.addParam("cash_index", "" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow());
            // memberId is forwarded unchanged as agent_member_id, and no coordinates are sent.
            request.addParam("agent_member_id", memberId);
            request.addParam("reqTime", "" + System.currentTimeMillis());
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void queryCartPrice(String json) {
        try {
            // This goes to a different endpoint and sends only the caller's JSON text as body: no
            // action, cash_index, reqTime or coordinates. Its reply still arrives through onResult
            // like the cart actions.
            StoreApiRequest request = new StoreApiRequest("act=GoodsPrice&op=queryCart", this, null, getData(), false, "");
            request.addParam("body", json);
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 重新购买
     *
     * @param orderId 订单id
     */
    public void buyAgain(String orderId) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=Cart&op=index", this, null, getData(), false, "");
            request.addParam("action", "buyAgain");
            request.addParam("cash_index", "" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow());
            // orderId is forwarded unchanged as order_id.
            request.addParam("order_id", orderId);
            request.addParam("reqTime", "" + System.currentTimeMillis());
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 构造方法
     *
     * @param ctx    上下文对象
     * @param h      消息处理器对象
     * @param result 消息处理处理结果Key
     * @param data   请求对象标识
     */
    public CartApi(Context ctx, Handler h, int what, String data) {
        // All actions on one instance share this handler and message code.
        super(ctx, h, what, data);
    }
}
