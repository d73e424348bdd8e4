/*
 * Caches store details and counters in the "mallstore" SharedPreferences file, which is shared by
 * every session. setContext must be called before the first getInstance, because the constructor
 * opens the file through the static appContext. saveStoreInfo and saveStoreStats write many keys
 * in one commit. The single-value setters and the generic put methods each commit one key. Getters
 * read keys back with per-key defaults, and several counters add a base key to an "extra_" key,
 * with some totals capped.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import app.bean.StoreBean;
import app.bean.StoreSetting;

/*
 * StoreCache
 * 门店信息的本地缓存
 */
public class StoreCache {

	public static  StoreCache instance;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private static Context appContext;

	public StoreCache() {
		super();
		// Throws if setContext has not been called yet, since appContext is still null.
		this.prefs = StoreCache.appContext.getSharedPreferences("mallstore",
				Context.MODE_PRIVATE);
	}

	public static StoreCache getInstance() {
		if (null == instance) {
			instance = new StoreCache();
		}
		return instance;
	}

	public static void setContext(Context context) {
		appContext = context;
	}

	public int getZhuanquNum(){
		int num = prefs.getInt("zhuanqu_num", 0); // 专区数
		// The value is capped at 9, so a stored 12 reads back as 9; getStoreInfo returns the
		// stored number uncapped.
		return num>9?9:num;
	}
	public String getStoreLabel(){
		String label = prefs.getString("store_label", ""); // 自定义标签
		return label;
	}
	public int getChannelId(){
		// A result of -1 means no channel id has been saved.
		int channelId = prefs.getInt("channel_id", -1); // 渠道id
		return channelId;
	}


	public int getChannelType(){
		int channelType = prefs.getInt("channel_type", -1); //渠道类型
		return channelType;
	}


	public int getSumScore(){
		int sumScore = prefs.getInt("sum_score", 0);
		return sumScore;
	}

	public String getDiscount(){
		// Defaults to "10" when unset, while getStoreInfo fills discount with "0" for the same
		// missing key.
		String discount = prefs.getString("discount", "10");
		return discount;
	}

	public int getGoodsCodeNum(){ //商品条码数
		// Base plus extra, for example 100 barcodes plus 20 extra gives 120; saveStoreStats
		// updates only the base part.
		int num = prefs.getInt("goodscode_num", 0) + prefs.getInt("extra_goodscode", 0);
		return num;
	}

	public int getGoodsNum() { //商品数量
		int num = prefs.getInt("goods_num", 0) + prefs.getInt("extra_goodsnum", 0);
		return num;
	}
	public int getLevel(){
		int level = prefs.getInt("level", 0); //等级
		return level;
	}
	public int getMemberNum(){ //会员数量
		int num = prefs.getInt("member_num", 0) + prefs.getInt("extra_membernum", 0);
		return num;
	}


	public String getNoticeVersion(){
		// Returns "-1" until setNoticeVersion or another writer stores a version.
		String noticeVersion = prefs.getString("notice_version", "-1");
		return noticeVersion;
	}// 公告版本

	public int getOrderNum(){
		int orderNum = prefs.getInt("order_num", 0);
		return orderNum;
	}// 下单数

	/**
	 * Writes made through the returned object go to the same file and so change what every getter
	 * here returns.
	 */
	public SharedPreferences getPrefs(){
		return prefs;
	}
	public int getPresentNum(){
		int presentNum = prefs.getInt("present_num", 0);
		return presentNum;
	}

	public int getPrizeNumTimes(){

		int prizeNumTimes = prefs.getInt("prize_numtimes", 0);
		return prizeNumTimes;
	}

	public int getPrizePeople(){
		int prizePeople = prefs.getInt("prize_people", 0);
		return prizePeople;
	}

	public String getExchangeRule(){
		String exchangeRule = prefs.getString("exchange_rule", "");
		return exchangeRule;
	}

	public int getSellerNum(){
		int num = prefs.getInt("seller_num", 0) + prefs.getInt("extra_sellernum", 0);
		return num;
	}
	public String getSendMoney(){
		String sendmoney = prefs.getString("sendmoney", "0");
		return sendmoney;
	}
	public int getStoreGrade(){ //门店等级
		int storeGrade = prefs.getInt("store_grade", 1);
		return storeGrade;
	}

