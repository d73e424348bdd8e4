/*
 * Holds a key and label with an amount range, and the two-argument constructor leaves both amounts
 * at 0.
 */
package app.bean;

public class TypeBean {
	public String beanName = "TypeBean";
	public String label = "";
	public String key = "";
	public double minAmount = 0;
	public double maxAmount = 0;
	
	public TypeBean()
	{
		
	}
	
	public TypeBean(String key, String label)
	{
		this.key = key;
		this.label = label;
	}
}
