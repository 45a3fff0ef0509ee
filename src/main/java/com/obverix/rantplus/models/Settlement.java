/*
 * Flat data holder for one settlement line: a number, a product name, settled and sent quantities,
 * a summed amount, a payment type and an OId, all stored as text behind plain getters and setters.
 */
package com.obverix.rantplus.models;

public class Settlement
{
	private String Number;
	private String ProductName;
	private String SettleQty;
	private String SendQty;
	/**
	 * Amounts and quantities stay as unparsed strings, and no getter here trims or converts them,
	 * unlike the amount getters in SettlementList.
	 */
	private String SumAmount;
	private String PaymentType;
	private String OId;

	public String getNumber()
	{
		return Number;
	}

	public void setNumber(String number)
	{
		Number = number;
	}

	public String getProductName()
	{
		return ProductName;
	}

	public void setProductName(String productName)
	{
		ProductName = productName;
	}

	public String getSettleQty()
	{
		return SettleQty;
	}

	public void setSettleQty(String settleQty)
	{
		SettleQty = settleQty;
	}

	public String getSendQty()
	{
		return SendQty;
	}

	public void setSendQty(String sendQty)
	{
		SendQty = sendQty;
	}

	public String getSumAmount()
	{
		return SumAmount;
	}

	public void setSumAmount(String sumAmount)
	{
		SumAmount = sumAmount;
	}

	public String getPaymentType()
	{
		return PaymentType;
	}

	public void setPaymentType(String paymentType)
	{
		PaymentType = paymentType;
	}

	public String getOId()
	{
		return OId;
	}

	public void setOId(String oId)
	{
		OId = oId;
	}

}
