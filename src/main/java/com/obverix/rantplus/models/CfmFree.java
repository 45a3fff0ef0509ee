/*
 * Holds one gift line's name, price unit and quantity. It has no setters or constructor arguments,
 * so its fields are set only by reflection, as Gson does.
 */
package com.obverix.rantplus.models;

import java.io.Serializable;

/**
 * One free-gift line in Confirm's FreeList, Serializable like the other Confirm line types.
 */
public class CfmFree implements Serializable {
    private String Name;
    private String PriceUnit;
    /**
     * An int, so a line that arrives without a quantity reads as 0.
     */
    private int Qty;

    public String getName() {
        return Name;
    }

    public String getPriceUnit() {
        return PriceUnit;
    }

    public int getQty() {
        return Qty;
    }
}
