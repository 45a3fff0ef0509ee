/*
 * Gathers the contents of one receipt: out number, restaurant name, aleryNumber, box type and
 * quantity, sender, send date and time, plus three lists of tmpItem lines for send, cycle and
 * return. The class only stores values. Setters overwrite fields and getters return them as set,
 * with null for anything never set.
 */
package com.obverix.rantplus.models;

import java.util.ArrayList;

public class tmpReceipt
{
    private String outNumber;
    private String restaurantName;
    private String aleryNumber;
    private String boxtype;
    private String boxquantity;
    /**
     * sendInfo, cycleInfo and returnInfo are separate lists of the same tmpItem type, so the
     * caller must place each item in the right list. This class never moves or merges entries
     * between them.
     */
    private ArrayList<tmpItem> sendInfo;
    private ArrayList<tmpItem> cycleInfo;
    private ArrayList<tmpItem> returnInfo;
    private String sender;
    /**
     * The send date and send time are held in two separate strings, and nothing here joins them or
     * checks one against the other.
     */
    private String sendDate;
    private String sendTime;

    public String getRestaurantName()
    {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName)
    {
        this.restaurantName = restaurantName;
    }

    public String getSender()
    {
        return sender;
    }

    public void setSender(String sender)
    {
        this.sender = sender;
    }

    public String getSendDate()
    {
        return sendDate;
    }

    public void setSendDate(String sendDate)
    {
        this.sendDate = sendDate;
    }

    public String getBoxtype()
    {
        return boxtype;
    }

    public void setBoxtype(String boxtype)
    {
        this.boxtype = boxtype;
    }

    public String getBoxquantity()
    {
        return boxquantity;
    }

    public void setBoxquantity(String boxquantity)
    {
        this.boxquantity = boxquantity;
    }

    public String getAleryNumber()
    {
        return aleryNumber;
    }

    public void setAleryNumber(String aleryNumber)
    {
        this.aleryNumber = aleryNumber;
    }

    public String getOutNumber()
    {
        return outNumber;
    }

    public void setOutNumber(String outNumber)
    {
        this.outNumber = outNumber;
    }

    public ArrayList<tmpItem> getSendInfo()
    {
        return sendInfo;
    }

    public void setSendInfo(ArrayList<tmpItem> sendInfo)
    {
        this.sendInfo = sendInfo;
    }

    public ArrayList<tmpItem> getCycleInfo()
    {
        return cycleInfo;
    }

    public void setCycleInfo(ArrayList<tmpItem> cycleInfo)
    {
        this.cycleInfo = cycleInfo;
    }

    public ArrayList<tmpItem> getReturnInfo()
    {
        return returnInfo;
    }

    public void setReturnInfo(ArrayList<tmpItem> returnInfo)
    {
        this.returnInfo = returnInfo;
    }

    public String getSendTime()
    {
        return sendTime;
    }

    public void setSendTime(String sendTime)
    {
        this.sendTime = sendTime;
    }

}
