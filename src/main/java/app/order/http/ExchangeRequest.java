/*
 * Sends exchange commands for one store to the server and copies each successful reply into the
 * local database. Each request method builds a StoreApiRequest for one action, with getData() as
 * the store key and this object as the callback. onResult picks the local step by action and turns
 * a local failure or exception into a -1 result. It then recounts exchanges, broadcasts a refresh
 * and passes the result to sendResult. requestAddExchange and requestAddCoupons keep their record
 * in currentExchange, which applyExchangeResult later fills and inserts, so a second add started
 * before the first reply replaces the record that reply will fill.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.bean.CreditRecord;
import app.bean.ExchangeRecord;
import app.bean.PresentBean;
import app.store.dao.CreditsDao;
import app.store.dao.ExchangeDao;
import app.store.dao.PresentDao;
import app.store.dao.VersionDao;
import app.session.StoreBroadcaster;
import app.session.AccountManager2;
import com.obnovia.srv.cntim.preference.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRequest extends HandlerTask implements ResultCallback {

    /**
     * Null until an add call runs. applyExchangeResult writes exchange_id, exchange_code and
     * exchange_time into it and then inserts it. If a reply carrying exchange_id arrives while
     * this is still null, the exception makes applyExchangeResult return false.
     */
    private ExchangeRecord currentExchange;

    public ExchangeRequest(Context context, Handler handler, int what, String data) {
        super(context, handler, what, data);
    }

    @Override
    public void onResult(String action, Object userData, ApiResult result) {
        Bundle bundle = new Bundle();
        try {
            // A server failure skips the local steps, but the recount, broadcast and sendResult
            // below still run.
            if (result.isSuccess()) {
                JSONObject json = result.getJsonObject();
                if ("act=exchange&op=syn_exchange" == action) {
                    if (!saveExchangeItemsLocal(json.getJSONObject("datas"))) {
                        // The server succeeded, but the caller now sees code -1, and the stored
                        // version stays unchanged because the save below is skipped.
                        result = new ApiResult("", -1, "本地数据库操作失败");
                    } else {
                        // Saved only after the items were written, so the stored version never
                        // runs ahead of the local rows.
                        VersionDao.getInstance().saveVersion(getData(), "exchange", json.getString("version"));
                    }
                } else if ("act=exchange&op=del_exchange" == action) {
                    // Deletion happens only after the server confirms, and it uses the exchange_id
                    // the reply carries rather than the one that was sent.
                    if (!removeExchangeLocal(json.getJSONObject("datas"))) {
                        result = new ApiResult("", -1, "本地数据库操作失败");
                    }
                } else if ("act=exchange&op=add_exchange" == action) {
                    if (!applyExchangeResult(json.getJSONObject("datas"))) {
                        result = new ApiResult("", -1, "本地数据库操作失败");
                    }
                } else if ("act=exchange&op=add_coupons" == action) {
                    if (!applyExchangeResult(json.getJSONObject("datas"))) {
                        result = new ApiResult("", -1, "本地数据库操作失败");
                    }
                }
            }
        } catch (Exception e) {
            // A missing "datas" or "version", or an exception from the version save, ends here as
            // a -1 result. removeExchangeLocal and applyExchangeResult catch their own exceptions
            // and return false instead.
            result = new ApiResult("", -1, "JSON解析失败");
            e.printStackTrace();
        }
        // Runs after every reply, success or not, so the present count and listeners follow the
        // database rather than the response.
        int exchangeNum = ExchangeDao.getInstance().getExchangeNum(getData());
        AccountManager2.getInstance().setPresentNum(exchangeNum);
        StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshexchange", getData());
        sendResult(bundle, result);
    }

    /**
     * Returns false when obj is null, when exchange_id is absent or null, or when anything throws;
     * otherwise it returns what deleteExchange reports. Example: {"exchange_id": 12} deletes
     * record 12 for the store from getData().
     */
    public boolean removeExchangeLocal(JSONObject obj) {
        boolean flag = false;
        try {
            if(obj != null) {
                if (!obj.isNull("exchange_id")) {
                    ExchangeDao dao = ExchangeDao.getInstance();
                    String storeId = getData();
                    int exchangeId = obj.getInt("exchange_id");
                    flag = dao.deleteExchange(storeId, exchangeId);
                }
            }
            return flag;
        } catch (Exception e) {
            return flag;
        }
    }

    /**
     * Builds one ExchangeRecord per element of citems and hands the whole list to synExchanges in
     * one call; an empty array still calls it with an empty list. A missing citems throws
     * JSONException, which returns false, while other exceptions reach onResult's catch.
     */
    public boolean saveExchangeItemsLocal(JSONObject datas) {
        boolean flag = false;
        try {
            JSONArray citems = datas.getJSONArray("citems");
            if(citems != null) {
                List<ExchangeRecord> exchangerecords = new ArrayList<>();
                ExchangeDao dao = ExchangeDao.getInstance();
                for (int i = 0; i < citems.length(); i++) {
                    exchangerecords.add(new ExchangeRecord(citems.getJSONObject(i)));
                }
                flag = dao.synExchanges(getData(), exchangerecords);
            }
            return flag;
        } catch (JSONException e) {
            return flag;
        }
    }

    public void requestSynExchange(String version) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=exchange&op=syn_exchange", this, null, getData(), false, null);
            request.addParam("version", version);
            System.out.println("syn_exchange  version==" + version);
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestDelExchange(int exchangeId) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=exchange&op=del_exchange", this, null, getData(), false, null);
            request.addParam("exchange_id", String.valueOf(exchangeId));
            System.out.println("delexchange  exchange_id==" + exchangeId);
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * currentExchange is set before the request is built, so it changes even if building or
     * starting the request fails. Only present_id is converted to a string; the other fields go in
     * as stored.
     */
    public void requestAddExchange(ExchangeRecord exchangeRecord) {
        this.currentExchange = exchangeRecord;
        try {
            StoreApiRequest request = new StoreApiRequest("act=exchange&op=add_exchange", this, null, getData(), false, null);
            JSONObject obj = new JSONObject();
            obj.put("store_id", exchangeRecord.storeId);
            obj.put("member_id", exchangeRecord.memberId);
            obj.put("member_name", exchangeRecord.memberName);
            obj.put("present_id", String.valueOf(exchangeRecord.presentId));
            obj.put("present_name", exchangeRecord.presentName);
            obj.put("present_url", exchangeRecord.presentUrl);
            obj.put("type", exchangeRecord.type);
            request.addParam("exchange", obj.toString());
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One request carries two JSON strings. "coupons" holds the present, the coupon and the
     * session's member id; "exchange" holds the same seven fields requestAddExchange sends. The
     * coupon's member_id comes from UserSession, not from exchangeRecord.memberId.
     */
    public void requestAddCoupons(PresentBean presentBean, ExchangeRecord exchangeRecord) {
        this.currentExchange = exchangeRecord;
        try {
            StoreApiRequest request = new StoreApiRequest("act=exchange&op=add_coupons", this, null, getData(), false, null);
            JSONObject obj = new JSONObject();
            obj.put("present_id", String.valueOf(presentBean.presentId));
            obj.put("coupons_id", String.valueOf(presentBean.couponsId));
            obj.put("member_id", String.valueOf(UserSession.getInstance().getMemberId()));
            request.addParam("coupons", obj.toString());
            JSONObject obj2 = new JSONObject();
            obj2.put("store_id", exchangeRecord.storeId);
            obj2.put("member_id", exchangeRecord.memberId);
            obj2.put("member_name", exchangeRecord.memberName);
            obj2.put("present_id", String.valueOf(exchangeRecord.presentId));
            obj2.put("present_name", exchangeRecord.presentName);
            obj2.put("present_url", exchangeRecord.presentUrl);
            obj2.put("type", exchangeRecord.type);
            request.addParam("exchange", obj2.toString());
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when present_id is not 0, num is not -1, and both updatePresentNum and
     * insertExchange succeed. Credits are applied first, so they are stored even when the result
     * is false. Example: {present_id: 5, num: 3, exchange_id: 40} sets the record's id to 40,
     * passes 3 for present 5 and inserts the record.
     */
    public boolean applyExchangeResult(JSONObject datas) {
        try {
            if (!datas.isNull("credits")) {

                JSONObject credits = datas.getJSONObject("credits");
                if (!credits.isNull("sum_score")) {
                    int sumScore = credits.getInt("sum_score");
                    AccountManager2.getInstance().setSumScore(sumScore);
                    StoreBroadcaster.getInstance().sendStoreBroadcast("action.creditsrefresh", getData());
                }
                CreditsDao instance = CreditsDao.getInstance();
                List<CreditRecord> creditRecords = new ArrayList<>();
                // The whole credits object becomes one CreditRecord, whether or not it carried
                // sum_score.
                creditRecords.add(new CreditRecord(credits));
                instance.insertCredits(getData(), creditRecords);
            }
            if (!datas.isNull("exchange_id")) {
                this.currentExchange.exchangeId = datas.getInt("exchange_id");
            }
            if (!datas.isNull("exchange_code")) {
                this.currentExchange.exchangeCode = datas.getString("exchange_code");
            }
            if (!datas.isNull("exchange_time")) {
                this.currentExchange.exchangeTime = datas.getInt("exchange_time");
            }
            int present_id = 0;
            // 0 and -1 mean "not sent", so a real present_id of 0 or a num of -1 is treated as
            // missing.
            int num = -1;
            if (!datas.isNull("present_id")) {
                present_id = datas.getInt("present_id");
            }
            if (!datas.isNull("num")) {
                num = datas.getInt("num");
            }
            if (present_id != 0 && num != -1) {
                // Both writes run before either result is checked, so a failed insert still leaves
                // the present count updated.
                boolean updatePresentNum = PresentDao.getInstance().updatePresentNum(getData(), present_id, num);
                boolean insertExchange = ExchangeDao.getInstance().insertExchange(getData(), this.currentExchange);
                if (updatePresentNum && insertExchange) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
