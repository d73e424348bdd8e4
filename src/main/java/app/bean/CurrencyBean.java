/*
 * Holds a currency read from JSON, plus a table of float values keyed by supply line.
 */
package app.bean;

import java.io.Serializable;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 货币
 */
public class CurrencyBean implements Serializable {
    public String id = "";
    public String name = "";
    /**代码转换值*/
    public float translated = 0;
    public int isDefault = 0;
    /**汇率*/
    public float ratio = 1;
    public int isShow = 1;
    public int selected = 0;

    /**按 supplyLineId 存放的数值，未存放时取 1*/
    private Hashtable<String,Float> values = new Hashtable<>();

    /**
     * After putValue("a", 2.5f), getValue("a") gives 2.5 and getValue("b") gives 1. Hashtable
     * allows no null key, so a null supplyLineId throws NullPointerException.
     */
    public float getValue(String supplyLineId){
        if(values.containsKey(supplyLineId)){
            return values.get(supplyLineId);
        }
        else {
            return  1;
        }
    }

    /**
     * Negative values are stored as 0, so putValue("a", -3) followed by getValue("a") gives 0, not
     * the default 1.
     */
    public void putValue(String supplyLineId,float value){
        if(value < 0){
            value = 0;
        }
        values.put(supplyLineId,value);
    }

    public CurrencyBean(){

    }

    /**
     * Only id, name, translated, is_default and is_show come from the JSON; ratio, selected and
     * the value table keep their defaults. translated is read as a double and narrowed to float.
     */
    public CurrencyBean(JSONObject jsonObject){
        try{
            if(!jsonObject.isNull("id")){
                this.id = jsonObject.getString("id");
            }
            if(!jsonObject.isNull("name")){
                this.name = jsonObject.getString("name");
            }
            if(!jsonObject.isNull("translated")){
                this.translated = (float)jsonObject.getDouble("translated");
            }
            if(!jsonObject.isNull("is_default")){
                this.isDefault = jsonObject.getInt("is_default");
            }
            if(!jsonObject.isNull("is_show")){
                this.isShow = jsonObject.getInt("is_show");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

}
