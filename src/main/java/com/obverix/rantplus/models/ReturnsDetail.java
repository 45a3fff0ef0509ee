/*
 * Plain data holder for one product that can be exchanged, with its identifier, name and exchange
 * quantity, each read and written through a getter and setter.
 */
package com.obverix.rantplus.models;

/**
 * 支持换货的明细
 */
public class ReturnsDetail
{

    /**
     * The quantity is kept as text, so any arithmetic needs parsing first.
     */
    private String ExchangeQty;
    private String ProductName;
    private String ProductOid;

    public String getExchangeQty()
    {
        return ExchangeQty;
    }

    public void setExchangeQty(String exchangeQty)
    {
        ExchangeQty = exchangeQty;
    }

    public String getProductName()
    {
        return ProductName;
    }

    public void setProductName(String productName)
    {
        ProductName = productName;
    }

    public String getProductOid()
    {
        return ProductOid;
    }

    public void setProductOid(String productOid)
    {
        ProductOid = productOid;
    }
}
