/*
 * Part of the backend stand-in: a member's leases after payment (list, details, doors, return,
 * relet, trade), appeals and fault reports.
 */
package backend;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static backend.Endpoints.fail;
import static backend.Endpoints.map;
import static backend.Endpoints.ok;
import static backend.Shop.time;

/**
 * Answers a member's rent orders: the list (newest first, ten a page by default) and the details.
 * A lease is found by serial number, by id, or as the member's open lease, and a relet leads back
 * to the lease it extends. Opening an empty slot in flow/opens1 and then finding that slot's door
 * closed completes a return: state goes from 1 to 2, and the slot takes the flower kind. Relet and
 * trade quotes and orders run from the lease's echopudate for Store.DAYS more days. Appeals and
 * repairs go into store.reports.
 */
class Leases {
    static final List<String> CAUSES = List.of("花卉有损坏", "扣费有误", "柜门无法打开", "其他原因");
    private final Store store;
    private final Shop shop;

    Leases(Store store, Shop shop) {
        this.store = store;
        this.shop = shop;
    }

    /** An order as the list and the details show it: "2" sharing, "3" returned. */
    Map<String, Object> view(Store.Order o) {
        Store.Kind kind = shop.kind(o.slot.kind);
        Store.Cabinet out = store.cabinetOf(o.slot);
        Map<String, Object> v = map("id", o.id, "serialnumber", o.serialnumber, "statuses", o.state == 1 ? "2" : "3",
                "statusesname", o.state == 1 ? "共享中" : "已完成", "flowersname", kind.name, "img", Images.url("kind" + kind.id, kind.rgb),
                "price", o.price, "voucheramount", o.breaks, "moneyes", o.due(), "typename", o.paytype,
                "paydate", time(o.paydate), "outpudate", time(o.outpudate), "echopudate", time(o.echopudate),
                "twopudate", time(o.twopudate), "namesout", out.branch.name, "outccode", out.code, "fcodeout", o.slot.id);
        if (o.returnSlot != null) {
            Store.Cabinet back = store.cabinetOf(o.returnSlot);
            v.put("namestwo", back.branch.name);
            v.put("twoccode", back.code);
            v.put("fcodetwo", o.returnSlot.id);
        }
        return v;
    }

    /** The lease a serial number or id stands for; a relet's is the lease it extends. */
    Store.Order lease(Backend.Req r) {
        String key = r.get("serialnumber").isEmpty() ? r.get("id") : r.get("serialnumber");
        Store.Order order = key.isEmpty() ? store.openLease(r.get("memberid")) : store.order(key);
        if (order != null && order.lease != null) {
            order = order.lease;
        }
        return order != null && (r.get("memberid").isEmpty() || order.memberid.equals(r.get("memberid")))
                && "rent".equals(order.type) && order.state >= 1 ? order : null;
    }

