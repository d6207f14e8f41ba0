// Stand-in for the m3s server that LoginServiceImpl and ShoppingServiceImpl reach through
// JSONServiceImpl: /m3s/rest/sk1/login, /m3s/rest/sk1/logout and /m3s/rest/shopping/checkout, JSON
// bodies written with Gson (dates dd/MM/yyyy). Drivers come from drivers.json on the test classpath.
package stubs;

import com.dallator.m3s.vos.DriverVo;
import com.dallator.m3s.vos.login.LoginResultVo;
import com.dallator.m3s.vos.login.LoginVo;
import com.dallator.m3s.vos.shopping.ShoppingCartVo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class M3sServer {

    public static final int SUCCESS = 200;

    /** One entry of drivers.json. */
    private static class Driver {
        String card;
        String pin;
        DriverVo driver;
    }

    private final Gson gson = new GsonBuilder().setDateFormat("dd/MM/yyyy").create();
    private final List<Driver> drivers;
    /** Open sessions: sk1Session to the card that opened it. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final List<ShoppingCartVo> carts = new CopyOnWriteArrayList<>();
    private final AtomicLong cartIds = new AtomicLong();
    private HttpServer server;
    private ExecutorService executor;

    public M3sServer() {
        try (Reader reader = new InputStreamReader(M3sServer.class.getResourceAsStream("/drivers.json"), StandardCharsets.UTF_8)) {
            drivers = gson.fromJson(reader, new TypeToken<List<Driver>>() {}.getType());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Listens on a free loopback port and points JSONServiceImpl at it (system property m3s.url). */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/m3s/rest/sk1/login", exchange -> reply(exchange, 200, gson.toJson(login(read(exchange, LoginVo.class)))));
        server.createContext("/m3s/rest/sk1/logout", exchange -> reply(exchange, 200, gson.toJson(logout(read(exchange, LoginVo.class)))));
        server.createContext("/m3s/rest/shopping/checkout", exchange -> {
            ShoppingCartVo cart = read(exchange, ShoppingCartVo.class);
            if (cart == null || cart.getShoppingItemList() == null || cart.getShoppingItemList().isEmpty()) {
                reply(exchange, 400, "A cart needs at least one item");
                return;
            }
            cart.setId(cartIds.incrementAndGet());
            carts.add(cart);
            reply(exchange, 200, gson.toJson(cart));
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        System.setProperty("m3s.url", getBaseUrl());
    }

    public void stop() {
        System.clearProperty("m3s.url");
        server.stop(0);
        executor.shutdownNow();
    }

    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** The carts checked out so far, each with the id it was given. */
    public List<ShoppingCartVo> getCarts() {
        return carts;
    }

    /** The sk1Session values of the sessions still open. */
    public Set<String> getOpenSessions() {
        return sessions.keySet();
    }

    private LoginResultVo login(LoginVo login) {
        String card = login == null ? null : login.getDriverCard();
        String pin = login == null ? null : login.getDriverPIN();
        if (card == null || card.isEmpty() || pin == null || pin.isEmpty()) {
            return new LoginResultVo(400, "Card and PIN are required");
        }
        for (Driver driver : drivers) {
            if (!driver.card.equals(card)) continue;
            if (!driver.pin.equals(pin)) return new LoginResultVo(401, "Wrong PIN");
            LoginResultVo result = new LoginResultVo(SUCCESS, "Welcome " + driver.driver.getDriverName());
            result.setSk1Session(UUID.randomUUID().toString());
            result.setDriver(driver.driver);
            sessions.put(result.getSk1Session(), card);
            return result;
        }
        return new LoginResultVo(404, "Unknown card");
    }

    private LoginResultVo logout(LoginVo logout) {
        String session = logout == null ? null : logout.getSk1Session();
        if (session == null || sessions.remove(session) == null) {
            return new LoginResultVo(404, "Unknown session");
        }
        return new LoginResultVo(SUCCESS, "Session closed");
    }

    private <T> T read(HttpExchange exchange, Class<T> type) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        }
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
