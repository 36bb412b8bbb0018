/*
 * Stand-in for the server that the app posts to (http://tracker.example:8080/marauder/NAME and
 * http://www.tracker-server.example:8080/marauder/NAME), which the project does not hold. A small
 * program of its own: it answers each NAME that the app posts, keeping shares, routes and stops in
 * memory. Run it alone with `java tracker.TrackerServer [port]`, or start it inside a run or a test
 * on a free port (port 0). Replies: {"bResult":n} or {"rec_result":n}, 0 success, 1 the case that
 * the app names (exists, in use), 2 failure; lists are {"rec_list":[...]}.
 */
package tracker;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrackerServer {

    /** A device in a share; imei_child_hash_code is the device's own share of it, "" for the sharer. */
    public static class Imei {
        public String imei_hash_code;
        public String imei_entity_name;
        public String imei_entity_alias;
        public String imei_entity_memo;
        public int imei_status;
        public long imei_expire_time;
        public String imei_child_hash_code;
    }

    /**
     * A share: expire_time 1 single and riding, 2 single and walking, -1 permanent and riding, -2
     * permanent and walking. The manager's share (rec_entity equals entity_name) lists the devices
     * in it; a device added to it gets a share of its own, with no list, under the same manager.
     */
    public static class Share {
        public String hash_code;
        public String entity_name;
        public String entity_alias;
        public long expire_time;
        public String rec_entity;
        public String rec_alias;
        public long timestamp;
        public int entity_status;
        public List<Imei> imei_list = new ArrayList<>();
    }

    public static class Route {
        public String entity_name;
        public String rec_alias;
        public String rec_detail;
        public long rec_time;
        public String hash_id;
    }

    public static class Stop {
        public String hash_id;
        public int stop_no;
        public String stop_name;
        public String stop_lat;
        public String stop_lng;
    }

    public final Map<String, Share> shares = new LinkedHashMap<>();
    public final List<Route> routes = new ArrayList<>();
    public final List<Stop> stops = new ArrayList<>();
    /** What GetUpdateInfo reports: the newest build, its version and when it was published (ms). */
    public int updateTag = Integer.getInteger("tracker.update_tag", 1);
    public String versionId = System.getProperty("tracker.version_id", "1.0");
    public long updateTimestamp = Long.getLong("tracker.update_timestamp", 0);

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    public TrackerServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/marauder/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        TrackerServer server = new TrackerServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("tracker server on port " + server.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/marauder/".length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject in = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        Object reply;
        int status = 200;
        synchronized (this) {
            try {
                reply = answer(name, in);
                status = reply == null ? 404 : 200;
            } catch (RuntimeException e) {
                reply = new JsonObject();
                status = 500;
            }
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private Object answer(String name, JsonObject in) {
        switch (name) {
            case "GetQueryCode": return hashCode(sharersShare(in).hash_code);
            case "UpdateByExpireTime":
                shares.values().removeIf(s -> s.entity_name.equals(str(in, "entity_name")) && s.expire_time > 0);
                return result(0);
            case "GetTracing": return list(sharesOf(str(in, "entity_name")));
            case "GetMainHashCode": return hashCode(mainCode(str(in, "hash_code")));
            case "DeleteTracingByHashCode": return result(deleteShare(str(in, "hash_code")));
            case "UpdateTracingByAlias": return result(renameShare(in));
            case "UpdateTracingByStatus":
            case "UpdateTracingByWalking":
            case "ClearRoute":
            case "RebindRoute": return result(changeShare(name, in));
            case "GetEntityNameByHashCode": return sharer(str(in, "hash_code"));
            case "AddNewImeiDevice": return result(addDevice(in));
            case "DeleteDeviceByAlias":
            case "ChangeDeviceStatusByAlias":
            case "UpdateImeiByWalking":
            case "UpdateImeiAlias":
            case "UpdateImeiMemo": return result(changeDevice(name, in));
            case "ChangeManager": return hashCode(changeManager(in));
            case "SaveRecTrace": return insertResult(saveRoute(in));
            case "GetRecByEntityName": return list(routesOf(str(in, "entity_name"), null));
            case "GetRecByRecNameAlias": return list(routesOf(str(in, "entity_name"), str(in, "rec_alias")));
            case "RouteAliasChange": return result(renameRoute(in));
            case "DeleteRecRoute": return result(deleteRoute(str(in, "entity_name"), str(in, "rec_alias")));
            case "GetRecStop": return list(stopsOf(str(in, "hash_code")));
            case "SaveRecStop": return insertResult(saveStop(in));
            case "GetUpdateInfo": return updateInfo();
            default: return null;
        }
    }

    private Share newShare(JsonObject in) {
        Share share = new Share();
        share.hash_code = newCode();
        share.entity_name = str(in, "entity_name");
        share.entity_alias = str(in, "entity_alias");
        share.expire_time = num(in, "expire_time");
        share.rec_entity = str(in, "rec_entity");
        share.rec_alias = str(in, "rec_alias");
        share.timestamp = System.currentTimeMillis() / 1000;
        share.entity_status = 1;
        shares.put(share.hash_code, share);
        return share;
    }

    /** A new share with the sharer's own device as its first device. */
    private Share sharersShare(JsonObject in) {
        Share share = newShare(in);
        Imei imei = new Imei();
        imei.imei_hash_code = share.hash_code;
        imei.imei_entity_name = share.entity_name;
        imei.imei_entity_alias = share.entity_alias;
        imei.imei_status = 1;
        imei.imei_expire_time = share.expire_time;
        imei.imei_child_hash_code = "";
        share.imei_list.add(imei);
        return share;
    }

    private List<Share> sharesOf(String entityName) {
        List<Share> found = new ArrayList<>();
        for (Share share : shares.values()) {
            if (share.entity_name.equals(entityName)) {
                found.add(share);
            }
        }
        return found;
    }

    /** The code of the manager's share that holds the given share's device, or the given code if the manager's. */
    private String mainCode(String hashCode) {
        Share share = shares.get(hashCode);
        if (share == null || share.entity_name.equals(share.rec_entity)) {
            return share == null ? null : hashCode;
        }
        for (Share main : shares.values()) {
            for (Imei imei : main.imei_list) {
                if (hashCode.equals(imei.imei_child_hash_code)) {
                    return main.hash_code;
                }
            }
        }
        return null;
    }

    private int deleteShare(String hashCode) {
        Share share = shares.remove(hashCode);
        if (share == null) {
            return 2;
        }
        for (Imei imei : share.imei_list) {
            if (imei.imei_child_hash_code != null) {
                shares.remove(imei.imei_child_hash_code);
            }
        }
        return 0;
    }

    private int renameShare(JsonObject in) {
        Share share = shares.get(str(in, "hash_code"));
        if (share == null) {
            return 2;
        }
        String alias = str(in, "entity_alias");
        for (Share other : sharesOf(share.entity_name)) {
            if (other != share && alias.equals(other.entity_alias)) {
                return 1;
            }
        }
        share.entity_alias = alias;
        return 0;
    }

    private int changeShare(String name, JsonObject in) {
        Share share = shares.get(str(in, "hash_code"));
        if (share == null) {
            return 2;
        }
        switch (name) {
            case "UpdateTracingByStatus":
                share.entity_status = (int) num(in, "entity_status");
                break;
            case "UpdateTracingByWalking":
                share.expire_time = num(in, "expire_time");
                break;
            case "ClearRoute":
                share.rec_alias = "";
                break;
            default:
                if (route(str(in, "entity_name"), str(in, "entity_alias")) == null) {
                    return 2;
                }
                share.rec_entity = str(in, "entity_name");
                share.rec_alias = str(in, "entity_alias");
        }
        return 0;
    }

    private JsonObject sharer(String hashCode) {
        JsonObject reply = new JsonObject();
        Share share = shares.get(hashCode);
        if (share != null) {
            reply.addProperty("entity_name", share.entity_name);
            reply.addProperty("expire_time", share.expire_time);
        }
        return reply;
    }

    private static Imei device(Share share, String entityName) {
        for (Imei imei : share.imei_list) {
            if (imei.imei_entity_name.equals(entityName)) {
                return imei;
            }
        }
        return null;
    }

    private int addDevice(JsonObject in) {
        Share share = shares.get(str(in, "imei_hash_code"));
        if (share == null) {
            return 2;
        }
        if (device(share, str(in, "imei_entity_name")) != null) {
            return 1;
        }
        Imei imei = gson.fromJson(in, Imei.class);
        JsonObject child = new JsonObject();
        child.addProperty("entity_name", imei.imei_entity_name);
        child.addProperty("entity_alias", imei.imei_entity_alias);
        child.addProperty("expire_time", imei.imei_expire_time);
        child.addProperty("rec_entity", share.rec_entity);
        child.addProperty("rec_alias", share.rec_alias);
        Share childShare = newShare(child);
        childShare.entity_status = imei.imei_status;
        imei.imei_child_hash_code = childShare.hash_code;
        share.imei_list.add(imei);
        return 0;
    }

    private int changeDevice(String name, JsonObject in) {
        Share share = shares.get(str(in, "hash_code"));
        Imei imei = share == null ? null : device(share, str(in, "entity_name"));
        if (imei == null) {
            return 2;
        }
        boolean sharers = imei.imei_child_hash_code == null || imei.imei_child_hash_code.isEmpty();
        switch (name) {
            case "DeleteDeviceByAlias":
                share.imei_list.remove(imei);
                if (!sharers) {
                    shares.remove(imei.imei_child_hash_code);
                }
                break;
            case "ChangeDeviceStatusByAlias":
                imei.imei_status = (int) num(in, "entity_status");
                break;
            case "UpdateImeiByWalking":
                imei.imei_expire_time = num(in, "expire_time");
                if (sharers) {
                    share.expire_time = imei.imei_expire_time;
                }
                break;
            case "UpdateImeiAlias":
                String alias = str(in, "entity_alias");
                for (Imei other : share.imei_list) {
                    if (other != imei && alias.equals(other.imei_entity_alias)) {
                        return 1;
                    }
                }
                imei.imei_entity_alias = alias;
                if (sharers) {
                    share.entity_alias = alias;
                }
                break;
            default:
                imei.imei_entity_memo = str(in, "entity_memo");
        }
        return 0;
    }

    /**
     * The new manager's own share of it becomes the manager's share, with the list of devices and
     * the bound route, which is copied to the new manager; the old manager's share gets a new code.
     */
    private String changeManager(JsonObject in) {
        String oldManager = str(in, "old_manager");
        String newManager = str(in, "new_manager");
        Share share = shares.get(str(in, "hash_code"));
        Imei imei = share == null || !oldManager.equals(share.rec_entity) ? null : device(share, newManager);
        Share newMain = imei == null || imei.imei_child_hash_code == null ? null : shares.get(imei.imei_child_hash_code);
        if (newMain == null) {
            return "2";
        }
        Route route = route(oldManager, share.rec_alias);
        if (route != null) {
            if (route(newManager, route.rec_alias) != null) {
                return "1";
            }
            Route copy = newRoute(newManager, route.rec_alias, route.rec_detail);
            for (Stop stop : stopsOf(route.hash_id)) {
                Stop stopCopy = gson.fromJson(gson.toJson(stop), Stop.class);
                stopCopy.hash_id = copy.hash_id;
                stops.add(stopCopy);
            }
        }
        shares.remove(share.hash_code);
        share.hash_code = newCode();
        shares.put(share.hash_code, share);
        newMain.rec_alias = share.rec_alias;
        newMain.imei_list = share.imei_list;
        share.imei_list = new ArrayList<>();
        for (Imei member : newMain.imei_list) {
            member.imei_hash_code = newMain.hash_code;
            if (member.imei_entity_name.equals(newManager)) {
                member.imei_child_hash_code = "";
            } else if (member.imei_entity_name.equals(oldManager)) {
                member.imei_child_hash_code = share.hash_code;
            }
            Share memberShare = shares.get(member.imei_child_hash_code);
            if (memberShare != null) {
                memberShare.rec_entity = newManager;
            }
        }
        newMain.rec_entity = newManager;
        return share.hash_code;
    }

    private Route route(String entityName, String alias) {
        List<Route> found = alias == null ? new ArrayList<>() : routesOf(entityName, alias);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<Route> routesOf(String entityName, String alias) {
        List<Route> found = new ArrayList<>();
        for (Route route : routes) {
            if (route.entity_name.equals(entityName) && (alias == null || route.rec_alias.equals(alias))) {
                found.add(route);
            }
        }
        return found;
    }

    private Route newRoute(String entityName, String alias, String detail) {
        Route route = new Route();
        route.entity_name = entityName;
        route.rec_alias = alias;
        route.rec_detail = detail;
        route.rec_time = System.currentTimeMillis() / 1000;
        route.hash_id = newCode();
        routes.add(route);
        return route;
    }

    /** A route needs a name and two points at least. */
    private int saveRoute(JsonObject in) {
        String entityName = str(in, "entity_name");
        String alias = str(in, "trace_alias");
        String detail = str(in, "trace_detail");
        JsonElement points = detail == null ? null : JsonParser.parseString(detail);
        if (entityName == null || alias == null || alias.isEmpty() || points == null
                || !points.isJsonArray() || points.getAsJsonArray().size() < 2) {
            return 2;
        }
        Route route = route(entityName, alias);
        if (route == null) {
            newRoute(entityName, alias, detail);
        } else if (num(in, "update_or_insert") == 1) {
            return 1;
        } else {
            route.rec_detail = detail;
            route.rec_time = System.currentTimeMillis() / 1000;
        }
        return 0;
    }

    private int renameRoute(JsonObject in) {
        String entityName = str(in, "entity_name");
        String alias = str(in, "route_alias");
        Route route = route(entityName, str(in, "rec_alias"));
        if (route == null) {
            return 2;
        }
        if (route(entityName, alias) != null) {
            return 1;
        }
        for (Share share : shares.values()) {
            if (entityName.equals(share.rec_entity) && route.rec_alias.equals(share.rec_alias)) {
                share.rec_alias = alias;
            }
        }
        route.rec_alias = alias;
        return 0;
    }

    private int deleteRoute(String entityName, String alias) {
        Route route = route(entityName, alias);
        if (route == null) {
            return 2;
        }
        for (Share share : shares.values()) {
            if (entityName.equals(share.rec_entity) && alias.equals(share.rec_alias)) {
                return 1;
            }
        }
        routes.remove(route);
        stops.removeAll(stopsOf(route.hash_id));
        return 0;
    }

    private List<Stop> stopsOf(String hashId) {
        List<Stop> found = new ArrayList<>();
        for (Stop stop : stops) {
            if (stop.hash_id.equals(hashId)) {
                found.add(stop);
            }
        }
        return found;
    }

    private Stop stop(String hashId, long stopNo) {
        for (Stop stop : stopsOf(hashId)) {
            if (stop.stop_no == stopNo) {
                return stop;
            }
        }
        return null;
    }

    /** save_or_delete: 0 deletes the stop numbered old_stop_no, -1 saves, 1 saves over another. */
    private int saveStop(JsonObject in) {
        String hashId = str(in, "hash_id");
        long mode = num(in, "save_or_delete");
        long stopNo = num(in, "stop_no");
        long oldStopNo = num(in, "old_stop_no");
        boolean routeKnown = false;
        for (Route route : routes) {
            routeKnown |= route.hash_id.equals(hashId);
        }
        if (!routeKnown || mode < -1 || mode > 1) {
            return 2;
        }
        if (mode == -1 && stopNo != oldStopNo && stop(hashId, stopNo) != null) {
            return 1;
        }
        stops.remove(stop(hashId, oldStopNo));
        if (mode != 0) {
            stops.remove(stop(hashId, stopNo));
            Stop stop = gson.fromJson(in, Stop.class);
            stops.add(stop);
        }
        return 0;
    }

    private JsonObject updateInfo() {
        JsonObject reply = new JsonObject();
        reply.addProperty("update_tag", updateTag);
        reply.addProperty("version_id", versionId);
        reply.addProperty("timestamp", updateTimestamp);
        return reply;
    }

    private String newCode() {
        return String.format("%016x", random.nextLong());
    }

    private static String str(JsonObject in, String key) {
        JsonElement value = in.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static long num(JsonObject in, String key) {
        JsonElement value = in.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsLong();
    }

    private static JsonObject result(int result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("bResult", result);
        return reply;
    }

    private static JsonObject insertResult(int result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rec_result", result);
        return reply;
    }

    private static JsonObject hashCode(String hashCode) {
        JsonObject reply = new JsonObject();
        reply.addProperty("hash_code", hashCode);
        return reply;
    }

    private JsonObject list(List<?> items) {
        JsonObject reply = new JsonObject();
        reply.add("rec_list", gson.toJsonTree(items));
        return reply;
    }
}
