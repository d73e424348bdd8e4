/*
 * Keeps the local goods tables in step with the server and sends one-off goods queries, with every
 * response coming back to onResult. A full sync runs in pages: syncGoods requests a page from a
 * stored version, and syncGoodsList deletes and saves its items. The page's version is then stored
 * and the next page is requested until hasmore is false, after which the expiry sync (syncGoodsExp
 * / saveExpGoods) starts the same way. The database generation captured at construction is shared
 * by every sync step, and once DbManager reports a newer generation, each step stops without
 * writing or requesting more. Results of every tag are forwarded through sendResult, after local
 * failures have been turned into code -1 results.
 */
package app.order.http;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bean.GoodsBean2;
import app.bean.ShopBean;
import app.cnt.crypto.PinyinHelper;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.GoodsCenterManager;
import app.session.StoreBroadcaster;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.store.dao.GoodsDao;
import app.store.dao.ShopDao;
import app.store.dao.VersionDao;
import app.store.db.DbManager;
import app.util.DateUtil;
import app.util.FileLogger;
import app.util.StringUtils2;
import com.obnovia.lib.xxcnt.service.FeatureFlags;

/**
 * The task passes itself as the callback of each request it starts, so every response, whatever
 * its tag, is routed to onResult below.
 */
public class GoodsSyncTask extends HandlerTask implements ResultCallback {

    /**
     * Snapshot of DbManager's generation taken at construction; the sync steps compare it with the
     * current value and give up once the current one is greater, so responses aimed at an older
     * database are dropped.
     */
    private int generation;
    public GoodsSyncTask(Context context, Handler handler, int what,
                         String data) {
        super(context, handler, what, data);
        generation = DbManager.getGeneration();
    }

