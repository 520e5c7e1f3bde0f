/*
 * Part of the backend stand-in: the personal centre (profile, purse, top-up, statement, coupons,
 * messages, FAQ, feedback), the flowers, the red envelope, WeChat binding and the web pages.
 */
package backend;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Endpoints.fail;
import static backend.Endpoints.map;
import static backend.Endpoints.number;
import static backend.Endpoints.ok;

/**
 * Serves the personal-centre routes for the member found by memberid: profile, deposit refund
 * (refused while a lease is open), top-up orders, statement, coupons flagged as usable, fixed
 * messages and FAQs, feedback, and profile edits, with an uploaded face saved in store.files. The
 * flower list builds each id from the kind id, "0" and a variant from 1 to 3. A red envelope adds
 * 5 to redpacket and balance once per memberid and toid, and only when shop.scashpledge is not
 * positive and WeChat is bound. Binding refuses a unionid that another member holds. Content, FAQ
 * and message details answer small HTML pages, or null for an id out of range.
 */
class Members {
    static final String[] MESSAGES = {"欢迎使用共享花卉", "新网点上线：五角场花柜", "续租享优惠"};
    static final String[] FAQS = {"如何租花？", "押金可以退吗？", "如何还花？", "如何续租？", "柜门打不开怎么办？", "怎么充值？",
            "优惠券怎么用？", "红包在哪里看？", "可以换花吗？", "订单有误如何申诉？", "如何修改资料？", "忘记密码怎么办？"};
    private final Store store;
    private final Shop shop;

    Members(Store store, Shop shop) {
        this.store = store;
        this.shop = shop;
    }

    static <T> List<T> page(Backend.Req r, List<T> all) {
        return Endpoints.page(r, all, all.size());
    }

    /** A flower's name: its kind's, with the variant after the first (flower ids are kind * 100 + variant). */
    static String flowerName(Store.Kind kind, int variant) {
        return kind.name + (variant == 1 ? "" : "·" + variant);
    }

    static Map<String, Object> list(List<?> elements) {
        Map<String, Object> a = ok();
        a.put("elements", elements);
        return a;
    }

