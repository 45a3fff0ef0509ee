/*
 * Carries the data for one settlement submission: a trade number, total and actual amounts, two
 * discounts, an exchange amount, payment and trade details, customer and business identifiers, and
 * three lists of BaseOid items for delivery, return and free-gift records. Amounts are kept as
 * strings and the way, mode and flag fields as ints, so unset ints read as 0 and unset strings and
 * lists as null. Each getter returns its field directly and each setter replaces it, with no
 * checks or conversion.
 */
package com.obverix.rantplus.models;

import java.util.ArrayList;

/**
 * 结算对象
 *
 */
public class SettlementPost
{
    /**
     * 交易流水号
     */
    private String TradeNumber;
    /**
     * 交易总金额
     */
    private String TotalAmount;
    /**
     * 本次打款产生的代金券优惠
     */
    private String PlatformDiscount;
    /**
     * 本次打款产生的促销优惠
     */
    private String CXDiscount;
    /**
     * 兑换金额
     */
    private String ExchangeMoney;
    /**
     * ReceivablesSummary has no doc comment. It is a private String, set and read only through
     * setReceivablesSummary and getReceivablesSummary.
     */
    private String ReceivablesSummary;
    /**
     * 客户打款金额,实际收现的金额
     */
    private String ActualAmount;
    /**
     * 打款方式
     */
    private int PaymentWay;
    /**
     * 交易类型
     */
    private String TradeType;
    /**
     * 交易方式
     */
    private int TradeWay;
    /**
     * 客户ID
     */
    private String CustomerOid;
    /**
     * 业务员ID
     */
    private String BusinessID;
    /**
     * OpenID is stored as given and read back unchanged. Nothing in this class relates it to
     * CustomerOid or BusinessID.
     */
    private String OpenID;
    /**
     * 打款单OID列表
     */
    private ArrayList<BaseOid> DeliveryOidDetail;
    /**
     * 退货打款明细
     */
    private ArrayList<BaseOid> ReturnOidDetail;
    /**
     * 赠品打款明细
     */
    private ArrayList<BaseOid> FreeOidDetail;
    /**
     * 在结算时是否兑换积分
     */
    private int ExchangeIntegrate;
    /**
     * IsExchange sits beside ExchangeIntegrate as a second int flag. The two are independent
     * fields, so setting one leaves the other unchanged.
     */
    private int IsExchange;

    public String getTradeNumber()
    {
        return TradeNumber;
    }

    public void setTradeNumber(String tradeNumber)
    {
        TradeNumber = tradeNumber;
    }

    public String getTotalAmount()
    {
        return TotalAmount;
    }

    public void setTotalAmount(String totalAmount)
    {
        TotalAmount = totalAmount;
    }

    public String getPlatformDiscount()
    {
        return PlatformDiscount;
    }

    public void setPlatformDiscount(String platformDiscount)
    {
        PlatformDiscount = platformDiscount;
    }

    public String getCXDiscount()
    {
        return CXDiscount;
    }

    public void setCXDiscount(String cXDiscount)
    {
        CXDiscount = cXDiscount;
    }

    public String getActualAmount()
    {
        return ActualAmount;
    }

    public void setActualAmount(String actualAmount)
    {
        ActualAmount = actualAmount;
    }

    /**
     * PaymentWay and TradeWay are ints while TradeType is a String, so callers must supply each
     * one in its own form.
     */
    public int getPaymentWay()
    {
        return PaymentWay;
    }

    public void setPaymentWay(int paymentWay)
    {
        PaymentWay = paymentWay;
    }

    /**
     * The three BaseOid lists are stored by reference, so a list passed to a setter is the same
     * object its getter later returns.
     */
    public ArrayList<BaseOid> getDeliveryOidDetail()
    {
        return DeliveryOidDetail;
    }

    public void setDeliveryOidDetail(ArrayList<BaseOid> deliveryOidDetail)
    {
        DeliveryOidDetail = deliveryOidDetail;
    }

    public ArrayList<BaseOid> getReturnOidDetail()
    {
        return ReturnOidDetail;
    }

    public void setReturnOidDetail(ArrayList<BaseOid> returnOidDetail)
    {
        ReturnOidDetail = returnOidDetail;
    }

    public ArrayList<BaseOid> getFreeOidDetail()
    {
        return FreeOidDetail;
    }

    public void setFreeOidDetail(ArrayList<BaseOid> freeOidDetail)
    {
        FreeOidDetail = freeOidDetail;
    }

    public String getTradeType()
    {
        return TradeType;
    }

    public void setTradeType(String tradeType)
    {
        TradeType = tradeType;
    }

    public String getOpenID()
    {
        return OpenID;
    }

    public void setOpenID(String openID)
    {
        OpenID = openID;
    }

    public int getTradeWay()
    {
        return TradeWay;
    }

    public void setTradeWay(int tradeWay)
    {
        TradeWay = tradeWay;
    }

    public String getBusinessID()
    {
        return BusinessID;
    }

    public void setBusinessID(String businessID)
    {
        BusinessID = businessID;
    }

    public String getReceivablesSummary()
    {
        return ReceivablesSummary;
    }

    public void setReceivablesSummary(String receivablesSummary)
    {
        ReceivablesSummary = receivablesSummary;
    }

    public String getCustomerOid()
    {
        return CustomerOid;
    }

    public void setCustomerOid(String customerOid)
    {
        CustomerOid = customerOid;
    }

    /**
     * ExchangeIntegrate reads as 0 when never set, which cannot be told apart from an explicit 0.
     */
    public int getExchangeIntegrate()
    {
        return ExchangeIntegrate;
    }

    public void setExchangeIntegrate(int exchangeIntegrate)
    {
        ExchangeIntegrate = exchangeIntegrate;
    }

    public int getIsExchange()
    {
        return IsExchange;
    }

    public void setIsExchange(int isExchange)
    {
        IsExchange = isExchange;
    }

    public String getExchangeMoney()
    {
        return ExchangeMoney;
    }

    public void setExchangeMoney(String exchangeMoney)
    {
        ExchangeMoney = exchangeMoney;
    }
}
