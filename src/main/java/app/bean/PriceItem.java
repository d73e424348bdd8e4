/*
 * Holds a price entry's code, name, rate, label and discount as strings, and converts rate and
 * discount to numbers on request.
 */
package app.bean;

import app.util.StringUtils2;

public class PriceItem {
    private String code;
    private String name;
    private String rate;
    private String label;
    private String discount;

    public PriceItem(String code, String name, String rate, String label,
                     String discount) {
        this.code = code;
        this.name = name;
        this.rate = rate;
        this.label = label;
        this.discount = discount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRate() {
        return rate;
    }

    /**
     * Returns 1 for a null or empty rate and otherwise parses it, so "0.8" gives 0.8. Text that is
     * not a number throws NumberFormatException.
     */
    public double getRateValue() {
        if (!StringUtils2.isEmptyOrNull(rate)) {
            return Double.valueOf(rate);
        } else {
            return 1;
        }
    }

    public String getCode() {
        return code;
    }

    /**
     * Parses the discount, multiplies it by 100 and returns the result as text, so "0.5" gives
     * "50.0". A null or non-numeric discount throws.
     */
    public String getDiscountPercent() {
        String value = "" + (Double.valueOf(discount) * 100);
        return value;
    }

    public String getLabel() {
        return label;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getDiscount() {
        return discount;
    }
}
