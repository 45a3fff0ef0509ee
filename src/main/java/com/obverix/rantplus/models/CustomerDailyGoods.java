package com.obverix.rantplus.models;

/**
 * One product's daily plan and stock figures.
 */
public class CustomerDailyGoods {


	/**
	 * @return the planOid
	 */
	public String getPlanOid() {
		return PlanOid;
	}

	/**
	 * @param planOid the planOid to set
	 */
	public void setPlanOid(String planOid) {
		PlanOid = planOid;
	}
	
	/**
	 * @return the number
	 */
	public String getNumber() {
		return Number;
	}

	/**
	 * @param number
	 *            the number to set
	 */
	public void setNumber(String number) {
		Number = number;
	}

	/**
	 * @return the productOid
	 */
	public String getProductOid() {
		return ProductOid;
	}

	/**
	 * @param productOid
	 *            the productOid to set
	 */
	public void setProductOid(String productOid) {
		ProductOid = productOid;
	}

	/**
	 * @return the productName
	 */
	public String getProductName() {
		return ProductName;
	}

	/**
	 * @param productName
	 *            the productName to set
	 */
	public void setProductName(String productName) {
		ProductName = productName;
	}

	/**
	 * @return the productUnit
	 */
	public String getProductUnit() {
		return ProductUnit;
	}

	/**
	 * @param productUnit
	 *            the productUnit to set
	 */
	public void setProductUnit(String productUnit) {
		ProductUnit = productUnit;
	}

	/**
	 * @return the planQty
	 */
	public String getPlanQty() {
		return PlanQty;
	}

	/**
	 * @param planQty
	 *            the planQty to set
	 */
	public void setPlanQty(String planQty) {
		PlanQty = planQty;
	}

	/**
	 * @return the stockQty
	 */
	public String getStockQty() {
		return StockQty;
	}

	/**
	 * @param stockQty
	 *            the stockQty to set
	 */
	public void setStockQty(String stockQty) {
		StockQty = stockQty;
	}

	/**
	 * @return the safeStockQty
	 */
	public String getSafeStockQty() {
		return SafeStockQty;
	}

	/**
	 * @param safeStockQty
	 *            the safeStockQty to set
	 */
	public void setSafeStockQty(String safeStockQty) {
		SafeStockQty = safeStockQty;
	}

	/**
	 * @return the maxStockQty
	 */
	public String getMaxStockQty() {
		return MaxStockQty;
	}

	/**
	 * @param maxStockQty
	 *            the maxStockQty to set
	 */
	public void setMaxStockQty(String maxStockQty) {
		MaxStockQty = maxStockQty;
	}

	private String PlanOid;
	/**
	 * Number is a plain String field, read and written through getNumber and setNumber.
	 */
	private String Number;
	private String ProductOid;
	private String ProductName;
	private String ProductUnit;
	/**
	 * PlanQty, StockQty, SafeStockQty and MaxStockQty are all strings. This class neither parses
	 * them nor compares them with one another, so any range rule among them lives with the
	 * callers.
	 */
	private String PlanQty;
	private String StockQty;
	private String SafeStockQty;
	private String MaxStockQty;
}
