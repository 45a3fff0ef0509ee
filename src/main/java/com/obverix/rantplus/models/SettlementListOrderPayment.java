/*
 * Groups a settlement's deduction, exchange and handling amounts with a cash-collection flag and
 * the list of OrderDetail batches it covers. Unlike the SettlementList amount getters, every
 * getter here returns the stored value as it is, with no trimming.
 */
package com.obverix.rantplus.models;

import java.util.ArrayList;

/**
 * 订单结算模型类的列表
 *
 */
public class SettlementListOrderPayment
{
    /**
     * 扣款描述
     */
    private String DeductibleDescription;
    /**
     * 扣款金额
     */
    private String DeductibleAmount;
    /**
     * 兑换金额
     */
    private String ExchangeMoney;
    /**
     * 搬运费
     */
    private String HandleAmount;
    /**
     * 实际是否上门收现
     */
    private int IsCashDelivery;
    /**
     * 批次列表
     */
    private ArrayList<OrderDetail> OrderList;

    public String getDeductibleAmount()
    {
        return DeductibleAmount;
    }

    public void setDeductibleAmount(String deductibleAmount)
    {
        DeductibleAmount = deductibleAmount;
    }

    public String getDeductibleDescription()
    {
        return DeductibleDescription;
    }

    public void setDeductibleDescription(String deductibleDescription)
    {
        DeductibleDescription = deductibleDescription;
    }

    public String getExchangeMoney()
    {
        return ExchangeMoney;
    }

    public void setExchangeMoney(String exchangeMoney)
    {
        ExchangeMoney = exchangeMoney;
    }

    public String getHandleAmount()
    {
        return HandleAmount;
    }

    public void setHandleAmount(String handleAmount)
    {
        HandleAmount = handleAmount;
    }

    /**
     * IsCashDelivery is an int rather than a boolean and reads as 0 when never set. Nothing in
     * this class gives meaning to particular values.
     */
    public int getIsCashDelivery()
    {
        return IsCashDelivery;
    }

    public void setIsCashDelivery(int isCashDelivery)
    {
        IsCashDelivery = isCashDelivery;
    }

    /**
     * This returns the list object itself, so changes made through it show up in this instance. It
     * is null until setOrderList runs.
     */
    public ArrayList<OrderDetail> getOrderList()
    {
        return OrderList;
    }

    public void setOrderList(ArrayList<OrderDetail> orderList)
    {
        OrderList = orderList;
    }

}
