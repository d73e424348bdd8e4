/*
 * Builds one goods entry whose display columns are StringBuffers: spec names, statuses, numbers,
 * prices, storages and pickup prices. Each column holds newline-separated lines, one per spec row
 * where that column's value exists. The JSON constructor walks the specs array and appends a line
 * for each spec. When is_more_unit is "1", it also appends one extra line per auxiliary unit, for
 * up to the first three units. Alongside this it builds the items array of row objects in the same
 * order. The two-argument constructor builds a summary entry instead, and checked is a selection
 * flag reached through its getter and setter.
 */
package app.bean;

import android.text.TextUtils;

import app.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsBean {
    public JSONObject json;
    /**已选择*/
    private boolean checked;
    public boolean isChecked() {
        return checked;
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String goodsId = "";
    public String goodsName = "";
    /**
     * Lines in these columns are separated, not terminated. A row whose key is missing adds no
     * line to most columns, but prices still gets the separator for non-last rows.
     */
    public StringBuffer specNames;
    public StringBuffer prices;
    public StringBuffer storages;
    public StringBuffer statuses;
    public StringBuffer numbers;
    public StringBuffer extra;
    public String fromAddress = "";
    public StringBuffer pickupPrices;

    /**
     * Ends holding the dg_id of the last spec that has one, and stays "" when none does.
     */
    public String dgId;

    /**
     * Stays null after the other two constructors. The JSON constructor creates it before reading
     * specs.
     */
    public JSONArray items;

    /**
     * Summary entry: goodsId becomes "汇总" and goodsName becomes "共"+count+"件商品", so count "3"
     * gives "共3件商品". Only storages gets content, the storage argument; every other column starts
     * empty.
     */
    public GoodsBean(String count, String storage){
        this.specNames = new StringBuffer();
        this.prices = new StringBuffer();
        this.storages = new StringBuffer();
        this.statuses = new StringBuffer();
        this.numbers = new StringBuffer();
        this.extra = new StringBuffer();
        this.dgId = "";
        this.pickupPrices = new StringBuffer();
        this.goodsId = "汇总";
        this.goodsName = "共"+count+"件商品";
        this.storages.append(storage);
    }

    /**
     * Every column starts as an empty buffer and dgId as "", so later appends never meet null;
     * items is left null.
     */
    public GoodsBean(){
        this.specNames = new StringBuffer();
        this.prices = new StringBuffer();
        this.storages = new StringBuffer();
        this.statuses = new StringBuffer();
        this.numbers = new StringBuffer();
        this.extra = new StringBuffer();
        this.dgId = "";
        this.pickupPrices = new StringBuffer();
    }

    /**
     * Runs this() first so every column exists before appending. Any exception ends parsing and is
     * only printed, leaving the lines and items appended so far; this includes
     * NumberFormatException from a non-numeric svip price.
     */
    public GoodsBean(JSONObject json) {
        this();
        try {
            if (!json.isNull("goods_id")) {
                goodsId = json.getString("goods_id");
            }
            if (!json.isNull("goods_name")) {
                goodsName = json.getString("goods_name");
            }
            if (!json.isNull("from_address")) {
                fromAddress = json.getString("from_address");
            }
            // Created before the specs check, so a JSON object without specs leaves items as an
            // empty array rather than null.
            items = new JSONArray();
            if (!json.isNull("specs")) {
                JSONArray specs = json.getJSONArray("specs");
                // 规格名沿用上一条规格的值，直到出现新的 spec_name
                String specName = "";
                // For every spec but the last, each column appends "\n" after its value. Three
                // specs named a, b and c give specNames "a\nb\nc", with no trailing newline.
                for (int i = 0; i < specs.length(); i++) {
                    JSONObject jsonObject = specs.getJSONObject(i);

                    // A spec without spec_name adds no specNames line, but its auxiliary rows
                    // below still use the specName carried over from earlier.
                    if (!jsonObject.isNull("spec_name")) {
                        specName = jsonObject.getString("spec_name");
                        this.specNames.append(specName);

                        //判断有没有多单位
                        if(!json.isNull("is_more_unit")&&json.getString("is_more_unit").equalsIgnoreCase("1")) {
                            // With multi-unit on, the base row's name gets its base unit:
                            // spec_name "Red" with base_unit_name "box" becomes "Red(box)" in both
                            // specNames and the row object. An empty spec_name becomes just "box".
                            // base_unit_name is then cleared. The local specName stays "Red", so
                            // auxiliary rows are named "Red(unit)" rather than nesting brackets.
                            if (!jsonObject.isNull("base_unit_name")) {
                                if(!TextUtils.isEmpty(specName)) {
                                    this.specNames.append("(").append(jsonObject.getString("base_unit_name")).append(")");
                                    // jsonObject is the element of json's specs array, so this put
                                    // also changes the caller's JSON.
                                    jsonObject.put("spec_name",specName+"("+jsonObject.getString("base_unit_name")+")");
                                }
                                else {
                                    this.specNames.append(jsonObject.getString("base_unit_name"));
                                    jsonObject.put("spec_name",jsonObject.getString("base_unit_name"));

                                }
                                jsonObject.put("base_unit_name","");
                            }
                        }

                        if (i < specs.length() - 1) {
                            this.specNames.append("\n");
                        }

                    }
                    // A status of "1" (compared case-insensitively) shows as "销售中"; any other
                    // value shows as "未销售".
                    if (!jsonObject.isNull("status")) {
                        if ("1".equalsIgnoreCase(jsonObject.getString("status"))) {
                            this.statuses.append("销售中");
                        } else {
                            this.statuses.append("未销售");
                        }

                        if (i < specs.length() - 1) {
                            this.statuses.append("\n");
                        }
                    }
                    if (!jsonObject.isNull("goods_number")) {
                        this.numbers.append(jsonObject.getString("goods_number"));

                        if (i < specs.length() - 1) {
                            this.numbers.append("\n");
                        }
                    }
                    // A svip_price that parses to 0 counts as absent. A non-numeric one makes
                    // parseDouble throw, which ends the whole parse.
                    String svipPrice="";
                    if (!jsonObject.isNull("svip_price")) {
                        svipPrice = jsonObject.getString("svip_price");
                        if(!TextUtils.isEmpty(svipPrice)&&Double.parseDouble(svipPrice)==0)
                            svipPrice="";
                    }

                    // With a nonzero svip price the line reads svip(spec): svip_price "8.5" and
                    // spec_price "10" give "8.5(10)". With svip_price "0" the line is just "10".
                    if (!jsonObject.isNull("spec_price")) {
                        if(!TextUtils.isEmpty(svipPrice)) {
                            this.prices.append(svipPrice).append("(").append(jsonObject.getString("spec_price")).append(")");
                        }
                        else {
                            this.prices.append(jsonObject.getString("spec_price"));
                        }
                        if (i < specs.length() - 1) {
                            this.prices.append("\n");
                        }
                    }
                    else {
                        // Without spec_price the line is the svip price or empty, but non-last
                        // rows still get the separator.
                        if(!TextUtils.isEmpty(svipPrice)) {
                            this.prices.append(svipPrice);
                        }
                        if (i < specs.length() - 1) {
                            this.prices.append("\n");
                        }
                    }
                    // Storages gets lines from base rows only; the auxiliary rows below add
                    // nothing to it.
                    if (!jsonObject.isNull("storage")) {
                        this.storages.append(jsonObject.getString("storage"));
                        if (i < specs.length() - 1) {
                            this.storages.append("\n");
                        }
                    }
                    if (!jsonObject.isNull("pickup_sale_price")) {
                        this.pickupPrices.append(jsonObject.getString("pickup_sale_price"));
                        if (i < specs.length() - 1) {
                            this.pickupPrices.append("\n");
                        }
                    }
                    // A later spec's dg_id overwrites an earlier one.
                    if (!jsonObject.isNull("dg_id")) {
                        this.dgId = jsonObject.getString("dg_id");
                    }
                    // The base row goes into items before its auxiliary rows, so items lists each
                    // spec followed by the rows made from it.
                    items.put(jsonObject);

                    //多单位：为每个辅助单位追加一行
                    if(!json.isNull("is_more_unit")&&json.getString("is_more_unit").equalsIgnoreCase("1")) {
                        // Only the first three entries of auxiliary_units are read. Each block
                        // reads its own key suffix, _1, _2 or _3, for number, svip price, spec
                        // price and pickup price.
                        if (!json.isNull("auxiliary_units")) {
                            JSONArray auxiliaryUnits = json.getJSONArray("auxiliary_units");
                            if(auxiliaryUnits.length()>0){
                                String auxiliaryUnitName="";
                                // Each auxiliary block works on what CommonUtil.copyJson returns
                                // for the row object before it. That is the base spec in this
                                // block, then the first auxiliary row in the next block, then the
                                // second in the last.
                                jsonObject=CommonUtil.copyJson(jsonObject);
                                JSONObject auxiliaryUnit = auxiliaryUnits.getJSONObject(0);
                                if (!auxiliaryUnit.isNull("name"))
                                    auxiliaryUnitName=auxiliaryUnit.getString("name");

                                // This leading "\n" starts the auxiliary row of the last spec, whose
                                // previous row has no trailing separator. Every column below gets
                                // one in the same way, including status, number and pickup
                                // price lines that have no value.
                                if (i == specs.length() - 1) this.specNames.append("\n");
                                // With one spec "Red", base unit "box" and one auxiliary unit
                                // "case", specNames ends as "Red(box)\nRed(case)". For a non-last
                                // spec both lines end in "\n" instead.
                                if(!TextUtils.isEmpty(specName)) {
                                    this.specNames.append(specName).append("(").append(auxiliaryUnitName).append(")");
                                    jsonObject.put("spec_name",specName+"("+auxiliaryUnitName+")");
                                }
                                else {
                                    this.specNames.append(auxiliaryUnitName);
                                    jsonObject.put("spec_name",auxiliaryUnitName);
                                }
                                // Auxiliary rows also carry an empty base_unit_name. Their
                                // spec_name holds the combined name, or just the unit name when
                                // specName is empty.
                                jsonObject.put("base_unit_name","");
                                if (i < specs.length() - 1) {
                                    this.specNames.append("\n");
                                }

                                // There is no suffixed status key, so the status line uses the
                                // status key of the row object.
                                if (i == specs.length() - 1) this.statuses.append("\n");
                                if (!jsonObject.isNull("status")) {
                                    if ("1".equalsIgnoreCase(jsonObject.getString("status"))) {
                                        this.statuses.append("销售中");
                                    } else {
                                        this.statuses.append("未销售");
                                    }

                                    if (i < specs.length() - 1) {
                                        this.statuses.append("\n");
                                    }
                                }

                                // For non-last specs the separator is added whether or not
                                // goods_number_1 exists, so a missing number leaves an empty line.
                                // When present, goods_number_1 also replaces goods_number on the
                                // row object.
                                if (i == specs.length() - 1) this.numbers.append("\n");
                                if (!jsonObject.isNull("goods_number_1")) {
                                    this.numbers.append(jsonObject.getString("goods_number_1"));
                                    jsonObject.put("goods_number",jsonObject.getString("goods_number_1"));
                                    if (i < specs.length() - 1) {
                                        this.numbers.append("\n");
                                    }
                                }
                                else  if (i < specs.length() - 1) {
                                    this.numbers.append("\n");
                                }

                                String auxiliarySvipPrice="";
                                // svip_price_1 is put on the row object as given, before the zero
                                // check. A "0" still lands in svip_price even though the shown
                                // price drops it.
                                if (!jsonObject.isNull("svip_price_1")) {
                                    auxiliarySvipPrice = jsonObject.getString("svip_price_1");
                                    jsonObject.put("svip_price",auxiliarySvipPrice);
                                    if(!TextUtils.isEmpty(auxiliarySvipPrice)&&Double.parseDouble(auxiliarySvipPrice)==0)
                                        auxiliarySvipPrice="";
                                }

                                if (i == specs.length() - 1) this.prices.append("\n");
                                // spec_price_1 replaces spec_price on the row object, and the
                                // shown line takes the same svip(spec) form as the base row.
                                if (!jsonObject.isNull("spec_price_1")) {
                                    jsonObject.put("spec_price",jsonObject.getString("spec_price_1"));
                                    if(!TextUtils.isEmpty(auxiliarySvipPrice)) {
                                        this.prices.append(auxiliarySvipPrice).append("(").append(jsonObject.getString("spec_price_1")).append(")");
                                    }
                                    else {
                                        this.prices.append(jsonObject.getString("spec_price_1"));
                                    }
                                    if (i < specs.length() - 1) {
                                        this.prices.append("\n");
                                    }
                                }
                                else {
                                    if(!TextUtils.isEmpty(auxiliarySvipPrice)) {
                                        this.prices.append(auxiliarySvipPrice);
                                    }
                                    if (i < specs.length() - 1) {
                                        this.prices.append("\n");
                                    }
                                }

                                if (i == specs.length() - 1) this.pickupPrices.append("\n");
                                // When present, pickup_sale_price_1 replaces pickup_sale_price and
                                // becomes the line. Otherwise non-last specs get an empty line.
                                if (!jsonObject.isNull("pickup_sale_price_1")) {
                                    jsonObject.put("pickup_sale_price",jsonObject.getString("pickup_sale_price_1"));
                                    this.pickupPrices.append(jsonObject.getString("pickup_sale_price_1"));
                                    if (i < specs.length() - 1) {
                                        this.pickupPrices.append("\n");
                                    }
                                }
                                else   if (i < specs.length() - 1) {
                                    this.pickupPrices.append("\n");
                                }

                                // Each auxiliary row is added to items right after the row it came
                                // from.
                                items.put(jsonObject);
                            }

                            // The second block repeats the first with auxiliary unit index 1 and
                            // suffix _2. It runs only when at least two units exist.
                            if(auxiliaryUnits.length()>1){
                                String auxiliaryUnitName="";

                                jsonObject=CommonUtil.copyJson(jsonObject);
                                JSONObject auxiliaryUnit = auxiliaryUnits.getJSONObject(1);

                                if (!auxiliaryUnit.isNull("name"))
                                    auxiliaryUnitName=auxiliaryUnit.getString("name");

                                if (i == specs.length() - 1) this.specNames.append("\n");
                                if(!TextUtils.isEmpty(specName)) {
                                    this.specNames.append(specName).append("(").append(auxiliaryUnitName).append(")");
                                    jsonObject.put("spec_name",specName+"("+auxiliaryUnitName+")");
                                }
                                else {
                                    this.specNames.append(auxiliaryUnitName);
                                    jsonObject.put("spec_name",auxiliaryUnitName);
                                }

                                if (i < specs.length() - 1) {
                                    this.specNames.append("\n");
                                }

                                jsonObject.put("base_unit_name","");
                                if (i == specs.length() - 1) this.statuses.append("\n");
                                if (!jsonObject.isNull("status")) {
                                    if ("1".equalsIgnoreCase(jsonObject.getString("status"))) {
                                        this.statuses.append("销售中");
                                    } else {
                                        this.statuses.append("未销售");
                                    }

                                    if (i < specs.length() - 1) {
                                        this.statuses.append("\n");
                                    }
                                }
                                if (i == specs.length() - 1) this.numbers.append("\n");
                                // goods_number_2 feeds both the numbers line and goods_number on
                                // the row object, as in the first block.
                                if (!jsonObject.isNull("goods_number_2")) {
                                    this.numbers.append(jsonObject.getString("goods_number_2"));
                                    jsonObject.put("goods_number",jsonObject.getString("goods_number_2"));
                                    if (i < specs.length() - 1) {
                                        this.numbers.append("\n");
                                    }
                                }
                                else  if (i < specs.length() - 1) {
                                    this.numbers.append("\n");
                                }

                                String auxiliarySvipPrice="";
                                // As in the first block, svip_price_2 is stored before a zero
                                // value is dropped from display.
                                if (!jsonObject.isNull("svip_price_2")) {
                                    auxiliarySvipPrice = jsonObject.getString("svip_price_2");
                                    jsonObject.put("svip_price",auxiliarySvipPrice);
                                    if(!TextUtils.isEmpty(auxiliarySvipPrice)&&Double.parseDouble(auxiliarySvipPrice)==0)
                                        auxiliarySvipPrice="";
                                }

                                if (i == specs.length() - 1) this.prices.append("\n");
                                if (!jsonObject.isNull("spec_price_2")) {
                                    jsonObject.put("spec_price",jsonObject.getString("spec_price_2"));
                                    if(!TextUtils.isEmpty(auxiliarySvipPrice)) {
                                        this.prices.append(auxiliarySvipPrice).append("(").append(jsonObject.getString("spec_price_2")).append(")");
                                    }
                                    else {
                                        this.prices.append(jsonObject.getString("spec_price_2"));
                                    }
                                    if (i < specs.length() - 1) {
                                        this.prices.append("\n");
                                    }
                                }
                                else {
                                    if(!TextUtils.isEmpty(auxiliarySvipPrice)) {
                                        this.prices.append(auxiliarySvipPrice);
                                    }
                                    if (i < specs.length() - 1) {
                                        this.prices.append("\n");
                                    }
                                }

                                if (i == specs.length() - 1) this.pickupPrices.append("\n");
                                if (!jsonObject.isNull("pickup_sale_price_2")) {
                                    jsonObject.put("pickup_sale_price",jsonObject.getString("pickup_sale_price_2"));
                                    this.pickupPrices.append(jsonObject.getString("pickup_sale_price_2"));
                                    if (i < specs.length() - 1) {
                                        this.pickupPrices.append("\n");
                                    }
                                }
                                else   if (i < specs.length() - 1) {
                                    this.pickupPrices.append("\n");
                                }

                                items.put(jsonObject);
                            }
                            // The third block uses unit index 2 and suffix _3; units after index 2
                            // are not read.
                            if(auxiliaryUnits.length()>2){
                                String auxiliaryUnitName="";

                                jsonObject= CommonUtil.copyJson(jsonObject);
                                JSONObject auxiliaryUnit = auxiliaryUnits.getJSONObject(2);

                                if (!auxiliaryUnit.isNull("name"))
                                    auxiliaryUnitName=auxiliaryUnit.getString("name");

                                if (i == specs.length() - 1) this.specNames.append("\n");
                                if(!TextUtils.isEmpty(specName)) {
                                    this.specNames.append(specName).append("(").append(auxiliaryUnitName).append(")");
                                    jsonObject.put("spec_name",specName+"("+auxiliaryUnitName+")");
                                }
                                else {
                                    this.specNames.append(auxiliaryUnitName);
                                    jsonObject.put("spec_name",auxiliaryUnitName);
                                }
                                if (i < specs.length() - 1) {
                                    this.specNames.append("\n");
                                }

                                jsonObject.put("base_unit_name","");
                                if (i == specs.length() - 1) this.statuses.append("\n");
                                if (!jsonObject.isNull("status")) {
                                    if ("1".equalsIgnoreCase(jsonObject.getString("status"))) {
                                        this.statuses.append("销售中");
                                    } else {
                                        this.statuses.append("未销售");
                                    }

                                    if (i < specs.length() - 1) {
                                        this.statuses.append("\n");
                                    }
                                }
                                if (i == specs.length() - 1) this.numbers.append("\n");
                                if (!jsonObject.isNull("goods_number_3")) {
                                    this.numbers.append(jsonObject.getString("goods_number_3"));
                                    jsonObject.put("goods_number",jsonObject.getString("goods_number_3"));
                                    if (i < specs.length() - 1) {
                                        this.numbers.append("\n");
                                    }
                                }
                                else  if (i < specs.length() - 1) {
                                    this.numbers.append("\n");
                                }

                                String auxiliarySvipPrice="";
                                if (!jsonObject.isNull("svip_price_3")) {
                                    auxiliarySvipPrice = jsonObject.getString("svip_price_3");
                                    jsonObject.put("svip_price",auxiliarySvipPrice);
                                    if(!TextUtils.isEmpty(auxiliarySvipPrice)&&Double.parseDouble(auxiliarySvipPrice)==0)
                                        auxiliarySvipPrice="";
                                }

                                if (i == specs.length() - 1) this.prices.append("\n");
                                if (!jsonObject.isNull("spec_price_3")) {
                                    jsonObject.put("spec_price",jsonObject.getString("spec_price_3"));
                                    if(!TextUtils.isEmpty(auxiliarySvipPrice)) {
                                        this.prices.append(auxiliarySvipPrice).append("(").append(jsonObject.getString("spec_price_3")).append(")");
                                    }
                                    else {
                                        this.prices.append(jsonObject.getString("spec_price_3"));
                                    }
                                    if (i < specs.length() - 1) {
                                        this.prices.append("\n");
                                    }
                                }
                                else {
                                    if(!TextUtils.isEmpty(auxiliarySvipPrice)) {
                                        this.prices.append(auxiliarySvipPrice);
                                    }
                                    if (i < specs.length() - 1) {
                                        this.prices.append("\n");
                                    }
                                }

                                if (i == specs.length() - 1) this.pickupPrices.append("\n");
                                if (!jsonObject.isNull("pickup_sale_price_3")) {
                                    jsonObject.put("pickup_sale_price",jsonObject.getString("pickup_sale_price_3"));
                                    this.pickupPrices.append(jsonObject.getString("pickup_sale_price_3"));
                                    if (i < specs.length() - 1) {
                                        this.pickupPrices.append("\n");
                                    }
                                }
                                else   if (i < specs.length() - 1) {
                                    this.pickupPrices.append("\n");
                                }

                                // After this, items holds the base spec and up to three auxiliary
                                // rows for it, so two auxiliary units give three entries per spec.
                                items.put(jsonObject);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
