/*
 * Pairs a phone number with a product id. The two-argument constructor sets both, while the
 * no-argument constructor leaves them null for the setters to fill.
 */
package com.dallator.m3s.vos.sms;

public class ProductSMSVo {
	
	private String phoneNumber; 
	
	private Long productId;
	
	public ProductSMSVo( String phoneNumber, Long productId){
		this.phoneNumber = phoneNumber;
		this.productId = productId;
	}
	
	public ProductSMSVo(){
		
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public Long getProductId() {
		return productId;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

}