    void register(Backend backend) {
        backend.route("order/list.aspx", r -> {
            List<Store.Order> mine = store.orders.stream()
                    .filter(o -> o.memberid.equals(r.get("memberid")) && "rent".equals(o.type) && (o.state == 1 || o.state == 2))
                    .collect(Collectors.toList());
            java.util.Collections.reverse(mine);
            Map<String, Object> a = ok();
            a.put("elements", Endpoints.page(r, mine, 10).stream().map(this::view).collect(Collectors.toList()));
            return a;
        });
        backend.route("order/details.aspx", r -> {
            Store.Order order = lease(r);
            if (order == null) {
                return fail("暂无共享中的花卉");
            }
            Map<String, Object> a = ok();
            a.putAll(view(order));
            return a;
        });
        // the door of the slot a lease took its flowers from, or of the slot it is returning them to
        backend.route("getcabinetstatic.aspx", r -> {
            Store.Order order = lease(r);
            if (order == null) {
                return fail("订单不存在");
            }
            Store.Slot slot = order.state == 1 && order.returnSlot != null ? order.returnSlot : order.slot;
            if (slot.doorOpen) {
                return fail("柜门未关闭，请关好柜门");
            } else if (order.state == 1 && order.returnSlot != null) {
                order.state = 2;
                order.twopudate = LocalDateTime.now();
                order.returnSlot.status = 1;
                order.returnSlot.kind = order.slot.kind;
                return Accounts.withMsg(ok(), "还花成功");
            }
            return Accounts.withMsg(ok(), "柜门已关闭");
        });
        // a return: the empty slot chosen opens its door for the flowers
        backend.route("flow/opens1.aspx", r -> {
            Store.Order order = store.openLease(r.get("memberid"));
            Store.Slot slot = store.slot(r.get("bankcard"));
            if (order == null) {
                return fail("暂无共享中的花卉");
            } else if (slot == null || slot.status != 0) {
                return fail("该格子不能还花");
            }
            order.returnSlot = slot;
            slot.doorOpen = true;
            Map<String, Object> a = ok();
            a.put("orderid", order.id);
            return a;
        });
        backend.route("order/relet.aspx", r -> extension(r, null));
        backend.route("order/trade.aspx", r -> extension(r, store.slot(r.get("bankcard"))));
        backend.route("order/add1.aspx", r -> addExtension(r, "relet"));
        backend.route("order/add2.aspx", r -> store.slot(r.get("bankcard")) == null ? fail("该格子不可换花") : addExtension(r, "trade"));
        backend.route("share.aspx", r -> {
            Map<String, Object> a = ok();
            a.put("titles", "共享花卉，扫码即取");
            a.put("urls", "http://203.0.113.10/json/content.aspx?id=4");
            a.put("img", Images.url("share", "e86387"));
            a.put("context", "附近的花柜，扫码取花，到期归还");
            return a;
        });
        backend.route("allege/list.aspx", r -> {
            Map<String, Object> a = ok();
            List<Object> causes = new ArrayList<>();
            for (int i = 0; i < CAUSES.size(); i++) {
                causes.add(map("id", String.valueOf(i + 1), "cause", CAUSES.get(i)));
            }
            a.put("elements", causes);
            return a;
        });
        backend.route("allege/add.aspx", r -> {
            Store.Order order = store.order(r.get("id"));
            if (order == null || !order.memberid.equals(r.get("memberid"))) {
                return fail("订单不存在");
            } else if (!CAUSES.contains(r.get("cause"))) {
                return fail("请选择申诉原因");
            }
            store.reports.add(new Store.Report("appeal", r.get("memberid"), order.serialnumber, r.get("cause"), r.get("text"), r.files.size()));
            return Accounts.withMsg(ok(), "申诉已提交");
        });
        backend.route("repairs/addrepairs.aspx", r -> {
            if (store.cabinet(r.get("facility")) == null) {
                return fail("设备号不存在");
            } else if (r.get("cause").isEmpty()) {
                return fail("请输入故障明细");
            }
            store.reports.add(new Store.Report("repair", r.get("memberid"), r.get("facility"), r.get("cause"), "", r.files.size()));
            return Accounts.withMsg(ok(), "报修成功");
        });
    }

    /** What a relet (or a trade to another slot) of the open lease would be: three more days. */
    private Object extension(Backend.Req r, Store.Slot slot) {
        Store.Order order = lease(r);
        if (order == null || order.state != 1) {
            return fail("该订单不可续租");
        }
        Map<String, Object> a = shop.lease(slot == null ? order.slot : slot, order.echopudate, order.echopudate.plusDays(Store.DAYS), Store.PRICE);
        a.put("count", Coupons.usable(store, order.memberid).size());
        return a;
    }

    private Object addExtension(Backend.Req r, String type) {
        Store.Order order = lease(r);
        if (order == null || order.state != 1) {
            return fail("该订单不可续租");
        }
        Store.Order extension = store.addOrder(order.memberid, type, order.slot, Store.PRICE);
        extension.lease = order;
        Coupons.apply(store, extension, r.get("cid"));
        return Shop.serial(extension);
    }
}
