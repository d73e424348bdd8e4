/*
 * Holds one exchange record parsed from a JSON object. It carries exchange, present, store and
 * member ids, names, exchange and finish times, an exchange code, a picture URL, a type, a
 * validity count and the store's contact details. Any key that is absent or null leaves its field
 * at the initializer's value.
 */
package app.bean;

import org.json.JSONObject;

public class ExchangeRecord {
    /***
     * 兑换ID
     */
    public int exchangeId = 0;

    /***
     * 礼品ID
     */
    public int presentId = 0;

    /***
     * 店铺ID
     */
    public int storeId = 1;

    /***
     * 礼品名称
     */
    public String presentName = "";

    /***
     * 会员姓名
     */
    public String memberName = "";

    /***
     * 会员ID
     */
    public int memberId = 1;

    /***
     * 兑换类型
     */
    public int exchangeType = 0;

    /***
     * 兑换时间
     */
    public int exchangeTime = 0;

    /***
     * 完成时间
     */
    public int finishedTime = 0;

    /***
     * 兑换码
     */
    public String exchangeCode = "";

    /***
     * 图片
     */
    public String presentUrl = "";

    /***
     * 类型
     */
    public int type = 0;

    /***
     * 有效期
     */
    public int day = 15;

    /*****
     * 店铺名称
     */
    public String storeName = "";

    /*****
     * 地址
     */
    public String storeAddress = "";

    /*****
     * 电话
     */
    public String storeTel = "";

    /*****
     * 店主
     */
    public String storeOwner = "";

    /**
     * This is a fixed tag that is never read from JSON; code that matches on beanType sees
     * "SignBean" for this class.
     */
    public String beanType = "SignBean";

    /**
     * storeId and memberId start at 1 and day at 15 rather than 0; other numbers start at 0 and
     * strings at "".
     */
    public ExchangeRecord() {

    }

    /**
     * Reads store_id before present_id, which differs from the declaration order. Any Exception
     * thrown by a getter is printed and stops the rest of the parse. For example, a non-integer
     * exchange_type leaves that field and every later key, including the store contact strings, at
     * their defaults.
     */
    public ExchangeRecord(JSONObject item) {
        try {
            if (!item.isNull("exchange_id")) {
                exchangeId = item.getInt("exchange_id");
            }
            if (!item.isNull("store_id")) {
                storeId = item.getInt("store_id");
            }
            if (!item.isNull("present_id")) {
                presentId = item.getInt("present_id");
            }
            if (!item.isNull("present_name")) {
                presentName = item.getString("present_name");
            }
            if (!item.isNull("member_id")) {
                memberId = item.getInt("member_id");
            }
            if (!item.isNull("member_name")) {
                memberName = item.getString("member_name");
            }
            if (!item.isNull("exchange_type")) {
                exchangeType = item.getInt("exchange_type");
            }
            if (!item.isNull("exchange_time")) {
                exchangeTime = item.getInt("exchange_time");
            }
            if (!item.isNull("finished_time")) {
                finishedTime = item.getInt("finished_time");
            }
            if (!item.isNull("exchange_code")) {
                exchangeCode = item.getString("exchange_code");
            }
            if (!item.isNull("present_url")) {
                presentUrl = item.getString("present_url");
            }
            if (!item.isNull("type")) {
                type = item.getInt("type");
            }
            // day is replaced only when the key is present and non-null, so records without it
            // keep 15.
            if (!item.isNull("day")) {
                day = item.getInt("day");
            }
            if (!item.isNull("store_name")) {
                storeName = item.getString("store_name");
            }
            if (!item.isNull("store_address")) {
                storeAddress = item.getString("store_address");
            }
            if (!item.isNull("store_tel")) {
                storeTel = item.getString("store_tel");
            }
            if (!item.isNull("store_owner")) {
                // store_owner is the last key read, so it keeps "" whenever any earlier key fails
                // to parse.
                storeOwner = item.getString("store_owner");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
