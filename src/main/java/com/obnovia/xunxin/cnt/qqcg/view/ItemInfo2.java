/*
 * Serializable holder for one displayed item: title, code, image, description, prices, count,
 * score and URL, each with a getter and setter, plus public view references. The no-argument
 * constructor sets every string to empty and every number to zero, so the getters return non-null
 * values until a setter stores something else.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;

public class ItemInfo2 implements Serializable
{
	/**
	 * Fixed serialization version; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	//view
	public View itemView;
	/**
	 * These view fields and itemView are public, are set by callers and stay null after
	 * construction.
	 */
	public TextView titleTv;
	public ImageView iconIv;

	private int type;					//分类
	private String title;			//标题
	private String code;			//标识
	private String image;			//图片
	private String desc;			//描述
	private double price;			//价格
	private double originalPrice;	//原价格
	private int count;			//数量
	private double score;			// 评分
	private String url;			//url
	public ItemInfo2()
	{
		this.type = 0;
		this.title = "";
		this.code = "";
		this.image = "";
		this.desc = "";
		this.price = 0;
		this.originalPrice = 0;
		this.score = 0;
		this.count = 0;
		this.url = "";
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return this.code;
	}
	public int getType()
	{
		return type;
	}
	public double getPrice() {
		return price;
	}
	public double getOriginalPrice() {
		return originalPrice;
	}
	public String getTitle() {
		return title;
	}
	public int getCount() {
		return this.count;
	}
	public String getUrl()
	{
		return url;
	}
	public String getImage() {
		return image;
	}
	public void setCount(int count)
	{
		this.count = count;
	}
	public void setOriginalPrice(double originalPrice)
	{
		this.originalPrice = originalPrice;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getDesc() {
		return desc;
	}
	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
