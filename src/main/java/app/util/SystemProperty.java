package app.util;

/**
 * 一个系统属性的名字和要对照的值（值为 null 时只看属性是否存在）
 */
public class SystemProperty {

	public final String name;
	public final String value;

	public SystemProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
