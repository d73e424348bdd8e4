/*
 * Holds one flow record parsed from a JSON object. It carries ids and names of the ad's store and
 * of the flow's store, a member id and account, a time, a commission amount and several integer
 * codes.
 */
package app.bean;

import org.json.JSONObject;

public class AdFlow {
    /****
     * 类型
     */
    public String beanType = "AdFlowBean";
    /***
     * 流水ID
     */
    public int flowId = -1;
    /***
     * 广告ID
     */
    public int adId = -1;

    // 广告店铺ID
    public int adStoreId = -1;
    // 广告店铺名称
    public String adStoreName = "";
    // 流水店铺ID
    public int flowStoreId = -1;
    // 流水店铺名称
    public String flowStoreName = "";

    // 会员ID
    public int userId = 0;
    // 会员账号昵称
    public String userAccount = "";
    // 发生时间
    public int time = 0;
    // 佣金
    public double commission = 0;
    // 状态
    public int state = 0;
    // 来源
    public int source = 0;
    // 类型
    public int type = 0;
    // 备注
    public String remarks = "";

    /**
     * Leaves flowId, adId, adStoreId and flowStoreId at -1, userId at 0 and every string empty.
     */
    public AdFlow() {

    }

    /**
     * Copies each present, non-null key into its field, reading ad_store_id before ad_id, which
     * differs from the declaration order. The catch takes any Exception, not only JSONException. A
     * type mismatch on one key is printed and stops parsing, so keys later in the read order, such
     * as remarks, keep their defaults while earlier ones stay set.
     */
    public AdFlow(JSONObject item) {
        try {

            if (!item.isNull("flow_id")) {
                flowId = item.getInt("flow_id");
            }
            if (!item.isNull("ad_store_id")) {
                adStoreId = item.getInt("ad_store_id");
            }
            if (!item.isNull("ad_id")) {
                adId = item.getInt("ad_id");
            }
            if (!item.isNull("ad_store_name")) {
                adStoreName = item.getString("ad_store_name");
            }
            if (!item.isNull("flow_store_name")) {
                flowStoreName = item.getString("flow_store_name");
            }

            if (!item.isNull("flow_store_id")) {
                flowStoreId = item.getInt("flow_store_id");
            }

            if (!item.isNull("user_id")) {
                userId = item.getInt("user_id");
            }
            if (!item.isNull("user_account")) {
                userAccount = item.getString("user_account");
            }

            if (!item.isNull("time")) {
                time = item.getInt("time");
            }
            if (!item.isNull("commission")) {
                commission = item.getDouble("commission");
            }

            if (!item.isNull("state")) {
                state = item.getInt("state");
            }

            if (!item.isNull("source")) {
                source = item.getInt("source");
            }
            if (!item.isNull("type")) {
                type = item.getInt("type");
            }

            if (!item.isNull("remarks")) {
                remarks = item.getString("remarks");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
