/*
 * Part of the backend stand-in: the server's state, in memory.
 */
package backend;

import java.util.ArrayList;
import java.util.List;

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

    public final List<Kind> kinds = new ArrayList<>(List.of(
            new Kind(1, "玫瑰", "e04060"), new Kind(2, "百合", "e0c040"), new Kind(3, "康乃馨", "e07090"),
            new Kind(4, "向日葵", "f0a020"), new Kind(5, "郁金香", "c050c0"), new Kind(6, "满天星", "8090e0")));
}
