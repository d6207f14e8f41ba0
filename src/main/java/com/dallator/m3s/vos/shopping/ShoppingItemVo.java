package com.dallator.m3s.vos.shopping;

import java.math.BigDecimal;

/**
 * One line of a shopping cart; every field starts null.
 */
public class ShoppingItemVo {
	
	/**
	 * Null until set; no payment type is assumed.
	 */
	private PaymentType paymentMethod;
	
	/**
	 * Convenience fee charged to the passenger; ShoppingCartVo counts null as zero.
	 */
	private BigDecimal convFeePassenger;

	public PaymentType getPaymentMethod() {
		return paymentMethod;
	}

	/**
	 * Null is accepted and clears the method.
	 */
	public void setPaymentMethod(PaymentType paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public BigDecimal getConvFeePassenger() {
		return convFeePassenger;
	}

	public void setConvFeePassenger(BigDecimal convFeePassenger) {
		this.convFeePassenger = convFeePassenger;
	}

}
