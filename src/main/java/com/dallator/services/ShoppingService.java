package com.dallator.services;

import com.dallator.m3s.vos.shopping.ShoppingCartVo;

/**
 * Checkout sends the cart without returning anything, so a caller cannot tell whether the server
 * accepted it.
 */
public interface ShoppingService {

    /**
     * Checkout one shopping cart
     * @param shoppingCart The shopping.
     */
    public void checkOutShoppingCart(final ShoppingCartVo shoppingCart);

    /**
     *  Credit card pay one shopping cart
     * @param importFare   The import fare
     * @param encTrack     The enc track
     * @param ksn          The ksn
     * @param numSale      The num sale
     * @return The response
     */
    public String payWithCreditCard(final String importFare, final String encTrack, final String ksn,
                                    final String numSale);
}
