// Stands in for the club network's web API, which can't be had here: a small HTTP server that
// answers the app's Retrofit services (LoginService, AppService) from data loaded from seed.json.
//
// Alone:  java -cp <classes>:<gson.jar> stubserver.ApiServer [port (default 8089)] [seed file]
// Tests:  ApiServer server = ApiServer.start(0); ... "http://localhost:" + server.port() + "/" ...; server.stop();
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class ApiServer {

    /** The seed file used when none is given: the system property api.seed, else stubs/server/seed.json. */
    public static Path defaultSeed() {
        return Paths.get(System.getProperty("api.seed", "stubs/server/seed.json"));
    }

    /** Starts a server on loopback at [port] (0 = a free port) with fresh data from the default seed. */
    public static ApiServer start(int port) throws IOException {
        return start(port, defaultSeed());
    }

    public static ApiServer start(int port, Path seed) throws IOException {
        return new ApiServer(port, Store.load(seed));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        ApiServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("API stand-in listening on " + server.baseUrl());
    }

    private final HttpServer http;
    private final Store store;
    private final Gson gson = new Gson();
    private final Map<String, Function<Params, JsonElement>> routes = new HashMap<>();

    private ApiServer(int port, Store store) throws IOException {
        this.store = store;
        // LoginService
        routes.put("AppUserLogin", p -> store.login(p.text("Login"), p.text("Password"), p.number("NetworkID")));
        routes.put("AppUserLoginBarcode", p -> store.loginBarcode(p.text("Barcode"), p.number("NetworkID")));
        routes.put("AppUserUpdateNewMember", p -> store.updateMember(p.number("AppUserID"), p.text("FirstName"),
            p.text("LastName"), p.text("UserName"), p.text("Password"), p.number("NetworkID"), p.number("HomeClubID"),
            p.text("MemberID"), p.text("Email")));
        // AppService: members
        routes.put("AppUserInfo", p -> store.userInfo(p.number("AppUserID"), p.number("NetworkID")));
        routes.put("AppUserUpdate", p -> store.updateMember(p.number("AppUserID"), p.text("FirstName"),
            p.text("LastName"), p.text("UserName"), p.text("Password"), p.number("NetworkID"), p.number("HomeClubID"),
            null, p.text("Email")));
        routes.put("AppUserUpdateMemberID", p -> store.updateMemberId(p.number("AppUserID"), p.text("MemberID"),
            p.number("NetworkID")));
        routes.put("AppUserImageSet", p -> store.setImage(p.number("AppUserID"), p.text("MemberImage"), p.text("FileName")));
        routes.put("AppUserLogout", p -> store.logout(p.number("AppUserID"), p.text("SessionID")));
        routes.put("AppUserDelete", p -> store.deleteAccount(p.number("AppUserID"), p.number("NetworkID")));
        routes.put("AppUserBillingHistory", p -> store.billing(p.number("AppUserID"), p.text("FromDate"), p.text("ToDate")));
        // AppService: clubs
        routes.put("OrganizationGet", p -> store.organization(p.number("OrganizationID")));
        routes.put("OrganizationList", p -> store.organizations(p.number("NetworkID")));
        routes.put("OrganizationClubList", p -> store.clubsDetailed(p.number("NetworkID")));
        routes.put("OrganizationListByMember", p -> store.organizationsByMember(p.number("AppUserID")));
        routes.put("OrganizationFavoriteSet", p -> store.setClubFavorite(p.number("AppUserID"), p.number("OrganizationID"),
            p.flag("IsFavorite")));
        routes.put("OrganizationHoursAllDays", p -> store.hoursAllDays(p.number("OrganizationID")));
        // AppService: classes
        routes.put("ScheduleList", p -> store.schedule(p.number("AppUserID")));
        routes.put("ScheduleRegister", p -> store.register(p.number("AppUserID"), p.number("EventID")));
        routes.put("ScheduleUnregister", p -> store.unregister(p.number("AppUserID"), p.number("EventID")));
        routes.put("ScheduleCheckIn", p -> store.checkIn(p.number("AppUserID"), p.number("EventID")));
        routes.put("ScheduleFavoriteSet", p -> store.setClassFavorite(p.number("AppUserID"), p.number("EventID"),
            p.flag("IsFavorite")));

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://localhost:<port>/", the form of BuildConfig.API_BASE_URL. */
    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.startsWith("UserImages/")) {
                byte[] image = store.image(path.substring("UserImages/".length()));
                if (image == null) send(exchange, 404, "text/plain", "No such image".getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, "image/jpeg", image);
                return;
            }
            Function<Params, JsonElement> route = routes.get(path);
            if (route == null) {
                sendJson(exchange, 404, error("No endpoint " + path));
                return;
            }
            Params params = new Params();
            params.parse(exchange.getRequestURI().getRawQuery());
            params.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JsonElement answer;
            try {
                answer = route.apply(params);
            } catch (Store.NotFound e) {
                sendJson(exchange, 404, error(e.getMessage()));
                return;
            } catch (DateTimeParseException | IllegalArgumentException e) {
                sendJson(exchange, 400, error("Bad request: " + e.getMessage()));
                return;
            }
            sendJson(exchange, 200, answer);
        } finally {
            exchange.close();
        }
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Error", message);
        return o;
    }

    private void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The form fields (and query parameters) of one request. */
    private static final class Params {
        private final Map<String, String> values = new HashMap<>();

        void parse(String encoded) {
            if (encoded == null || encoded.isEmpty()) return;
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                values.put(name, value);
            }
        }

        String text(String name) {
            return values.get(name);
        }

        /** The integer field, 0 when it is absent or not a number. */
        int number(String name) {
            try {
                return Integer.parseInt(values.getOrDefault(name, "0").trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean flag(String name) {
            return Boolean.parseBoolean(values.get(name));
        }
    }
}
