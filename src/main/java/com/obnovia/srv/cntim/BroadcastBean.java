/*
 * Carries a broadcast's role type, broadcast type, external data and store id as the bcext XML
 * extension, with JSON and Parcel forms. Each value can live in a String field, in an attribute of
 * the XmlExtension, or both: the setters write both, the four-argument constructor writes only
 * attributes, and the JSON constructor writes only fields. Getters return the field when it is
 * non-empty and otherwise fall back to getValueByKey. toString serialises the fields alone, so a
 * bean built from attributes prints empty strings.
 */
package com.obnovia.srv.cntim;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.util.FileLogger;

import com.obnovia.srv.cntim.extension.XmlExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastBean extends XmlExtension implements Parcelable {

    public static final String ELEMENT = "bcext";
    public static final String NAMESPACE = "urn:xmpp:message:3";

    public static final String BROADCASTTYPE = "broadcast_type";
    public static final String EXTERNALDATA = "external_data";
    public static final String ROLETYPE = "role_type";
    public static final String STORE_ID = "store_id";

    private String role_type = "";
    private String broadcast_type = "";
    private String external_data = "";
    private String store_id = "";

    /**
     * Checks only that both braces appear somewhere, without parsing: "}{" passes, while an empty
     * string or null fails.
     */
    public static boolean isValid(String json) {
        return !TextUtils.isEmpty(json) && json.contains("{") && json.contains("}");
    }

    public enum RoleType {

        all, admins, users;

        /**
         * Any name that is not a constant falls back to all. This includes null, since valueOf
         * throws NullPointerException for it and the catch takes every Exception.
         */
        public static RoleType fromString(String name) {
            RoleType roleType = null;
            try {
                roleType = RoleType.valueOf(name);
            } catch (Exception e) {
                // swallow
                roleType = RoleType.all;
            }
            return roleType;
        }

    }

    public BroadcastBean() {
        super(ELEMENT, NAMESPACE);
    }

    public BroadcastBean(Parcel in) {
        super(ELEMENT, NAMESPACE);
        readFromParcel(in);
    }

    public BroadcastBean(RoleType roleType, int broadcastType, String storeId, String externalData) {
        super(ELEMENT, NAMESPACE);
        addAttribute(ROLETYPE, roleType.toString());
        addAttribute(BROADCASTTYPE, String.valueOf(broadcastType));
        addAttribute(EXTERNALDATA, externalData);
        addAttribute(STORE_ID, storeId);
    }

    /**
     * Keys that are absent or JSON null keep their empty defaults. Text that fails to parse leaves
     * all four fields empty, and this constructor sets no attributes to fall back on.
     */
    public BroadcastBean(String json) {
        super(ELEMENT, NAMESPACE);
        this.fromJSON(json);
    }

    private void fromJSON(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.isNull(ROLETYPE)) {
                this.role_type = jsonObject.getString(ROLETYPE);
            }
            if (!jsonObject.isNull(BROADCASTTYPE)) {
                this.broadcast_type = jsonObject.getString(BROADCASTTYPE);
            }
            if (!jsonObject.isNull(EXTERNALDATA)) {
                this.external_data = jsonObject.getString(EXTERNALDATA);
            }
            if (!jsonObject.isNull(STORE_ID)) {
                this.store_id = jsonObject.getString(STORE_ID);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty field is parsed without a catch, so field text such as abc throws
     * NumberFormatException to the caller. The attribute path logs and returns -1 instead, e.g.
     * with an empty field and attribute 7 the result is 7, and with attribute x it is -1.
     */
    public int getBroadcastType() {

        if (!TextUtils.isEmpty(this.broadcast_type)) {
            return Integer.parseInt(this.broadcast_type);
        }

        String broadcastType = this.getValueByKey(BROADCASTTYPE);
        if (!TextUtils.isEmpty(broadcastType)) {
            try {
                return Integer.parseInt(broadcastType);
            } catch (Exception e) {
                FileLogger.errorThrowable(e);
                return -1;
            }

        }
        return -1;
    }

    public String getExternalData() {
        if (!TextUtils.isEmpty(this.external_data)) {
            return this.external_data;
        }
        return this.getValueByKey(EXTERNALDATA);
    }

    /**
     * Both paths go through fromString, so an unknown or missing role reads as all.
     */
    public RoleType getRoleType() {
        if (!TextUtils.isEmpty(this.role_type)) {
            return RoleType.fromString(this.role_type);
        }
        return RoleType.fromString(this.getValueByKey(ROLETYPE));
    }

    public String getStoreId() {
        if (!TextUtils.isEmpty(this.store_id)) {
            return this.store_id;
        }
        return this.getValueByKey(STORE_ID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order role, broadcast type, external data, store id must match readFromParcel and
     * CREATOR. A bean with no type writes -1, which reads back as the text -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getRoleType().toString());
        dest.writeInt(this.getBroadcastType());
        dest.writeString(this.getExternalData());
        dest.writeString(this.getStoreId());
    }

    public void readFromParcel(Parcel src) {
        // valueOf, unlike fromString, throws for an unknown name. writeToParcel always writes a
        // constant's name, so data it produced reads back.
        this.setRoleType(RoleType.valueOf(src.readString()));
        this.setBroadcastType(src.readInt());
        this.setExternalData(src.readString());
        this.setStoreId(src.readString());
    }

    public static final Parcelable.Creator<BroadcastBean> CREATOR = new Parcelable.Creator<BroadcastBean>() {

        // Builds through the no-argument constructor and setters in readFromParcel's order, so
        // each value ends up in both its field and its attribute.
        public BroadcastBean createFromParcel(Parcel in) {

            BroadcastBean result = new BroadcastBean();
            result.setRoleType(RoleType.valueOf(in.readString()));
            result.setBroadcastType(in.readInt());
            result.setExternalData(in.readString());
            result.setStoreId(in.readString());
            return result;
        }

        public BroadcastBean[] newArray(int size) {
            return new BroadcastBean[size];
        }

    };

    public void setRoleType(RoleType value) {
        this.role_type = value.toString();
        this.addAttribute(BroadcastBean.ROLETYPE, value.toString());
    }

    /**
     * Stored as decimal text in both places, e.g. 3 becomes "3".
     */
    public void setBroadcastType(int value) {
        this.broadcast_type = String.valueOf(value);
        this.addAttribute(BroadcastBean.BROADCASTTYPE, String.valueOf(value));
    }

    public void setExternalData(String value) {
        this.external_data = value;
        this.addAttribute(BroadcastBean.EXTERNALDATA, value);
    }

    public void setStoreId(String value) {
        this.store_id = value;
        this.addAttribute(BroadcastBean.STORE_ID, value);
    }

    /**
     * Only fields are written, so attributes set by the four-argument constructor do not appear,
     * and unset fields print as empty strings.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ROLETYPE, this.role_type);
            jsonObject.put(BROADCASTTYPE, this.broadcast_type);
            jsonObject.put(EXTERNALDATA, this.external_data);
            jsonObject.put(STORE_ID, this.store_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
