/*
 * Queues each URL as its own task on one shared background thread, so requests go out one at a
 * time in the order given. Each response code or IO failure is only logged.
 */
package adsdk.core.impl.base.event.dispatch;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import adsdk.core.impl.base.log.Logger;

/** Sends tracking URLs as HTTP GETs, one after another, off the main thread. */
public class Dispatcher {
    public static final Dispatcher instance = new Dispatcher();

    /**
     * One worker thread is what keeps the requests in order across calls.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void dispatch(String[] urls) {
        for (final String url : urls) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    send(url);
                }
            });
        }
    }

    private void send(String url) {
        try {
            // The GET is actually sent when getResponseCode is called below; opening the
            // connection alone does not send it.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            Logger.log("[dispatch] " + connection.getResponseCode() + " " + url);
            connection.disconnect();
        } catch (IOException e) {
            // A malformed URL, a timeout or an unreachable host ends here as an IOException. The
            // URL and the message are logged, and the next queued task proceeds.
            Logger.log("[dispatch] " + url + " " + e.getMessage());
        }
    }
}
