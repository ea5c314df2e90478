/*
 * Drives the GwAdLoader singleton's request and load methods in Robolectric against a StubAdServer
 * whose gateway URL is set through SdkManager settings. Each test checks one of three results: the
 * model or native ad handed to a listener, the error code on a failing path, or the log lines
 * written under the EventReporter and SlotSizeRecorder tags. Results arrive asynchronously, so
 * each test idles the main looper until the shared Answer listener has heard something. setUp
 * stores an app id and points the gateway at "/gateway"; tearDown stops the server and clears the
 * settings so no test inherits another's gateway.
 */
package ad.gateway.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.idleUntil;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.jd.ad.sdk.core.an.JadNativeAd;
import com.jd.ad.sdk.core.an.JadNativeAdCallback;
import com.jd.ad.sdk.core.an.JadNativeAdInteractionListener;
import com.jd.ad.sdk.model.JadNativeSlot;
import com.jd.ad.sdk.model.error.JadError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ad.banner.render.BannerAdView;
import ad.gateway.sdk.core.bean.type.AdType;
import ad.gateway.sdk.core.manager.SdkManager;
import ad.gateway.sdk.core.manager.storage.ConfigStore;
import ad.gateway.sdk.core.model.AdSlot;
import ad.gateway.sdk.core.model.config.SdkSettings;
import ad.sdk.core.internal.gateway.event.AdEventListener;
import ad.sdk.core.internal.model.entity.AdModel;
import adserver.StubAdServer;
import nativead.click.NativeAdTracker;

@RunWith(RobolectricTestRunner.class)
public class GwAdLoaderTest {
    private StubAdServer server;
    private Activity activity;
    /**
     * The loader is a singleton, so any state it keeps carries across tests; only the settings and
     * the stored app id are set again for each test.
     */
    private final GwAdLoader loader = GwAdLoader.getInstance();
    private final AdSlot slot = new AdSlot("1001");
    /**
     * Uses placement "1001", like slot, which the server paths checked later ("/images/1001.png",
     * "/track/click/1001") rely on.
     */
    private final JadNativeSlot nativeSlot = new JadNativeSlot("1001", 4, 320, 180, false, 0);

    /** Hears every kind of answer: the model, or the error code. */
    static class Answer implements TypedAdListener, ExtraAdListener, JadNativeAdCallback {
        AdModel model;
        JadNativeAd nativeAd;
        Integer code;

        @Override
        public void onAdLoaded(AdModel model) {
            this.model = model;
        }

        @Override
        public void onError(int code, String message) {
            this.code = code;
        }

        @Override
        public void nativeAdDidLoad(JadNativeAd ad) {
            nativeAd = ad;
        }

        @Override
        public void nativeAdDidFail(JadNativeAd ad, JadError error) {
            // Native failures land in the same code field as the other errors, so errorCodes can
            // read all five methods the same way.
            code = error.getCode();
        }

        /**
         * Stop condition for idleUntil; a request that never answers leaves it false.
         */
        boolean done() {
            return model != null || nativeAd != null || code != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer();
        // The app id "app-9" appears in the expected EventReporter lines below.
        ConfigStore.INSTANCE.put("AppId", "app-9");
        gateway("/gateway");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // Resetting to null undoes gateway(), so the next test starts without a gateway URL.
        SdkManager.setSdkSettings(null);
    }

    private void gateway(String path) {
        // Each call replaces the whole SdkSettings, so a test can redirect the loader partway
        // through, e.g. to "/gateway?delay=400" or "/refused".
        SdkManager.setSdkSettings(new SdkSettings(server.url(path), 5000));
    }

