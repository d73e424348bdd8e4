/*
 * Mutable holder for three strings with getters and setters. The no-argument constructor leaves
 * all three null, and no value is checked.
 */
package app.bean;

public class StringTriple {
	private String first;
	private String second;
	private String third;
	
	public StringTriple() {
	    
	}
	
	public String getThird() {
		return third;
	}


	public String getFirst() {
		return first;
	}

	public String getSecond() {
		return second;
	}

	public StringTriple(String first, String second, String third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
	
	public void setThird(String third) {
		this.third = third;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public void setSecond(String second) {
		this.second = second;
	}
	

}
