/*
 * Part of the backend stand-in: the server's state, in memory.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Store {
    /** The app version the server offers (compared with the app's versionCode). */
    public volatile String version = "1";

    /** A flower kind: the home grid and the take-rush tabs. */
    public static class Kind {
        final int id;
        final String name;
        final String rgb;

        Kind(int id, String name, String rgb) {
            this.id = id;
            this.name = name;
            this.rgb = rgb;
        }
    }

    /** A member. */
    public static class User {
        public final String memberid;
        public final String phone;
        public volatile String pwd;
        public volatile String name;
        public volatile String faceimg = "";
        public volatile String unionid;
        public volatile String token;
        public volatile String balance = "0.00";
        /** The deposit paid. */
        public volatile String cashpledge = "0.00";
        public final List<Movement> movements = new ArrayList<>();
        public volatile String redpacket = "0.00";
        public volatile String sex = "";
        public volatile String birthday = "";
        public volatile String color = "";
        public volatile int flower;

        User(String memberid, String phone, String pwd) {
            this.memberid = memberid;
            this.phone = phone;
            this.pwd = pwd;
            this.name = "花友" + phone.substring(phone.length() - 4);
        }
    }

    /** The deposit a member pays before the first lease. */
    public static final String DEPOSIT = "99.00";
    /** A lease's price and length. */
    public static final String PRICE = "19.90";
    public static final int DAYS = 3;

    /** A purse movement: what, when, its state and the amount (negative when paid out). */
    public static class Movement {
        public final String typename;
        public final String paydate;
        public final String statusname;
        public final String moneyes;

        Movement(String typename, String paydate, String statusname, String moneyes) {
            this.typename = typename;
            this.paydate = paydate;
            this.statusname = statusname;
            this.moneyes = moneyes;
        }
    }

    /** Something to pay: a lease (rent, relet) or a deposit or a top-up. States: 0 unpaid, 1 paid, 2 returned, 3 cancelled. */
    public static class Order {
        public final String id;
        public final String serialnumber;
        public final String memberid;
        public final String type;
        public final Slot slot;
        public final String price;
        public volatile String breaks = "0.00";
        public volatile String cid;
        public volatile int state;
        public volatile String paytype = "";
        public volatile java.time.LocalDateTime paydate;
        public volatile java.time.LocalDateTime outpudate;
        public volatile java.time.LocalDateTime echopudate;
        public volatile java.time.LocalDateTime twopudate;
        /** The lease a relet extends. */
        public volatile Order lease;
        /** The slot the flowers go back to. */
        public volatile Slot returnSlot;

        Order(String id, String memberid, String type, Slot slot, String price) {
            this.id = id;
            this.serialnumber = "SN" + id;
            this.memberid = memberid;
            this.type = type;
            this.slot = slot;
            this.price = price;
        }

        public String due() {
            java.math.BigDecimal due = new java.math.BigDecimal(price).subtract(new java.math.BigDecimal(breaks));
            return due.signum() < 0 ? "0.00" : due.setScale(2).toPlainString();
        }
    }

    /** A coupon: its price comes off a lease until it is used or its last day is past. */
    public static class Coupon {
        public final String id;
        public final String memberid;
        public final String price;
        public final java.time.LocalDate startdate;
        public final java.time.LocalDate endingdate;
        public volatile boolean used;

        public Coupon(String id, String memberid, String price, java.time.LocalDate startdate, java.time.LocalDate endingdate) {
            this.id = id;
            this.memberid = memberid;
            this.price = price;
            this.startdate = startdate;
            this.endingdate = endingdate;
        }
    }

    public final List<Coupon> coupons = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** An appeal of an order or a fault report of a cabinet. */
    public static class Report {
        public final String type;
        public final String memberid;
        public final String subject;
        public final String cause;
        public final String text;
        public final int pictures;

        Report(String type, String memberid, String subject, String cause, String text, int pictures) {
            this.type = type;
            this.memberid = memberid;
            this.subject = subject;
            this.cause = cause;
            this.text = text;
            this.pictures = pictures;
        }
    }

    /** Uploaded files the server serves again, by path. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The red envelopes taken: member/cabinet. */
    public final java.util.Set<String> envelopes = ConcurrentHashMap.newKeySet();

    public final List<Report> reports = new java.util.concurrent.CopyOnWriteArrayList<>();

    public final List<Order> orders = new java.util.concurrent.CopyOnWriteArrayList<>();

    public synchronized Order addOrder(String memberid, String type, Slot slot, String price) {
        Order order = new Order(String.valueOf(ids.incrementAndGet()), memberid, type, slot, price);
        orders.add(order);
        return order;
    }

    public Order order(String serialnumber) {
        return orders.stream().filter(o -> o.serialnumber.equals(serialnumber) || o.id.equals(serialnumber)).findFirst().orElse(null);
    }

    /** The member's lease whose flowers are out, or null. */
    public Order openLease(String memberid) {
        return orders.stream().filter(o -> o.memberid.equals(memberid) && "rent".equals(o.type) && o.state == 1).findFirst().orElse(null);
    }

    private final AtomicInteger ids = new AtomicInteger(1000);
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** The last code sent to each phone. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();

    public synchronized User addUser(String phone, String pwd) {
        User user = new User(String.valueOf(ids.incrementAndGet()), phone, pwd);
        users.put(user.memberid, user);
        java.time.LocalDate today = java.time.LocalDate.now();
        coupons.add(new Coupon("C" + user.memberid + "1", user.memberid, "5.00", today, today.plusDays(30)));
        coupons.add(new Coupon("C" + user.memberid + "2", user.memberid, "3.00", today.minusDays(40), today.minusDays(10)));
        return user;
    }

    public User byPhone(String phone) {
        return users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
    }

    public User byUnionid(String unionid) {
        return users.values().stream().filter(u -> unionid.equals(u.unionid)).findFirst().orElse(null);
    }

    public User member(String memberid) {
        return memberid == null ? null : users.get(memberid);
    }

    /** A cabinet slot: 0 empty, 1 holding flowers of a kind, 2 locked; its door opens on deblocking. */
    public static class Slot {
        public final String id;
        public final int row;
        public final int cos;
        public volatile int status;
        public volatile int kind;
        public volatile boolean doorOpen;

        Slot(String id, int row, int cos, int status, int kind) {
            this.id = id;
            this.row = row;
            this.cos = cos;
            this.status = status;
            this.kind = kind;
        }
    }

    /** A flower cabinet at a branch: 5 rows of 6 slots, the first two of the first two rows its controls. */
    public static class Cabinet {
        public final String code;
        public final Branch branch;
        public final List<Slot> slots = new ArrayList<>();

        Cabinet(String code, Branch branch) {
            this.code = code;
            this.branch = branch;
            for (int row = 1; row <= 5; row++) {
                for (int cos = 1; cos <= 6; cos++) {
                    if (row > 2 || cos > 2) {
                        int n = slots.size();
                        slots.add(new Slot(code + "-" + row + "-" + cos, row, cos, n % 7 == 6 ? 2 : n % 3 == 2 ? 0 : 1, 1 + n % 6));
                    }
                }
            }
        }

        public long count(int status) {
            return slots.stream().filter(s -> s.status == status).count();
        }
    }

    /** A branch (network point) with its cabinet. */
    public static class Branch {
        public final String id;
        public final String name;
        public final double lat;
        public final double lng;
        public final Cabinet cabinet;

        Branch(String id, String name, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.lat = lat;
            this.lng = lng;
            this.cabinet = new Cabinet("8" + id + "01", this);
        }
    }

    public final List<Branch> branches = new ArrayList<>();

    {
        String[] names = {"虹桥天地", "虹桥火车站", "七宝万科", "莘庄龙之梦", "中山公园", "徐家汇", "静安寺", "人民广场", "南京东路", "陆家嘴", "世纪公园", "五角场"};
        double[][] places = {{31.1929, 121.3156}, {31.1943, 121.3201}, {31.1560, 121.3507}, {31.1110, 121.3850}, {31.2201, 121.4153}, {31.1957, 121.4372},
                {31.2234, 121.4458}, {31.2317, 121.4726}, {31.2389, 121.4846}, {31.2397, 121.4998}, {31.2156, 121.5514}, {31.3003, 121.5142}};
        for (int i = 0; i < names.length; i++) {
            branches.add(new Branch(String.valueOf(i + 1), names[i] + "花柜", places[i][0], places[i][1]));
        }
    }

    public Cabinet cabinet(String code) {
        return branches.stream().map(b -> b.cabinet).filter(c -> c.code.equals(code)).findFirst().orElse(null);
    }

    public Cabinet cabinetOf(Slot slot) {
        return branches.stream().map(b -> b.cabinet).filter(c -> c.slots.contains(slot)).findFirst().orElseThrow();
    }

    public Slot slot(String id) {
        return branches.stream().flatMap(b -> b.cabinet.slots.stream()).filter(s -> s.id.equals(id)).findFirst().orElse(null);
    }

    /** The great-circle distance in km. */
    public static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public final List<Kind> kinds = new ArrayList<>(List.of(
            new Kind(1, "玫瑰", "e04060"), new Kind(2, "百合", "e0c040"), new Kind(3, "康乃馨", "e07090"),
            new Kind(4, "向日葵", "f0a020"), new Kind(5, "郁金香", "c050c0"), new Kind(6, "满天星", "8090e0")));
}
