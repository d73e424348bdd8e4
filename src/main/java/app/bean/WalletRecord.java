/*
 * Holds one wallet change record read from a JSON object.
 */
package app.bean;

import org.json.JSONObject;

/**
 * 钱包记录
 */
public class WalletRecord {
	public String memberName = ""; //	会员名称
	public double money = 0; 	//	变动的金额
	public int type = 0; 		//	变动类型
	public int changeTime = 0; //	变动时间
	public int walletState = 0; //	钱包状态

	public WalletRecord(){

	}

	/**
	 * Copies member_name, money, type, change_time and wallet_state when they are present and not
	 * null; money is read as a double. Any exception is printed and stops parsing, so later fields
	 * keep their defaults.
	 */
	public WalletRecord(JSONObject jsonObject){
		try{
			if(!jsonObject.isNull("member_name")){
				this.memberName = jsonObject.getString("member_name");
			}
			if(!jsonObject.isNull("money")){
				this.money = jsonObject.getDouble("money");
			}
			if(!jsonObject.isNull("type")){
				this.type = jsonObject.getInt("type");
			}
			if(!jsonObject.isNull("change_time")){
				this.changeTime = jsonObject.getInt("change_time");
			}
			if(!jsonObject.isNull("wallet_state")){
				this.walletState = jsonObject.getInt("wallet_state");
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

}
