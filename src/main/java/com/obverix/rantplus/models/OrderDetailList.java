package com.obverix.rantplus.models;

/**
 * One line item of an OrderDetail.
 */
public class OrderDetailList {
	/**
	 * @return the commodityOid
	 */
	public String getCommodityOid() {
		return CommodityOid;
	}
	/**
	 * @param commodityOid the commodityOid to set
	 */
	public void setCommodityOid(String commodityOid) {
		CommodityOid = commodityOid;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return Name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		Name = name;
	}
	/**
	 * @return the productPlace
	 */
	public String getProductPlace() {
		return ProductPlace;
	}
	/**
	 * @param productPlace the productPlace to set
	 */
	public void setProductPlace(String productPlace) {
		ProductPlace = productPlace;
	}
	/**
	 * @return the specification
	 */
	public String getSpecification() {
		return Specification;
	}
	/**
	 * @param specification the specification to set
	 */
	public void setSpecification(String specification) {
		Specification = specification;
	}
	/**
	 * @return the buyQty
	 */
	public int getBuyQty() {
		return BuyQty;
	}
	/**
	 * @param buyQty the buyQty to set
	 */
	public void setBuyQty(int buyQty) {
		BuyQty = buyQty;
	}
	/**
	 * @return the price
	 */
	public String getPrice() {
		return Price;
	}
	/**
	 * @param price the price to set
	 */
	public void setPrice(String price) {
		Price = price;
	}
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
	 * @return the imgUrl
	 */
	public String getImgUrl() {
		return ImgUrl;
	}
	/**
	 * @param imgUrl the imgUrl to set
	 */
	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}
	private String CommodityOid;
	private String Name;
	private String ProductPlace;
	private String Specification;
	/**
	 * BuyQty is an int, but Price and Amount are strings. Nothing here checks that Amount matches
	 * Price times BuyQty, so callers keep them consistent.
	 */
	private int BuyQty;
	private String Price;
	private String Amount;
	private String ImgUrl;
}
