/*
 * Holds a quantity and four price totals, each starting at zero.
 */
package app.bean;

public class AmountStats {
    public int quantity = 0;
    public double costPrice = 0;
    public double salePrice = 0;
    public double wholesalePrice = 0;
    public double memberPrice = 0;
}
