/*
 * Part of the backend stand-in: cabinets, leases, deposits and payments. The cabinets' hardware
 * is a plain stand-in here: a paid lease opens its slot's door and the flowers leave the slot.
 */
package backend;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Endpoints.fail;
import static backend.Endpoints.map;
import static backend.Endpoints.ok;

class Shop {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final Store store;

    Shop(Store store) {
        this.store = store;
    }

    static String time(LocalDateTime t) {
        return t == null ? "" : TIME.format(t);
    }

    static BigDecimal money(String m) {
        return new BigDecimal(m == null || m.isEmpty() ? "0" : m);
    }

    static String add(String a, String b) {
        return money(a).add(money(b)).setScale(2).toPlainString();
    }

    String scashpledge(Store.User user) {
        BigDecimal left = money(Store.DEPOSIT).subtract(money(user.cashpledge));
        return left.signum() < 0 ? "0.00" : left.setScale(2).toPlainString();
    }

    void register(Backend backend) {
        // the slots of a cabinet, by the number typed (identitycode) or scanned (toid)
        backend.route("cabinet/list.aspx", r -> {
            Store.User user = store.member(r.get("memberid"));
            String code = r.get("identitycode").isEmpty() ? r.get("toid") : r.get("identitycode");
            Store.Cabinet cabinet = store.cabinet(code);
            if (user == null) {
                return fail("请先登录");
            } else if (cabinet == null) {
                return fail("设备号" + code + "不存在");
            }
            List<Object> slots = new ArrayList<>();
            for (Store.Slot slot : cabinet.slots) {
                slots.add(map("id", slot.id, "row", slot.row, "cos", slot.cos, "status", slot.status,
                        "typename", slot.status == 2 ? "该格子维护中" : kind(slot.kind).name));
            }
            Map<String, Object> a = ok();
            a.put("scashpledge", scashpledge(user));
            a.put("isorder", store.openLease(user.memberid) == null ? "0" : "1");
            a.put("elements", slots);
            return a;
        });
        // what a lease of a slot would be
        backend.route("flow/opens.aspx", r -> {
            Store.User user = store.member(r.get("memberid"));
            Store.Slot slot = store.slot(r.get("bankcard"));
            if (user == null || slot == null || slot.status != 1) {
                return fail("该格子不可租用");
            }
            LocalDateTime now = LocalDateTime.now();
            Map<String, Object> a = lease(slot, now, now.plusDays(Store.DAYS), Store.PRICE);
            a.put("count", Coupons.usable(store, user.memberid).size());
            return a;
        });
        backend.route("order/add.aspx", r -> {
            Store.User user = store.member(r.get("memberid"));
            Store.Slot slot = store.slot(r.get("bankcard"));
            for (Store.Order unpaid : store.orders) {
                if (user != null && unpaid.memberid.equals(user.memberid) && "rent".equals(unpaid.type) && unpaid.state == 0) {
                    unpaid.state = 3;
                    unpaid.slot.status = 1;
                }
            }
            if (user == null || slot == null || slot.status != 1) {
                return fail("该格子不可租用");
            } else if (money(scashpledge(user)).signum() > 0) {
                return fail("请先缴纳押金");
            } else if (store.openLease(user.memberid) != null) {
                return fail("您有未归还的花卉");
            }
            Store.Order order = store.addOrder(user.memberid, "rent", slot, Store.PRICE);
            Coupons.apply(store, order, r.get("cid"));
            slot.status = 3;
            return serial(order);
        });
        backend.route("flow/setcashpledge.aspx", r -> {
            Store.User user = store.member(r.get("memberid"));
            if (user == null) {
                return fail("请先登录");
            } else if (money(scashpledge(user)).signum() <= 0) {
                return fail("您已缴纳押金");
            }
            return serial(store.addOrder(user.memberid, "deposit", null, scashpledge(user)));
        });
        backend.route("pay/bursepay.aspx", r -> {
            Store.Order order = payable(r);
            Store.User user = order == null ? null : store.member(order.memberid);
            if (user == null) {
                return fail("订单不存在");
            } else if (money(user.balance).compareTo(money(order.due())) < 0) {
                return fail("余额不足，请先充值");
            }
            user.balance = add(user.balance, "-" + order.due());
            paid(order, "钱包支付");
            return ok();
        });
        backend.route("pay/alipay.aspx", r -> {
            Store.Order order = payable(r);
            if (order == null) {
                return fail("订单不存在");
            }
            Map<String, Object> a = ok();
            a.put("sign", "out_trade_no=" + order.serialnumber + "&total_amount=" + order.due() + "&subject=flowerlease");
            return a;
        });
        backend.route("pay/wechatpay.aspx", r -> {
            Store.Order order = payable(r);
            if (order == null) {
                return fail("订单不存在");
            }
            if (money(order.due()).signum() == 0) {
                paid(order, "优惠券抵扣");
            }
            Map<String, Object> a = ok();
            // WeChat Pay's prepay answer carries the app's registered id, a prepay id issued by
            // WeChat's servers and a signature over these fields. Here the app id is a fixed
            // placeholder and the prepay id is built locally from the serial number. The sign
            // below is only the uppercase hex of a Java string hash of the serial number and
            // amount.
            a.put("appid", "YOUR_WECHAT_APP_ID");
            a.put("partnerid", "1900000109");
            a.put("prepayid", "wx" + order.serialnumber);
            a.put("package_value", "Sign=WXPay");
            a.put("noncestr", Long.toHexString(order.serialnumber.hashCode() & 0xffffffffL));
            a.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            a.put("sign", Integer.toHexString((order.serialnumber + order.due()).hashCode()).toUpperCase());
            return a;
        });
        // a payment that failed: the unpaid order is dropped and its slot freed
        backend.route("deblocking.aspx", r -> {
            Store.Order order = store.order(r.get("serialnumber"));
            if (order == null || order.state != 0) {
                return fail("订单不存在");
            }
            order.state = 3;
            if (order.slot != null && "rent".equals(order.type)) {
                order.slot.status = 1;
            }
            return ok();
        });
    }

