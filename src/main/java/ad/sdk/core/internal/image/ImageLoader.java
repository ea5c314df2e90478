package ad.sdk.core.internal.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.sdk.core.internal.image.request.options.ImageOptions;
import mobi.melvono.dsp.utils.MainHandler;

/**
 * Loads ad images over Volley and keeps the decoded bitmaps in memory, so that an image loaded or
 * preloaded once is served again without a request. Targets are told on the main thread.
 */
public class ImageLoader {
    /**
     * LruCache counts entries by default, so this holds up to 16 bitmaps and drops the least
     * recently used first.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(16);
    /** Targets waiting for each URL in flight; used on the main thread only. */
    private static final Map<String, List<Target>> PENDING = new HashMap<>();
    /**
     * Created once on first use, from the first loader's application context.
     */
    private static RequestQueue queue;

    private final Context context;
    private String url;
    private ImageOptions options = ImageOptions.DEFAULT;

    public interface Target {
        void onLoaded(Drawable drawable);

        void onFailed(String message);
    }

    private ImageLoader(Context context) {
        // The application context, so the loader does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader apply(ImageOptions options) {
        this.options = options;
        return this;
    }

    /** Fetches the image into the cache only. */
    public void preload() {
        // A null target is queued like any other and skipped on delivery.
        into(null);
    }

    public void into(final Target target) {
        final Bitmap cached = CACHE.get(url);
        if (cached != null) {
            if (target != null) {
                // A cache hit still goes through MainHandler, so the target hears on the main
                // thread.
                MainHandler.getInstance().run(() -> target.onLoaded(new BitmapDrawable(context.getResources(), cached)));
            }
            return;
        }
        // A load of a URL already in flight waits for that request instead of sending another.
        List<Target> waiting = PENDING.get(url);
        if (waiting != null) {
            waiting.add(target);
            return;
        }
        waiting = new ArrayList<>();
        waiting.add(target);
        PENDING.put(url, waiting);
        queue().add(new ImageRequest(url, bitmap -> {
            // The bitmap is cached before the waiters are told, so a load started from inside
            // onLoaded finds it.
            CACHE.put(url, bitmap);
            // Removing the entry ends the in-flight state. Each waiter gets its own drawable over
            // the shared bitmap.
            for (Target waiter : PENDING.remove(url)) {
                if (waiter != null) {
                    waiter.onLoaded(new BitmapDrawable(context.getResources(), bitmap));
                }
            }
        }, options.maxWidth, options.maxHeight, Bitmap.Config.ARGB_8888, error -> {
            // Failures are not cached, so the next into for this URL sends a new request.
            for (Target waiter : PENDING.remove(url)) {
                if (waiter != null) {
                    waiter.onFailed("image load failed: " + url);
                }
            }
        }));
    }

    private synchronized RequestQueue queue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        return queue;
    }
}