    /**
     * Returns false if the database generation moved on, a JSON field is malformed or the DAO
     * write fails; a response without citems counts as success and writes nothing.
     */
    private boolean  saveExpGoods(JSONObject datas, boolean hasmore) {
        Log.e("SQLDEBUG--->","_syn_goods_exp_start"+getData());
        if(DbManager.getGeneration() > generation){
            return false;
        }

        ArrayList<GoodsBean2> upFoodsList=new ArrayList<GoodsBean2>();
        try {
            if (!datas.isNull("citems")) {
                JSONArray jsonArray = datas.getJSONArray("citems");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    GoodsBean2 goods = new GoodsBean2(json);
                    upFoodsList.add(goods);
                }

                // The whole page is handed to the DAO in one call, so a failed write rejects the
                // page and onResult will neither store its version nor request the next page.
                if(!GoodsDao.getInstance().syncAllExpGoods(getData(), upFoodsList)){
                    return false;
                }

                // The goods center is reloaded only on the last page and only if that page carried
                // items, so an empty final page causes no reload.
                if (!hasmore) {
                    if (jsonArray.length() > 0) {
                        GoodsCenterManager.reload();
                    }
                }
            }
            Log.e("SQLDEBUG--->","_syn_goods_exp_end"+getData());
            return true;
        } catch (JSONException e1) {
            e1.printStackTrace();
            return false;
        }

    }

    /**
     * Applies a targeted change set: deletions from ditems first, then the saving of citems,
     * returning false on any failed DAO call or JSONException so the caller can report code -1.
     */
    private boolean  applyGoodsChanges(JSONObject datas, boolean hasmore) {

        if(DbManager.getGeneration() > generation){
            return false;
        }

        ArrayList<String> orginDelFoods = new ArrayList<String>();
        ArrayList<GoodsBean2> upFoods=new ArrayList<GoodsBean2>();
        JSONArray upArray = new JSONArray();
        JSONArray delArray = new JSONArray();
        try {
            // Deleting before saving means an id that appears in both arrays ends up present,
            // since the save runs after its delete.
            if (!datas.isNull("ditems")) {
                JSONArray jsonArray = datas.getJSONArray("ditems");
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject json = jsonArray.getJSONObject(i);
                    orginDelFoods.add(json.getString("goods_id"));
                }
                if(!GoodsDao.getInstance().deleteGoodsByIds(getData(), orginDelFoods)){
                    return false;
                }
            }

            if (!datas.isNull("citems")) {
                JSONArray jsonArray = datas.getJSONArray("citems");

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject json = jsonArray.getJSONObject(i);
                    GoodsBean2 goods = new GoodsBean2(json);
                    // Only entries with isDelete other than 1 and goodsState equal to 1 are saved;
                    // the rest of citems are skipped rather than deleted.
                    if(goods.isDelete != 1 && goods.goodsState==1)
                        upFoods.add(goods);
                }
                if(!GoodsDao.getInstance().saveGoodsList(getData(), upFoods)){
                    return false;
                }
            }

            // The goods center is notified only when something was deleted or saved, e.g. a
            // response whose citems were all filtered out and that had no ditems leaves it
            // untouched.
            if(upFoods.size()>0 || orginDelFoods.size()>0)
            {
                GoodsCenterManager.getInstance().syncGoods(upFoods,orginDelFoods,hasmore);
            }
            return true;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return false;
    }


    @Override
    public void onResult(String tag, Object extra, ApiResult result) {
        Bundle bundle = new Bundle();
        try {
            if (!result.isSuccess()) {
                // A failed page request is retried from the version last stored under "goods" only
                // when FeatureFlags.checkRateLimit allows it; otherwise the failure passes
                // straight through.
                if ("act=goods_class&op=syncgoods" == tag && FeatureFlags.checkRateLimit("HTTP_METHOD_GOODS_SYNCGOODS")) {
                    syncGoods(VersionDao.getInstance().findVersion(getData(), "goods"));
                }
            } else {
                JSONObject datas = result.getJson();
                if ("act=goods_class&op=syncgoods" == tag) {

                    // No version with hasmore false is taken as the end of the sync and broadcast
                    // via StoreBroadcaster for this store; if hasmore is missing as well, the last
                    // branch runs, getString("version") throws, and the original result is sent.
                    if(datas.isNull("version")&&!datas.isNull("hasmore")&&!datas.getBoolean("hasmore")){
                        //商品同步完成
                        StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsFrist",getData());
                    } else if(datas.isNull("version")&&!datas.isNull("hasmore")&&datas.getBoolean("hasmore")) {

                        // No version while more pages are announced cannot be continued, so the
                        // result becomes code -1, which also triggers the failure broadcasts at
                        // the end of this method.
                        result = new ApiResult("", -1, "分页同步时出错");
                        Intent intent = new Intent();
                        intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsfail");
                        context.sendBroadcast(intent);
                    } else {

                        // A normal page: hasmore is read before saving because it also tells
                        // syncGoodsList whether to start the expiry sync.
                        String version = datas.getString("version");
                        JSONObject goodsDatas = datas.getJSONObject("datas");
                        boolean hasmore = datas.getBoolean("hasmore");

                        if (syncGoodsList(goodsDatas,hasmore)) {
                            //保存了同步的最大版本号
                            Log.e("SQLDEBUG--->","saveMaxVersion_goods"+getData()+" version= "+version);
                            // The version is stored only after the page was saved, so a failed
                            // save makes the next retry resume from the previous version instead
                            // of skipping this page.
                            saveMaxVersion(getData(), "goods", version);
                            //有更多的商品,继续同步
                            if(hasmore){
                                syncGoods(version);
                            }
                        } else {

                            // The failure broadcast is skipped when the save failed because the
                            // database generation moved on, as that failure is expected rather
                            // than a storage error.
                            if (DbManager.getGeneration() <= generation) {
                                //没有保存成功;
                                Intent intent = new Intent();
                                intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsfail");
                                context.sendBroadcast(intent);
                            }
                            result = new ApiResult("", -1, "同步后插入本地数据库失败");
                            Log.e("SQLDEBUG--->", "_syn_goods_error" + getData()+" version= "+version);
                        }
                    }
                }else if("act=goods&op=syncexp" ==tag){
                    // The expiry version defaults to "0" when absent; it is stored and used for
                    // the next page the same way as the goods version.
                    String version = "0";
                    if(!datas.isNull("version")) {
                        version =  datas.getString("version");
                    }
                    JSONObject expDatas = datas.getJSONObject("datas");
                    boolean hasmore  = datas.getBoolean("hasmore");
                    if(!saveExpGoods(expDatas,hasmore)){
                        //同步更新没有保存成功
                        result = new ApiResult("", -1, "同步后插入本地数据库失败");
                        Log.e("SQLDEBUG--->", "_syn_goods_exp_error" + getData()+" version= "+version);
                    }else{
                        //版本号，有更多的商品;

                        saveMaxVersion(getData(), "goodsexp", version);
                        if(hasmore){
                            syncGoodsExp(version);
                        }

                    }

                }
                else if("act=goods&op=sync_spec_price"==tag){
                    // Price updates are not paged; a false return from syncGoodsPrice only changes
                    // the result to code -1.
                    if(!syncGoodsPrice(datas.getJSONObject("datas")))
                        result = new ApiResult("", -1, "同步后插入本地数据库失败");
                }else if("act=goods&op=sync_goods_with_ids"==tag){
                        // Passed hasmore false because a goods-by-id response is a single change
                        // set.
                        if(!applyGoodsChanges(datas.getJSONObject("datas"),false))
                            result = new ApiResult("", -1, "同步后插入本地数据库失败");
                }else if("act=goods&op=sync_class_brand_goods"==tag){
                    // Saved with hasmore false, so syncGoodsList also starts the expiry sync; the
                    // refresh broadcast is sent only after a successful save.
                    if(!syncGoodsList(datas.getJSONObject("datas"), false)){
                        result = new ApiResult("", -1, "同步后插入本地数据库失败");
                    }else{
                        Intent intent = new Intent();
                        intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refresh.class.brand");
                        context.sendBroadcast(intent);
                    }
                }
            }
            // Any code -1 result for the paged goods tag, whether from the server or set above,
            // sends the two failure broadcasts.
            if(result.code == -1 && "act=goods_class&op=syncgoods"==tag){
                Intent intent = new Intent();
                intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsfailtwo");
                context.sendBroadcast(intent);
                StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsNoData","");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        // The bundle is always empty; callers get only the result, possibly replaced above.
        sendResult(bundle, result);
    }

    public void getGoodsByBrand(int brand_id){
        try {
            // This tag's response is saved through syncGoodsList like a full-sync page, so it
            // replaces or inserts the returned goods and triggers the expiry sync.
            StoreApiRequest request = new StoreApiRequest("act=goods&op=sync_class_brand_goods",this,null,getData(),false, null);
            request.addParam("brand_id", "" + brand_id);
            request.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void getGoodsByMallClass(int mall_class_id){
        try {
            StoreApiRequest request = new StoreApiRequest("act=goods&op=sync_class_brand_goods",this,null,getData(),false, null);
            request.addParam("mall_class_id", "" + mall_class_id);
            request.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Tags with no branch in onResult, such as this one, are forwarded unchanged through
     * sendResult for the handler to read.
     */
    public void getGoodsByTag(String tagId){
        try {
            StoreApiRequest request = new StoreApiRequest("act=goods&op=getTagGoods",this,null,getData(),false, null);
            request.addParam("tag_id", tagId);
            request.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of the full sync from the given version; onResult calls it again with each
     * stored page version while hasmore is true.
     */
    public void syncGoods(String version){
        try {
            // No request is made once the generation has moved on, which ends the page loop for a
            // stale task.
            if(DbManager.getGeneration() > generation){
                return;
            }

            StoreApiRequest request;
            request = new StoreApiRequest("act=goods_class&op=syncgoods", this, null, getData(),false, null);
            request.addParam("version",version);
            request.start();
            Log.e("SQLDEBUG--->", "syn_goods sid=" + getData() + "version="+version);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same paging scheme as syncGoods for the expiry data; onResult stores each page's version
     * under "goodsexp" and calls this again while hasmore is true.
     */
    public void syncGoodsExp(String version){

        try {
            if(DbManager.getGeneration() > generation){
                return;
            }

            StoreApiRequest request = new StoreApiRequest("act=goods&op=syncexp", this, null, getData(),false, null);
            request.addParam("version",version);
            request.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void searchGoodsHouse(String keyword){
        try {
            StoreApiRequest request = new StoreApiRequest("act=goods_house&op=search", this, null, getData(),false, null);
            request.addParam("search", keyword);
            request.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void getGoodsByBarcode(String barcode){
        try {
            StoreApiRequest request = new StoreApiRequest("act=goods_library&op=get_goods", this, null, getData(),false, null);
            request.addParam("barcode",barcode);
            request.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks for current prices of the cart entries; the answer is handled by syncGoodsPrice through
     * onResult.
     */
    public void syncSpecPrice(){
        try{
            StoreApiRequest request = new StoreApiRequest("act=goods&op=sync_spec_price", this, null, getData());
            List<GoodsBean2> result = new ArrayList<GoodsBean2>();

            // Channel type 2 reads the entries by the account's channel id, any other type by this
            // task's store id.
            if(AccountManager2.getInstance().getChannelType() == 2){
                //商城模式

                result = ShopDao.getInstance().fetchMallShops(AccountManager2.getInstance().getChannelId() + "");
            }else{
                result = ShopDao.getInstance().fetchShops(getData());
            }

            List<String> goodsIds = new ArrayList<>();
            JSONArray array = new JSONArray();

            // Only cart keys of entries with specOpen equal to 1 go into the content array sent
            // with the request.
            for(GoodsBean2 goods : result){
                if (goods.specOpen==1) {
                    array.put(goods.getCartKey());
                } else {
                    goodsIds.add(goods.goodsId + "");
                }
            }
            request.addParam("content", array.toString());
            request.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void getIndexRushGoods(){
        try {
            StoreApiRequest request = new StoreApiRequest("act=goods&op=get_index_rush_goods", this, null, getData());
            request.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void getGoodsInfo(int goodsId){
        try {
            StoreApiRequest request = new StoreApiRequest("act=goods&op=getGoodsInfo", this, null, getData(),false, null);
            request.addParam("goods_id",""+goodsId);
            request.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void getGoodsSpec(String goodsId){
        try {
            StoreApiRequest request = new StoreApiRequest("act=goods_spec&op=getGoodsSpec", this, null, getData(),false, null);
            request.addParam("goods_id",goodsId);
            request.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void getGoodsTagNew(int goodsId){
        try {
            StoreApiRequest request = new StoreApiRequest("act=goods&op=getGoodsTagNew", this, null, getData(), false, null);
            request.addParam("goods_id", "" + goodsId);
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getGoodsShelfLife(String goodsId){
        try {
            StoreApiRequest request = new StoreApiRequest("act=goods&op=getGoodsShelfLifeData", this, null, getData());
            request.addParam("goods_id", goodsId);
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the version under the given tag; callers run it only after the matching page was
     * saved.
     */
    private void saveMaxVersion(String getData, String tag, String version){
        VersionDao.getInstance().saveVersion(getData, tag, version);
    }

    /**
     * Saves one goods page: deletes ditems ids, fills spec and search fields of each citems entry,
     * saves them, and on the last page starts the expiry sync; returns false on a stale
     * generation, a failed DAO call or any exception.
     */
    private boolean  syncGoodsList(JSONObject datas,boolean hasmore) {
        Log.e("SQLDEBUG--->","_syn_goods_start"+getData());
        if(DbManager.getGeneration() > generation){
            return false;
        }

        ArrayList<String> orginDelFoods = new ArrayList<String>();
        ArrayList<GoodsBean2> upFoods=new ArrayList<GoodsBean2>();

        JSONArray upArray = new JSONArray();
        JSONArray delArray = new JSONArray();
        try {
            // An exception while reading ditems is swallowed and the page goes on, but a false
            // return from the delete still fails the whole page.
            if (!datas.isNull("ditems")) {
                try {

                    JSONArray jsonArray = datas.getJSONArray("ditems");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject json = jsonArray.getJSONObject(i);
                        orginDelFoods.add(json.getString("goods_id"));
                    }
                    if (!GoodsDao.getInstance().deleteGoodsByIds(getData(), orginDelFoods)) {
                        //delete删除失败
                        return false;
                    }
                }catch (Exception e){
                }
            }

            boolean needCalSteel = false;
            if (!datas.isNull("citems")) {
                JSONArray jsonArray = datas.getJSONArray("citems");

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject json = jsonArray.getJSONObject(i);

                    GoodsBean2 goods = new GoodsBean2(json);
                    // Goods without a spec id and not marked special take their spec fields from
                    // goodsSpec, but only when it holds exactly one entry; with two or more
                    // entries they keep specId 0.
                    if(goods.specId == 0){
                        if(goods.isSpecial == 1){
                            String.valueOf(goods.weightUnit).equalsIgnoreCase("1");
                        }else if(!StringUtils2.isEmptyOrNull(goods.goodsSpec)){
                            try{
                                JSONObject specObj = new JSONObject(goods.goodsSpec);
                                // Example: {"7":{"spec_id":3,"spec_name":"","spec_sales_base":1}}
                                // gives specId 3, the default spec name because the name is empty,
                                // salesBase 1, and pluCode unchanged since goods_plu_code is
                                // absent.
                                if(specObj.length() == 1){
                                    int specId = specObj.getJSONObject(specObj.keys().next()).getInt("spec_id");
                                    goods.specId = specId;
                                    goods.specName = specObj.getJSONObject(specObj.keys().next()).getString("spec_name");
                                    if(TextUtils.isEmpty(goods.specName)){
                                        goods.specName = "默认";
                                    }
                                    goods.salesBase = specObj.getJSONObject(specObj.keys().next()).getInt("spec_sales_base");
                                    if(!specObj.getJSONObject(specObj.keys().next()).isNull("goods_plu_code")){
                                        goods.pluCode = specObj.getJSONObject(specObj.keys().next()).getString("goods_plu_code");
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                    // Goods with weightUnit 1 or a PLU code mark the page as needCalSteel, which
                    // sets the store's steelyard sync flag after saving.
                    if(goods.weightUnit == 1 || !TextUtils.isEmpty(goods.pluCode)){
                        if(goods.isQianggou == 1){
                            //过期
                            long second = System.currentTimeMillis()/1000;
                            // qianggouEndTime is compared in seconds, e.g. an end time of 1000
                            // against a current time of 1500 clears isQianggou before the goods
                            // are saved.
                            if(goods.qianggouEndTime < second){
                                goods.isQianggou = 0;
                            }
                        }

                        // Entries are added to nameIndex only while it holds fewer than 52, so
                        // later goods of this kind are not added once it is full.
                        if(GoodsCenterManager.getInstance().nameIndex.size()<52){
                            GoodsCenterManager.getInstance().nameIndex.put(""+goods.goodsId,goods);
                        }
                        needCalSteel = true;
                    }

                    // Search fields are built only when nameFirst is empty, so server-supplied
                    // initials are kept.
                    if(TextUtils.isEmpty(goods.nameFirst)) {
                        String name = goods.goodsName;
                        // The brand is prefixed only if the goods name does not contain it, e.g.
                        // brand "A" and name "B" give pinyin of "AB", while name "AB" is used as
                        // is.
                        if(!goods.goodsName.contains(goods.brandName))
                            name = goods.brandName+goods.goodsName;
                        goods.nameString = PinyinHelper.getPinyin(name);
                        //人参果的特别处理
                        if(goods.nameString.equalsIgnoreCase("rencanguo")){
                            goods.nameString = "renshenguo";
                            goods.nameFirst = "rsg";
                        }else{
                            goods.nameFirst = PinyinHelper.getPinyinInitials(name);
                        }
                    }
                    upFoods.add(goods);
                }

                Log.e("SQLDEBUG--->","_syn_goods_center"+getData());
                if (!GoodsDao.getInstance().saveGoodsList(getData(), upFoods)) {
                    return false;
                }
                Log.e("SQLDEBUG--->","_syn_goods_end"+getData());
            }

            // The last page of the goods sync starts GoodsExpSync and the expiry sync from the
            // stored "goodsexp" version, so expiry data is fetched only after all goods pages are
            // saved.
            if(!hasmore)
            {
                GoodsExpSync sync = new GoodsExpSync(context,null,-1,getData());
                sync.startSync();

                syncGoodsExp(VersionDao.getInstance().findVersion(getData(),"goodsexp"));
            }
            // The steelyard flag is set on the store found by the account's store id, not by this
            // task's data.
            if(needCalSteel){
                StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).setNeedSyncSteelyard("1");
                FileLogger.writeToFile("商品推送和自动传称日志", DateUtil.formatMillis("", System.currentTimeMillis()) + "商品同步完由于改动了称重商品所以需要同步条码秤");
            }

            // Unlike applyGoodsChanges, the goods center is notified even when both lists are
            // empty.
            GoodsCenterManager.getInstance().syncGoods(upFoods,orginDelFoods,hasmore);
            return true;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }

    /**
     * Computes a local price for each returned entry and writes all of them in one DAO call;
     * returns false on a JSONException or a failed update, true when citems is absent.
     */
    private boolean syncGoodsPrice(JSONObject datas){
        ArrayList<ShopBean> upFoods=new ArrayList<ShopBean>();
        try {
            if(!datas.isNull("citems")) {
                // Locale.US keeps the dot as the decimal separator, so the formatted text can be
                // parsed back by Double.valueOf; HALF_UP rounds to two decimals.
                DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                format.setRoundingMode(RoundingMode.HALF_UP);
                // The account discount is divided by ten, e.g. "9" gives 0.9; "10" gives 1.0,
                // which leaves the sale price unchanged.
                double discount = Double.valueOf(AccountManager2.getInstance().getDiscount()) / 10d;
                JSONArray jsonArray = datas.getJSONArray("citems");
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject json = jsonArray.getJSONObject(i);
                    ShopBean shopBean = new ShopBean(json);
                    GoodsBean2 goodsBean = GoodsDao.getInstance().fetchGoodsBySpecCode(getData(), shopBean.specs);
                    // When the local goods row has a state above zero, the promotion price is used
                    // and no discount is applied.
                    if(goodsBean.state > 0){
                        //活动价
                        shopBean.price = shopBean.goodsPromotePrice;
                    }else{
                        //售价
                        if(discount < 1){
                            if(AccountManager2.getInstance().getIsPartner() == 1 && AccountManager2.getInstance().getDiscountType().equalsIgnoreCase("1")){
                                // Only the part above goodsPv is left undiscounted, e.g. price
                                // 10.00, pv 2.00 and discount 0.9 give 8.00 + 1.80 = 9.80, while
                                // the other branch gives 10.00 × 0.9 = 9.00.
                                shopBean.price = Double.valueOf(format.format((shopBean.goodsPrice-shopBean.goodsPv)+shopBean.goodsPv*discount));
                            }else{
                                shopBean.price = Double.valueOf(format.format(shopBean.goodsPrice*discount));
                            }
                        }else{
                            shopBean.price = shopBean.goodsPrice;
                        }
                    }
                    upFoods.add(shopBean);
                }

                if(!ShopDao.getInstance().updatePrices(getData(),upFoods)){
                    return false;
                }
            }
            return true;
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same response handling as getGoodsByMallClass, with the extra level parameter sent to the
     * server.
     */
    public void syncClassBrandGoodsLevel(int mall_class_id,int level){
        try {
            StoreApiRequest request = new StoreApiRequest("act=goods&op=sync_class_brand_goods",this,null,getData(),false, null);
            request.addParam("mall_class_id", "" + mall_class_id);
            request.addParam("level", ""+level);
            request.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each id is also passed to GoodsBarcodeSync, which reports to the same handler and message
     * code, and all ids go as one JSON array, e.g. ["12","15"], whose response is applied by
     * applyGoodsChanges.
     */
    public void syncGoodsWithIds(List<String> goods_ids){
        try{
            StoreApiRequest request = new StoreApiRequest("act=goods&op=sync_goods_with_ids",this,null,getData());
            GoodsBarcodeSync mGoodsBarcodeSync = new GoodsBarcodeSync(context,this.handler,this.messageWhat,getData());
            JSONArray array = new JSONArray();
            for(String goodsId : goods_ids){
                array.put(goodsId);
                mGoodsBarcodeSync.syncByGoodsId(goodsId);
            }
            request.addParam("content", array.toString());
            request.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void createGoodsToHouse(int goodsId){
        try{
            StoreApiRequest request = new StoreApiRequest("act=goods_house&op=create_to_house", this, null, getData(), false, null);
            request.addParam("goods_id", String.valueOf(goodsId));
            request.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The comma or other joining of several ids is up to the caller; goodsIds is sent as given.
     */
    public void checkStorage(String goodsIds){
        try{
            StoreApiRequest request = new StoreApiRequest("act=goods&op=chack_storage", this, null, getData(), false, null);
            request.addParam("goods_id", goodsIds);
            request.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The spec id is sent under the parameter name specid, next to goods_id.
     */
    public void getGoodsSpecInfo(String goods_id, String spec_id){
        try{
            StoreApiRequest request = new StoreApiRequest("act=goods_spec&op=getGoodsSpecInfo", this, null, getData(), false, null);
            request.addParam("goods_id", goods_id);
            request.addParam("specid", spec_id);
            request.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
