/*
 * Adds a deadline to the base handling and uses REWARD's codes: a successful answer that arrives
 * more than interval milliseconds after startTime becomes an error, while failures take the base
 * path unchanged.
 */
package ad.gateway.request;

import android.app.Activity;

import java.lang.ref.WeakReference;

import ad.gateway.sdk.core.bean.type.AdType;

/** The answer to requestAdWithTimeout: an answer later than the interval is an error. */
public class TimeoutAdRequestCallback extends AdRequestCallback {
    private final int interval;

    public TimeoutAdRequestCallback(GwAdLoader loader, long startTime, String requestId, int positionId,
                                    AdListener listener, WeakReference<Activity> activityRef, int interval) {
        super(loader, AdType.REWARD, startTime, requestId, listener, positionId, activityRef);
        this.interval = interval;
    }

    @Override
    public void onSuccess(String body) {
        // For example, with interval 3000 an answer after 3500ms fails, while one after exactly
        // 3000ms still passes.
        if (System.currentTimeMillis() - startTime > interval) {
            fail("no answer within " + interval + "ms");
            return;
        }
        super.onSuccess(body);
    }
}
