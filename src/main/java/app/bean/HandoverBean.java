/*
 * Holds one handover summary for a store as public mutable fields: identifiers, operator, order
 * counts, per-channel income, change, discount, refund, pending-order and recharge totals. A bean
 * starts either from the no-arg constructor, which gives every value its default, or from a
 * JSONObject, whose keys are copied one by one into the matching fields. clear() zeroes the money
 * and tally fields but leaves the identifying and header fields in place, so a caller can reset
 * the totals on an existing bean. No method computes one total from another; each value is stored
 * exactly as given.
 */
package app.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable with no serialVersionUID declared, so the JVM derives one from the class shape;
 * adding or removing a field changes it, and beans serialized before that change then fail to
 * load.
 */
public class HandoverBean implements Serializable{

    // 交班bean key
    public int handoverKey = -1;

    // 交班bean id
    public int handoverId;

    // 交班编码
    public String code = "";

    // 门店id
    public String storeId = "";

    // 操作人
    public String operator = "";

    /** 全部单量 */
    public int orderCount;

    /** 交班时间 */
    public int createTime;

    /** 收银订单数量 */
    public int cashOrderNum;

    /** 收银订单金额 */
    public double cashOrderAmount;

    /** 收银订单优惠券金额 */
    public double cashOrderCouponsAmount;

    /** 收银订单优惠金额 */
    public double cashOrderReduceAmount;

    /** 收银订单实收金额 */
    public double cashOrderReceiveAmount;

    /** 收银订单实际金额 */
    public double cashOrderActualAmount;

    /** 现金收入 */
    public double cashChargeAccount;

    /** 刷卡收入 */
    public double bankChargeAccount;

    /** 支付宝收入 */
    public double aliChargeAccount;

    /** 微信收入 */
    public double wxChargeAccount;

    /** 在线刷卡收入 */
    public double lineBankChargeAccount;

    /** 在线支付宝收入 */
    public double lineAliChargeAccount;

    /** 在线微信收入 */
    public double lineWxChargeAccount;

    /** 免费收入 */
    public double cashOrderFree;

    /** 找零总计 */
    public double totalOddChange;

    /** 找零金额 */
    public double oddChange;

    /** 实际找零 */
    public double actualOddChange;

    /** 销售优惠卷抵扣合计 */
    public double couponsAmount;

    /** 销售优惠合计 */
    public double storeReduceAmount;

    /** 退单数量 */
    public int refundOrderNum;

    /** 退单实收合计 */
    public double refundOrderAmount;

    /** 收入总计 */
    public double allChargeAccount;

    /** 退单在线实收合计 */
    public double lineRefundOrderAmount;

    /** 挂单数量 */
    public double hRefundOrder;

    /** 挂单退款金额 */
    public double hRefundOrderAmount;

    /** 挂单在线退款金额 */
    public double hLineRefundOrderAmount;

    /** 本次送出积分 */
    public double creditsMoney;

    /** 本次充值余额 */
    public double balanceMoney;

    /** 是否已同步 */
    public int isSync;

    /** 交班操作人 */
    public String memberName;

    /** 充值交班-充值笔数 */
    public int rechargeCount = 0;

    /** 充值交班-充值余额 */
    public double rechargeBalance = 0.0;

    /** 充值交班-充值实收 */
    public double rechargeActual = 0.0;

    /** 充值交班-退款笔数 */
    public int rechargeRefundCount = 0;

    /** 充值交班-退款余额 */
    public double rechargeRefundBalance = 0.0;

    /** 充值交班-退款实收 */
    public double rechargeRefundActual = 0.0;

    /** 充值交班-余额现金收入*/
    public double balanceCashIncome = 0.0;

    /** 充值交班-余额扫码收入*/
    public double balanceScanIncome = 0.0;
    // 补差价
    public double supplementPrice = 0.0;

