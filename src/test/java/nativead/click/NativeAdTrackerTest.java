/*
 * Checks NativeAdTracker's visibility, click, close, skip-countdown and release behaviour on views
 * in a Robolectric activity. Each test builds an ad with one AdItem whose click and show URLs
 * point at the StubAdServer, and creates a tracker over container with clickable as its click
 * view. It then reads the listener's events, the last AdEventSender and RequestLogger log lines
 * and the server's hit counts. Whether attach runs before or after tracking chooses between the
 * already-visible and the not-yet-visible case.
 */
package nativead.click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.idleFor;
import static testing.MainLooper.idleUntil;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jd.ad.sdk.core.an.JadNativeAd;
import com.jd.ad.sdk.core.an.JadNativeAdInteractionListener;
import com.jd.ad.sdk.core.an.JadSkipInterface;
import com.jd.ad.sdk.model.JadNativeSlot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import adsdk.core.impl.base.config.store.AppConfig;
import adsdk.core.impl.base.model.item.AdItem;
import adserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTrackerTest {
    private StubAdServer server;
    private Activity activity;
    private FrameLayout container;
    private View clickable;
    private View close;
    /**
     * Shared for the whole test, so events pile up across every tracker built with it.
     */
    private final Heard heard = new Heard();

    /**
     * Records each event with the ad id and, for clicks and closes, the view's tag, e.g.
     * "click:ad-1:title".
     */
    static class Heard implements JadNativeAdInteractionListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void nativeAdBecomeVisible(JadNativeAd ad) {
            events.add("visible:" + ad.getAdId());
        }

        @Override
        public void nativeAdDidClick(JadNativeAd ad, View view) {
            events.add("click:" + ad.getAdId() + ":" + view.getTag());
        }

        @Override
        public void nativeAdDidClose(JadNativeAd ad, View view) {
            // A close with no view, as when a listener's countdown ends, is recorded as
            // "close:ad-1:null".
            events.add("close:" + ad.getAdId() + ":" + (view == null ? null : view.getTag()));
        }
    }

    /**
     * Also implements JadSkipInterface, so with no skip view given, the countdown ticks go to this
     * listener.
     */
    static class SkipListener extends Heard implements JadSkipInterface {
        @Override
        public void onSkipCountdown(int secondsLeft) {
            events.add("tick:" + secondsLeft);
        }
    }

    /**
     * A close view that implements JadSkipInterface receives the ticks itself.
     */
    static class SkipView extends View implements JadSkipInterface {
        final List<Integer> ticks = new ArrayList<>();

        SkipView(Activity activity) {
            super(activity);
            setTag("skip");
        }

        @Override
        public void onSkipCountdown(int secondsLeft) {
            ticks.add(secondsLeft);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer();
        // "app-7" appears in the expected AdEventSender lines.
        AppConfig.config.put("AppId", "app-7");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        clickable = new View(activity);
        clickable.setTag("title");
        close = new View(activity);
        close.setTag("close");
        container.addView(clickable);
        container.addView(close);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JadNativeAd ad(int skipTime) {
        AdItem item = new AdItem("req-1", "1001", server.url("/track/click/1001"),
                Collections.singletonList(server.url("/track/show/1001")));
        // Width 320.7f is logged as "size=320x180", so the fraction is dropped.
        JadNativeSlot slot = new JadNativeSlot("1001", 4, 320.7f, 180, false, skipTime);
        // The ad id "ad-1" differs from the item's "req-1"; the logs show requestId=ad-1.
        return new JadNativeAd("ad-1", Collections.singletonList(item), slot, System.currentTimeMillis());
    }

    private void attach() {
        activity.setContentView(container);
        // Idling runs the pending attach, so the container counts as attached when a tracker
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NativeAdTracker track(JadNativeAdInteractionListener listener, JadNativeAd ad, View... closeViews) {
        return new NativeAdTracker(container, Collections.singletonList(clickable), Arrays.asList(closeViews), listener, ad);
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Returns "" when nothing was logged for the tag, so a missing line fails the comparison
        // instead of throwing.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    private void touch(View view, int action, float x, float y) {
        // Down and event times and meta state are 0; only the action and the coordinates matter
        // here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void anAttachedVisibleContainerIsShownAndReported() {
        attach();
        // The container is already attached and visible, so the visible event, the SHOW log and
        // the show hit all come from construction.
        track(heard, ad(0));

        assertEquals(Arrays.asList("visible:ad-1"), heard.events);
        assertTrue(lastLog("AdEventSender"), lastLog("AdEventSender").matches(
                "event=SHOW appId=app-7 requestId=ad-1 placementId=1001 source=AN type=FEED code=-1 placementId=1001"));
        assertEquals("type=FEED placementId=1001 size=320x180", lastLog("RequestLogger"));
        idleUntil(() -> server.hits("/track/show/1001") == 1);
    }

    @Test
    public void aHiddenContainerIsShownOnlyOnceAttachedVisible() {
        container.setVisibility(View.INVISIBLE);
        attach();
        track(heard, ad(0));
        container.setVisibility(View.VISIBLE);
        container.setAlpha(0.5f);
        track(heard, ad(0));
        // Neither the INVISIBLE container nor the one at alpha 0.5 was reported visible.
        assertTrue(heard.events.isEmpty());

        container.setAlpha(1f);
        activity.setContentView(new FrameLayout(activity));
        FrameLayout fresh = new FrameLayout(activity);
        // The field is replaced before track, so the new tracker watches the detached fresh
        // layout; it reports only after attach puts it on screen.
        container = fresh;
        track(heard, ad(0));
        assertTrue(heard.events.isEmpty());
        attach();
        assertEquals(Arrays.asList("visible:ad-1"), heard.events);
    }

    @Test
    public void aClickIsReportedWithItsTouches() {
        attach();
        track(heard, ad(0));
        touch(clickable, MotionEvent.ACTION_DOWN, 10, 20);
        touch(clickable, MotionEvent.ACTION_UP, 11, 21);
        // Idles so anything the touches posted has run before the events are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("visible:ad-1", "click:ad-1:title"), heard.events);
        assertTrue(lastLog("AdEventSender").startsWith("event=AD appId=app-7 requestId=ad-1"));
        idleUntil(() -> server.hits("/track/click/1001") == 1);
        // The touch coordinates are sent as query parameters on the click URL: down 10,20 and up
        // 11,21.
        assertTrue(server.received().contains("/track/click/1001?down_x=10&down_y=20&up_x=11&up_y=21"));
    }

    @Test
    public void aCloseViewClosesOncePerShow() {
        attach();
        track(heard, ad(0), close);
        close.performClick();
        // The second click on the close view adds no second close event.
        close.performClick();

        assertEquals(Arrays.asList("visible:ad-1", "close:ad-1:close"), heard.events);
        assertTrue(lastLog("AdEventSender").startsWith("event=CLOSE appId=app-7 requestId=ad-1"));
    }

    @Test
    public void skipViewsAndListenersHearTheCountdown() {
        SkipView skip = new SkipView(activity);
        container.addView(skip);
        attach();
        track(heard, ad(2), skip);
        // A skip time of 2 gives the ticks 2, 1, 0 over three seconds of looper time; the close
        // then comes from clicking the skip view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList(2, 1, 0), skip.ticks);
        skip.performClick();
        assertEquals(Arrays.asList("visible:ad-1", "close:ad-1:skip"), heard.events);

        SkipListener listener = new SkipListener();
        track(listener, ad(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // With no skip view, the listener hears the ticks, and reaching 0 closes with a null view.
        assertEquals(Arrays.asList("visible:ad-1", "tick:2", "tick:1", "tick:0", "close:ad-1:null"), listener.events);
    }

    @Test
    public void afterDetachOrReleaseTheListenerHearsNothingAndReportsFallBack() {
        attach();
        NativeAdTracker tracker = track(heard, ad(0));
        // After release, a click no longer reaches the listener and is logged with an empty
        // requestId, placementId=null, type UNKNOWN and size 0x0.
        tracker.release();
        clickable.performClick();
        assertEquals(Arrays.asList("visible:ad-1"), heard.events);
        assertTrue(lastLog("AdEventSender"), lastLog("AdEventSender").startsWith(
                "event=AD appId=app-7 requestId= placementId=null source=AN type=UNKNOWN"));
        assertEquals("type=UNKNOWN placementId=null size=0x0", lastLog("RequestLogger"));

        Heard other = new Heard();
        track(other, ad(0), close);
        // Replacing the content view detaches container; after that, the close click also goes
        // unheard and is logged with empty fields.
        activity.setContentView(new FrameLayout(activity));
        shadowOf(Looper.getMainLooper()).idle();
        close.performClick();
        assertEquals(Arrays.asList("visible:ad-1"), other.events);
        assertTrue(lastLog("AdEventSender").startsWith("event=CLOSE appId=app-7 requestId= placementId=null"));
    }

    @Test
    public void collectViewsGivesTheRootAndAllDescendants() {
        LinearLayout inner = new LinearLayout(activity);
        View leaf = new View(activity);
        inner.addView(leaf);
        container.addView(inner);
        // A null listener is accepted when only the helper methods are used.
        NativeAdTracker tracker = track(null, ad(0));

        // Returns the root and every descendant at any depth; for a leaf, the set holds only the
        // leaf itself.
        assertEquals(new HashSet<>(Arrays.asList(container, clickable, close, inner, leaf)), tracker.collectViews(container));
        assertEquals(new HashSet<>(Arrays.asList(leaf)), tracker.collectViews(leaf));
    }

    @Test
    public void wrapClickListenerRunsTheAddedListenerFirstAndSurvivesItsThrow() {
        List<String> order = new ArrayList<>();
        clickable.setOnClickListener(v -> order.add("own"));
        // The added listener runs before the view's own one, and its exception neither stops the
        // own listener nor escapes performClick.
        track(null, ad(0)).wrapClickListener(clickable, v -> {
            order.add("added");
            throw new IllegalStateException("boom");
        });
        clickable.performClick();
        assertEquals(Arrays.asList("added", "own"), order);
    }
}
