/*
 * Robolectric tests of BannerAdView against a local stub ad server. Each test builds an AdModel
 * from JSON whose image, click and exposure URLs point at that server. It renders the model into a
 * real activity with a 320x50 dp slot. It then checks the inflated view, the events that Events
 * records, the intents started and how often the server was hit. Rendering and image loading
 * finish asynchronously, so tests drive the main looper until an expected event or hit count
 * appears, and only then assert.
 */
package ad.banner.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.idleFor;
import static testing.MainLooper.idleUntil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jd.ad.sdk.R;
import com.jd.ad.sdk.adapter.banner.view.JadBannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ad.sdk.core.internal.gateway.event.AdEventListener;
import ad.sdk.core.internal.model.AdSlot;
import ad.sdk.core.internal.model.entity.AdModel;
import adserver.StubAdServer;

/**
 * Robolectric supplies real views, a main looper and activity shadows inside a JVM test.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {
    private StubAdServer server;
    private Activity activity;
    /**
     * Type 2 is BANNER in AdType's numbering; 320x50 is in dp, so the expected pixel size depends
     * on the activity's density.
     */
    private final AdSlot slot = new AdSlot(2, 320, 50);
    private final Events events = new Events();

    /** Records what the listener hears, as "kind:model-index" or "error:code". */
    class Events implements AdEventListener {
        /**
         * heard and models are parallel lists: entry i of heard names the event whose model is
         * models[i]. An index found in one list therefore reads its partner from the other.
         */
        final List<String> heard = new ArrayList<>();
        final List<AdModel> models = new ArrayList<>();

        private void add(String kind, AdModel model) {
            heard.add(kind);
            models.add(model);
        }

        @Override
        public void onAdExposed(View view, AdModel model) {
            add("exposed", model);
        }

        @Override
        public void onAdClicked(View view, AdModel model) {
            add("clicked", model);
        }

        @Override
        public void onAdClosed(View view, AdModel model) {
            add("closed", model);
        }

        @Override
        public void onAdLoaded(View view, AdModel model) {
            add("loaded", model);
        }

        @Override
        public void onAdError(View view, AdModel model, int code, String message) {
            // Errors are recorded by code alone, so the error-path test can compare the whole
            // sequence as strings.
            add("error:" + code, model);
        }
    }

    /**
     * Each test gets a fresh stub server and a fully set-up activity, so hit counts start at zero
     * and no intent has been started.
     */
    @Before
    public void setUp() throws Exception {
        server = new StubAdServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AdModel model(String creative) throws Exception {
        // A null creative gives a response with no units, {"response":{"units":[]}}; any other
        // creative gives one unit holding exactly that creative.
        String units = creative == null ? "[]" : "[{\"content\":{\"creatives\":[" + creative + "]}}]";
        return AdModel.parse("{\"response\":{\"units\":" + units + "}}");
    }

    private AdModel adWithImage(String imagePath) throws Exception {
        // The click and exposure URLs carry a __TS__ placeholder in the query. Later tests expect
        // it to be replaced by digits or kept, depending on the call.
        return model("{\"images\":[{\"url\":\"" + server.url(imagePath) + "\"}],"
                + "\"clickUrls\":[\"" + server.url("/track/click?ts=__TS__") + "\"],"
                + "\"exposureUrls\":[\"" + server.url("/track/show?ts=__TS__") + "\"]}");
    }

    /**
     * The listener is set before rendering, so load and error events from the render are recorded.
     */
    private BannerAdView rendered(AdModel model) {
        BannerAdView banner = new BannerAdView(model);
        banner.setAdListener(events);
        banner.renderAd(activity, slot);
        return banner;
    }

    private ImageView pageImage(BannerAdView banner) {
        JadBannerView pager = (JadBannerView) banner.getView().findViewById(R.id.jad_xbanner);
        // Fails unless the pager holds exactly one page, then reads that page's image view.
        assertEquals(1, pager.getChildCount());
        return (ImageView) pager.getChildAt(0).findViewById(R.id.jad_image);
    }

    @Test
    public void renderAdInflatesSizesAndShowsTheImage() throws Exception {
        AdModel model = adWithImage("/images/render.png");
        BannerAdView banner = rendered(model);
        // Loading is asynchronous, so this waits for the loaded event before inspecting the view.
        idleUntil(() -> events.heard.contains("loaded"));

        View view = banner.getView();
        assertNotNull(view.findViewById(R.id.jad_xbanner));
        float density = activity.getResources().getDisplayMetrics().density;
        // The expected pixels follow ScreenUtils.dp2px rounding: at density 2 this is 640 wide and
        // 100 high.
        assertEquals((int) (320 * density + 0.5f), view.getLayoutParams().width);
        assertEquals((int) (50 * density + 0.5f), view.getLayoutParams().height);
        assertTrue(pageImage(banner).getDrawable() instanceof BitmapDrawable);
        // The loaded event must carry the very model instance given to the constructor.
        assertSame(model, events.models.get(events.heard.indexOf("loaded")));
        // Exactly one image request per render.
        assertEquals(1, server.hits("/images/render.png"));
    }

    @Test
    public void attachToHoldsOnlyTheBannerAndReportsExposure() throws Exception {
        BannerAdView banner = rendered(adWithImage("/images/attach.png"));
        FrameLayout container = new FrameLayout(activity);
        // A placeholder child that attachTo is expected to remove.
        container.addView(new View(activity));
        activity.setContentView(container);

        banner.attachTo(activity, container);
        // Only the banner's view remains; the placeholder is gone.
        assertEquals(1, container.getChildCount());
        assertSame(banner.getView(), container.getChildAt(0));
        idleUntil(() -> events.heard.contains("exposed"));
        // Advances the main looper one more second; after that the page image must have a non-zero
        // width.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(pageImage(banner).getWidth() > 0);
    }

    @Test
    public void clickReportsAndOpensTheLandingPage() throws Exception {
        AdModel model = adWithImage("/images/click.png");
        BannerAdView banner = rendered(model);
        ((ViewGroup) banner.getView().findViewById(R.id.jad_xbanner)).getChildAt(0).performClick();

        // Clicking the first page reports the rendered model.
        assertSame(model, events.models.get(events.heard.indexOf("clicked")));
        // The click also starts a VIEW intent for the landing page, read from the activity's
        // shadow.
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        String url = landing.getData().toString();
        // The __TS__ placeholder must have become a run of digits, e.g. ts=12345.
        assertTrue(url, url.matches(".*/track/click\\?ts=\\d+"));
    }

    @Test
    public void showAdBindsThePageToTheOtherModel() throws Exception {
        BannerAdView banner = rendered(adWithImage("/images/first.png"));
        // Waits until the first render has set the banner's firstDrawable field.
        idleUntil(() -> banner.firstDrawable != null);
        // Kept to prove that the page image changes after showAd.
        Object before = pageImage(banner).getDrawable();

        AdModel other = adWithImage("/images/other.png");
        banner.showAd(activity, slot, other);
        // Waits for any event carrying the other model; the next assertion requires that event to
        // be a load, not an error.
        idleUntil(() -> events.models.contains(other));

        assertEquals("loaded", events.heard.get(events.models.indexOf(other)));
        assertNotSame(before, pageImage(banner).getDrawable());
        // firstDrawable must follow the newest model's image, not keep the first one.
        assertSame(banner.firstDrawable, pageImage(banner).getDrawable());
        assertEquals(1, server.hits("/images/other.png"));
    }

    @Test
    public void loadImageFetchesAheadSoRenderMakesNoSecondRequest() throws Exception {
        BannerAdView banner = new BannerAdView(adWithImage("/images/ahead.png"));
        // Starts the image fetch before any render, while no listener is set yet.
        banner.loadImage(activity);
        idleUntil(() -> server.hits("/images/ahead.png") == 1);
        // Idles a further 200 ms after the hit, so the fetch can complete before the render
        // starts.
        idleFor(200);

        banner.setAdListener(events);
        banner.renderAd(activity, slot);
        idleUntil(() -> events.heard.contains("loaded"));
        // Still one hit: the render is expected to reuse the fetched image rather than request it
        // again.
        assertEquals(1, server.hits("/images/ahead.png"));
    }

    @Test
    public void clickAndExposureUrlsOfTheFirstCreative() throws Exception {
        // No model is needed at construction, because the URL getters take the model as an
        // argument.
        BannerAdView banner = new BannerAdView(null);
        AdModel model = adWithImage("/images/urls.png");

        // Click URLs come back exactly as in the JSON, with the placeholder intact.
        assertEquals(Arrays.asList(server.url("/track/click?ts=__TS__")), Arrays.asList(banner.getClickUrls(model)));
        String[] exposure = banner.getExposureUrls(model);
        assertEquals(1, exposure.length);
        // Exposure URLs, unlike click URLs, have __TS__ replaced by digits.
        assertTrue(exposure[0], exposure[0].matches(".*/track/show\\?ts=\\d+"));
        // With no units there is no creative, and both getters return null rather than an empty
        // array.
        assertNull(banner.getClickUrls(model(null)));
        assertNull(banner.getExposureUrls(model(null)));
    }

    @Test
    public void destroyStopsTheEvents() throws Exception {
        BannerAdView banner = rendered(adWithImage("/images/destroy.png"));
        // Destroyed straight after the render, while the image fetch may still be running.
        banner.destroy();
        // The fetch still reaches the server; the further 300 ms gives any late result time to
        // arrive.
        idleUntil(() -> server.hits("/images/destroy.png") > 0);
        idleFor(300);
        // After destroy no event may reach the listener, not even loaded or error; the failure
        // message shows what was heard.
        assertTrue(events.heard.toString(), events.heard.isEmpty());
        // destroy also drops the view.
        assertNull(banner.getView());
    }

    @Test
    public void errorCodesOfTheRenderPath() throws Exception {
        // An activity that is finishing, used for the first error code.
        Activity finishing = Robolectric.buildActivity(Activity.class).setup().get();
        finishing.finish();
        BannerAdView banner = new BannerAdView(adWithImage("/images/a.png"));
        banner.setAdListener(events);
        banner.renderAd(finishing, slot);
        // A null model, no units, no images, an empty image URL and a missing.gif image follow,
        // each on a fresh banner.
        rendered(null);
        rendered(model(null));
        rendered(model("{\"images\":[]}"));
        rendered(model("{\"images\":[{\"url\":\"\"}]}"));
        rendered(model("{\"images\":[{\"url\":\"" + server.url("/images/missing.gif") + "\"}]}"));
        // Ends only once error:20077 has been heard at least twice, since lastIndexOf exceeds
        // indexOf only with two or more occurrences; it is the last code expected.
        idleUntil(() -> events.heard.lastIndexOf("error:20077") > events.heard.indexOf("error:20077"));

        // The six renders must produce exactly these ten events, in this order.
        assertEquals(Arrays.asList("error:20073", "error:20074", "error:20074", "error:20074",
                "error:20075", "error:20075", "error:20076", "error:20076", "error:20077", "error:20077"), events.heard);
        assertFalse(events.heard.contains("loaded"));
    }
}
