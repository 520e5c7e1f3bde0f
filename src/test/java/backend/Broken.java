package backend;

import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

/** Test code: a path of the backend answers as a failing server does while a step runs. */
public class Broken {
    /** A 200 answer with an empty body. */
    public static final Function<Backend.Req, Object> EMPTY = r -> new Backend.Raw("application/json", new byte[0]);
    /** No answer but a 404, so that the request fails. */
    public static final Function<Backend.Req, Object> NONE = r -> null;

    public static void during(Backend backend, String path, Function<Backend.Req, Object> answer, Runnable step) {
        Function<Backend.Req, Object> kept = backend.routes.get(path);
        backend.route(path, answer);
        try {
            step.run();
        } finally {
            backend.route(path, kept);
        }
    }

    /** A 404 that waits until the latch opens. */
    public static Function<Backend.Req, Object> noneAfter(CountDownLatch latch) {
        return r -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return null;
        };
    }
}