    /**
     * Assigns every field the value its initializer already gave: -1 for handoverKey, empty
     * strings for the text fields and zero for the rest. memberName is not touched and so stays
     * null.
     */
    public HandoverBean(){

        handoverKey = -1;
        handoverId = 0;
        code = "";
        storeId = "";
        operator = "";
        orderCount = 0;
        createTime = 0;
        cashOrderNum = 0;

        cashOrderAmount = 0;

        cashOrderCouponsAmount = 0;

        cashOrderReduceAmount = 0;

        cashOrderReceiveAmount = 0;

        cashOrderActualAmount = 0;

        cashChargeAccount = 0;

        bankChargeAccount = 0;

        aliChargeAccount = 0;

        wxChargeAccount = 0;

        lineBankChargeAccount = 0;

        lineAliChargeAccount = 0;

        lineWxChargeAccount = 0;

        cashOrderFree = 0;

        totalOddChange = 0;

        oddChange = 0;

        actualOddChange = 0;

        couponsAmount = 0;

        storeReduceAmount = 0;
        refundOrderNum = 0;
        refundOrderAmount = 0;
        allChargeAccount = 0;
        lineRefundOrderAmount = 0;
        hRefundOrder = 0;
        hRefundOrderAmount = 0;
        hLineRefundOrderAmount = 0;
        creditsMoney = 0;
        balanceMoney = 0;
        isSync = 0;
        rechargeCount = 0;
        rechargeBalance = 0.0;
        rechargeActual = 0.0;
        rechargeRefundCount = 0;
        rechargeRefundBalance = 0.0;
        rechargeRefundActual = 0.0;

        balanceCashIncome = 0.0;
        balanceScanIncome = 0.0;

        supplementPrice = 0.0;
    }

    /**
     * Zeroes the money totals, the refund and pending-order figures and the recharge tallies, but
     * keeps handoverKey, handoverId, code, storeId, operator, orderCount, createTime,
     * cashOrderNum, isSync and memberName. For example, with cashOrderNum 12 and refundOrderNum 2
     * before the call, cashOrderNum is still 12 afterwards and refundOrderNum is 0.
     */
    public void clear(){

        cashOrderAmount = 0;

        cashOrderCouponsAmount = 0;

        cashOrderReduceAmount = 0;

        cashOrderReceiveAmount = 0;

        cashOrderActualAmount = 0;

        cashChargeAccount = 0;

        bankChargeAccount = 0;

        aliChargeAccount = 0;

        wxChargeAccount = 0;

        cashOrderFree = 0;

        totalOddChange = 0;

        oddChange = 0;

        actualOddChange = 0;

        couponsAmount = 0;

        storeReduceAmount = 0;
        refundOrderNum = 0;
        refundOrderAmount = 0;

        lineBankChargeAccount = 0;

        lineAliChargeAccount = 0;

        allChargeAccount = 0;

        lineWxChargeAccount = 0;

        lineRefundOrderAmount = 0;

        hRefundOrder = 0;

        hRefundOrderAmount = 0;

        hLineRefundOrderAmount = 0;

        creditsMoney = 0;

        balanceMoney = 0;

        rechargeCount = 0;

        rechargeBalance = 0.0;

        rechargeActual = 0.0;

        rechargeRefundCount = 0;

        rechargeRefundBalance = 0.0;

        rechargeRefundActual = 0.0;


        balanceCashIncome = 0.0;

        balanceScanIncome = 0.0;

        supplementPrice = 0.0;

    }

