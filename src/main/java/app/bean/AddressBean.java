/*
 * Holds one member address with a name and an id for each of four levels: country, province, city
 * and area. The JSON constructor copies each snake_case key that is present and not null, so
 * missing keys keep the field defaults. getPickerItems turns the four levels into picker entries
 * and, as it goes, clears the country, province and city ids of levels whose name is empty. Later
 * entries read those ids as parent ids, so each entry's parent id matches what the level above
 * shows.
 */
package app.bean;

import android.content.Context;

import app.AppResources;
import app.util.StringUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressBean implements Serializable{
    public String type = "AddressBean";
    public int addressId = 0;	//	地址id
    public String memberName = "";	//	会员名称
    public String memberTel = "";	//	电话
    public String address = "";	//	地址
    public int createTime = 0;	//	创建时间
    public int memberId = 0;	//	会员id
    /**
     * Region ids are strings read with getString, so a numeric id in the JSON arrives as its text
     * form.
     */
    public String countryId="";
    public String country = "";	//	国家
    public String provinceId="";
    public String province = ""; 	//	省
    public String cityId="";
    public String city = ""; 	//	市
    public String areaId="";
    public String area = ""; 	//	区

    public AddressBean() {

    }

    /**
     * Always returns four entries in the order country, province, city, area. From province on,
     * each entry's parentId holds the id of the level above it.
     */
    public List<AreaAddress> getPickerItems(Context activity){
        List<AreaAddress> list=new ArrayList<AreaAddress>();

        AreaAddress areaAddress;
        if(!StringUtils2.isEmptyOrNull(country)){
            areaAddress=new AreaAddress();
            areaAddress.areaId=countryId;
            areaAddress.areaName=country;
            list.add(areaAddress);
        }
        else {
            // The id is cleared before the province entry is built, so that entry's parentId is
            // empty whenever the country name is empty, even if countryId held a value. This first
            // entry shows the activity's string resource instead of a name.
            countryId="";
            areaAddress=new AreaAddress();
            areaAddress.areaId="";
            areaAddress.areaName=activity.getString(AppResources.DateFormatKeys.qingxuanze);
            list.add(areaAddress);
        }

        if(!StringUtils2.isEmptyOrNull(province)){
            areaAddress=new AreaAddress();
            areaAddress.parentId=countryId;
            areaAddress.areaId=provinceId;
            areaAddress.areaName=province;
            list.add(areaAddress);
        }
        else {
            // This is the same reset one level down, so the city entry then gets an empty
            // parentId. Placeholder entries after the first have an empty name and leave areaId
            // unset.
            provinceId="";
            areaAddress=new AreaAddress();
            areaAddress.parentId=countryId;
            areaAddress.areaName="";
            list.add(areaAddress);
        }

        if(!StringUtils2.isEmptyOrNull(city)){
            areaAddress=new AreaAddress();
            areaAddress.parentId=provinceId;
            areaAddress.areaId=cityId;
            areaAddress.areaName=city;
            list.add(areaAddress);
        }
        else {
            cityId="";
            areaAddress=new AreaAddress();
            areaAddress.parentId=provinceId;
            areaAddress.areaName="";
            list.add(areaAddress);
        }

        if(!StringUtils2.isEmptyOrNull(area)){
            areaAddress=new AreaAddress();
            areaAddress.parentId=cityId;
            areaAddress.areaId=areaId;
            areaAddress.areaName=area;
            list.add(areaAddress);
        }
        else {
            // The area level is the last, so this placeholder only sets its parentId and an empty
            // name.
            areaAddress=new AreaAddress();
            areaAddress.parentId=cityId;
            areaAddress.areaName="";
            list.add(areaAddress);
        }

        return list;
    }


    /**
     * Calls this() first, then copies each key that is present and not null. A JSONException stops
     * parsing and is only printed, so fields read before it stay set and later ones keep their
     * defaults.
     */
    public AddressBean(JSONObject jsonObject) {
        this();
        try {
            if (!jsonObject.isNull("address_id")) {
                this.addressId = jsonObject.getInt("address_id");
            }
            if (!jsonObject.isNull("member_name")) {
                this.memberName = jsonObject.getString("member_name");
            }
            if (!jsonObject.isNull("member_tel")) {
                this.memberTel = jsonObject.getString("member_tel");
            }
            if (!jsonObject.isNull("address")) {
                    this.address = jsonObject.getString("address");
            }
            if (!jsonObject.isNull("create_time")) {
                this.createTime = jsonObject.getInt("create_time");
            }
            if (!jsonObject.isNull("member_id")) {
                this.memberId = jsonObject.getInt("member_id");
            }
            if (!jsonObject.isNull("country_id")) {
                this.countryId=jsonObject.getString("country_id");
            }
            if (!jsonObject.isNull("country")) {
                this.country = jsonObject.getString("country");
                // A name that StringUtils2.isEmptyOrNull reports as empty is stored as "", so
                // getPickerItems and getFullAddress see an empty name for it.
                if(StringUtils2.isEmptyOrNull(country))
                    this.country ="";
            }
            if (!jsonObject.isNull("province_id")) {
                this.provinceId=jsonObject.getString("province_id");
            }
            if (!jsonObject.isNull("province")) {
                this.province = jsonObject.getString("province");
                if(StringUtils2.isEmptyOrNull(province))
                    this.province ="";
            }
            if (!jsonObject.isNull("city_id")) {
                this.cityId=jsonObject.getString("city_id");
            }
            if (!jsonObject.isNull("city")) {
                this.city = jsonObject.getString("city");
                if(StringUtils2.isEmptyOrNull(city))
                    this.city ="";
            }
            if (!jsonObject.isNull("area_id")) {
                this.areaId=jsonObject.getString("area_id");
            }
            if (!jsonObject.isNull("area")) {
                    this.area = jsonObject.getString("area");
                if(StringUtils2.isEmptyOrNull(area))
                    this.area = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the four region names with no separator, so empty levels add nothing: country "",
     * province "P", city "C", area "A" gives "PCA". The street address and the member fields are
     * not included.
     */
    public String getFullAddress() {
        return country + province + city + area;
    }
}
