/*
 * One payment row in a SettlementList, holding its date, type, OId and three amounts. The amount
 * getters trim the stored text in the same way as the list's summary getters.
 */
package com.obverix.rantplus.models;

public class SettlementListDetail
{
	private String PaymentDate;
	private String TotalAmount;
	private String PaymentAmount;
	private String DiscountAmount;
	private String PaymentType;
	private String OId;

	public String getPaymentDate()
	{
		return PaymentDate;
	}

	public void setPaymentDate(String paymentDate)
	{
		PaymentDate = paymentDate;
	}

	public String getTotalAmount()
	{
		// This returns all but the last two characters, so "1299" reads back as "12". TotalAmount
		// must be non-null and at least two characters long, or this call throws.
		return TotalAmount.substring(0, TotalAmount.length() - 2);
	}

	public void setTotalAmount(String totalAmount)
	{
		TotalAmount = totalAmount;
	}

	public String getPaymentAmount()
	{
		return PaymentAmount.substring(0, PaymentAmount.length() - 2);
	}

	public void setPaymentAmount(String paymentAmount)
	{
		PaymentAmount = paymentAmount;
	}

	public String getDiscountAmount()
	{
		return DiscountAmount.substring(0, DiscountAmount.length() - 2);
	}

	public void setDiscountAmount(String discountAmount)
	{
		DiscountAmount = discountAmount;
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
