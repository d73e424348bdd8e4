/*
 * Reads and writes cart rows in the shopcart table, turning them into GoodsBean2 objects and back.
 * Writes key each row by goods_unique, taken from getCartKey, and the same key drives removal,
 * selection updates and price syncs. Reads filter by store_id or channel_id, or build a summary
 * string that joins cart rows with goods data from GoodsDao and applies the discount rate and
 * supplier tax ratios. The query and update methods catch exceptions, log them and return an empty
 * or default result. Pricing depends on getInstance having refreshed the static discount rate.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.FileLogger;
import app.util.StringUtils2;
import app.bean.GoodsBean2;
import app.bean.ShopBean;
import app.bean.SupplierAgent;
import app.store.db.ShopCartContract;
import app.session.AccountManager2;
import app.session.SupplierInfoStore;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * DAO over the "shopcart" table. Each call opens a database by the store id it is given, or by the
 * session store id from AccountManager2.
 */
public class ShopDao extends BaseDao {

    //价格保留两位小数
    private static DecimalFormat priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Created lazily by getInstance. The public constructor can make further instances, which
     * share the static format and discount rate.
     */
    private static ShopDao instance;
    //折扣率
    private static double discountRate =1;
    public static final String TAG="ShopDao";

    public ShopDao() {
        super("shopcart");
    }

    /**
     * Besides returning the singleton, each call sets HALF_UP rounding on priceFormat and
     * recomputes discountRate as the account discount over ten. For example, a discount of 9.5
     * gives 0.95, and 10 gives 1, meaning no discount.
     */
    public static ShopDao getInstance() {
        if (instance == null) {
            instance = new ShopDao();
        }
        priceFormat.setRoundingMode(RoundingMode.HALF_UP);
        discountRate = Double.valueOf(AccountManager2.getInstance().getDiscount()) / 10d;
        return instance;
    }

