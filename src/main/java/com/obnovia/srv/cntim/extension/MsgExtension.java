/*
 * Defines the msgext packet extension that attaches message metadata such as type, media URLs,
 * sizes, store and sender details to an XMPP message. Each value can live in two places: a public
 * field and an XML attribute in the inherited map. Setters and the int constructor write both, the
 * JSON constructor fills only fields, most getters prefer a non-empty field and fall back to the
 * attribute, toString emits fields as JSON and the inherited toXML emits only attributes.
 */
package com.obnovia.srv.cntim.extension;

import android.text.TextUtils;

import app.util.FileLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgExtension extends XmlExtension {
	public static final String VOICE_LEN_ATTR = "voice_len";
	// 文件大小
	public static final String FILE_SIZE_ATTR = "file_size";
	// 语音URL地址
	public static final String VOICE_URL_ATTR = "voice_url";
	// 远程文件地址
	public static final String REMOTE_URL_ATTR = "remote_url";
	// 缩影图地址
	public static final String THUMB_URL_ATTR = "thumb_url";
	// 消息类型
	public static final String TYPE_ATTR = "type";

	// 字段名称
	public static final String ELEMENT_NAME = "msgext";
	// 命名空间
	public static final String NAMESPACE = "urn:xmpp:message:2";

	public static final String EXTERNAL_DATA_ATTR = "external_data";
	public static final String STORE_ID_ATTR = "store_id";
	public static final String STORE_NAME_ATTR = "store_name";
	public static final String SENDER_NAME_ATTR = "sender_name";
	public static final String SENDER_TYPE_ATTR = "sender_type";
	public static final String TEXT_ATTR = "text";

	/**
	 * Loose content test: any non-empty string containing a brace and the substring type passes,
	 * so {"type":3} matches but so does {prototype}, while text lacking either does not.
	 */
	public static boolean isMsgExtJson(String content) {
		if (!TextUtils.isEmpty(content) && content.contains("{") && content.contains(TYPE_ATTR)) {
			return true;
		}
		return false;
	}

	public int type = -1;
	public String thumbUrl = "";
	public String remoteUrl = "";
	public String fileSize = "";
	public String voiceUrl = "";
	public String voiceLen = "";
	public String externalData = "";
	public String storeId = "";
	public String storeName = "";
	public String senderName = "";
	public String senderType = "";
	public String text = "";

	/**
	 * Records the type in both the field and the attribute so it reaches the XML form and getType
	 * alike, e.g. type 2 adds type='2'.
	 */
	public MsgExtension(int type) {
		super(ELEMENT_NAME, NAMESPACE);
		this.type = type;
		addAttribute(TYPE_ATTR, "" + type);
	}

	public MsgExtension() {
		super(ELEMENT_NAME, NAMESPACE);
	}

	/**
	 * Only the fields are filled and the attribute map stays empty, so toXML on an instance built
	 * this way writes the element with no attributes.
	 */
	public MsgExtension(String jsonStr) {
		super(ELEMENT_NAME, NAMESPACE);
		fromJSON(jsonStr);
	}

	/**
	 * Keys are read only when present and not JSON null; a JSONException is printed and stops at
	 * the failing key, leaving later fields at their defaults.
	 */
	private void fromJSON(String jsonStr) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(jsonStr);
			if (!jsonObj.isNull(TYPE_ATTR)) {
				type = jsonObj.getInt(TYPE_ATTR);
			}
			if (!jsonObj.isNull(THUMB_URL_ATTR)) {
				thumbUrl = jsonObj.getString(THUMB_URL_ATTR);
			}
			if (!jsonObj.isNull(REMOTE_URL_ATTR)) {
				remoteUrl = jsonObj.getString(REMOTE_URL_ATTR);
			}
			if (!jsonObj.isNull(FILE_SIZE_ATTR)) {
				fileSize = jsonObj.getString(FILE_SIZE_ATTR);
			}
			if (!jsonObj.isNull(VOICE_URL_ATTR)) {
				voiceUrl = jsonObj.getString(VOICE_URL_ATTR);
			}
			if (!jsonObj.isNull(VOICE_LEN_ATTR)) {
				voiceLen = jsonObj.getString(VOICE_LEN_ATTR);
			}
			if (!jsonObj.isNull(EXTERNAL_DATA_ATTR)) {
				externalData = jsonObj.getString(EXTERNAL_DATA_ATTR);
			}
			if (!jsonObj.isNull(STORE_ID_ATTR)) {
				storeId = jsonObj.getString(STORE_ID_ATTR);
			}
			if (!jsonObj.isNull(STORE_NAME_ATTR)) {
				storeName = jsonObj.getString(STORE_NAME_ATTR);
			}
			if (!jsonObj.isNull(SENDER_NAME_ATTR)) {
				senderName = jsonObj.getString(SENDER_NAME_ATTR);
			}
			if (!jsonObj.isNull(SENDER_TYPE_ATTR)) {
				senderType = jsonObj.getString(SENDER_TYPE_ATTR);
			}
			if (!jsonObj.isNull(TEXT_ATTR)) {
				text = jsonObj.getString(TEXT_ATTR);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The two lengths are stored as decimal strings in both places, e.g. fileSize 2048 becomes
	 * "2048", and getFileSize and getVoiceLen parse them back to long.
	 */
	public void setMediaInfo(String thumbUrl, String remoteUrl, String voiceUrl, long fileSize, long voiceLen) {
		this.thumbUrl = thumbUrl;
		this.remoteUrl = remoteUrl;
		this.voiceUrl = voiceUrl;
		this.fileSize = "" + fileSize;
		this.voiceLen = "" + voiceLen;
		addAttribute(THUMB_URL_ATTR, thumbUrl);
		addAttribute(REMOTE_URL_ATTR, remoteUrl);
		addAttribute(FILE_SIZE_ATTR, "" + fileSize);
		addAttribute(VOICE_URL_ATTR, voiceUrl);
		addAttribute(VOICE_LEN_ATTR, "" + voiceLen);
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
		addAttribute(STORE_NAME_ATTR, this.storeName);
	}

	/**
	 * The field wins when non-empty; otherwise the attribute is returned, which is an empty string
	 * when no attribute was ever added and null when others exist but this key does not.
	 */
	public String getVoiceUrl() {
		if (!TextUtils.isEmpty(voiceUrl)) {
			return voiceUrl;
		}
		return getValueByKey(VOICE_URL_ATTR);
	}

	public SenderType getSenderType() {
		if (!TextUtils.isEmpty(senderType)) {
			return SenderType.parse(senderType);
		}
		return SenderType.parse(getValueByKey(SENDER_TYPE_ATTR));
	}

	public String getStoreName() {
		if (!TextUtils.isEmpty(storeName)) {
			return storeName;
		}
		return getValueByKey(STORE_NAME_ATTR);
	}

	/**
	 * Reads only the field, with no attribute fallback, and setText likewise touches only the
	 * field, so text is carried in the JSON form but not in the XML attributes.
	 */
	public String getText() {
		return text;
	}

	public String getExternalData() {
		if (!TextUtils.isEmpty(externalData)) {
			return externalData;
		}
		return getValueByKey(EXTERNAL_DATA_ATTR);
	}

	public String getStoreId() {
		if (!TextUtils.isEmpty(storeId)) {
			return storeId;
		}
		return getValueByKey(STORE_ID_ATTR);
	}

	public String getThumbUrl() {
		if (!TextUtils.isEmpty(thumbUrl)) {
			return thumbUrl;
		}
		return getValueByKey(THUMB_URL_ATTR);
	}

	/**
	 * A type other than -1 is returned directly; otherwise the attribute is parsed, and an empty
	 * or non-numeric attribute yields -1, the latter also being logged.
	 */
	public int getType() {
		if (type != -1) {
			return type;
		}
		String strType = getValueByKey(TYPE_ATTR);
		if (!TextUtils.isEmpty(strType)) {
			try {
				return Integer.parseInt(strType);
			} catch (Exception e) {
				FileLogger.errorThrowable(e);
			}
		}
		return -1;
	}

	/**
	 * A non-empty field is parsed directly; otherwise the attribute is tried, with an empty value
	 * giving 0 and a parse failure logged and also giving 0.
	 */
	public long getVoiceLen() {
		if (!TextUtils.isEmpty(voiceLen)) {
			return Long.parseLong(voiceLen);
		}
		String strVoiceLen = getValueByKey(VOICE_LEN_ATTR);
		if (!TextUtils.isEmpty(strVoiceLen)) {
			try {
				return Long.parseLong(strVoiceLen);
			} catch (Exception e) {
				FileLogger.errorThrowable(e);
			}
		}
		return 0;
	}

	public void setExternalData(String externalData) {
		this.externalData = externalData;
		addAttribute(EXTERNAL_DATA_ATTR, this.externalData);
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
		addAttribute(STORE_ID_ATTR, this.storeId);
	}

	/**
	 * Writes all twelve fields, type as a number and the rest as strings, under the keys fromJSON
	 * reads, so the String constructor rebuilds them; the attribute map is not consulted.
	 */
	@Override
	public String toString() {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put(TYPE_ATTR, type);
			jsObj.put(THUMB_URL_ATTR, thumbUrl);
			jsObj.put(REMOTE_URL_ATTR, remoteUrl);
			jsObj.put(FILE_SIZE_ATTR, fileSize);
			jsObj.put(VOICE_URL_ATTR, this.voiceUrl);
			jsObj.put(VOICE_LEN_ATTR, voiceLen);
			jsObj.put(EXTERNAL_DATA_ATTR, externalData);
			jsObj.put(STORE_ID_ATTR, storeId);
			jsObj.put(STORE_NAME_ATTR, storeName);
			jsObj.put(SENDER_NAME_ATTR, senderName);
			jsObj.put(SENDER_TYPE_ATTR, senderType);
			jsObj.put(TEXT_ATTR, text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj.toString();
	}

	public String getSenderName() {
		if (!TextUtils.isEmpty(senderName)) {
			return senderName;
		}
		return getValueByKey(SENDER_NAME_ATTR);
	}

	public String getRemoteUrl() {
		if (!TextUtils.isEmpty(remoteUrl)) {
			return remoteUrl;
		}
		return getValueByKey(REMOTE_URL_ATTR);
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
		addAttribute(SENDER_NAME_ATTR, this.senderName);
	}

	/**
	 * Stores the enum constant name, e.g. seller, which SenderType.parse maps back to the same
	 * constant.
	 */
	public void setSenderType(SenderType senderType) {
		this.senderType = senderType.toString();
		addAttribute(SENDER_TYPE_ATTR, this.senderType);
	}

	public long getFileSize() {
		if (!TextUtils.isEmpty(fileSize)) {
			return Long.parseLong(fileSize);
		}
		String strVoiceLen = getValueByKey(FILE_SIZE_ATTR);
		if (!TextUtils.isEmpty(strVoiceLen)) {
			try {
				return Long.parseLong(strVoiceLen);
			} catch (Exception e) {
				FileLogger.errorThrowable(e);
			}
		}
		return 0;
	}

	public enum SenderType {
		// 买家
		buyer,
		// 卖家
		seller,
		// 商城客服
		maller,
		// 生产商
		supplier,
		// 系统
		system;

		/**
		 * valueOf matches exact, case-sensitive constant names; anything else, including null,
		 * empty or "Seller", is caught and mapped to buyer, which getSenderType therefore returns
		 * for a missing value.
		 */
		public static SenderType parse(String type) {
			try {
				return valueOf(type);
			} catch (Exception e) {
				return buyer;
			}
		}
	}
}
