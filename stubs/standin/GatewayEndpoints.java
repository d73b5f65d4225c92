// Stand-in for the maker's Thanos gateway (https://gateway.example): the station's latest orders, unread
// alert counts, oil-gun bindings, and any other api a page fetches, each answered from the store.
package standin;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Store keys (JDK values): {@link #ORDERS} the station's orders, each a map with at least "id" and
 * "orderTime"; {@link #ALERTS} the alerts, each a map with "type" (1 fire, 2 risk car) and "read";
 * {@link #GUNS} what the last save bound; {@link #API} + path the data of any other api, which
 * answers 404 when nothing is kept for it. Replies are the gateway's envelope (success, status,
 * code, msg, data).
 */
public class GatewayEndpoints implements Endpoints {
    public static final String HOST = "gateway.example";
    public static final String ORDERS = "gateway.orders";
    public static final String ALERTS = "gateway.alerts";
    public static final String GUNS = "gateway.guns";
    public static final String API = "gateway.api";
    static final int PAGE_SIZE = 10;

    private static final Gson GSON = new Gson();

    @Override
    public void register() {
        StandInServer.route(HOST, "GET", "/energy/saas/store/order/latest", GatewayEndpoints::latestOrders);
        StandInServer.route(HOST, "POST", "/saas/alert/newTechnology/message/unread/count", GatewayEndpoints::unreadCounts);
        StandInServer.route(HOST, "POST", "/energy/saas/user/guns/save", GatewayEndpoints::saveGuns);
        StandInServer.route(HOST, null, "/", GatewayEndpoints::api);
    }

    /** The newest page of orders, newest first; latestOrderId is the newest order's id. */
    @SuppressWarnings("unchecked")
    private static Reply latestOrders(Request request) {
        List<Map<String, Object>> orders = new ArrayList<>();
        Object kept = StandInServer.store().get(ORDERS);
        if (kept instanceof List) {
            orders.addAll((List<Map<String, Object>>) kept);
        }
        orders.sort(Comparator.comparing((Map<String, Object> order) -> ((Number) order.get("orderTime")).longValue()).reversed());
        List<Map<String, Object>> page = orders.subList(0, Math.min(PAGE_SIZE, orders.size()));
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("pageNum", 1);
        list.put("pageSize", PAGE_SIZE);
        list.put("pageTotal", (orders.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        list.put("total", orders.size());
        list.put("items", page);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("latestOrderId", page.isEmpty() ? null : page.get(0).get("id"));
        data.put("orders", list);
        return ok(data);
    }

    /** One count of unread alerts per type that has any. */
    @SuppressWarnings("unchecked")
    private static Reply unreadCounts(Request request) {
        Map<Integer, Integer> counts = new TreeMap<>();
        Object kept = StandInServer.store().get(ALERTS);
        if (kept instanceof List) {
            for (Map<String, Object> alert : (List<Map<String, Object>>) kept) {
                if (!Boolean.TRUE.equals(alert.get("read"))) {
                    counts.merge(((Number) alert.get("type")).intValue(), 1, Integer::sum);
                }
            }
        }
        List<Map<String, Object>> data = new ArrayList<>();
        counts.forEach((type, count) -> {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("type", type);
            item.put("count", count);
            data.add(item);
        });
        return ok(data);
    }

    /** Keeps the posted oilGuns when each names its oil and lists its guns; else status 1. */
    @SuppressWarnings("unchecked")
    private static Reply saveGuns(Request request) {
        Map<String, Object> body = GSON.fromJson(request.text(), Map.class);
        Object guns = body == null ? null : body.get("oilGuns");
        if (!(guns instanceof List)) {
            return fail(1, "oilGuns missing");
        }
        for (Object entry : (List<Object>) guns) {
            if (!(entry instanceof Map) || ((Map<String, Object>) entry).get("oilName") == null
                    || !(((Map<String, Object>) entry).get("gunNos") instanceof List)) {
                return fail(1, "oilGuns entry needs oilName and gunNos");
            }
        }
        StandInServer.store().put(GUNS, guns);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("saved", true);
        return ok(data);
    }

    private static Reply api(Request request) {
        Object data = StandInServer.store().get(API + request.path);
        if (data == null) {
            return Reply.text(404, "no gateway api " + request.path);
        }
        return ok(data);
    }

    private static Reply ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", true);
        reply.put("status", 0);
        reply.put("code", "0");
        reply.put("msg", "ok");
        reply.put("data", data);
        return Reply.json(GSON.toJson(reply));
    }

    private static Reply fail(int status, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", false);
        reply.put("status", status);
        reply.put("code", String.valueOf(status));
        reply.put("msg", msg);
        return Reply.json(GSON.toJson(reply));
    }
}
