/*
 * Pairs a store id with its name. Only the default constructor exists, so the fields start at 0
 * and "".
 */
package app.bean;

import java.io.Serializable;

/**
 * 店铺实体类
 *
 */
public class StoreList implements Serializable{
    public String beanName = "StoreListBean";

    public int storeId = 0;//店铺ID
    public String storeName = "";
}
