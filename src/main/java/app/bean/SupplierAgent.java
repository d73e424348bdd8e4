/*
 * Holds one supplier-agent link read from a JSON object: ids, owners, names and phone numbers for
 * both sides, plus a discount and a ratio. Each key is copied only when present and non-null,
 * otherwise the field default stands.
 */
package app.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**代理关系
 */
public class SupplierAgent implements Serializable {
    private static final long serialVersionUID = 1L;

    public String beanName = "SupplierAgentBean";
    /**
     * -1 remains when supplier_sid is absent, and the same holds for agentSid.
     */
    public int supplierSid=-1;
    public String supplierOwner="";
    public String supplierName="";
    public int agentSid=-1;
    public String agentOwner="";
    public String agentName="";
    /**
     * Defaults of 10.0 and 10 stay unless discount and ratio are given.
     */
    public double discount=10.0;
    public int ratio=10;
    public String supplierTel="";
    public String agentTel="";

    public SupplierAgent(JSONObject jsonObject){
        try {
            if (!jsonObject.isNull("supplier_sid"))
                this.supplierSid = jsonObject.getInt("supplier_sid");

            if (!jsonObject.isNull("supplier_owner"))
                this.supplierOwner = jsonObject.getString("supplier_owner");

            if (!jsonObject.isNull("supplier_name"))
                this.supplierName = jsonObject.getString("supplier_name");

            if (!jsonObject.isNull("agent_sid"))
                this.agentSid = jsonObject.getInt("agent_sid");

            if (!jsonObject.isNull("agent_owner"))
                this.agentOwner = jsonObject.getString("agent_owner");

            if (!jsonObject.isNull("agent_name"))
                this.agentName = jsonObject.getString("agent_name");

            if (!jsonObject.isNull("discount"))
                this.discount = jsonObject.getDouble("discount");

            if (!jsonObject.isNull("ratio"))
                this.ratio = jsonObject.getInt("ratio");

            if (!jsonObject.isNull("supplier_tel"))
                this.supplierTel = jsonObject.getString("supplier_tel");

            if (!jsonObject.isNull("agent_tel"))
                this.agentTel = jsonObject.getString("agent_tel");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
