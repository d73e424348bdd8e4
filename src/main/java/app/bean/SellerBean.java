/*
 * Maps a seller account JSON object, carrying member profile and seller permission keys, onto
 * public fields. Each key that is present and not null overwrites its default, and absent ones
 * keep it. The catch takes any Exception, not only JSONException, so any failure ends parsing at
 * that key while earlier fields keep their values.
 */
package app.bean;

import org.json.JSONObject;

public class SellerBean {

	public String beanName = "SellerBean";
	public int memberId = 0;
	public String memberName = "";
	public String memberNickname = "";
	public String memberTruename = "";
	public String memberAvatar = "";
	/**
	 * -1 remains when member_sex is absent. memberBirthday likewise stays null, rather than empty,
	 * when member_birthday is missing.
	 */
	public int memberSex = -1;
	public String memberBirthday = null;
	public String memberEmail = "";
	public String memberTel = "";
	public String memberGdtel = "";
	public String memberAddress = "";

	public int sellerId = 0;
	public String sellerName = "";
	public String sellerRole = "";
	public int isServer = 0;
	public String note = "";
	public int isAdmin = 0;
	public int allowOrder = 0;
	public int allowStore = 0;
	public int isConsult = 0;
	public String description = "";
	public int storeId = 0;

	/**
	 * note, extraInfo and extraCount are not filled from JSON and keep their defaults until set
	 * directly.
	 */
	public String extraInfo = "";
	public int extraCount = 0;
	public String recommendName = "";
	/**
	 * recommendId is read as a string, unlike the int ids memberId and sellerId.
	 */
	public String recommendId = "";
 	public SellerBean()
	{
		super();
	}
	
	public SellerBean(JSONObject object)
	{
		try {
			if(object.isNull("member_id") == false)
			{
				memberId = object.getInt("member_id");
			}
			if(object.isNull("member_name") == false)
			{
				memberName = object.getString("member_name");
			}
			if(object.isNull("member_nickname") == false)
			{
				memberNickname = object.getString("member_nickname");
			}
			if(object.isNull("member_truename") == false)
			{
				memberTruename = object.getString("member_truename");
			}
			if(object.isNull("member_avatar") == false)
			{
				memberAvatar = object.getString("member_avatar");
			}
			if(object.isNull("recommend_name") == false)
			{
				recommendName = object.getString("recommend_name");
			}
			if(object.isNull("recommend_id") == false)
			{
				recommendId = object.getString("recommend_id");
			}
			if(object.isNull("member_sex") == false)
			{
				memberSex = object.getInt("member_sex");
			}
			if(object.isNull("member_birthday") == false)
			{
				memberBirthday = object.getString("member_birthday");
			}
			if(object.isNull("member_email") == false)
			{
				memberEmail = object.getString("member_email");
			}
			if(object.isNull("member_tel") == false)
			{
				memberTel = object.getString("member_tel");
			}
			if(object.isNull("member_address") == false)
			{
				memberAddress = object.getString("member_address");
			}
			if(object.isNull("member_gdtel") == false)
			{
				memberGdtel = object.getString("member_gdtel");
			}
			if(object.isNull("seller_id") == false)
			{
				sellerId = object.getInt("seller_id");
			}
			if(object.isNull("seller_name") == false)
			{
				sellerName = object.getString("seller_name");
			}
			if(object.isNull("seller_role") == false)
			{
				sellerRole = object.getString("seller_role");
			}
			// These permission flags are read with getInt. A boolean value in the JSON therefore
			// makes getInt throw and ends parsing at that key.
			if(object.isNull("isserver") == false)
			{
				isServer = object.getInt("isserver");
			}
			if(object.isNull("is_admin") == false)
			{
				isAdmin = object.getInt("is_admin");
			}
			if(object.isNull("allow_order") == false)
			{
				allowOrder = object.getInt("allow_order");
			}
			if(object.isNull("allow_store") == false)
			{
				allowStore = object.getInt("allow_store");
			}
			if(object.isNull("is_consult") == false)
			{
				isConsult = object.getInt("is_consult");
			}
			if(object.isNull("description") == false)
			{
				description = object.getString("description");
			}
			if(object.isNull("store_id") == false)
			{
				storeId = object.getInt("store_id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
