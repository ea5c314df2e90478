/*
 * A single process-wide executor whose cached thread pool reuses idle threads and starts new ones
 * when all are busy, so no request waits for another to finish.
 */
package ad.gateway.sdk.core.http;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs gateway requests off the main thread. */
public class HttpExecutor implements Executor {
    private static final HttpExecutor INSTANCE = new HttpExecutor();

    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static HttpExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        pool.execute(command);
    }
}
