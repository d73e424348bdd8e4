/*
 * Plain holder for a feature's name, enabled flag and sort order.
 */
package app.bean;

/**
 * 功能
 */
public class FuncBean {
	public String type = "FuncBean";
	/**功能名称*/
	public String name;
	/**是否授权*/
	public boolean enabled = false;
	public int sort;
}
