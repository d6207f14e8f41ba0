/*
 * Runs ShoppingServiceImpl against the local stub servers: a cart checkout through M3sServer and
 * card payments through GatewayServer. Each test starts its server and stops it in finally.
 * M3sServer sets and clears the m3s.url system property, and GatewayServer binds loopback port
 * 443, so a server left running would disturb the next test.
 */
package com.dallator.services.impl;

import com.dallator.m3s.vos.shopping.PaymentType;
import com.dallator.m3s.vos.shopping.ShoppingCartVo;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

import stubs.GatewayServer;
import stubs.M3sServer;

import static com.dallator.m3s.vos.shopping.ShoppingCartVoTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShoppingServiceImplTest {

    @Test
    public void checkoutKeepsACartWithItemsWholeAndRefusesAnEmptyOne() throws Exception {
        M3sServer server = new M3sServer();
        server.start();
        try {
            // Day above 12, so a day/month mix-up on either side shows.
            Date day = new GregorianCalendar(2016, 2, 25).getTime();
            ShoppingCartVo cart = new ShoppingCartVo();
            cart.setTotal(new BigDecimal("21.75"));
            cart.setFolio("F-9");
            cart.setCheckoutDate(day);
            cart.setIdDriver(7L);
            cart.setPlateTaxi("TX-1");
            cart.setShoppingItemList(Arrays.asList(item(PaymentType.CREDIT_CARD, "1.50"), item(PaymentType.CASH, null)));
            new ShoppingServiceImpl().checkOutShoppingCart(cart);

            assertEquals(1, server.getCarts().size());
            ShoppingCartVo kept = server.getCarts().get(0);
            // The stub numbers carts from 1 in the order they arrive, so the first checkout gets
            // id 1.
            assertEquals(Long.valueOf(1), kept.getId());
            // Date equality compares milliseconds, and the dd/MM/yyyy format drops the time of
            // day, so this holds only because the date is at midnight.
            assertEquals(day, kept.getCheckoutDate());
            // The sent cart is given the stub's id, and both carts are serialized with the stub's
            // Gson settings, so any field dropped or changed on the way shows up as a difference
            // in the JSON.
            cart.setId(1L);
            assertEquals(new GsonBuilder().setDateFormat("dd/MM/yyyy").create().toJson(cart),
                    new GsonBuilder().setDateFormat("dd/MM/yyyy").create().toJson(kept));

            ShoppingCartVo empty = new ShoppingCartVo();
            empty.setShoppingItemList(new ArrayList<>());
            new ShoppingServiceImpl().checkOutShoppingCart(empty);
            // Whether or not the empty cart is sent, none may be stored, and the call must return
            // without throwing for the test to pass.
            assertEquals(1, server.getCarts().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void cardPaymentsAreApprovedWithAReferenceEscapedAndDeclinedOverTheLimit() throws Exception {
        GatewayServer gateway = new GatewayServer();
        gateway.start();
        try {
            ShoppingServiceImpl service = new ShoppingServiceImpl();
            // The ksn a<b tests the request's XML escaping: the gateway stub parses the body, so
            // an unescaped value would make the request unreadable, and an exact a<b back shows it
            // arrived as one field.
            String approved = service.payWithCreditCard("12.50", "ENCTRACK1", "a<b", "77");
            assertTrue(approved, approved.contains("KEY=\"status\">1<") && approved.contains("APPROVED"));
            // An approval must carry a numeric reference number.
            assertTrue(approved, Pattern.compile("KEY=\"reference_number\">\\d+<").matcher(approved).find());
            assertEquals("a<b", gateway.getLastRequest().get("ksn"));
            assertEquals("12.50", gateway.getLastRequest().get("total"));
            assertEquals("77", gateway.getLastRequest().get("order_id"));

            // 1000.01 is just above the gateway stub's default limit of 1000.00, so it is
            // declined, and a decline carries no reference number.
            String declined = service.payWithCreditCard("1000.01", "ENCTRACK1", "KSN", "78");
            assertTrue(declined, declined.contains("KEY=\"status\">2<") && declined.contains("DECLINED"));
            assertFalse(declined, declined.contains("reference_number"));
        } finally {
            gateway.stop();
        }
    }
}