    Store.Kind kind(int id) {
        return store.kinds.stream().filter(k -> k.id == id).findFirst().orElse(new Store.Kind(id, "鲜花", "e86387"));
    }

    Map<String, Object> lease(Store.Slot slot, LocalDateTime from, LocalDateTime to, String price) {
        Store.Kind kind = kind(slot.kind);
        Store.Branch branch = store.cabinetOf(slot).branch;
        Map<String, Object> a = ok();
        a.put("branch", branch.name);
        a.put("img", Images.url("kind" + kind.id, kind.rgb));
        a.put("flowersname", kind.name);
        a.put("sdate", time(from));
        a.put("edate", time(to));
        a.put("price", price);
        return a;
    }

    private Store.Order payable(Backend.Req r) {
        Store.Order order = store.order(r.get("serialnumber"));
        return order == null || order.state != 0 || !order.memberid.equals(r.get("memberid")) ? null : order;
    }

    static Map<String, Object> serial(Store.Order order) {
        Map<String, Object> a = ok();
        a.put("serialnumber", order.serialnumber);
        return a;
    }

    /** What a payment does: a lease opens its slot's door, a deposit or top-up fills the purse. */
    void paid(Store.Order order, String paytype) {
        Store.User user = store.member(order.memberid);
        LocalDateTime now = LocalDateTime.now();
        order.state = 1;
        order.paytype = paytype;
        order.paydate = now;
        if ("deposit".equals(order.type)) {
            user.cashpledge = add(user.cashpledge, order.price);
        } else if ("recharge".equals(order.type)) {
            user.balance = add(user.balance, order.price);
        } else if ("rent".equals(order.type)) {
            order.outpudate = now;
            order.echopudate = now.plusDays(Store.DAYS);
            order.slot.status = 0;
            order.slot.doorOpen = true;
        } else if ("relet".equals(order.type) || "trade".equals(order.type)) {
            order.lease.echopudate = order.lease.echopudate.plusDays(Store.DAYS);
        }
        Coupons.use(store, order);
        user.movements.add(0, new Store.Movement(
                "deposit".equals(order.type) ? "押金" : "recharge".equals(order.type) ? "充值" : "rent".equals(order.type) ? "租花" : "续租",
                time(now), paytype, ("recharge".equals(order.type) ? "+" : "-") + order.due()));
    }
}