	public StoreBean getStoreInfo(){ //商店信息汇总
		StoreBean storeInfo = new StoreBean();
		// Reads raw counts only. memberNum, goodsNum, sellerNum and goodsCodeNum exclude the
		// extras, which come back in the separate extra... fields.
		storeInfo.storeId = prefs.getInt("store_id", 0);
		storeInfo.storeName = prefs.getString("store_name", "");
		storeInfo.storeCompanyName = prefs.getString("store_company_name", "");
		storeInfo.storeAddress = prefs.getString("store_address", "");
		storeInfo.storeTel = prefs.getString("store_tel", "");
		storeInfo.storeLabel = prefs.getString("store_label", "");
		storeInfo.remark = prefs.getString("local_label", "");
		storeInfo.description = prefs.getString("description", "");
		storeInfo.storeWorkingTime  = prefs.getString("store_workingtime", "");
		storeInfo.storeSendTime = prefs.getString("store_sendtime", "");
		storeInfo.position = prefs.getString("position", "");
		// Coordinates are saved as strings and parsed back here; a stored value that is not a
		// number makes Double.valueOf throw, and this method has no catch.
		storeInfo.longitude = Double.valueOf(prefs.getString("longitude", "0"));
		storeInfo.latitude = Double.valueOf(prefs.getString("latitude", "0"));
		storeInfo.storeImg = prefs.getString("store_img", "");
		// typeCode is not stored in the file but taken from the current session flag.
		storeInfo.typeCode = CntimFacade.getInstance()
				.getSessionFlag();
		storeInfo.sumScore = prefs.getInt("sum_score", 0);
		storeInfo.presentNum = prefs.getInt("present_num", 0);
		storeInfo.orderNum = prefs.getInt("order_num", 0);
		storeInfo.prizeNumTimes = prefs.getInt("prize_numtimes", 0);
		storeInfo.prizePeople = prefs.getInt("prize_people", 0);
		storeInfo.exchangeRule = prefs.getString("exchange_rule", "");
		// After clearSendMoney removes the key, the "0" default parses to 0.0.
		storeInfo.sendMoney =  Double.valueOf(prefs.getString("sendmoney", "0"));
		storeInfo.storeGrade = prefs.getInt("store_grade", 1);
		storeInfo.memberNum = prefs.getInt("member_num", 0);
		storeInfo.goodsNum = prefs.getInt("goods_num", 0);
		storeInfo.shake = prefs.getInt("shake", 0);
		storeInfo.notice = prefs.getInt("notice", 0);
		storeInfo.advertiseNum = prefs.getInt("advertise_num", 0);
		storeInfo.memberMap = prefs.getInt("member_map", 0);
		storeInfo.sellerNum = prefs.getInt("seller_num", 0);
		storeInfo.zhuanquNum = prefs.getInt("zhuanqu_num", 0);
		storeInfo.goodsCodeNum = prefs.getInt("goodscode_num", 0);
		storeInfo.price = prefs.getInt("price", 0);
		storeInfo.extraMemberNum = prefs.getInt("extra_membernum", 0);
		storeInfo.extraGoodsNum = prefs.getInt("extra_goodsnum", 0);
		storeInfo.extraAdvertiseNum = prefs.getInt("extra_advertisenum", 0);
		storeInfo.extraSellerNum = prefs.getInt("extra_sellernum", 0);
		storeInfo.extraGoodsCode = prefs.getInt("extra_goodscode", 0);
		// The owner name lives under "store_owner", the key that setStoreOwner and getStoreOwner
		// also use.
		storeInfo.memberName = prefs.getString("store_owner", "");
		storeInfo.cashPay=  prefs.getInt("cashpay", 0);
		storeInfo.wxPay=  prefs.getInt("wxpay", 0);
		storeInfo.alipay=  prefs.getInt("alipay", 0);
		storeInfo.channelId = prefs.getInt("channel_id",-1);
		storeInfo.channelType = prefs.getInt("channel_type",-1);


		storeInfo.level= prefs.getInt("level", 0);
		// The default here is "0", unlike the "10" that getDiscount uses.
		storeInfo.discount = prefs.getString("discount", "0");

		return storeInfo;
	}
	public String getStoreAddress(){
		String storeAddress= prefs.getString("store_address", "");
		return storeAddress;
	}
	public int getStoreId(){
		int storeId= prefs.getInt("store_id", 0);
		return storeId;
	}

	public String getStoreImg(){
		// Missing image defaults to "0" here but to "" in getStoreInfo.
		String storeImg= prefs.getString("store_img", "0");
		return storeImg;
	}
	public String getStoreName(){
		String storeName= prefs.getString("store_name", "");
		return storeName;
	}
	public String getStoreOwner(){
		String storeOwner  = prefs.getString("store_owner", "");
		return storeOwner;
	}
	public String getStoreTel(){
		// Falls back to a fixed number string rather than the empty default that getStoreInfo
		// uses.
		String tel  = prefs.getString("store_tel", "8988998");
		return tel;
	}

