package com.dallator.m3s.vos.shopping;

/**
 * Ways a shopping cart line is paid.
 */
public enum PaymentType {
	/**
	 * ShoppingItemVo.paymentMethod holds one of these, or null while unset.
	 */
	CREDIT_CARD,
	CASH
}