    /**
     * Does not call the no-arg constructor; the field initializers alone supply the defaults. Any
     * absent key leaves its field at that default, handoverKey stays -1, code stays empty, and
     * memberName stays null unless member_name is present. A null jsonHandover throws
     * NullPointerException, which the JSONException catch below does not handle.
     */
    public HandoverBean(JSONObject jsonHandover){

        // All reads share one try block and run in the order written. When one get call throws
        // JSONException, for instance because create_time holds text that is not a number, every
        // field read earlier keeps its parsed value and every later field keeps its default.
        try {

            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // skips the read.
            if (!jsonHandover.isNull("handover_id")) {

                // getInt needs a numeric value; a handover_id given as non-numeric text throws and
                // ends the whole read at the first field.
                handoverId = jsonHandover.getInt("handover_id");
            }

            // This key is storeid with no underscore, unlike the store_id key read by ShopBean2
            // and SignInBean.
            if (!jsonHandover.isNull("storeid")) {

                storeId = jsonHandover.getString("storeid");
            }

            if (!jsonHandover.isNull("create_time")) {

                createTime = jsonHandover.getInt("create_time");
            }

            if (!jsonHandover.isNull("mCashOrderNum")) {

                cashOrderNum = jsonHandover.getInt("mCashOrderNum");
            }

            // The key is spelled operationer in the JSON; its value goes to operator.
            if (!jsonHandover.isNull("operationer")) {

                operator = jsonHandover.getString("operationer");
            }

            if (!jsonHandover.isNull("mCashOrderAmount")) {

                // The amount fields from here on use getDouble, so an integer JSON value such as
                // 15 is accepted and held as 15.0.
                cashOrderAmount = jsonHandover.getDouble("mCashOrderAmount");
            }

            if (!jsonHandover.isNull("mCashOrderCouponsAmount")) {

                cashOrderCouponsAmount = jsonHandover
                        .getDouble("mCashOrderCouponsAmount");
            }

            if (!jsonHandover.isNull("mCashOrderReduceAmount")) {

                cashOrderReduceAmount = jsonHandover
                        .getDouble("mCashOrderReduceAmount");
            }

            if (!jsonHandover.isNull("mCashOrderReceiveAmount")) {

                cashOrderReceiveAmount = jsonHandover
                        .getDouble("mCashOrderReceiveAmount");
            }

            if (!jsonHandover.isNull("mCashOrderActualAmount")) {

                cashOrderActualAmount = jsonHandover
                        .getDouble("mCashOrderActualAmount");
            }

            if (!jsonHandover.isNull("mCashChargeAccount")) {

                cashChargeAccount = jsonHandover
                        .getDouble("mCashChargeAccount");
            }

            if (!jsonHandover.isNull("mBankChargeAccount")) {

                bankChargeAccount = jsonHandover
                        .getDouble("mBankChargeAccount");
            }

            if (!jsonHandover.isNull("mAliChargeAccount")) {

                aliChargeAccount = jsonHandover.getDouble("mAliChargeAccount");
            }

            if (!jsonHandover.isNull("mWxChargeAccount")) {

                wxChargeAccount = jsonHandover.getDouble("mWxChargeAccount");
            }


            // Key lookup is case-sensitive, and this key is mCashorderFree with a lowercase o, so
            // a document that writes mCashOrderFree leaves cashOrderFree at 0.
            if (!jsonHandover.isNull("mCashorderFree")) {

                cashOrderFree = jsonHandover.getDouble("mCashorderFree");
            }

            if (!jsonHandover.isNull("mCashTotalOddChange")) {

                totalOddChange = jsonHandover
                        .getDouble("mCashTotalOddChange");
            }

            if (!jsonHandover.isNull("mCashOddChange")) {

                oddChange = jsonHandover.getDouble("mCashOddChange");
            }

            if (!jsonHandover.isNull("mCashActualOddChange")) {

                actualOddChange = jsonHandover
                        .getDouble("mCashActualOddChange");
            }

            if (!jsonHandover.isNull("mCouponsAmount")) {

                couponsAmount = jsonHandover.getDouble("mCouponsAmount");
            }

            if (!jsonHandover.isNull("mStoreReduceAmount")) {

                storeReduceAmount = jsonHandover
                        .getDouble("mStoreReduceAmount");
            }

            if (!jsonHandover.isNull("refundOrderNum")) {

                refundOrderNum = jsonHandover.getInt("refundOrderNum");
            }

            if (!jsonHandover.isNull("refundOrderAmount")) {

                refundOrderAmount = jsonHandover
                        .getDouble("refundOrderAmount");
            }

            if (!jsonHandover.isNull("mLineBankChargeAccount")) {

                lineBankChargeAccount = jsonHandover
                        .getDouble("mLineBankChargeAccount");

            }

            if (!jsonHandover.isNull("mLineAliChargeAccount")) {

                lineAliChargeAccount = jsonHandover
                        .getDouble("mLineAliChargeAccount");

            }

            // mAllChargeAccount is copied as given, not summed from the per-channel incomes read
            // around it.
            if (!jsonHandover.isNull("mAllChargeAccount")) {

                allChargeAccount = jsonHandover
                        .getDouble("mAllChargeAccount");

            }

            if (!jsonHandover.isNull("mLineWxChargeAccount")) {
                lineWxChargeAccount = jsonHandover
                        .getDouble("mLineWxChargeAccount");
            }

            // The key carries an extra T after the m prefix, which the field name
            // lineRefundOrderAmount does not have.
            if (!jsonHandover.isNull("mTLineRefundOrderAmount")) {
                lineRefundOrderAmount = jsonHandover
                        .getDouble("mTLineRefundOrderAmount");
            }

            // Read with getDouble into a double field, so a count of 3 is held as 3.0.
            if (!jsonHandover.isNull("mHRefundOrder")) {
                hRefundOrder = jsonHandover
                        .getDouble("mHRefundOrder");
            }

            if (!jsonHandover.isNull("mHRefundOrderAmount")) {
                hRefundOrderAmount = jsonHandover
                        .getDouble("mHRefundOrderAmount");
            }

            if (!jsonHandover.isNull("mHLineRefundOrderAmount")) {
                hLineRefundOrderAmount = jsonHandover
                        .getDouble("mHLineRefundOrderAmount");
            }

            if (!jsonHandover.isNull("mCreditsMoney")) {
                creditsMoney = jsonHandover
                        .getDouble("mCreditsMoney");
            }

            // This key uses a lowercase b after the m prefix.
            if (!jsonHandover.isNull("mbalanceMoney")) {
                balanceMoney = jsonHandover
                        .getDouble("mbalanceMoney");
            }

            if (!jsonHandover.isNull("is_sync")) {

                isSync = jsonHandover.getInt("is_sync");
            }

            if (!jsonHandover.isNull("member_name")){

                memberName = jsonHandover.getString("member_name");
            }

            if (!jsonHandover.isNull("is_sync")){
                isSync = jsonHandover.getInt("is_sync");
            }

            // From here the recharge tallies use keys without the m prefix; the two counts are
            // read with getInt and the amounts with getDouble.
            if(!jsonHandover.isNull("chongzhidanshu")){
                rechargeCount = jsonHandover.getInt("chongzhidanshu");
            }

            if(!jsonHandover.isNull("chongzhiyue")){
                rechargeBalance = jsonHandover.getDouble("chongzhiyue");
            }

            if (!jsonHandover.isNull("chongzhishishou")){
                rechargeActual = jsonHandover.getDouble("chongzhishishou");
            }

            if(!jsonHandover.isNull("chongzhidanshu_tui")){
                rechargeRefundCount = jsonHandover.getInt("chongzhidanshu_tui");
            }

            if(!jsonHandover.isNull("chongzhiyue_tui")){
                rechargeRefundBalance = jsonHandover.getDouble("chongzhiyue_tui");
            }

            if (!jsonHandover.isNull("chongzhishishou_tui")){
                rechargeRefundActual = jsonHandover.getDouble("chongzhishishou_tui");
            }

            if (!jsonHandover.isNull("balanceXianjinShouRu")){
                balanceCashIncome = jsonHandover.getDouble("balanceXianjinShouRu");
            }

            if (!jsonHandover.isNull("balanceSaoMaShouRu")){
                balanceScanIncome = jsonHandover.getDouble("balanceSaoMaShouRu");
            }

            // mBuchajia feeds supplementPrice, the last value read.
            if (!jsonHandover.isNull("mBuchajia")){
                supplementPrice = jsonHandover.getDouble("mBuchajia");
            }

        } catch (JSONException e) {

            // The exception is only printed. The caller still receives a bean, filled up to the
            // failing key, with no sign that reading stopped early.
            e.printStackTrace();
        }

    }

}