    static Backend.Raw page(String title, String body) {
        return new Backend.Raw("text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + body + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    void register(Backend backend) {
        backend.route("user/info.aspx", r -> {
            Store.User u = store.member(r.get("memberid"));
            if (u == null) {
                return fail("请先登录");
            }
            Store.Kind flower = u.flower == 0 ? null : shop.kind(u.flower / 100);
            Map<String, Object> a = ok();
            a.putAll(map("memberid", Integer.parseInt(u.memberid), "name", u.name, "img", u.faceimg, "phone", u.phone, "sex", u.sex,
                    "birthday", u.birthday, "lovecolor", u.color, "loveflowers", u.flower, "loveflowersv", flower == null ? "" : flowerName(flower, u.flower % 100),
                    "symoney", u.balance, "cashpledge", u.cashpledge, "scashpledge", shop.scashpledge(u), "redpacket", u.redpacket));
            return a;
        });
        backend.route("user/refund.aspx", r -> {
            Store.User u = store.member(r.get("memberid"));
            if (u == null || Shop.money(u.cashpledge).signum() <= 0) {
                return fail("您还没有缴纳押金");
            } else if (store.openLease(u.memberid) != null) {
                return fail("您有未归还的花卉，暂不能退押金");
            }
            u.movements.add(0, new Store.Movement("退押金", Shop.time(java.time.LocalDateTime.now()), "原路退回", "+" + u.cashpledge));
            u.cashpledge = "0.00";
            return Accounts.withMsg(ok(), "押金已退还，将原路退回");
        });
        backend.route("recharge.aspx", r -> {
            Store.User u = store.member(r.get("memberid"));
            if (u == null) {
                return fail("请先登录");
            } else if (Shop.money(r.get("price").isEmpty() ? "0" : r.get("price")).signum() <= 0) {
                return fail("请输入充值金额");
            }
            return Shop.serial(store.addOrder(u.memberid, "recharge", null, Shop.add(r.get("price"), "0")));
        });
        backend.route("user/paylist.aspx", r -> {
            Store.User u = store.member(r.get("memberid"));
            List<Object> rows = new ArrayList<>();
            for (Store.Movement m : u == null ? List.<Store.Movement>of() : u.movements) {
                rows.add(map("typename", m.typename, "paydate", m.paydate, "statusname", m.statusname, "moneyes", m.moneyes));
            }
            return list(page(r, rows));
        });
        backend.route("coupon/mycoupon.aspx", r -> {
            List<Object> rows = new ArrayList<>();
            Store.User u = store.member(r.get("memberid"));
            List<Store.Coupon> usable = Coupons.usable(store, r.get("memberid"));
            for (Store.Coupon c : store.coupons) {
                if (u != null && c.memberid.equals(u.memberid)) {
                    rows.add(map("id", c.id, "price", c.price, "startdate", c.startdate.toString(), "endingdate", c.endingdate.toString(),
                            "phone", u.phone, "isuse", usable.contains(c) ? "1" : "0"));
                }
            }
            return list(page(r, rows));
        });
        backend.route("msg/msglist.aspx", r -> {
            List<Object> rows = new ArrayList<>();
            for (int i = 0; i < MESSAGES.length; i++) {
                rows.add(map("id", String.valueOf(i + 1), "title", MESSAGES[i], "img", Images.url("msg", "00a0e9")));
            }
            return list(page(r, rows));
        });
        backend.route("faq/faqlist.aspx", r -> {
            List<Object> rows = new ArrayList<>();
            for (int i = 0; i < FAQS.length; i++) {
                rows.add(map("id", String.valueOf(i + 1), "issue", FAQS[i], "img", Images.url("faq", "8090e0")));
            }
            return list(page(r, rows));
        });
        backend.route("user/setfeedback.aspx", r -> {
            if (r.get("text").trim().isEmpty()) {
                return fail("请输入反馈内容");
            }
            store.reports.add(new Store.Report("feedback", r.get("memberid"), "", "", r.get("text"), 0));
            return Accounts.withMsg(ok(), "感谢您的反馈");
        });
        // the profile's updates, one or more fields, an uploaded head picture among them
        backend.route("user/evpi.aspx", r -> {
            Store.User u = store.member(r.get("memberid"));
            if (u == null) {
                return fail("请先登录");
            }
            u.name = r.params.getOrDefault("name", u.name);
            u.sex = r.params.getOrDefault("sex", u.sex);
            u.birthday = r.params.getOrDefault("birthday", u.birthday);
            u.color = r.params.getOrDefault("color", u.color);
            u.flower = (int) number(r.params.getOrDefault("flower", String.valueOf(u.flower)), u.flower);
            byte[] face = r.files.get("faceimg");
            if (face != null) {
                String name = "files/face" + u.memberid + "_" + face.length + ".jpg";
                store.files.put(name, face);
                u.faceimg = "http://203.0.113.17/" + name;
            }
            return Accounts.withMsg(map("res", 1, "faceimg", u.faceimg), "修改成功");
        });
        // types=2: every flower, for the pickers; fid: the flowers of a kind
        backend.route("flower/list.aspx", r -> {
            List<Object> rows = new ArrayList<>();
            for (Store.Kind k : store.kinds) {
                if (r.get("fid").isEmpty() || r.get("fid").equals(String.valueOf(k.id))) {
                    for (int i = 1; i <= 3; i++) {
                        rows.add(map("id", k.id + "0" + i, "flowername", flowerName(k, i), "img", Images.url("kind" + k.id, k.rgb),
                                "describe", k.name + "，" + Store.DAYS + "天" + Store.PRICE + "元", "urls", "http://203.0.113.10/json/content.aspx?id=" + (100 + k.id)));
                    }
                }
            }
            return list("2".equals(r.get("types")) ? rows : page(r, rows));
        });
        // a red envelope of a cabinet: once a member, after the deposit and a bound WeChat
        backend.route("envelope/getenvelope.aspx", r -> {
            Store.User u = store.member(r.get("memberid"));
            if (u == null) {
                return fail("请先登录");
            }
            Map<String, Object> a = ok();
            a.put("urls", "http://203.0.113.10/json/content.aspx?id=7");
            a.put("deposit", shop.scashpledge(u));
            a.put("isbinding", u.unionid == null ? 0 : 1);
            boolean first = Shop.money(shop.scashpledge(u)).signum() <= 0 && u.unionid != null && store.envelopes.add(u.memberid + "/" + r.get("toid"));
            a.put("isusable", first ? 1 : 0);
            a.put("redprice", first ? 5 : 0);
            a.put("msg", first ? "恭喜获得红包" : "红包已领取");
            if (first) {
                u.redpacket = Shop.add(u.redpacket, "5");
                u.balance = Shop.add(u.balance, "5");
                u.movements.add(0, new Store.Movement("红包", Shop.time(java.time.LocalDateTime.now()), "已到账", "+5.00"));
            }
            return a;
        });
        backend.route("user/bindingwechat.aspx", r -> {
            Store.User u = store.member(r.get("memberid"));
            String unionid;
            try {
                unionid = JsonParser.parseString(r.get("wechatjson")).getAsJsonObject().get("unionid").getAsString();
            } catch (RuntimeException e) {
                return fail("微信信息有误");
            }
            if (u == null) {
                return fail("请先登录");
            } else if (store.byUnionid(unionid) != null && store.byUnionid(unionid) != u) {
                return fail("该微信已绑定其他账号");
            }
            u.unionid = unionid;
            return Accounts.withMsg(ok(), "绑定成功");
        });
        backend.route("content.aspx", r -> page("内容" + r.get("id"), "共享花卉，扫码取花，到期归还。"));
        backend.route("faq/faqdetails.aspx", r -> {
            int i = (int) number(r.get("id"), 0) - 1;
            return i < 0 || i >= FAQS.length ? null : page(FAQS[i], "请查看使用说明或联系客服。");
        });
        backend.route("msg/msgdetails.aspx", r -> {
            int i = (int) number(r.get("id"), 0) - 1;
            return i < 0 || i >= MESSAGES.length ? null : page(MESSAGES[i], MESSAGES[i] + "。");
        });
    }
}
