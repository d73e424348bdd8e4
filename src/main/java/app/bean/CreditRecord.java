/*
 * Holds one credit or points record read from JSON. The id of the member who owns the record comes
 * from the key "mid", the store id from "storeid", and operator from the key spelled "operater".
 */
package app.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分记录实体类
 */
public class CreditRecord {

	/**
	 * Holds the text "NoticeBean", the same value CouponInfo uses.
	 */
	public String beanName = "NoticeBean";

	public int creditsId = 0; //记录Id
	public int memberId = 0;//会员id
	public int tid = 0;//交易id
	public int createTime = 0;//创建时间
	public String giveReason = "";//赠送事由
	public int score = 0;//积分金额
	public String creditsName = "";//积分记录名称
	public String memberName = "";//会员
	/**
	 * The JSON constructor never sets flag, so it stays 0 unless the caller assigns it.
	 */
	public int flag = 0;//标志
	public int storeId = 0;
	public String operator = "";

	public CreditRecord() {
		super();
		creditsId = 0; //记录Id
		memberId = 0;//会员id
		tid = 0;//交易id
		createTime = 0;//创建时间
		giveReason = "";//赠送事由
		score = 0;//积分金额
		creditsName = "";//积分记录名称
		memberName = "";//会员
		flag = 0;//标志
		storeId = 0;
		operator = "";
	}


	/**
	 * The keys are read in declaration order. A value that fails conversion skips the keys after
	 * it, so storeId and operator are the most likely to be left at their defaults.
	 */
	public CreditRecord(JSONObject json) {
		super();
		try {
			if (!json.isNull("credits_id"))
				this.creditsId = json.getInt("credits_id");
			if (!json.isNull("mid"))
				this.memberId = json.getInt("mid");
			if (!json.isNull("tid"))
				this.tid = json.getInt("tid");
			if (!json.isNull("create_time"))
				this.createTime = json.getInt("create_time");
			if (!json.isNull("give_reason"))
				this.giveReason = json.getString("give_reason");
			if (!json.isNull("score"))
				this.score = json.getInt("score");
			if (!json.isNull("credits_name"))
				this.creditsName = json.getString("credits_name");
			if (!json.isNull("member_name"))
				this.memberName = json.getString("member_name");
			if (!json.isNull("storeid"))
				this.storeId = json.getInt("storeid");
			if(!json.isNull("operater"))
				this.operator = json.getString("operater");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
