/*
 * Defines seven integer codes for order, cart, refund, review, complaint and ad events, and turns
 * each code into its Chinese label through chooseType.
 */
package com.example.bean;

/**
 * 描述：  通过数字来判断接口类型
 */
public class SupportType {

    public static final int SUBMIT_ORDER = 1;

    public static final int ADD_SHOPPING_CART = 2;

    public static final int AFFIRM_ORDER = 3;

    public static final int REFUND = 4;

    public static final int EVALUATION = 5;

    public static final int COMPLAINT = 6;

    public static final int CLICK_AD = 7;

    /**
     * The switch compares num against the constants above, so chooseType(4) returns "退款". Any
     * value outside 1 to 7, such as 0 or 8, matches no case and returns the empty string, never
     * null.
     */
    public static String chooseType(int num) {
        String type = "";
        switch (num) {

            case SUBMIT_ORDER:
                type = "提交订单";
                break;
            case ADD_SHOPPING_CART:
                type = "加入购物车";
                break;
            case AFFIRM_ORDER:
                type = "确认订单";
                break;
            case REFUND:
                type = "退款";
                break;
            case EVALUATION:
                type = "评价";
                break;
            case COMPLAINT:
                type = "投诉";
                break;
            case CLICK_AD:
                type = "点击广告";
                break;

        }
        return type;
    }


}