    /**
     * 获取购物车摘要，整体数量和金额
     */
    public String getCartSummary(String sid, List<String> disabledClsIds) {
        // Rows are gathered from the sid database, first for sid itself and then for each supplier
        // agent's store id, and each row is priced against the goods record from GoodsDao. Returns
        // "count/total", e.g. 3 items at 2.50 gives "3/7.50". It returns an empty string when the
        // count is zero or any step throws, including a null disabledClsIds.
        List<ShopBean> shopBeans = new ArrayList<>();
        try {
            Cursor cursor;
            SQLiteDatabase db = getReadableDb(sid);
            cursor = db.rawQuery("select * from shopcart where store_id = ?", new String[]{sid});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ShopBean shopBean = ShopCartContract.fromCursor(cursor);
                    shopBeans.add(shopBean);
                }
                cursor.close();
            }
            //如果有下级门店的
            if (SupplierInfoStore.getInstance(sid).size() > 0) {
                // Supplier carts are read from the same sid database, under the supplier's
                // store_id.
                for (SupplierAgent agent : SupplierInfoStore.getInstance(sid).getItems()) {
                    cursor = db.rawQuery("select * from shopcart where store_id = ?", new String[]{agent.supplierSid + ""});
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            ShopBean shopBean = ShopCartContract.fromCursor(cursor);
                            shopBeans.add(shopBean);
                        }
                        cursor.close();
                    }
                }
            }
            int itemNum = 0;
            double itemPrice = 0;
            for (ShopBean shopBean : shopBeans) {
                // Goods data comes from the sid store's catalog. The cart row only supplies
                // quantity, selection and, for spec goods, price and pv.
                GoodsBean2 goodsBean = GoodsDao.getInstance().fetchGoodsBySpecCode(sid,shopBean.specs);

                // A row is dropped from both count and total when its goods is missing, has no
                // name and a zero cart price, has a positive state, or falls in a disabled
                // category.
                if (goodsBean.notFound==1) {
                    continue;
                }
                if (StringUtils2.isEmptyOrNull(goodsBean.goodsName) && shopBean.price==0){
                    continue;
                }

                if (goodsBean.state > 0) {
                    continue;
                }

                boolean disabled = false;
                for(int i=0 ; i<disabledClsIds.size() ; i++){
                    // Matching is by substring on categoryId, so a disabled id of 1 also disables
                    // goods in category 12. An empty list disables nothing.
                    if(goodsBean.categoryId.contains(disabledClsIds.get(i))){
                        disabled=true;
                        break;
                    }
                }

                if (disabled){
                    continue;
                }else {
                    goodsBean.gouNum = shopBean.num;
                    goodsBean.setSelected(shopBean.selected==1);

                    // Only spec goods take their price from the cart row; other goods keep the
                    // price GoodsDao returned.
                    if (goodsBean.specOpen==1){//带规格的数据
                        goodsBean.goodsPv = shopBean.goodsPv;
                        goodsBean.specName = shopBean.specName;
                        if (goodsBean.state>0){
                            goodsBean.priceInfo.newPrice = shopBean.price;
                            goodsBean.price = shopBean.price;
                        }else {
                            goodsBean.price = shopBean.price;
                            //按折扣率换算价格
                            if (discountRate < 1) {
                                if (AccountManager2.getInstance().getIsPartner() == 1&&AccountManager2.getInstance().getDiscountType().equalsIgnoreCase("1")){
                                    // Partner discount type 1 discounts only the pv part. Price
                                    // 10, pv 2 and rate 0.9 give 10 + 2 - 1.8 = 10.20.
                                    double price= (goodsBean.price+ goodsBean.goodsPv) - goodsBean.goodsPv* discountRate;
                                    goodsBean.priceInfo.newPrice = Double.valueOf(priceFormat.format(price));
                                }else {
                                    // Otherwise the stored price is divided by the rate and
                                    // rounded HALF_UP to two places, e.g. 9 / 0.9 = 10.00.
                                    goodsBean.priceInfo.newPrice = Double.valueOf(priceFormat.format(goodsBean.price / discountRate));
                                }

                                // priceWithoutTax removes the supplier's ratio as a percent, e.g.
                                // 10.00 with ratio 6 gives 10.00 / 1.06 = 9.43. It is set only
                                // when the supplier is found.
                                SupplierAgent info = SupplierInfoStore.getInstance(sid).findItem(goodsBean.supplierSid);
                                if (info != null) {//计算当前供货商的税点
                                    goodsBean.priceWithoutTax = Double.valueOf(priceFormat.format(goodsBean.priceInfo.newPrice / (1 + info.ratio * 1d / 100)));
                                }
                            } else {
                                SupplierAgent info = SupplierInfoStore.getInstance(sid).findItem(goodsBean.supplierSid);
                                if (info != null) {//计算当前供货商的税点
                                    goodsBean.priceWithoutTax = Double.valueOf(priceFormat.format(goodsBean.price / (1 + info.ratio * 1d / 100)));
                                }
                            }
                        }
                    }
                }

                // The quantity counts every row that passed the filters, whether selected or not.
                itemNum += shopBean.num;
                // Each row adds cart quantity times the selected spec's price when getSelectedSpec
                // returns one, and times the goods price otherwise.
                if (goodsBean.getSelectedSpec() == null){
                    if (goodsBean.state > 0) {
                        itemPrice += goodsBean.gouNum * goodsBean.priceInfo.newPrice;
                    }else {
                        itemPrice += goodsBean.gouNum * goodsBean.price;
                    }
                }else {
                    if (goodsBean.state > 0) {
                        itemPrice += goodsBean.gouNum * goodsBean.getSelectedSpec().costPrice;
                    } else {
                        itemPrice += goodsBean.gouNum * goodsBean.getSelectedSpec().price;
                    }
                }
            }
            if (itemNum == 0) {
                return "";
            }
            else {
                return itemNum + "/" + priceFormat.format(itemPrice);
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "fetchAllNumAndCouponsPrice " + e.getMessage());
        }
        return "";
    }


    /***
     *  覆盖相同数据
     */
    public void addGoods(GoodsBean2 goodsBean) {
        // Writes one cart row in the session store's database, always marked selected. store_id is
        // set to the goods' own storeId, so supplier goods sit beside the session store's.
        // goods_unique holds getCartKey, the key every later update and delete uses.
        try {
            SQLiteDatabase db = getWritableDb(AccountManager2.getInstance().getStoreIdString());
            ContentValues values = new ContentValues();
            values.put("num", goodsBean.gouNum);
            values.put("price", goodsBean.price);
            values.put("storage", goodsBean.storage);
            values.put("state", goodsBean.state);
            values.put("pv", goodsBean.getGoodsPv());
            values.put("selected", 1);
            // channel_id records the session channel, which fetchMallShops, countMallShops and
            // clearAll later filter on.
            values.put("channel_id", AccountManager2.getInstance().getChannelId());
            //多供商存储供货门店id
            values.put("store_id", goodsBean.storeId);
            values.put("goods_name", goodsBean.goodsName);
            values.put("spec_name", goodsBean.getSpecName());
            // Only the first image URL is kept; an empty image list stores an empty string.
            values.put("picture", goodsBean.getImageUrls().isEmpty() ? "" : goodsBean.getImageUrls().get(0));
            values.put("gc_id", goodsBean.categoryId);
            values.put("is_abroad", goodsBean.isAbroad);//跨境商品
            values.put("is_hot", goodsBean.isHot);//促销标
            values.put("barcode", goodsBean.barcode);//条形码
            values.put("spec_open", goodsBean.specOpen);//规格开关
            values.put("limit_buy", goodsBean.limitBuy);//限购

            //额外的一些字段
            values.put("goods_unit", goodsBean.goodsUnit);
            values.put("print_ids", goodsBean.printIds);
            values.put("goods_units_name", goodsBean.goodsUnitsName);
            values.put("goods_units_id", goodsBean.goodsUnitsId);
            values.put("units_id", goodsBean.unitsId);
            values.put("translated", goodsBean.translatedText);
            values.put("weight_unit", goodsBean.weightUnit);

            values.put("goods_unique", goodsBean.getCartKey());
            // replaceOrThrow inserts with conflict replacement, so a row that collides on a unique
            // constraint of the table is replaced by this one instead of being added to. A
            // negative row id is only logged.
            Long result = db.replaceOrThrow("shopcart", null, values);
            if (result<0){
                FileLogger.logWithLevel("ShopDao 操作无效 goods_unique:"+goodsBean.getCartKey()+ "  sid:"+goodsBean.storeId+ "  buy:"+goodsBean.gouNum+" "+goodsBean.goodsName,3);
            }else {
                FileLogger.logWithLevel("ShopDao 插入 goods_unique = "+goodsBean.getCartKey()+" "+goodsBean.goodsName+" 数量 "+goodsBean.gouNum,3);
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "addToShopCat " + e.getMessage()+" 异常捕获"+e.getMessage()+" gid:"+goodsBean.getCartKey()+ "  sid:"+goodsBean.storeId+ "  buy:"+goodsBean.gouNum);
        }
    }

    /**
     * Deletes the row whose goods_unique equals this goods' cart key, in the session store's
     * database.
     */
    public void removeGoods(GoodsBean2 goodsBean) {
        try {
            SQLiteDatabase db = getWritableDb(AccountManager2.getInstance().getStoreIdString());
            db.delete("shopcart",
                    "goods_unique=?",
                    new String[]{goodsBean.getCartKey()});
            FileLogger.logWithLevel("ShopDao 删除 goods_unique = "+goodsBean.getCartKey()+" "+goodsBean.goodsName,3);
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "delFromShopCat " + e.getMessage());
        }
    }

    public void removeGoodsByUid(String goods_unique) {
        // The database is opened outside the try, so a failure to open it reaches the caller,
        // while delete errors are only logged.
        SQLiteDatabase db = getWritableDb(AccountManager2.getInstance().getStoreIdString());
        try {
            db.delete("shopcart",
                    "goods_unique=?",
                    new String[]{goods_unique});
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "delFromShopCatWithUid " + e.getMessage());
        }
    }

    /**
     * 获取所有的加入购物车的商品
     */
    public List<GoodsBean2> fetchShops(String sid) {
        long start=System.currentTimeMillis();
        FileLogger.errorAndWriteFile("fetchAllShop","start_"+sid);
        List<GoodsBean2> list = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb(sid);
            // Builds cart goods only from stored columns, with no catalog lookup, so prices are
            // whatever addGoods or updatePrices last wrote.
            Cursor cursor = db.rawQuery("select * from shopcart where store_id = ?", new String[]{sid});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ShopBean shopBean = ShopCartContract.fromCursor(cursor);
                    // Rows whose key has fewer than two pipe-separated parts are left out, e.g.
                    // "123" is skipped and "123|45" kept.
                    if (shopBean.specs.split("\\|").length < 2) {
                        continue;
                    }
                    GoodsBean2 goodsBean = new GoodsBean2();
                    goodsBean.storeId = shopBean.storeId;
                    goodsBean.goodsName = shopBean.shopName;
                    goodsBean.code = shopBean.getCode();
                    goodsBean.displayName = shopBean.shopName;
                    goodsBean.gouNum = shopBean.num;
                    goodsBean.setSelected(shopBean.selected==1);
                    goodsBean.goodsPv = shopBean.goodsPv;
                    goodsBean.specName = shopBean.specName;
                    goodsBean.imageUrls.add(shopBean.picture);
                    goodsBean.categoryId=shopBean.gcId;
                    goodsBean.isAbroad = shopBean.isAbroad;
                    goodsBean.isHot = shopBean.isHot;
                    goodsBean.barcode = shopBean.barcode;
                    goodsBean.limitBuy = shopBean.limitBuy;
                    goodsBean.specOpen=shopBean.specOpen;
                    // A goods id that does not parse as an int throws and ends the scan, and the
                    // rows read before it are still returned.
                    goodsBean.goodsId = Integer.parseInt(shopBean.getGoodsId());

                    if (goodsBean.specOpen==1){
                        // For "g|s|u|x", specGroup is "s", goodsUnitsId is "u" and cartGoodsId is "x",
                        // the parts getCartKey joins (a multi-spec "s" such as "12_34" is no int).
                        String specArray[] = shopBean.specs.split("\\|");
                        if (specArray.length > 2) {
                            goodsBean.specGroup = specArray[1];
                            goodsBean.goodsUnitsId= specArray[2];
                            if (specArray.length > 3) {
                                goodsBean.cartGoodsId=specArray[3];
                            }
                        }else if (specArray.length > 1) {
                            goodsBean.specGroup = specArray[1];
                        }
                    }
                    // Both state branches copy the cart price into price and newPrice, so no
                    // discount is applied here, unlike getCartSummary.
                    goodsBean.state = shopBean.state;
                    if (goodsBean.state > 0) {
                        goodsBean.priceInfo.newPrice = shopBean.price;
                        goodsBean.price = shopBean.price;
                    } else {
                        goodsBean.price = shopBean.price;
                        goodsBean.priceInfo.newPrice = shopBean.price;
                    }

                    goodsBean.goodsUnit = shopBean.goodsUnit;
                    goodsBean.printIds = shopBean.printIds;

                    goodsBean.goodsUnitsName = shopBean.goodsUnitsName;
                    // goodsUnitsId is set again from its own column, so this value overrides the
                    // one parsed from the key.
                    goodsBean.goodsUnitsId = shopBean.goodsUnitsId;
                    goodsBean.unitsId = shopBean.unitsId;

                    goodsBean.translatedText = shopBean.translated;
                    goodsBean.weightUnit = shopBean.weightUnit;
                    list.add(goodsBean);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "fetchAllShop " + e.getMessage());
        }
        FileLogger.errorAndWriteFile("fetchAllShop 耗时",((System.currentTimeMillis()-start)*1.0/1000)+"秒");
        return list;
    }

    /**
     * Here sid is matched against channel_id, while the database is the session store's. There is
     * no two-part check on goods_unique, so a single-part spec id leaves specGroup unset.
     */
    public List<GoodsBean2> fetchMallShops(String sid) {
        long start=System.currentTimeMillis();
        FileLogger.errorAndWriteFile("fetchAllMallShop","start_"+sid);
        List<GoodsBean2> list = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb(AccountManager2.getInstance().getStoreIdString());
            Cursor cursor = db.rawQuery("select * from shopcart where channel_id = ?", new String[]{sid});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ShopBean shopBean = ShopCartContract.fromCursor(cursor);
                    GoodsBean2 goodsBean = new GoodsBean2();
                    goodsBean.storeId = shopBean.storeId;
                    goodsBean.goodsName = shopBean.shopName;
                    goodsBean.code = shopBean.getCode();
                    goodsBean.displayName = shopBean.shopName;
                    goodsBean.gouNum = shopBean.num;
                    goodsBean.setSelected(shopBean.selected==1);
                    goodsBean.goodsPv = shopBean.goodsPv;
                    goodsBean.specName = shopBean.specName;
                    goodsBean.imageUrls.add(shopBean.picture);
                    goodsBean.categoryId = shopBean.gcId;
                    goodsBean.isAbroad = shopBean.isAbroad;
                    goodsBean.isHot = shopBean.isHot;
                    goodsBean.barcode = shopBean.barcode;
                    goodsBean.limitBuy = shopBean.limitBuy;
                    goodsBean.specOpen = shopBean.specOpen;
                    // Only goods without specs parse a goods id, so a non-numeric id there ends
                    // the scan with the rows read so far.
                    if (goodsBean.specOpen==1){//规格开关打开状态
                        String specArray[] = shopBean.specs.split("\\|");
                        if (specArray.length > 2) {
                            goodsBean.specGroup = specArray[1];
                            goodsBean.goodsUnitsId = specArray[2];
                            if (specArray.length > 3) {
                                goodsBean.cartGoodsId=specArray[3];
                            }
                        } else if (specArray.length > 1) {
                            goodsBean.specGroup = specArray[1];
                        }
                    }else {//关闭状态
                        goodsBean.goodsId = Integer.parseInt(shopBean.getGoodsId());
                    }
                    goodsBean.state = shopBean.state;
                    if (goodsBean.state > 0) {
                        goodsBean.priceInfo.newPrice = shopBean.price;
                        goodsBean.price = shopBean.price;
                    } else {
                        goodsBean.price = shopBean.price;
                        goodsBean.priceInfo.newPrice = shopBean.price;
                    }

                    goodsBean.goodsUnit = shopBean.goodsUnit;
                    goodsBean.printIds = shopBean.printIds;

                    goodsBean.goodsUnitsName = shopBean.goodsUnitsName;
                    // As in fetchShops, the column value replaces any unit id parsed from the key.
                    goodsBean.goodsUnitsId = shopBean.goodsUnitsId;
                    goodsBean.unitsId = shopBean.unitsId;

                    goodsBean.translatedText = shopBean.translated;

                    goodsBean.weightUnit = shopBean.weightUnit;

                    list.add(goodsBean);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "fetchAllMallShop " + e.getMessage());
        }
        FileLogger.errorAndWriteFile("fetchAllMallShop 耗时",((System.currentTimeMillis()-start)*1.0/1000)+"秒");
        return list;
    }

    /**
     * Deletes every selected row in the session store's database, whatever its store_id or
     * channel_id, and always returns a new empty list.
     */
    public List<GoodsBean2> clearSelected() {
        try {
            SQLiteDatabase db = getWritableDb(AccountManager2.getInstance().getStoreIdString());
            db.delete("shopcart",
                    "selected=?",
                    new String[]{"1"});
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "clearShop " + e.getMessage());
        }
        return new ArrayList<>();
    }

    /**
     * 根据商品id同步规格价格
     */
    public boolean updatePrices(String sid, List<ShopBean> list) {
        // All updates run in one transaction, matching each bean's specs against goods_unique. Any
        // exception leaves the transaction unmarked, so endTransaction rolls back every row and
        // false is returned. An empty list returns true, and a key with no row is skipped without
        // notice.
        SQLiteDatabase db=null;
        try {
            db = getWritableDb(sid);
            db.beginTransaction();
            for (ShopBean shopBean : list) {
                ContentValues values = new ContentValues();
                // Only price and pv change; quantity and selection stay as stored.
                values.put("price", shopBean.price);
                values.put("pv", shopBean.goodsPv);
                String[] selectionArgs =new String[]{String.valueOf(shopBean.specs)};
                db.update("shopcart", values, "goods_unique=?",selectionArgs);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "syncSpecPrice " + e.getMessage());
            return false;
        }finally {
            if (db!=null){
                db.endTransaction();
            }
        }
    }

    /**
     * Sums num over rows whose channel_id equals sid in the session store's database, e.g. rows of
     * 2 and 3 give 5. On an error it returns whatever was summed before it.
     */
    public int countMallShops(String sid) {
        long start=System.currentTimeMillis();
        FileLogger.errorAndWriteFile("fetchAllMallShopNum","start_"+sid);
        int itemNum = 0;
        try {
            SQLiteDatabase db = getReadableDb(AccountManager2.getInstance().getStoreIdString());
            Cursor cursor = db.rawQuery("select * from shopcart where channel_id = ?", new String[]{sid});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ShopBean shopBean = ShopCartContract.fromCursor(cursor);
                    itemNum += shopBean.num;
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "fetchAllMallShopNum " + e.getMessage());
        }
        FileLogger.errorAndWriteFile("fetchAllMallShopNum 耗时",((System.currentTimeMillis()-start)*1.0/1000)+"秒");
        return itemNum;
    }

    /**
     * 设置是否被选择
     */
    public void setSelected(List<GoodsBean2> shopBeanList) {
        // Writes each goods' selected flag as 1 or 0 under its cart key in one transaction, so a
        // single failure rolls back every flag in the batch.
        SQLiteDatabase db=null;
        try {
            db = getWritableDb(AccountManager2.getInstance().getStoreIdString());
            db.beginTransaction();
            for (GoodsBean2 goodsBean : shopBeanList) {
                ContentValues values = new ContentValues();
                values.put("selected", goodsBean.isSelected() ? 1 : 0);
                String[] selectionArgs = new String[1];
                selectionArgs[0] = goodsBean.getCartKey();
                db.update("shopcart", values, "goods_unique=?", selectionArgs);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "setSelectedState " + e.getMessage());
        }finally {
            if (db!=null){
                db.endTransaction();
            }
        }
    }


    /**
     * 清空当前门店或渠道的购物车商品
     */
    public List<GoodsBean2> clearAll() {
        // A channel id of 0 means no channel, and rows are cleared by the session store id.
        // Otherwise every row of that channel is cleared. The returned list is always new and
        // empty.
        try {
            SQLiteDatabase db = getWritableDb(AccountManager2.getInstance().getStoreIdString());
            if (AccountManager2.getInstance().getChannelId() == 0) {
                db.delete("shopcart",
                        "store_id=?",
                        new String[]{"" + AccountManager2.getInstance().getStoreId()});
            } else {
                db.delete("shopcart",
                        "channel_id=?",
                        new String[]{"" + AccountManager2.getInstance().getChannelId()});
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "clearAllShop " + e.getMessage());
        }
        return new ArrayList<>();
    }
}
