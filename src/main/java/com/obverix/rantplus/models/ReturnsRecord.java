/*
 * Holds one return or exchange record whose dates, product, quantities and status are all text,
 * and also acts as a Comparator that sorts records newest first by commit date. Because compare
 * reads only its two arguments, any instance, even an empty one, can be handed to a sort as the
 * comparator. The showList field lets one record carry a nested list of further records of the
 * same type.
 */
package com.obverix.rantplus.models;

import com.zaltavo.utils.ADUtils;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * @ClassName: ReturnsRecord
 * @Description: 退换货记录对象
 */
public class ReturnsRecord implements Comparator<ReturnsRecord>
{
    private String CommitDate;
    private String ExchangeDate;
    private String ProductName;
    private String ProductUnit;
    private String ApplicateQty;
    private String ApproveQty;
    private String ExchangeStatus;
    private String OId;
    /**
     * Nested records of the same type. This stays null until setShowList is called, and the getter
     * returns the list object itself rather than a copy.
     */
    private ArrayList<ReturnsRecord> showList;

    public String getCommitDate()
    {
        return CommitDate;
    }

    public void setCommitDate(String commitDate)
    {
        CommitDate = commitDate;
    }

    public String getExchangeDate()
    {
        return ExchangeDate;
    }

    public void setExchangeDate(String exchangeDate)
    {
        ExchangeDate = exchangeDate;
    }

    public String getProductName()
    {
        return ProductName;
    }

    public void setProductName(String productName)
    {
        ProductName = productName;
    }

    public String getApplicateQty()
    {
        return ApplicateQty;
    }

    public void setApplicateQty(String applicateQty)
    {
        ApplicateQty = applicateQty;
    }

    public String getApproveQty()
    {
        return ApproveQty;
    }

    public void setApproveQty(String approveQty)
    {
        ApproveQty = approveQty;
    }

    public String getExchangeStatus()
    {
        return ExchangeStatus;
    }

    public void setExchangeStatus(String exchangeStatus)
    {
        ExchangeStatus = exchangeStatus;
    }

    public String getOId()
    {
        return OId;
    }

    public void setOId(String oId)
    {
        OId = oId;
    }

    public ArrayList<ReturnsRecord> getShowList()
    {
        return showList;
    }

    public void setShowList(ArrayList<ReturnsRecord> showList)
    {
        this.showList = showList;
    }

    public String getProductUnit()
    {
        return ProductUnit;
    }

    public void setProductUnit(String productUnit)
    {
        ProductUnit = productUnit;
    }

    /**
     * @Title: compare
     * @Description: 比較兩個對象的時間
     * @param: @param lhs
     * @param: @param rhs
     * @param: @return
     * @return: int
     */
    @Override
    public int compare(ReturnsRecord lhs, ReturnsRecord rhs)
    {
        // Both commit dates are turned into numeric stamps through ADUtils, so the comparison
        // works on time values and not on the text order of the date strings.
        long ltime = ADUtils.convertDateTimeToStamp(lhs.getCommitDate());
        long rtime = ADUtils.convertDateTimeToStamp(rhs.getCommitDate());

        // The arguments are swapped to give descending order. If lhs stamps as 200 and rhs as 100,
        // Long.compare(100, 200) is negative, so the later lhs sorts first.
        return Long.compare(rtime, ltime);

    }

}
