// Stand-in for the card payment gateway that ShoppingServiceImpl.payWithCreditCard and
// PaymentManager.makePayment post an XML TRANSACTION to, at
// https://secure.goemerchant.com/secure/gateway/xmlgateway.aspx. An HTTPS server on loopback port 443
// with the keystore named by the system property gateway.keystore; runs map the host to loopback
// (jdk.net.hosts.file) and trust that keystore (javax.net.ssl.trustStore). It answers in the same
// FIELD form: status 1 approved (with a new reference_number), 2 declined, 0 error.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public class GatewayServer {

    private static final String[] REQUIRED = {"transaction_center_id", "gateway_id", "processor_id", "operation_type", "total", "ksn", "swiper"};

    private final AtomicLong referenceNumbers = new AtomicLong(100000);
    private volatile BigDecimal limit = new BigDecimal("1000.00");
    private volatile Map<String, String> lastRequest;
    private HttpsServer server;
    private ExecutorService executor;

    public void start() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File(System.getProperty("gateway.keystore")), password), password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/secure/gateway/xmlgateway.aspx", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Totals above this are declined. */
    public void setLimit(BigDecimal limit) {
        this.limit = limit;
    }

    /** The FIELDs of the last TRANSACTION received, by KEY, unescaped; null before any. */
    public Map<String, String> getLastRequest() {
        return lastRequest;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(exchange.getRequestBody()).getElementsByTagName("FIELD");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element field = (Element) nodes.item(i);
                fields.put(field.getAttribute("KEY"), field.getTextContent());
            }
        } catch (Exception e) {
            reply(exchange, "0", "error", "Unreadable request: " + e.getMessage());
            return;
        }
        lastRequest = fields;
        for (String key : REQUIRED) {
            if (isEmpty(fields.get(key))) {
                reply(exchange, "0", "error", "Missing field " + key);
                return;
            }
        }
        if (isEmpty(fields.get("enctrack1")) && isEmpty(fields.get("enctrack2"))) {
            reply(exchange, "0", "error", "Missing field enctrack1 or enctrack2");
            return;
        }
        if (!"retail_sale".equals(fields.get("operation_type"))) {
            reply(exchange, "0", "error", "Unsupported operation_type " + fields.get("operation_type"));
            return;
        }
        BigDecimal total;
        try {
            total = new BigDecimal(fields.get("total").replace(",", ""));
        } catch (NumberFormatException e) {
            total = BigDecimal.ZERO;
        }
        if (total.signum() <= 0) {
            reply(exchange, "0", "error", "Invalid total " + fields.get("total"));
        } else if (total.compareTo(limit) > 0) {
            reply(exchange, "2", "auth_response", "DECLINED");
        } else {
            reply(exchange, "1", "auth_response", "APPROVED", "reference_number", String.valueOf(referenceNumbers.incrementAndGet()));
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** Answers a RESPONSE with the status FIELD followed by the given key/value pairs, escaped. */
    private static void reply(HttpExchange exchange, String status, String... keyValues) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESPONSE><FIELDS><FIELD KEY=\"status\">")
                .append(status).append("</FIELD>");
        for (int i = 0; i < keyValues.length; i += 2) {
            xml.append("<FIELD KEY=\"").append(keyValues[i]).append("\">").append(keyValues[i + 1]
                    .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</FIELD>");
        }
        byte[] bytes = xml.append("</FIELDS></RESPONSE>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
