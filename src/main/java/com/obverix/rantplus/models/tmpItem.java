/*
 * Holds one item line with a name, a quantity and a unit quantity, all as text. tmpReceipt groups
 * these items into its send, cycle and return lists.
 */
package com.obverix.rantplus.models;

public class tmpItem
{
    private String itemName;
    private String itemQuantity;
    private String itemUnitQuantity;

    public String getItemName()
    {
        return itemName;
    }

    public void setItemName(String itemName)
    {
        this.itemName = itemName;
    }

    public String getItemUnitQuantity()
    {
        return itemUnitQuantity;
    }

    public void setItemUnitQuantity(String itemUnitQuantity)
    {
        this.itemUnitQuantity = itemUnitQuantity;
    }

    public String getItemQuantity()
    {
        return itemQuantity;
    }

    public void setItemQuantity(String itemQuantity)
    {
        this.itemQuantity = itemQuantity;
    }

}
