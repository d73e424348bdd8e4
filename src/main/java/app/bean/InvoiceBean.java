/*
 * Holds one invoice record read from JSON, with every value kept as a string, including the type,
 * which defaults to "0". Each present, non-null key is copied. A JSON error stops at that key and
 * leaves the later fields at their defaults.
 */
package app.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceBean implements Serializable {

    public String typeName = "AddressBean";
    public String invoiceId = "";
    public String invoiceType = "0";
    public String invoiceTitle = "";
    public String invoiceCode = "";
    public String createTime = "";
    /**
     * selected is not read from JSON and starts false.
     */
    public boolean selected = false;

    public InvoiceBean() {
    }

    public InvoiceBean(JSONObject json) {
        try {
            if (!json.isNull("invoice_id")) {
                this.invoiceId = json.getString("invoice_id");
            }
            if (!json.isNull("invoice_type")) {
                this.invoiceType = json.getString("invoice_type");
            }
            if (!json.isNull("invoice_title")) {
                this.invoiceTitle = json.getString("invoice_title");
            }
            if (!json.isNull("invoice_code")) {
                this.invoiceCode = json.getString("invoice_code");
            }
            if (!json.isNull("create_time")) {
                this.createTime = json.getString("create_time");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
