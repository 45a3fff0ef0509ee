/*
 * Describes one stock entry: a product's identifier, name and unit, a stock quantity and an OId,
 * all kept as strings behind plain getters and setters.
 */
package com.obverix.rantplus.models;

/**
 * @ClassName: Stock
 * @Description: 库存对象
 */
public class Stock
{
    private String ProductOid;
    private String ProductName;
    /**
     * StockQty is text, so comparing or summing stock levels needs parsing first; as strings, "10"
     * sorts before "9".
     */
    private String StockQty;
    private String OId;
    private String ProductUnit;

    public String getProductOid()
    {
        return ProductOid;
    }

    public void setProductOid(String productOid)
    {
        ProductOid = productOid;
    }

    public String getProductName()
    {
        return ProductName;
    }

    public void setProductName(String productName)
    {
        ProductName = productName;
    }

    public String getStockQty()
    {
        return StockQty;
    }

    public void setStockQty(String stockQty)
    {
        StockQty = stockQty;
    }

    public String getOId()
    {
        return OId;
    }

    public void setOId(String oId)
    {
        OId = oId;
    }

    public String getProductUnit()
    {
        return ProductUnit;
    }

    public void setProductUnit(String productUnit)
    {
        ProductUnit = productUnit;
    }

}
