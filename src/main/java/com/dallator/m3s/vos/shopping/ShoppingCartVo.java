/*
 * Holds one cart: an id, total, subtotal and paid amounts, checkout and creation dates, a ticket
 * and folio, its ShoppingItemVo list, and macaddressSk1, idDriver and plateTaxi values. Getters
 * and setters store values as given. The two derived methods walk shoppingItemList and read each
 * item, so that list must be set before either is called.
 */
package com.dallator.m3s.vos.shopping;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class ShoppingCartVo {
	
	private Long id;
	
	private BigDecimal total;
	
	private BigDecimal subtotal;
	
	private BigDecimal paid;
	
	private Date checkoutDate;
	
	private String ticket;
	
	private Date creationDate;
	
	private String folio;
	
	private List<ShoppingItemVo> shoppingItemList;
	
	private String macaddressSk1;
	
	private Long idDriver;
	
	private String plateTaxi;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public BigDecimal getTotal() {
		return total;
	}
	
	public String getFolio() {
		return folio;
	}

	public void setFolio(String folio) {
		this.folio = folio;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public BigDecimal getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(BigDecimal subtotal) {
		this.subtotal = subtotal;
	}

	public BigDecimal getPaid() {
		return paid;
	}

	public void setPaid(BigDecimal paid) {
		this.paid = paid;
	}

	public Date getCheckoutDate() {
		return checkoutDate;
	}

	public void setCheckoutDate(Date checkoutDate) {
		this.checkoutDate = checkoutDate;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public List<ShoppingItemVo> getShoppingItemList() {
		return shoppingItemList;
	}

	public void setShoppingItemList(List<ShoppingItemVo> shoppingItemList) {
		this.shoppingItemList = shoppingItemList;
	}

	public String getMacaddressSk1() {
		return macaddressSk1;
	}

	public void setMacaddressSk1(String macaddressSk1) {
		this.macaddressSk1 = macaddressSk1;
	}

	public Long getIdDriver() {
		return idDriver;
	}

	public void setIdDriver(Long idDriver) {
		this.idDriver = idDriver;
	}

	public String getPlateTaxi() {
		return plateTaxi;
	}

	public void setPlateTaxi(String plateTaxi) {
		this.plateTaxi = plateTaxi;
	}
	
	/**
	 * Returns true as soon as any item's payment method equals PaymentType.CREDIT_CARD, and false
	 * for an empty list. A null list, or a null payment method on an item reached before a match,
	 * throws NullPointerException.
	 */
	public boolean isCreditCard(){
		for (ShoppingItemVo item : this.shoppingItemList){
			if (item.getPaymentMethod().equals(PaymentType.CREDIT_CARD)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Sums each item's passenger convenience fee, counting a null fee as zero. For fees 1.50, null
	 * and 2.25 the result is 3.75, and an empty list gives BigDecimal.ZERO.
	 */
	public BigDecimal getConvenienceFee() {
		BigDecimal convenienceFee = BigDecimal.ZERO;
		for (ShoppingItemVo shoppingItemVo : shoppingItemList) {
			convenienceFee = convenienceFee.add(shoppingItemVo.getConvFeePassenger() ==  null ? BigDecimal.ZERO: shoppingItemVo.getConvFeePassenger());
		}
		return convenienceFee;
	}

}
