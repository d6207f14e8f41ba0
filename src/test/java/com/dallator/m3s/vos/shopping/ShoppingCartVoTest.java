/*
 * Checks two values that ShoppingCartVo derives from its items: whether the cart counts as paid by
 * card, and the summed passenger convenience fee.
 */
package com.dallator.m3s.vos.shopping;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShoppingCartVoTest {

    private static ShoppingCartVo cart(ShoppingItemVo... items) {
        ShoppingCartVo cart = new ShoppingCartVo();
        cart.setShoppingItemList(Arrays.asList(items));
        return cart;
    }

    /**
     * ShoppingServiceImplTest imports this statically; a null fee string leaves the item's fee
     * null rather than zero.
     */
    public static ShoppingItemVo item(PaymentType payment, String fee) {
        ShoppingItemVo item = new ShoppingItemVo();
        item.setPaymentMethod(payment);
        item.setConvFeePassenger(fee == null ? null : new BigDecimal(fee));
        return item;
    }

    @Test
    public void aCartIsPaidByCardWhenAnyItemIs() {
        assertTrue(cart(item(PaymentType.CASH, null), item(PaymentType.CREDIT_CARD, null)).isCreditCard());
        assertFalse(cart(item(PaymentType.CASH, null), item(PaymentType.CASH, null)).isCreditCard());
        // An empty cart has no card item, so it is not a card payment.
        assertFalse(cart().isCreditCard());
    }

    @Test
    public void theConvenienceFeeSumsTheItemsCountingNullAsZero() {
        // 1.50 plus null (counted as zero) plus 0.25 gives 1.75. BigDecimal equality also compares
        // scale, so the sum must keep two decimals.
        assertEquals(new BigDecimal("1.75"),
                cart(item(PaymentType.CASH, "1.50"), item(PaymentType.CASH, null), item(PaymentType.CASH, "0.25")).getConvenienceFee());
        // Because equals checks scale, an empty cart must give zero with scale 0, not 0.00.
        assertEquals(BigDecimal.ZERO, cart().getConvenienceFee());
    }
}