    private static Answer awaited(Answer answer) {
        // Runs main-looper tasks until a callback fires, so the returned Answer has its model,
        // native ad or code set.
        idleUntil(answer::done);
        return answer;
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Assumes at least one entry for the tag; with none, get(-1) throws
        // IndexOutOfBoundsException.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void requestAdGivesAModelThatTheBannerRenders() {
        Answer answer = new Answer();
        loader.requestAd(activity, slot, answer, "req-1");
        // Checked right after the call and before any idling, so requestAd must write this line
        // synchronously.
        assertTrue(lastLog("EventReporter").contains("requestId=req-1 status=3 code=30003"));
        AdModel model = awaited(answer).model;
        assertNotNull(model);

        List<String> heard = new ArrayList<>();
        BannerAdView banner = new BannerAdView(model);
        banner.setAdListener(new AdEventListener() {
            public void onAdExposed(View view, AdModel m) {}
            public void onAdClicked(View view, AdModel m) {}
            public void onAdClosed(View view, AdModel m) {}
            public void onAdLoaded(View view, AdModel m) { heard.add("loaded"); }
            public void onAdError(View view, AdModel m, int code, String message) { heard.add("error:" + code); }
        });
        // This AdSlot is a different class from the gateway AdSlot used for the request; here it
        // is built with 2, 320 and 50.
        banner.renderAd(activity, new ad.sdk.core.internal.model.AdSlot(2, 320, 50));
        // Waits for the first banner callback, then asserts the whole list, which shows that no
        // error arrived before or instead of "loaded".
        idleUntil(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("loaded"), heard);
        // Rendering fetched placement 1001's image from the server.
        assertTrue(server.hits("/images/1001.png") > 0);
    }

    @Test
    public void requestAdWithTimeoutNeedsAnAnswerWithinTheInterval() {
        Answer inTime = new Answer();
        loader.requestAdWithTimeout(activity, 5000, slot, inTime, "req-2");
        assertNotNull(awaited(inTime).model);

        // The delay query makes the gateway answer later than the 100 ms interval passed below, so
        // only code 30002 arrives and model stays null.
        gateway("/gateway?delay=400");
        Answer late = new Answer();
        loader.requestAdWithTimeout(activity, 100, slot, late, "req-3");
        assertEquals(Integer.valueOf(30002), awaited(late).code);
        assertNull(late.model);
    }

    @Test
    public void typedAndDefaultRequestsGiveTheAd() {
        Answer typed = new Answer();
        // Both requests are in flight at once before either is awaited; requestAdWithType is given
        // type 1.
        loader.requestAdWithType(activity, slot, typed, 1, "req-4");
        Answer byDefault = new Answer();
        loader.requestAdDefault(activity, slot, byDefault, "req-5");
        assertNotNull(awaited(typed).model);
        assertNotNull(awaited(byDefault).model);
    }

    @Test
    public void requestAdWithListenerGivesTheAd() {
        Answer answer = new Answer();
        loader.requestAdWithListener(activity, slot, answer, "req-6");
        assertNotNull(awaited(answer).model);
    }

    @Test
    public void requestNativeAdGivesAnAdWhoseClickIsReported() {
        Answer answer = new Answer();
        // Checked before awaiting, so this line is logged at request time from the native slot's
        // 320x180.
        loader.requestNativeAd(activity, nativeSlot, answer, "req-7", AdType.FEED);
        assertEquals("type=FEED placementId=1001 size=320x180", lastLog("SlotSizeRecorder"));
        JadNativeAd ad = awaited(answer).nativeAd;
        // The request id "req-7" comes back as the ad id.
        assertEquals("req-7", ad.getAdId());
        assertEquals("1001", ad.getItems().get(0).getPlacementId());

        FrameLayout container = new FrameLayout(activity);
        View title = new View(activity);
        container.addView(title);
        activity.setContentView(container);
        // Idling runs the pending attach, so the tracker below sees an attached container.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> heard = new ArrayList<>();
        new NativeAdTracker(container, Collections.singletonList(title), Collections.<View>emptyList(),
                new JadNativeAdInteractionListener() {
                    public void nativeAdBecomeVisible(JadNativeAd a) { heard.add("visible"); }
                    public void nativeAdDidClick(JadNativeAd a, View v) { heard.add("click"); }
                    public void nativeAdDidClose(JadNativeAd a, View v) { heard.add("close"); }
                }, ad);
        title.performClick();
        assertEquals(Arrays.asList("visible", "click"), heard);
        // The show and click trackers reach the server asynchronously; the test waits for exactly
        // one hit on each path.
        idleUntil(() -> server.hits("/track/click/1001") == 1 && server.hits("/track/show/1001") == 1);
    }