	public void saveStoreInfo(StoreBean store){
		try {
			// The editor field is shared and replaced by each write method, so it holds only the
			// editor from the most recent write.
			editor = prefs.edit();
			editor.putInt("store_id",store.storeId);
			editor.putString("store_name", store.storeName);
			editor.putString("store_company_name",store.storeCompanyName);
			editor.putString("store_address", store.storeAddress);
			editor.putString("store_tel", store.storeTel);
			editor.putString("store_label", store.storeLabel);
			editor.putString("local_label", store.remark);
			editor.putString("description", store.description);
			editor.putString("store_workingtime",store.storeWorkingTime);
			editor.putString("store_sendtime", store.storeSendTime);
			editor.putString("position", store.position);
			editor.putString("longitude", String.valueOf(store.longitude));
			editor.putString("latitude", String.valueOf(store.latitude));
			editor.putString("store_img",store.storeImg);
			editor.putInt("sum_score",store.sumScore);
			editor.putInt("present_num", store.presentNum);
			editor.putInt("order_num", store.orderNum);
			editor.putInt("prize_numtimes", store.prizeNumTimes);
			editor.putInt("prize_people", store.prizePeople);
			editor.putString("exchange_rule", store.exchangeRule);
			editor.putString("sendmoney", String.valueOf(store.sendMoney));
			editor.putInt("cashpay", store.cashPay);
			editor.putInt("wxpay", store.wxPay);
			editor.putInt("alipay",store.alipay);
			editor.putInt("store_grade", store.storeGrade);
			editor.putInt("member_num", store.memberNum);
			editor.putInt("goods_num",store.goodsNum);
			editor.putInt("shake", store.shake);
			editor.putInt("notice", store.notice);
			editor.putInt("advertise_num", store.advertiseNum);
			editor.putInt("member_map",store.memberMap);
			editor.putInt("seller_num",store.sellerNum);
			editor.putInt("zhuanqu_num", store.zhuanquNum);
			editor.putInt("goodscode_num", store.goodsCodeNum);
			editor.putInt("price",store.price);
			editor.putInt("extra_membernum",store.extraMemberNum);
			editor.putInt("extra_goodsnum",store.extraGoodsNum);
			editor.putInt("extra_advertisenum",store.extraAdvertiseNum);
			editor.putInt("extra_sellernum",store.extraSellerNum);
			editor.putInt("extra_goodscode",store.extraGoodsCode);
			editor.putString("store_owner", store.memberName);
			editor.putInt("level",store.level);
			editor.putString("discount",store.discount);
			editor.putInt("channel_id",store.channelId);
			editor.putInt("channel_type",store.channelType);


			// All keys land in one commit; if any put throws first, the exception is printed and
			// nothing from this call is saved.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setOrderNum(int num){
		// commit writes synchronously, so the new value is on disk before the method returns.
		editor = prefs.edit();
		editor.putInt("order_num", num);
		editor.commit();
	}
	public void setPresentNum(int num){
		editor = prefs.edit();
		editor.putInt("present_num", num);
		editor.commit();
	}
	public void setStoreGrade(int storeGrade){
		editor = prefs.edit();
		editor.putInt("store_grade", storeGrade);
		editor.commit();
	}

	public String getStringValue(String key) {
		// Only string keys work here; calling it on a key saved with putInt makes
		// SharedPreferences throw ClassCastException.
		String value=prefs.getString(key, "");
		return value;
	}
	public void setNoticeVersion(String version){
		editor = prefs.edit();
		editor.putString("notice_version", version);
		editor.commit();
	}

	public void setStoreOwner(String owner){
		editor = prefs.edit();
		editor.putString("store_owner", owner);
		editor.commit();
	}
	/**
	 * Update StoreStats
	 * @param statsEntity
	 */
	public void saveStoreStats(StoreSetting statsEntity) {
		try {
			// Only the counters and settings below are overwritten; name, address, scores and the
			// "extra_" keys keep their saved values.
			editor = prefs.edit();
			editor.putInt("store_grade", statsEntity.storeGrade);
			editor.putInt("member_num", statsEntity.memberNum);
			editor.putInt("goods_num", statsEntity.goodsNum);
			editor.putInt("shake", statsEntity.shake);
			editor.putInt("notice", statsEntity.notice);
			editor.putInt("advertise_num", statsEntity.advertiseNum);
			editor.putInt("member_map", statsEntity.memberMap);
			editor.putInt("seller_num", statsEntity.sellerNum);
			editor.putInt("zhuanqu_num", statsEntity.zhuanquNum);
			// The stats bean's goodsCodeNum maps to the same "goodscode_num" key as
			// StoreBean.goodsCodeNum.
			editor.putInt("goodscode_num", statsEntity.goodsCodeNum);
			editor.putInt("price", statsEntity.price);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void clearSendMoney(Double sendMoney) {
		editor = prefs.edit();
		// The argument is not used; the key is removed, so getSendMoney then returns "0".
		editor.remove("sendmoney");
		editor.commit();
	}
	public int getAdvertiseNum() {
		int advertiseNum = prefs.getInt("advertise_num", 0) + prefs.getInt("extra_advertisenum", 0);
		// Base plus extra, capped at 10, for example 8 + 5 = 13 is returned as 10.
		return advertiseNum>10?10:advertiseNum;
	}
	public void setSumScore(int sumScore) {
		editor = prefs.edit();
		editor.putInt("sum_score", sumScore);
		editor.commit();
	}

	public void putIntValue(String key, int value) {
		// Writes into the same file as the named keys, so a generic key that matches one of them
		// replaces that field.
		editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void putStringValue(String key, String value) {
		editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public int getIntValue(String key) {
		// Returns 0 both for a missing key and for a stored 0, and throws ClassCastException if
		// the key holds a string.
		return prefs.getInt(key, 0);
	}
}
