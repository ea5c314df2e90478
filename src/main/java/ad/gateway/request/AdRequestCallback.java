/*
 * Handles the gateway's answer to one ad request. onSuccess rejects a finished or collected
 * activity, parses the body into an AdModel and rejects a model without units; it then logs a load
 * event with the elapsed time and calls deliver. Every failure, including onFailure, goes through
 * fail, which logs an error event with the format's error code and calls deliverError. Subclasses
 * change the format, or override deliver and deliverError to answer a different callback.
 */
package ad.gateway.request;

import android.app.Activity;

import org.json.JSONException;

import java.lang.ref.WeakReference;

import ad.gateway.sdk.core.bean.type.AdType;
import ad.gateway.sdk.core.net.call.RequestCallback;
import ad.gateway.sdk.core.report.EventReporter;
import ad.sdk.core.internal.model.entity.AdModel;

/**
 * Turns the gateway's answer to requestAd into an AdModel for the listener, or into an error with
 * the request error code of the ad type: the request failed, the activity is gone, the answer is
 * not an ad model or holds no ad.
 */
public class AdRequestCallback implements RequestCallback {
    protected final GwAdLoader loader;
    protected final AdType format;
    protected final long startTime;
    protected final String requestId;
    protected final AdListener listener;
    protected final int positionId;
    /**
     * Held weakly so that a pending request does not keep the activity alive; a null reference
     * turns off the activity check in onSuccess.
     */
    protected final WeakReference<Activity> activityRef;

    public AdRequestCallback(GwAdLoader loader, long startTime, String requestId, AdListener listener,
                             int positionId, WeakReference<Activity> activityRef) {
        // Requests built with this constructor report under BANNER's codes.
        this(loader, AdType.BANNER, startTime, requestId, listener, positionId, activityRef);
    }

    protected AdRequestCallback(GwAdLoader loader, AdType format, long startTime, String requestId,
                                AdListener listener, int positionId, WeakReference<Activity> activityRef) {
        this.loader = loader;
        this.format = format;
        this.startTime = startTime;
        this.requestId = requestId;
        this.listener = listener;
        this.positionId = positionId;
        this.activityRef = activityRef;
    }

    @Override
    public void onSuccess(String body) {
        // This check runs first, so an answer that arrives after the activity finished or was
        // collected becomes an error without being parsed.
        if (activityRef != null && (activityRef.get() == null || activityRef.get().isFinishing())) {
            fail("Activity is null or destroyed");
            return;
        }
        AdModel model;
        try {
            model = AdModel.parse(body);
        } catch (JSONException e) {
            fail(e.getMessage());
            return;
        }
        if (model.getResponse().getUnits().isEmpty()) {
            fail("no ad");
            return;
        }
        // The elapsed time is measured up to now; for example, startTime 1000 and now 1250 log "in
        // 250ms".
        EventReporter.logEvent(requestId, EventReporter.STATUS_LOAD, GwAdLoader.getRequestSuccessCode(loader, format),
                "gw ad loaded for position " + positionId + " in " + (System.currentTimeMillis() - startTime) + "ms");
        deliver(model);
    }

    @Override
    public void onFailure(int code, String message) {
        fail(message);
    }

    /**
     * Every failure path ends here, so the logged error code always matches the one the listener
     * receives.
     */
    protected void fail(String message) {
        int code = GwAdLoader.getRequestErrorCode(loader, format);
        EventReporter.logEvent(requestId, EventReporter.STATUS_ERROR, code, message);
        deliverError(code, message);
    }

    protected void deliver(AdModel model) {
        listener.onAdLoaded(model);
    }

    protected void deliverError(int code, String message) {
        listener.onError(code, message);
    }
}
