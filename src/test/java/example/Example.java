/*
 * Waits until every asynchronous setup step in ExampleActivity has finished before clicking
 * anything, then counts the server's hits per path. The stop in finally frees the server even when
 * a wait or a click throws.
 */
package example;

import static testing.MainLooper.idleFor;
import static testing.MainLooper.idleUntil;

import android.content.Intent;
import android.view.ViewGroup;

import com.jd.ad.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.StubAdServer;

/**
 * Runs the example: `mvn test -Dtest=Example`. Starts the stand-in ad server, starts
 * ExampleActivity against it, clicks the banner and the native ad as a user would, then prints
 * what the server counted.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        StubAdServer server = new StubAdServer();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                    .putExtra("server", server.url(""));
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
            // All four conditions are set by asynchronous callbacks in the activity; clicking
            // before they hold would reach null fields.
            idleUntil(() -> activity.banner != null && activity.banner.firstDrawable != null
                    && activity.tracker != null && activity.downloaded);

            ((ViewGroup) activity.banner.getView().findViewById(R.id.jad_xbanner)).getChildAt(0).performClick();
            activity.nativeTitle.performClick();
            activity.nativeClose.performClick();
            idleUntil(() -> server.hits("/track/click/1002") == 1);
            // After the one click hit arrives, another 200 ms of looper time lets other requests
            // land before the counts are printed.
            idleFor(200);

            for (String path : new String[]{"/gateway", "/images/1001.png", "/track/show/1002",
                    "/track/click/1002", "/echo/feedback"}) {
                ExampleActivity.print("server counted " + server.hits(path) + " request(s) to " + path);
            }
        } finally {
            server.stop();
        }
    }
}
