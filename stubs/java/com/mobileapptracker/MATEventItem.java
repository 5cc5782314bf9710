// Stand-in for the MobileAppTracker (TUNE) SDK, which no registry here serves: an event item.
package com.mobileapptracker;

/**
 * The six-string constructor keeps only the first two attributes and sets quantity, unit price and
 * revenue to zero.
 */
public class MATEventItem {
    public final String item;
    public final int quantity;
    public final double unitPrice;
    public final double revenue;
    public final String attribute1;
    public final String attribute2;

    public MATEventItem(String item, int quantity, double unitPrice, double revenue) {
        this(item, quantity, unitPrice, revenue, null, null);
    }

    public MATEventItem(String item, String attribute1, String attribute2, String attribute3,
                        String attribute4, String attribute5) {
        this(item, 0, 0, 0, attribute1, attribute2);
    }

    private MATEventItem(String item, int quantity, double unitPrice, double revenue, String attribute1,
                         String attribute2) {
        this.item = item;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.revenue = revenue;
        this.attribute1 = attribute1;
        this.attribute2 = attribute2;
    }

    @Override
    public String toString() {
        return item + " x" + quantity + " " + revenue + " " + attribute1;
    }
}
