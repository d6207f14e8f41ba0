/*
 * Groups a list of ShoppingCartVo entries with a transmission Date. Both start null, and the
 * setters store the given references without copying.
 */
package com.dallator.m3s.vos.shopping;

import java.util.Date;
import java.util.List;

public class PendingCartsVo {
	
	private List<ShoppingCartVo> pendingCarts;
	
	private Date transmissionDate;

	public Date getTransmissionDate() {
		return transmissionDate;
	}

	public void setTransmissionDate(Date transmissionDate) {
		this.transmissionDate = transmissionDate;
	}

	public List<ShoppingCartVo> getPendingCarts() {
		return pendingCarts;
	}

	public void setPendingCarts(List<ShoppingCartVo> pendingCarts) {
		this.pendingCarts = pendingCarts;
	}
	
}