    @Test
    public void loadEventsAreLoggedWithTheirFields() {
        // Each load method logs synchronously, so each assertion reads the newest EventReporter
        // entry.
        loader.loadAd("req-8", "1001", AdType.BANNER);
        assertEquals("load appId=app-9 requestId=req-8 placementId=1001 source=AN type=BANNER positionId=1001",
                lastLog("EventReporter"));
        loader.loadAdWithSize("req-8", "1001", AdType.BANNER, 320, 50);
        assertEquals("size appId=app-9 requestId=req-8 placementId=1001 source=AN type=BANNER positionId=1001"
                + " size=320x50 code=-1", lastLog("EventReporter"));
        assertEquals("type=BANNER placementId=1001 size=320x50", lastLog("SlotSizeRecorder"));
        // Placement "p-x" logs positionId=-1, whereas "1001" above logged positionId=1001.
        loader.loadAdWithSizeAndTimeout("req-8", "p-x", AdType.FEED, 300, 250);
        assertEquals("sizeStatus requestId=req-8 slotType=1 status=-700 positionId=-1 appId=app-9 placementId=p-x"
                + " source=AN type=FEED size=300x250 code=-1", lastLog("EventReporter"));
        assertEquals("type=FEED placementId=p-x size=300x250", lastLog("SlotSizeRecorder"));
    }

    /** The error codes of requestAd, requestAdWithTimeout, requestAdWithType, requestAdWithListener and requestNativeAd. */
    private List<Integer> errorCodes(Activity activity, AdSlot slot, JadNativeSlot nativeSlot) {
        List<Answer> answers = Arrays.asList(new Answer(), new Answer(), new Answer(), new Answer(), new Answer());
        loader.requestAd(activity, slot, answers.get(0), "e");
        loader.requestAdWithTimeout(activity, 5000, slot, answers.get(1), "e");
        loader.requestAdWithType(activity, slot, answers.get(2), 1, "e");
        loader.requestAdWithListener(activity, slot, answers.get(3), "e");
        loader.requestNativeAd(activity, nativeSlot, answers.get(4), "e", AdType.FEED);
        List<Integer> codes = new ArrayList<>();
        for (Answer answer : answers) {
            codes.add(awaited(answer).code);
        }
        return codes;
    }

    @Test
    public void errorPathsGiveTheirCodes() {
        Activity finishing = Robolectric.buildActivity(Activity.class).setup().get();
        finishing.finish();
        // In every row below, requestNativeAd gives the same code as requestAdWithListener, so the
        // last two entries match.
        assertEquals(Arrays.asList(20046, 20044, 20048, 20050, 20050), errorCodes(finishing, slot, nativeSlot));
        assertEquals(Arrays.asList(20029, 20001, 20042, 20043, 20043), errorCodes(activity, null, null));

        // A gateway at "/refused" and an unknown placement "none" on the working gateway give the
        // same five codes.
        gateway("/refused");
        assertEquals(Arrays.asList(30005, 30002, 30008, 30011, 30011), errorCodes(activity, slot, nativeSlot));
        gateway("/gateway");
        assertEquals(Arrays.asList(30005, 30002, 30008, 30011, 30011),
                errorCodes(activity, new AdSlot("none"), new JadNativeSlot("none", 4, 320, 180, false, 0)));

        // With no settings at all, each method gets its own code; the last EventReporter line
        // comes from the native request, which was issued last.
        SdkManager.setSdkSettings(null);
        assertEquals(Arrays.asList(20047, 20045, 20049, 20051, 20051), errorCodes(activity, slot, nativeSlot));
        assertTrue(lastLog("EventReporter").endsWith("code=20051 message=url is null"));
    }
}
