package com.obverix.rantplus.models;

import java.util.ArrayList;

/**
 * An order with its line items in OrderItem.
 */
public class OrderDetail {
	
	/**
	 * @return the amount
	 */
	public String getAmount() {
		return Amount;
	}
	/**
	 * @param amount the amount to set
	 */
	public void setAmount(String amount) {
		Amount = amount;
	}
	/**
	 * @return the exchangeIntegrate
	 */
	public int getExchangeIntegrate() {
		return ExchangeIntegrate;
	}
	/**
	 * @param exchangeIntegrate the exchangeIntegrate to set
	 */
	public void setExchangeIntegrate(int exchangeIntegrate) {
		ExchangeIntegrate = exchangeIntegrate;
	}
	/**
	 * @return the exchangeMoney
	 */
	public String getExchangeMoney() {
		return ExchangeMoney;
	}
	/**
	 * @param exchangeMoney the exchangeMoney to set
	 */
	public void setExchangeMoney(String exchangeMoney) {
		ExchangeMoney = exchangeMoney;
	}
	/**
	 * @return the isCashDelivery
	 */
	public boolean isCashDelivery() {
		return IsCashDelivery;
	}
	/**
	 * @param isCashDelivery the isCashDelivery to set
	 */
	public void setCashDelivery(boolean isCashDelivery) {
		IsCashDelivery = isCashDelivery;
	}
	/**
	 * @return the orderItem
	 */
	public ArrayList<OrderDetailList> getOrderItem() {
		return OrderItem;
	}
	/**
	 * @param orderItem the orderItem to set
	 */
	public void setOrderItem(ArrayList<OrderDetailList> orderItem) {
		OrderItem = orderItem;
	}
	
	/**
	 * @return the number
	 */
	public String getNumber() {
		return Number;
	}
	/**
	 * @param number the number to set
	 */
	public void setNumber(String number) {
		Number = number;
	}
	
	/**
	 * @return the deductibleAmount
	 */
	public String getDeductibleAmount() {
		return DeductibleAmount;
	}
	/**
	 * @param deductibleAmount the deductibleAmount to set
	 */
	public void setDeductibleAmount(String deductibleAmount) {
		DeductibleAmount = deductibleAmount;
	}
	/**
	 * @return the deductibleDescription
	 */
	public String getDeductibleDescription() {
		return DeductibleDescription;
	}
	/**
	 * @param deductibleDescription the deductibleDescription to set
	 */
	public void setDeductibleDescription(String deductibleDescription) {
		DeductibleDescription = deductibleDescription;
	}
	private String OId;
	private String Amount;
	/**
	 * ExchangeIntegrate is an int and reads 0 until set. ExchangeMoney, Amount and
	 * DeductibleAmount are strings that nothing here parses.
	 */
	private int ExchangeIntegrate;
	private String ExchangeMoney;
	private String DeductibleDescription;
	private String DeductibleAmount;
	/**
	 * The accessors are isCashDelivery and setCashDelivery, so the bean property is
	 * "cashDelivery", not the field name IsCashDelivery. The value reads false until set.
	 */
	private boolean IsCashDelivery;
	private String Number;
	/**
	 * OrderItem reads null until set, and the setter keeps the caller's list itself.
	 */
	private ArrayList<OrderDetailList> OrderItem;
	
	public String getOId() {
		return OId;
	}
	public void setOId(String oId) {
		OId = oId;
	}
}
