/*
 * Builds a vertical layout holding a banner container and a native area made of a title and a
 * close button. It stores an app id and the gateway URL in the SDK, then starts four independent
 * asynchronous operations: a banner request, a native request, a feedback post and a file
 * download. Their results land in the public fields banner, tracker and downloaded, which Example
 * polls.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.ad.sdk.core.an.JadNativeAd;
import com.jd.ad.sdk.core.an.JadNativeAdCallback;
import com.jd.ad.sdk.core.an.JadNativeAdInteractionListener;
import com.jd.ad.sdk.model.JadNativeSlot;
import com.jd.ad.sdk.model.error.JadError;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import ad.banner.render.BannerAdView;
import ad.gateway.request.AdListener;
import ad.gateway.request.GwAdLoader;
import ad.gateway.sdk.core.bean.type.AdType;
import ad.gateway.sdk.core.manager.SdkManager;
import ad.gateway.sdk.core.manager.storage.ConfigStore;
import ad.gateway.sdk.core.model.AdSlot;
import ad.gateway.sdk.core.model.config.SdkSettings;
import ad.sdk.core.internal.gateway.event.AdEventListener;
import ad.sdk.core.internal.model.entity.AdModel;
import mobi.melvono.dsp.http.Callback;
import mobi.melvono.dsp.http.VolleyHttps;
import nativead.click.NativeAdTracker;

/**
 * The host app's part: sets the SDK up against the ad server whose base URL comes in the "server"
 * extra, shows a banner and a native ad in its own views, posts and downloads a file, and prints
 * every callback.
 */
public class ExampleActivity extends Activity {
    /**
     * Public so Example can click these views and poll the result fields.
     */
    public FrameLayout bannerContainer;
    public LinearLayout nativeContainer;
    public TextView nativeTitle;
    public Button nativeClose;
    public BannerAdView banner;
    public NativeAdTracker tracker;
    /**
     * Set only in the download's onResponse; it stays false if the download fails.
     */
    public boolean downloaded;

    /**
     * The "[example]" prefix picks these lines out of the rest of the test output.
     */
    static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String server = getIntent().getStringExtra("server");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        bannerContainer = new FrameLayout(this);
        nativeContainer = new LinearLayout(this);
        nativeTitle = new TextView(this);
        nativeTitle.setText("Sponsored");
        nativeClose = new Button(this);
        nativeClose.setText("Close");
        nativeContainer.addView(nativeTitle);
        nativeContainer.addView(nativeClose);
        root.addView(bannerContainer);
        root.addView(nativeContainer);
        // The content view is set before any request, so the native container is already attached
        // when its tracker is built; NativeAdTrackerTest shows that an unattached container is not
        // reported visible.
        setContentView(root);

        ConfigStore.INSTANCE.put("AppId", "example-app");
        // Must come before the requests below; GwAdLoaderTest shows that every request fails with
        // an error code when no settings are set.
        SdkManager.setSdkSettings(new SdkSettings(server + "/gateway", 5000));

        GwAdLoader.getInstance().requestAd(this, new AdSlot("1001"), new AdListener() {
            @Override
            public void onAdLoaded(AdModel model) {
                print("banner ad loaded");
                // The banner view is created only once the model arrives, so banner stays null if
                // the request fails.
                banner = new BannerAdView(model);
                banner.setAdListener(bannerEvents);
                banner.renderAd(ExampleActivity.this, new ad.sdk.core.internal.model.AdSlot(2, 320, 50));
                banner.attachTo(ExampleActivity.this, bannerContainer);
            }

            @Override
            public void onError(int code, String message) {
                print("banner request failed: " + code + " " + message);
            }
        }, "example-banner");

        // Placement "1002" matches the tracking paths that Example counts; NativeAdTrackerTest's
        // ad(int skipTime) passes its skip time in this last position, and with 2 hears ticks 2,
        // 1, 0.
        JadNativeSlot nativeSlot = new JadNativeSlot("1002", 4, 320, 180, false, 5);
        GwAdLoader.getInstance().requestNativeAd(this, nativeSlot, new JadNativeAdCallback() {
            @Override
            public void nativeAdDidLoad(JadNativeAd ad) {
                print("native ad loaded: " + ad.getItems().size() + " item(s)");
                // nativeTitle is the only click view and nativeClose the only close view; the
                // tracker reports to nativeEvents.
                tracker = new NativeAdTracker(nativeContainer, Collections.<View>singletonList(nativeTitle),
                        Collections.<View>singletonList(nativeClose), nativeEvents, ad);
            }

            @Override
            public void nativeAdDidFail(JadNativeAd ad, JadError error) {
                print("native request failed: " + error.getCode() + " " + error.getMessage());
            }
        }, "example-native", AdType.FEED);

        // The body is passed as plain JSON; VolleyHttpsTest shows that post sends it encrypted.
        VolleyHttps.getInstance(this).post(server + "/echo/feedback", "{\"liked\":true}", new Callback() {
            @Override
            public void onResponse(String response) {
                print("post answered: " + response);
            }

            @Override
            public void onFailure(String error) {
                print("post failed: " + error);
            }
        });
        // The timestamp gives a new URL on each run; VolleyHttpsTest shows that a second download
        // of an already stored URL never reaches the server.
        VolleyHttps.getInstance(this).downloadFile(server + "/files/intro-" + System.currentTimeMillis() + ".mp4",
                new VolleyHttps.ResultCallback<File>() {
                    @Override
                    public void onError(String error) {
                        print("download failed: " + error);
                    }

                    @Override
                    public void onResponse(File file) {
                        print("downloaded " + file.length() + " bytes to " + file);
                        downloaded = true;
                    }

                    @Override
                    public void onProgress(double total, double current) {
                    }
                });
    }

    /**
     * Field initializers run during construction, before onCreate, so bannerEvents and
     * nativeEvents already exist when the callbacks above use them.
     */
    private final AdEventListener bannerEvents = new AdEventListener() {
        @Override
        public void onAdExposed(View view, AdModel model) {
            print("banner exposed");
        }

        @Override
        public void onAdClicked(View view, AdModel model) {
            print("banner clicked");
        }

        @Override
        public void onAdClosed(View view, AdModel model) {
            print("banner closed");
        }

        @Override
        public void onAdLoaded(View view, AdModel model) {
            print("banner image loaded");
        }

        @Override
        public void onAdError(View view, AdModel model, int code, String message) {
            print("banner error " + code + ": " + message);
        }
    };

    private final JadNativeAdInteractionListener nativeEvents = new JadNativeAdInteractionListener() {
        @Override
        public void nativeAdBecomeVisible(JadNativeAd ad) {
            print("native ad visible");
        }

        @Override
        public void nativeAdDidClick(JadNativeAd ad, View view) {
            print("native ad clicked");
        }

        @Override
        public void nativeAdDidClose(JadNativeAd ad, View view) {
            print("native ad closed");
        }
    };
}
