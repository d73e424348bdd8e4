/*
 * Pairs a display name with a code string, set through the two-argument constructor.
 */
package app.bean;

public class TypeItem {
	/***
	 * 文字
	 */
	public String name = "";
	/***
	 * 代号
	 */
	public String code = "";
	/****
	 * 类型
	 */
	public String beanType = "TypeBean";

	public TypeItem() {

	}

	public TypeItem(String name, String code) {
		this.name = name;
		this.code = code;
	}

}
