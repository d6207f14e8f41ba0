/*
 * Lists three item kinds; ordinal() follows declaration order, DYNAMIC first.
 */
package com.dallator.m3s.vos.shopping;

public enum ItemType {
	DYNAMIC,
	USB_CHARGE,
	CAB_FARE
	
}
