/*
 * Holds the supplier list for one store in memory and persists it to that store's
 * SharedPreferences file. The list is stored as a Java-serialized, Base64-encoded string under the
 * key info. setContext must run before the first getInstance, because the constructor and
 * getInstance both read the static context. There is a single shared instance: each getInstance
 * call points it at the named store's file and reloads the list, so it reflects whichever store
 * was asked for last. Unreadable or absent data loads as an empty list.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.bean.SupplierAgent;
import app.util.StringUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SupplierInfoStore {
	private SharedPreferences prefs;
	public static SupplierInfoStore instance;
	private List<SupplierAgent> items;
	private static Context context;

	/**
	 * 构造方法
	 */
	public SupplierInfoStore(String storeID) {
		// The file name is supplier_info followed by the store id, so each store keeps its own
		// list.
		prefs = context.getSharedPreferences("supplier_info"+storeID, Context.MODE_PRIVATE);

		items = loadList(context, "info");

		if(items == null) {
			items = new ArrayList<SupplierAgent>();
		}
	}
	public static void setContext(Context cx)
	{
		context = cx;
	}
	/**
	 * 读取Base64字符串并反序列化为对象
	 * 
	 * @param cx
	 * @param key
	 * @return
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private Object readObject(Context cx, String key) throws IOException,
			ClassNotFoundException {
		String wordBase64 = getString(cx, key);

		// A key that was never saved reads as the empty default from getString, so a store with
		// nothing saved gets null here.
		if (StringUtils2.isEmptyOrNull(wordBase64)) { // before use deserialize, check the string is null?
			return null;
		}
		// read the bytes by decode with base64
		byte[] base64 = Base64.decode(wordBase64.getBytes(), Base64.DEFAULT); //Base64解码
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		ObjectInputStream bis = new ObjectInputStream(bais);
		Object obj = bis.readObject();
		
		bais.close();
		bis.close();

		return obj;
	}
	
	public int size() {
		return items.size();
	}

	public static SupplierInfoStore getInstance(String storeID) {
		if (instance == null) {
			instance = new SupplierInfoStore(storeID);
		}
		else
		{
			instance.prefs = context.getSharedPreferences("supplier_info"+storeID, Context.MODE_PRIVATE);
			instance.items = instance.loadList(context, "info");
			if(instance.items == null) {
				instance.items = new ArrayList<SupplierAgent>();
			}
		}
		return instance;
	}

	public String getString(Context cx, String key) {
		String result = prefs.getString(key, "");// 数据存储基于prefs
		return result;
	}

	public void setItems(List<SupplierAgent> items) {
		this.items = items;
		// The list is stored on every set; saveList only prints a write failure, and the in-memory
		// list is replaced either way.
		saveList(context, "info", this.items);
	}

	public List<SupplierAgent> getItems() {
		return items;
	}

	/**
	 * 根据供货商SID，查找出供货商
	 * 
	 * @param sid
	 * @return
	 */
	public SupplierAgent findItem(int sid) {
		// Linear scan that returns the first supplier whose supplierSid matches, or null when none
		// does.
		for(SupplierAgent info : items) {
			if( info.supplierSid == sid) {
				return info;
			}
		}
		return null;
	}

	/**
	 * 存储list集合里面的数据
	 * 
	 * @param cx
	 * @param key
	 * @param list
	 */
	public void saveList(Context cx, String key, List<? extends Serializable> list) {
        try {
        	saveObject(cx, key, list);
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }
	
	/**
	 * 导出list集合中的元
	 * @param cx
	 * @param key
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <E extends Serializable> List<E> loadList(Context cx, String key)
	{
		 try {
			 // Any decode, read or class error is caught and turned into null, including a stored
			 // object that is not a List; callers replace that null with an empty list.
			 return (List<E>) readObject(cx, key);
			 
	        } catch (Exception e) {
	            e.printStackTrace();
	            return null;
	        } 
	}
	
	/**
	 * 将对象序列化并以Base64字符串存入首选项
	 * 
	 * @param cx
	 * @param key
	 * @param object
	 * @throws IOException
	 */
	private void saveObject(Context cx, String key, Object object) throws IOException {
		// A null list is not written, so the previously stored value stays in place.
		if (object == null) {
			return ;
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();          //字节数据输出流
        ObjectOutputStream oos = new ObjectOutputStream(baos);             //用于对象的序列化
        oos.writeObject(object);
        String wordBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        
        baos.close();
        oos.close();
  
		saveString(cx, key, wordBase64);
	}
	
	public void saveString(Context cx, String key, String str) {
		SharedPreferences.Editor edior = prefs.edit();
		edior.putString(key, str);
		// commit writes synchronously before returning; its success result is not checked.
		edior.commit();
	}
}
