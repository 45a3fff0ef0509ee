/*
 * Describes one transport plan entry for a customer: the customer's identifier and name, a need
 * date, a delivery type, an OId, the goods as a list of CustomerDailyGoods, and a
 * ConfirmedBizErrCodes string. Fields are set and read only through plain getters and setters with
 * no checks.
 */
package com.obverix.rantplus.models;

import java.util.ArrayList;

/**
 * @ClassName: TransportPlanDetail
 * @Description: 运单明细
 */
public class TransportPlanDetail
{
    private String CustomerName;
    private String CustomerOid;
    private String NeedDate;
    private String DeliveryType;
    private String OId;
    /**
     * ProDetail holds the per-goods rows. It stays null until setProDetail is called and is
     * returned by reference, not copied.
     */
    private ArrayList<CustomerDailyGoods> ProDetail;
    /**
     * ConfirmedBizErrCodes is a single String, not a list, so any several codes it holds must sit
     * inside the one text value.
     */
    private String ConfirmedBizErrCodes;

    public String getCustomerOid()
    {
        return CustomerOid;
    }

    public void setCustomerOid(String customerOid)
    {
        CustomerOid = customerOid;
    }

    public String getCustomerName()
    {
        return CustomerName;
    }

    public void setCustomerName(String customerName)
    {
        CustomerName = customerName;
    }

    public String getNeedDate()
    {
        return NeedDate;
    }

    public void setNeedDate(String needDate)
    {
        NeedDate = needDate;
    }

    public String getDeliveryType()
    {
        return DeliveryType;
    }

    public void setDeliveryType(String deliveryType)
    {
        DeliveryType = deliveryType;
    }

    public ArrayList<CustomerDailyGoods> getProDetail()
    {
        return ProDetail;
    }

    public void setProDetail(ArrayList<CustomerDailyGoods> proDetail)
    {
        ProDetail = proDetail;
    }

    public String getOId()
    {
        return OId;
    }

    public void setOId(String oId)
    {
        OId = oId;
    }

    public String getConfirmedBizErrCodes()
    {
        return ConfirmedBizErrCodes;
    }

    public void setConfirmedBizErrCodes(String confirmedBizErrCodes)
    {
        ConfirmedBizErrCodes = confirmedBizErrCodes;
    }

}
