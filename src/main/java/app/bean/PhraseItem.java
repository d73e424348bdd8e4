/*
 * Holds one saved phrase with its id, store id, member id and text, copied from JSON keys when
 * present.
 */
package app.bean;

import org.json.JSONObject;

/*****
 * 常用语
 */

public class PhraseItem {
	/****
	 * 类型
	 */
	public String beanType = "PhrasegBean";
	/****
	 * 常用语ID
	 */
	public int phraseId = 0;

	// 店铺ID
	public int storeId = 1;
	// 会员ID
	public int memberId = 1;
	// 常用语内容
	public String phraseContent = "";


	public PhraseItem() {

	}

	/**
	 * storeId and memberId stay 1, not 0, when their keys are missing. Any Exception is printed
	 * and ends parsing.
	 */
	public PhraseItem(JSONObject item) {
		try {
			if (!item.isNull("phrase_id")) {
				phraseId = item.getInt("phrase_id");
			}
			if (!item.isNull("store_id")) {
				storeId = item.getInt("store_id");
			}
			if (!item.isNull("member_id")) {
				memberId = item.getInt("member_id");
			}
			if (!item.isNull("phrase_content")) {
				phraseContent = item.getString("phrase_content");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
