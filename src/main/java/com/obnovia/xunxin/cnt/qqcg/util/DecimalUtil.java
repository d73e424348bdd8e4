/*
 * Decimal arithmetic on numeric strings through BigDecimal, plus money and PV formatting driven by
 * AccountManager2 settings. The arithmetic methods throw NumberFormatException on non-numeric
 * input, and only multiply guards null or empty strings. moneyToChinese reads the static context
 * set by initContext, which must run before a value is formatted.
 */
package com.obnovia.xunxin.cnt.qqcg.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.session.AccountManager2;
import app.util.CommonUtil;
import app.util.StringUtils2;

import com.obnovia.xunxin.cnt.qqcg.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class DecimalUtil {
	
	 private static Context mContext;


	public static void initContext(Context context) {
		mContext = context;
	}
	//加法
	public static String add(String a,String b)  
    {  
        // The sum keeps the larger input scale, e.g. 1.5 plus 2.25 gives 3.75 and 1.0 plus 2 gives
        // 3.0.
        BigDecimal bd1 = new BigDecimal(a);  
        BigDecimal bd2 = new BigDecimal(b);  
        BigDecimal sum = bd1.add(bd2);
        return sum.toString();  
    }
    //乘法
    public static String multiplyWithScale(String a,String b, int scale) 
    {  
        BigDecimal bd1 = new BigDecimal(a);  
        BigDecimal bd2 = new BigDecimal(b);  
        BigDecimal product = bd1.multiply(bd2);  
        // ROUND_DOWN truncates toward zero, so 1.239 at scale 2 becomes 1.23 and -1.239 becomes
        // -1.23.
        product = product.setScale(scale, BigDecimal.ROUND_DOWN);  
        return product.toString();  
    } 
	public static String multiply(String a,String b)  
    {
		// Null or empty on either side yields 0 instead of an exception; the product's scale is
		// the sum of the input scales, e.g. 1.5 times 2.25 gives 3.375.
		if(StringUtils2.isEmptyOrNull(a)||StringUtils2.isEmptyOrNull(b))
			return "0";
        BigDecimal bd1 = new BigDecimal(a);  
        BigDecimal bd2 = new BigDecimal(b);  
        BigDecimal mult = bd1.multiply(bd2);  
        return mult.toString();  
    } 
	//除法
	public static String divideWithRoundingMode(String a,String b,RoundingMode mode)
	{
		BigDecimal bd1 = new BigDecimal(a);  
        BigDecimal bd2 = new BigDecimal(b);  
        // Scale 0 gives a whole number, e.g. 7 divided by 2 is 4 with HALF_UP and 3 with DOWN; a
        // zero divisor throws ArithmeticException.
        BigDecimal divide = bd1.divide(bd2,0,mode);
        return divide.toString(); 	
	}
	public static String divideWithRoundingModeAndScale(String a,String b,RoundingMode mode,int scale)
	{
		BigDecimal bd1 = new BigDecimal(a);  
        BigDecimal bd2 = new BigDecimal(b);  
        BigDecimal divide = bd1.divide(bd2,scale,mode);
        return divide.toString(); 	
	}


     /**
      * When prices are hidden, the hide text is returned before any formatting. Locales whose
      * string contains en scale by thousands with K, M and B suffixes. Other locales print values
      * below 10000 as they are, divide by 10000 and append R.string.wan from 10000, and divide by
      * 10 to the 8th and append R.string.yi from there up. Every branch formats to two decimals
      * and then passes the text through trimTrailingZeros, e.g. 1500 in English gives 1.50 before
      * the K suffix.
      */
     public static String moneyToChinese(double money) {
		if (AccountManager2.getInstance().getPriceIsHide() == 1) {
			return AccountManager2.getInstance().getPriceHideDesc();
		}
		String str = "";
		double y = Math.pow(10, 8);
		if (mContext.getResources().getConfiguration().locale.toString().contains("en")) {
			if (money < 1000) {
				str = str + CommonUtil.trimTrailingZeros(new DecimalFormat("0.00").format(money));
            } else if (money < 1000000) {
				str = CommonUtil.trimTrailingZeros(new DecimalFormat("0.00").format(money / 1000.0)) + "K";
            } else if (money < 1000000000){
				str = CommonUtil.trimTrailingZeros(new DecimalFormat("0.00").format(money / 1000000.0)) + "M";
            } else {
				str = CommonUtil.trimTrailingZeros(new DecimalFormat("0.00").format(money / 1000000000.0)) + "B";
			}
        } else {
			if (money >= y) {
				str = CommonUtil.trimTrailingZeros(new DecimalFormat("0.00").format(money / y)) + mContext.getString(R.string.yi);
            } else if (money < 10000) {
				str = CommonUtil.trimTrailingZeros(new DecimalFormat("0.00").format(money));
            } else {
				str = CommonUtil.trimTrailingZeros(new DecimalFormat("0.00").format(money / 10000.0)) + mContext.getString(R.string.wan);
			}
		}
		return str;
    }
    
    /**
     * A range written as low~high is converted side by side; split with limit -1 keeps an empty
     * trailing side, so index 1 always exists. An empty side is dropped, e.g. ~200 formats only
     * 200. Text without ~ is formatted whole, and an empty string comes back empty.
     */
    public static String moneyToChinese(String myAddAllMoney) {
		if (AccountManager2.getInstance().getPriceIsHide() == 1) {
			return AccountManager2.getInstance().getPriceHideDesc();
		}
    	if(myAddAllMoney.contains("~")){
    		String[] mMoneys = myAddAllMoney.split("~", -1);
    		String mSb = "";
    		String mSb0 = "";
    		if(!TextUtils.isEmpty(mMoneys[0])){
    			mSb = moneyToChinese(Double.parseDouble(mMoneys[0]));
    		}
    		if(!TextUtils.isEmpty(mMoneys[1])){
    			mSb0 = moneyToChinese(Double.parseDouble(mMoneys[1]));
    		}
            if(!TextUtils.isEmpty(mSb) && !TextUtils.isEmpty(mSb0)){
            	myAddAllMoney = mSb + "~" + mSb0;
            }else if(!TextUtils.isEmpty(mSb)){
            	myAddAllMoney = mSb ;
            }else{
            	myAddAllMoney = mSb0 ;
            }
    	}else{
    		if(!TextUtils.isEmpty(myAddAllMoney)){
    			myAddAllMoney = moneyToChinese(Double.parseDouble(myAddAllMoney));
    		}else{
    			myAddAllMoney = "";
    		}
    	}
    	return myAddAllMoney;
    }
    
    /**
     * Shows the PV label followed by org times 100 with no decimals, e.g. org 0.125 prints the
     * label plus 12 because DecimalFormat rounds half-even. The view is hidden when the show
     * control is not 1 or org is exactly 0.
     */
    public static void displeyPV(double org,TextView price)
    {
    	if(price==null)
    		return;
    	DecimalFormat df = new DecimalFormat("0");
    	String orgn = AccountManager2.getInstance().getPvLabel();
           if (AccountManager2.getInstance().getPvShowCtrlInt() == 1) {
    		if(org==0){
        		price.setVisibility(View.GONE);
    		}else{
        		price.setVisibility(View.VISIBLE);
        		String cal = orgn+df.format(org*100);
        		price.setText(cal);
    		}
    	}else{
    		price.setVisibility(View.GONE);
    	}
    }
    /**
     * Same rule as displeyPV, but the label goes into price and the number into price1; price1
     * must be non-null when price is, since only price is checked.
     */
    public static void displeyPVTwo(double org,TextView price,TextView price1)
    {
    	if(price==null)
    		return;
    	DecimalFormat df = new DecimalFormat("0");
    	String orgn = AccountManager2.getInstance().getPvLabel();
           if (AccountManager2.getInstance().getPvShowCtrlInt() == 1) {
    		if(org==0){
        		price.setVisibility(View.GONE);
        		price1.setVisibility(View.GONE);
    		}else{
        		price.setVisibility(View.VISIBLE);
        		price1.setVisibility(View.VISIBLE);
        		String cal = df.format(org*100);
        		price.setText(orgn);
        		price1.setText(cal);
    		}
    	}else{
    		price.setVisibility(View.GONE);
    	}
    }

}
