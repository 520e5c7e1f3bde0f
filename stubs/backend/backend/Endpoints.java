/*
 * Part of the backend stand-in: what each path answers, from the request and the state.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the answer maps (res 1 with msg, or res 0 with a message) and pages lists by pn and ps,
 * then registers the routes for branches sorted by distance from the sent position, the app
 * version and its download, the home icons, and the home slides with the flower kinds.
 */
class Endpoints {
    private final Backend backend;
    private final Store store;

    Endpoints(Backend backend, Store store) {
        this.backend = backend;
        this.store = store;
    }

    static Map<String, Object> ok() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("res", 1);
        answer.put("msg", "成功");
        return answer;
    }

    static Map<String, Object> fail(String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("res", 0);
        answer.put("msg", msg);
        return answer;
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    static double number(String text, double fallback) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** One page of a list: pn counts from 1, ps (or num) rows a page, defaultSize without either. */
    static <T> List<T> page(Backend.Req r, List<T> all, int defaultSize) {
        int ps = (int) number(r.get("ps").isEmpty() ? r.get("num") : r.get("ps"), defaultSize);
        int from = Math.min(all.size(), ((int) number(r.get("pn"), 1) - 1) * Math.max(ps, 1));
        return all.subList(from, Math.min(all.size(), from + ps));
    }

    void register() {
        // branches nearest first from the position sent; paged by pn (from 1) and ps when ps is given
        backend.route("branch/list.aspx", r -> {
            double lat = number(r.get("latitude"), 0);
            double lng = number(r.get("longitude"), 0);
            List<Store.Branch> near = new ArrayList<>(store.branches);
            near.sort(java.util.Comparator.comparingDouble(b -> Store.km(lat, lng, b.lat, b.lng)));
            List<Object> elements = new ArrayList<>();
            for (Store.Branch b : page(r, near, near.size())) {
                elements.add(map("id", b.id, "names", b.name, "img", Images.url("branch" + b.id, "e86387"),
                        "latitude", String.valueOf(b.lat), "longitude", String.valueOf(b.lng),
                        "number", String.valueOf(b.cabinet.count(1)), "number2", String.valueOf(b.cabinet.count(0)),
                        "statusesname", "正常营业", "referral", "柜号" + b.cabinet.code + "，24小时自助取还",
                        "jl", String.format("%.2f", Store.km(lat, lng, b.lat, b.lng))));
            }
            Map<String, Object> a = ok();
            a.put("elements", elements);
            return a;
        });
        backend.route("returnfile.aspx", r -> {
            Map<String, Object> a = ok();
            a.put("versions", store.version);
            a.put("apkurl", "http://203.0.113.1/files/flowerlease.apk");
            return a;
        });
        backend.route("files/flowerlease.apk", r -> new Backend.Raw("application/vnd.android.package-archive",
                ("flowerlease apk, version " + store.version).getBytes(StandardCharsets.UTF_8)));
        backend.route("icolist.aspx", r -> {
            Map<String, Object> a = ok();
            a.put("elements", List.of(map("title", "扫码共享", "img", Images.url("share", "e86387")),
                    map("title", "到柜归还", "img", Images.url("return", "35c472")),
                    map("title", "随心换花", "img", Images.url("swap", "f0a020"))));
            return a;
        });
        backend.route("indexs.aspx", r -> {
            Map<String, Object> a = ok();
            List<Object> slides = new ArrayList<>();
            for (int i = 1; i <= 3; i++) {
                slides.add(map("img", Images.url("slide" + i, i == 1 ? "e86387" : i == 2 ? "35c472" : "00a0e9"),
                        "url", "http://203.0.113.10/json/content.aspx?id=" + i));
            }
            List<Object> types = new ArrayList<>();
            for (Store.Kind kind : store.kinds) {
                types.add(map("id", kind.id, "typesname", kind.name, "img", Images.url("kind" + kind.id, kind.rgb)));
            }
            a.put("slideshows", slides);
            a.put("types", types);
            return a;
        });
    }
}
