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

        User(String memberid, String phone, String pwd) {
            this.memberid = memberid;
            this.phone = phone;
            this.pwd = pwd;
            this.name = "花友" + phone.substring(phone.length() - 4);
        }
    }

    private final AtomicInteger ids = new AtomicInteger(1000);
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** The last code sent to each phone. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();

    public synchronized User addUser(String phone, String pwd) {
        User user = new User(String.valueOf(ids.incrementAndGet()), phone, pwd);
        users.put(user.memberid, user);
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

    public final List<Kind> kinds = new ArrayList<>(List.of(
            new Kind(1, "玫瑰", "e04060"), new Kind(2, "百合", "e0c040"), new Kind(3, "康乃馨", "e07090"),
            new Kind(4, "向日葵", "f0a020"), new Kind(5, "郁金香", "c050c0"), new Kind(6, "满天星", "8090e0")));
}
