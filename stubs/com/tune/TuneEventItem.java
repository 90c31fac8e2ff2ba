/*
 * Stand-in for Tune's event item (see Tune): it keeps its name, unit price and quantity.
 */
package com.tune;

public final class TuneEventItem {

    public final String itemName;
    public double unitPrice;
    public int quantity;

    public TuneEventItem(String itemName) {
        this.itemName = itemName;
    }

    public TuneEventItem withUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
        return this;
    }

    public TuneEventItem withQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }
}
