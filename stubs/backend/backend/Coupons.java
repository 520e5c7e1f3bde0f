/*
 * Part of the backend stand-in: the members' coupons.
 */
package backend;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

class Coupons {

    /** A member's coupons that can still be used. */
    static List<Store.Coupon> usable(Store store, String memberid) {
        LocalDate today = LocalDate.now();
        return store.coupons.stream().filter(c -> c.memberid.equals(memberid) && !c.used && !today.isAfter(c.endingdate))
                .collect(Collectors.toList());
    }

    /** Takes a coupon's price off an order. */
    static void apply(Store store, Store.Order order, String cid) {
        for (Store.Coupon coupon : usable(store, order.memberid)) {
            if (coupon.id.equals(cid)) {
                order.cid = cid;
                order.breaks = coupon.price;
            }
        }
    }

    static void use(Store store, Store.Order order) {
        store.coupons.stream().filter(c -> c.id.equals(order.cid)).forEach(c -> c.used = true);
    }
}
