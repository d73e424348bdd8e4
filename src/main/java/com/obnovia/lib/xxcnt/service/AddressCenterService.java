/*
 * Sends address requests for the server. Each public method makes a new AddressHandler through
 * newTask, using the static context set by the latest constructor call. It then sends either a
 * JSON body or an id through that handler. updateAddress and addAddress serialize the same
 * AddressBean fields, except that addAddress leaves out address_id.
 */
package com.obnovia.lib.xxcnt.service;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;

import app.bean.AddressBean;
import app.order.http.AddressHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址信息服务
 */
public class AddressCenterService {
	
	public static final String serviceName = "AdressCenterService";
	/**
	 * Static, so every instance and the static newTask share the context from the most recent
	 * constructor. newTask called before any construction passes null.
	 */
	public static Context context;
	
	public AddressCenterService(Context context){
		AddressCenterService.context = context;
	}

	
	/**
	 * Each call returns a new handler, so requests share no state. handler and messageWhat decide
	 * where the outcome is posted and under which code.
	 */
	public static AddressHandler newTask(String name,Handler handler,int messageWhat){
		return new AddressHandler(context, handler, messageWhat, name);
	}
	
	public void updateAddress(String name,AddressBean address,Handler handler,int messageWhat){
		JSONObject jsonData = new JSONObject();
		// If a put throws, the exception is printed and reported, and the partly filled JSON is
		// still sent below.
		try {
			jsonData.put("address_id", address.addressId);
			jsonData.put("member_name", address.memberName);
			jsonData.put("member_tel", address.memberTel);
			jsonData.put("address", address.address);
			jsonData.put("country_id", address.countryId);
			jsonData.put("country", address.country);
			jsonData.put("province_id", address.provinceId);
			jsonData.put("province", address.province);
			jsonData.put("city_id", address.cityId);
			jsonData.put("city", address.city);
			jsonData.put("area_id", address.areaId);
			jsonData.put("area", address.area);
		} catch (JSONException e) {
			e.printStackTrace();
			MobclickAgent.reportError(context, e);
		}
		
		newTask(name,handler, messageWhat).updateAddress(jsonData.toString());
	}
	
	public void queryAddress(String name,String req){
		// Sent with no handler and a zero messageWhat.
		newTask(name,null,0).requestAddressSync(req);
	}
	
	/**
	 * Carries the same fields as updateAddress without address_id.
	 */
	public void addAddress(String name,AddressBean address,Handler handler,int messageWhat){
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("member_name", address.memberName);
			jsonData.put("member_tel", address.memberTel);
			jsonData.put("address", address.address);
			jsonData.put("country_id", address.countryId);
			jsonData.put("country", address.country);
			jsonData.put("province_id", address.provinceId);
			jsonData.put("province", address.province);
			jsonData.put("city_id", address.cityId);
			jsonData.put("city", address.city);
			jsonData.put("area_id", address.areaId);
			jsonData.put("area", address.area);
		} catch (JSONException e) {
			e.printStackTrace();
			MobclickAgent.reportError(context, e);
		}

		newTask(name,handler, messageWhat).addAddress(jsonData.toString());
	}
	
	/**
	 * Only the id is passed; no JSON body is built.
	 */
	public void deleteAddress(String name,int addressId,Handler handler,int messageWhat){
		
		newTask(name,handler, messageWhat).deleteAddress(addressId);
		
	}

}
