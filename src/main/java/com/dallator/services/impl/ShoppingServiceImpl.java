/*
 * Sends shopping data out in two ways. A cart becomes JSON through a Gson that formats dates as
 * day/month/year and is posted to the checkout path. A card payment is built as an XML retail_sale
 * transaction and posted to the fixed gateway address through the same JSONService, with every
 * caller value passed through xmlEscape first.
 */
package com.dallator.services.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dallator.m3s.vos.shopping.ShoppingCartVo;
import com.dallator.services.ShoppingService;
import com.dallator.services.json.JSONService;
import com.dallator.services.json.impl.JSONServiceImpl;

public class ShoppingServiceImpl implements ShoppingService {

    /**
     * The card gateway's fixed address.
     */
    public static final String GATEWAY_URL = "https://secure.goemerchant.com/secure/gateway/xmlgateway.aspx";

    protected Gson gson = new GsonBuilder().setDateFormat("dd/MM/yyyy").create();
    protected JSONService jsonService = new JSONServiceImpl();

    @Override
    public void checkOutShoppingCart(ShoppingCartVo shoppingCart) {
        String jsonShoppingCart = gson.toJson(shoppingCart);
        // The reply from the post is thrown away, so callers never see the checkout result.
        jsonService.post(jsonShoppingCart, "/m3s/rest/shopping/checkout");
    }

    @Override
    public String payWithCreditCard(String importFare, String encTrack, String ksn, String numSale) {
        // Every caller value is escaped first, so markup characters cannot break the XML
        // structure; for example "a<b" is sent as "a&lt;b".
        String idField = "<FIELD KEY=\"order_id\">" + xmlEscape(numSale) + "</FIELD>  ";
        String importField = "<FIELD KEY=\"total\">" + xmlEscape(importFare) + "</FIELD>  ";
        String encField = "<FIELD KEY=\"enctrack1\">" + xmlEscape(encTrack) + "</FIELD> ";
        String ksnField = "<FIELD KEY=\"ksn\">" + xmlEscape(ksn) + "</FIELD> ";
        // The fields go in a fixed order: account ids, operation type, order id, total, encrypted
        // track, key serial number, then the swiper type. Whatever postFirstAmerican returns is
        // passed straight back.
        String xmlRequest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> <TRANSACTION>" +
                " <FIELDS> <FIELD KEY=\"transaction_center_id\">YOUR_TRANSACTION_CENTER_ID</FIELD> " +
                "<FIELD KEY=\"gateway_id\">YOUR_GATEWAY_ID</FIELD> " +
                "<FIELD KEY=\"processor_id\">YOUR_PROCESSOR_ID</FIELD> " +
                "<FIELD KEY=\"operation_type\">retail_sale</FIELD> " +
                idField +
                importField +
                encField +
                ksnField +
                "<FIELD KEY=\"swiper\">unimag</FIELD> </FIELDS> </TRANSACTION> ";
        return jsonService.postFirstAmerican(xmlRequest, GATEWAY_URL);
    }

    /**
     * Escapes a value for use as XML text; null becomes "null" as in plain concatenation.
     */
    public static String xmlEscape(String value) {
        // The ampersand must be replaced first, so the ampersands added by the later replacements
        // are not escaped again; for example "<" becomes "&lt;" rather than "&amp;lt;".
        return String.valueOf(value)
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }
}
