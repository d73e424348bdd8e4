/*
 * Holds a set of integer ids with a numeric min and max. getIds creates an empty HashSet on first
 * use or after setIds(null), and it returns the live set, so callers add ids in place.
 */
package app.bean;

import java.util.HashSet;
import java.util.Set;

public class SelectionRange {

	private Set<Integer> ids;
	private double minValue = 0;
	private double maxValue = 0;

	public void setIds(Set<Integer> ids) {
		this.ids = ids;
	}

	public double getMinValue() {
		return minValue;
	}

	public Set<Integer> getIds() {
		if (ids == null) {
			ids = new HashSet<Integer>();
		}
		return ids;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}
}
