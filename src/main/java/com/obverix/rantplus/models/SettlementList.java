/*
 * Summarises a set of payments with a payment count, three summed amounts and the per-payment
 * SettlementListDetail rows. Each amount getter returns its stored text minus the last two
 * characters, while the setters store the text unchanged.
 */
package com.obverix.rantplus.models;

import java.util.ArrayList;

public class SettlementList
{
	private String PaymentCounts;
	private String SumTotalAmount;
	private String SumPaymentAmount;
	private String SumDiscountAmount;
	private ArrayList<SettlementListDetail> PaymentDetail;

	public String getPaymentCounts()
	{
		return PaymentCounts;
	}

	public void setPaymentCounts(String paymentCounts)
	{
		PaymentCounts = paymentCounts;
	}

	public String getSumTotalAmount()
	{
		// This drops the final two characters, so a stored "4500" comes back as "45". The value
		// must be non-null and at least two characters long, or this call throws.
		return SumTotalAmount.substring(0, SumTotalAmount.length() - 2);
	}

	public void setSumTotalAmount(String sumTotalAmount)
	{
		SumTotalAmount = sumTotalAmount;
	}

	public String getSumPaymentAmount()
	{
		return SumPaymentAmount.substring(0, SumPaymentAmount.length() - 2);
	}

	public void setSumPaymentAmount(String sumPaymentAmount)
	{
		SumPaymentAmount = sumPaymentAmount;
	}

	public String getSumDiscountAmount()
	{
		return SumDiscountAmount.substring(0, SumDiscountAmount.length() - 2);
	}

	public void setSumDiscountAmount(String sumDiscountAmount)
	{
		SumDiscountAmount = sumDiscountAmount;
	}

	public ArrayList<SettlementListDetail> getPaymentDetail()
	{
		return PaymentDetail;
	}

	public void setPaymentDetail(ArrayList<SettlementListDetail> paymentDetail)
	{
		PaymentDetail = paymentDetail;
	}

}
