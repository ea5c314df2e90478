/*
 * Sends ad requests as HTTP POSTs to a URL looked up per placement and reports their progress
 * through EventReporter. Each request method checks that the Activity exists and is not finishing
 * and that the URL is non-empty, and fails early with a code if not. It then builds the body, sets
 * timeouts from SdkSettings, attaches a callback object that receives this loader and the start
 * time, executes on HttpExecutor and logs a start event. Private tables map an AdType ordinal to
 * the codes the native path reports. The load methods only record slot sizes and report events,
 * and build no gateway request.
 */
package ad.gateway.request;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jd.ad.sdk.core.an.JadNativeAdCallback;
import com.jd.ad.sdk.model.JadNativeSlot;
import com.jd.ad.sdk.model.error.JadErrorBuilder;

import java.lang.ref.WeakReference;

import ad.gateway.sdk.core.bean.AdTypeConverter;
import ad.gateway.sdk.core.bean.type.AdType;
import ad.gateway.sdk.core.bean.type.Source;
import ad.gateway.sdk.core.http.HttpExecutor;
import ad.gateway.sdk.core.http.RequestConfigFactory;
import ad.gateway.sdk.core.manager.SdkManager;
import ad.gateway.sdk.core.manager.storage.ConfigStore;
import ad.gateway.sdk.core.model.AdSlot;
import ad.gateway.sdk.core.model.config.SdkSettings;
import ad.gateway.sdk.core.net.AdRequestHelper;
import ad.gateway.sdk.core.net.HttpRequests;
import ad.gateway.sdk.core.net.PostBody;
import ad.gateway.sdk.core.net.RequestConfig;
import ad.gateway.sdk.core.net.call.RequestBuilder;
import ad.gateway.sdk.core.report.EventReporter;
import ad.gateway.sdk.core.util.PlacementUtils;

/**
 * <p>Sends ad requests to the gateway and reports their progress.</p>
 */
public class GwAdLoader implements AdLoader {

    /**
     * Returns the instance held by SingletonHolder, which is created when that holder class is
     * initialised, at the latest on the first call here.
     */
    public static GwAdLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    static class SingletonHolder {
        public static GwAdLoader INSTANCE = new GwAdLoader();
    }

    /**
     * Reads the settings from SdkManager on every call instead of caching them, so each request
     * uses the request timeout current at that moment.
     */
    private SdkSettings getSettings() {
        return SdkManager.getSdkSettings();
    }

    // Codes below are chosen by the ordinal of the ad type; other types map to -1.

    public static int getRequestErrorCode(GwAdLoader loader, AdType format) {
        // Static bridge to the private requestErrorCode table; it needs a loader instance because
        // the table is an instance method. For an AdType whose ordinal is 2 this returns 30005.
        return loader.requestErrorCode(format);
    }

    /**
     * Same bridge for requestSuccessCode: ordinal 2 gives 30004 and ordinal 5 gives 30001.
     */
    public static int getRequestSuccessCode(GwAdLoader loader, AdType format) {
        return loader.requestSuccessCode(format);
    }

    /**
     * Code used when requestNativeAd throws. Ordinals 2, 5, 1 and 4 give 20029, 20001, 20042 and
     * 20043, the same numbers that requestAd, requestAdWithTimeout, requestAdWithType and
     * requestAdWithListener hard-code in their catch blocks. format must be non-null, because
     * ordinal() is called on it.
     */
    private int splashErrorCode(AdType format) {
        int errorCode = -1;
        switch (format.ordinal()) {
            case 1:
                errorCode = 20042;
                break;
            case 2:
                errorCode = 20029;
                break;
            case 4:
                errorCode = 20043;
                break;
            case 5:
                errorCode = 20001;
                break;
            default:
                break;
        }
        return errorCode;
    }

    /**
     * Code for a missing or finishing Activity on the native path. Ordinal 2 gives 20046, the code
     * requestAd reports for the same check, and ordinal 5 gives 20044, as in requestAdWithTimeout.
     */
    private int nativeErrorCode(AdType format) {
        int errorCode = -1;
        switch (format.ordinal()) {
            case 1:
                errorCode = 20048;
                break;
            case 2:
                errorCode = 20046;
                break;
            case 4:
                errorCode = 20050;
                break;
            case 5:
                errorCode = 20044;
                break;
            default:
                break;
        }
        return errorCode;
    }

    /**
     * For each ordinal, the start, success and error codes are three consecutive numbers. Ordinal
     * 1 gives 30006, 30007 and 30008 from requestStartCode, requestSuccessCode and this method,
     * and ordinal 4 gives 30009, 30010 and 30011.
     */
    private int requestErrorCode(AdType format) {
        int errorCode = -1;
        switch (format.ordinal()) {
            case 1:
                errorCode = 30008;
                break;
            case 2:
                errorCode = 30005;
                break;
            case 4:
                errorCode = 30011;
                break;
            case 5:
                errorCode = 30002;
                break;
            default:
                break;
        }
        return errorCode;
    }

    /**
     * Start code that requestNativeAd logs once its request is dispatched; ordinal 4 gives 30009,
     * the value requestAdWithListener logs at the same point.
     */
    private int requestStartCode(AdType format) {
        int errorCode = -1;
        switch (format.ordinal()) {
            case 1:
                errorCode = 30006;
                break;
            case 2:
                errorCode = 30003;
                break;
            case 4:
                errorCode = 30009;
                break;
            case 5:
                errorCode = 30000;
                break;
            default:
                break;
        }
        return errorCode;
    }

    /**
     * Success code, reachable from outside through getRequestSuccessCode; ordinals 0 and 3 fall
     * through to -1 here, as they do in every table in this class.
     */
    private int requestSuccessCode(AdType format) {
        int errorCode = -1;
        switch (format.ordinal()) {
            case 1:
                errorCode = 30007;
                break;
            case 2:
                errorCode = 30004;
                break;
            case 4:
                errorCode = 30010;
                break;
            case 5:
                errorCode = 30001;
                break;
            default:
                break;
        }
        return errorCode;
    }

    /**
     * Code for an empty request URL on the native path; each value is one above the
     * nativeErrorCode value for the same ordinal, for example 20048 and 20049 for ordinal 1.
     */
    private int requestUrlErrorCode(AdType format) {
        int errorCode = -1;
        switch (format.ordinal()) {
            case 1:
                errorCode = 20049;
                break;
            case 2:
                errorCode = 20047;
                break;
            case 4:
                errorCode = 20051;
                break;
            case 5:
                errorCode = 20045;
                break;
            default:
                break;
        }
        return errorCode;
    }

    /**
     * Records the slot size and reports it under the AN source, with the app id read from
     * ConfigStore; requestNativeAd calls this after dispatching its request.
     */
    public void loadAdWithSize(String requestId, String pid, AdType format, int width, int height) {
        String appId = ConfigStore.INSTANCE.get("AppId", String.class);
        Source source = Source.AN;
        int positionId = PlacementUtils.getPositionId(pid);
        // SlotSizeRecorder.record takes height before width, the reverse of this method's
        // parameter order.
        SlotSizeRecorder.record(format, pid, height, width);

        EventReporter.reportAdSize(appId, requestId, pid, source, format, positionId, width, height, -1);
    }

    /**
     * Differs from loadAdWithSize only in reporting through reportAdSizeStatus, with STATUS_LOAD
     * as the status and the fixed code -700.
     */
    public void loadAdWithSizeAndTimeout(String requestId, String ad_position, AdType format, int width, int height) {
        int slotType = EventReporter.STATUS_LOAD;
        int position = PlacementUtils.getPositionId(ad_position);
        String appId = ConfigStore.INSTANCE.get("AppId", String.class);
        Source source = Source.AN;
        SlotSizeRecorder.record(format, ad_position, height, width);
        EventReporter.reportAdSizeStatus(requestId, slotType, -700, position, appId, ad_position, source, format, width, height, -1);
    }

    /**
     * Reports only a load event for the placement; unlike the two size methods it records no size.
     */
    public void loadAd(String requestId, String pid, AdType format) {
        EventReporter.reportAdLoad(
                ConfigStore.INSTANCE.get("AppId", String.class),
                requestId,
                pid,
                Source.AN,
                format,
                PlacementUtils.getPositionId(pid)
        );
    }

    /**
     * Generic request path that validates the Activity and URL, then posts the slot's request body
     * and routes the response to AdRequestCallback. Its codes 20046, 20047, 30003 and 20029 are
     * the values the tables give for ordinal 2.
     */
    @Override
    public void requestAd(Activity mContext,
                          @NonNull AdSlot adSlot,
                          @NonNull AdListener callback,
                          String mRequestId) {
        try {

            // Computed before the Activity check, so a failure here already lands in the catch
            // block and is reported as 20029.
            int mPositionId = PlacementUtils.getPositionId(adSlot.getPlacementId());
            //Check activity status
            final WeakReference<Activity> mContextRef = new WeakReference<>(mContext);
            // Only the weak reference reaches AdRequestCallback, so a pending request does not by
            // itself keep the Activity reachable; a finishing Activity is rejected before any
            // network work.
            if (mContextRef.get() == null || mContextRef.get().isFinishing()) {
                //Callback to publisher
                String message = "Activity is null or destroyed";
                // Logged under the caller's request id, then the listener gets the same code and
                // message and the method returns without sending anything.
                EventReporter.logEvent(mRequestId, EventReporter.STATUS_ERROR, 20046, message);
                callback.onError(20046, message);
                return;
            }

            //Check url
            String mRequestUrl = AdRequestHelper.getRequestUrl(adSlot.getPlacementId());
            // A null or empty URL for the placement ends the request here with 20047.
            if (TextUtils.isEmpty(mRequestUrl)) {
                EventReporter.logEvent(mRequestId, EventReporter.STATUS_ERROR, 20047, "url is null");
                callback.onError(20047, "url is null");
                return;
            }

            //Construct request parameters
            SdkSettings settings = getSettings();

            // Body construction can throw; any exception from here to the final log is caught
            // below and reported as 20029.
            byte[] requestParams = AdRequestHelper.buildRequestBody(mContextRef.get(), adSlot, mRequestId);

            PostBody request = new PostBody(requestParams);

            //Get startTime
            final long startTime = System.currentTimeMillis();

            //Obtain unified request configuration
            RequestConfig requestConfig = RequestConfigFactory.create();

            // The start time above is taken after the body is built, so any duration the callback
            // derives from it leaves out body construction.
            RequestBuilder builder = HttpRequests.post();

            builder.url(mRequestUrl);
            builder.body(request);
            builder.config(requestConfig);
            // The same SdkSettings timeout, narrowed to int by the cast, is used for both
            // connecting and reading.
            builder.connectTimeout((int) settings.getRequestTimeout());
            builder.readTimeout((int) settings.getRequestTimeout());
            builder.callback(new AdRequestCallback(
                    this,
                    startTime, mRequestId,
                    callback,
                    mPositionId,
                    mContextRef
            ));
            // Dispatches on the shared HttpExecutor; the start event below is logged after
            // dispatch, not after a response arrives.
            builder.execute(HttpExecutor.getInstance());

            EventReporter.logEvent(mRequestId, EventReporter.STATUS_REQUEST, 30003, "start to request gw ad really");
        } catch (Exception e) {

            // Any exception in the steps above reaches the listener as 20029 and is logged under
            // DEFAULT_REQUEST_ID rather than mRequestId.
            callback.onError(20029, e.getMessage());
            EventReporter.logEvent(
                    EventReporter.DEFAULT_REQUEST_ID,
                    EventReporter.STATUS_ERROR,
                    20029,
                    e.getMessage());
        }
    }

    /**
     * Same flow as requestAd with codes 20044, 20045, 30000 and 20001, the table values for
     * ordinal 5. interval is only passed on to TimeoutAdRequestCallback.
     */
    @Override
    public void requestAdWithTimeout(Activity mContext,
                          int interval,
                          @NonNull AdSlot adSlot,
                          @NonNull AdListener callback,
                          String mRequestId) {
        try {
            int mPositionId = PlacementUtils.getPositionId(adSlot.getPlacementId());
            //Check activity status
            final WeakReference<Activity> mContextRef = new WeakReference<>(mContext);
            if (mContextRef.get() == null || mContextRef.get().isFinishing()) {
                String message = "Activity is null or destroyed";
                EventReporter.logEvent(mRequestId, EventReporter.STATUS_ERROR, 20044, message);
                callback.onError(20044, message);
                return;
            }

            //Check url
            String mRequestUrl = AdRequestHelper.getRequestUrl(adSlot.getPlacementId());
            if (TextUtils.isEmpty(mRequestUrl)) {
                EventReporter.logEvent(mRequestId, EventReporter.STATUS_ERROR, 20045, "url is null");
                callback.onError(20045, "url is null");
                return;
            }
            //Construct request parameters
            SdkSettings settings = getSettings();

            byte[] requestParams = AdRequestHelper.buildRequestBody(mContextRef.get(), adSlot, mRequestId);

            PostBody request = new PostBody(requestParams);

            //Get startTime
            final long startTime = System.currentTimeMillis();

            //Obtain unified request configuration
            RequestConfig requestConfig = RequestConfigFactory.create();

            RequestBuilder builder = HttpRequests.post();

            builder.url(mRequestUrl);
            builder.body(request);
            builder.config(requestConfig);
            builder.connectTimeout((int) settings.getRequestTimeout());
            builder.readTimeout((int) settings.getRequestTimeout());
            // The argument order differs from AdRequestCallback: the position id comes before the
            // listener, and interval is appended at the end.
            builder.callback(new TimeoutAdRequestCallback(
                    this,
                    startTime, mRequestId,
                    mPositionId,
                    callback, mContextRef, interval));
            builder.execute(HttpExecutor.getInstance());

            EventReporter.logEvent(mRequestId, EventReporter.STATUS_REQUEST, 30000, "start to request gw ad really");
        } catch (Exception e) {

            callback.onError(20001, e.getMessage());
            EventReporter.logEvent(
                    EventReporter.DEFAULT_REQUEST_ID,
                    EventReporter.STATUS_ERROR,
                    20001,
                    e.getMessage());
        }
    }

    /**
     * Delegates with formatType fixed at 5, so it shares requestAdWithType's checks, codes and
     * callback.
     */
    @Override
    public void requestAdDefault(Activity mContext,
                                 @NonNull AdSlot adSlot,
                                 @NonNull TypedAdListener callback,
                                 String mRequestId) {
        requestAdWithType(mContext, adSlot, callback, 5, mRequestId);
    }

    /**
     * Same flow with codes 20048, 20049, 30006 and 20042, the table values for ordinal 1; the
     * response goes to TypedAdRequestCallback, which also receives the AdSlot.
     */
    @Override
    public void requestAdWithType(Activity mContext,
                                  @NonNull AdSlot adSlot,
                                  @NonNull TypedAdListener callback,
                                  int formatType,
                                  String mRequestId) {
        try {
            int mPositionId = PlacementUtils.getPositionId(adSlot.getPlacementId());
            //Check activity status
            final WeakReference<Activity> mContextRef = new WeakReference<>(mContext);
            if (mContextRef.get() == null || mContextRef.get().isFinishing()) {
                //Callback to publisher
                String message = "Activity is null or destroyed";
                EventReporter.logEvent(mRequestId, EventReporter.STATUS_ERROR, 20048, message);

                callback.onError(20048, message);
                return;
            }

            //Check url
            String mRequestUrl = AdRequestHelper.getRequestUrl(adSlot.getPlacementId());
            if (TextUtils.isEmpty(mRequestUrl)) {
                EventReporter.logEvent(mRequestId, EventReporter.STATUS_ERROR, 20049, "url is null");
                callback.onError(20049, "url is null");
                return;
            }
            //Construct request parameters
            SdkSettings settings = getSettings();

            byte[] requestParams = AdRequestHelper.buildRequestBody(mContextRef.get(), adSlot, mRequestId);

            PostBody request = new PostBody(requestParams);

            //Obtain unified request configuration
            RequestConfig requestConfig = RequestConfigFactory.create();


            //Get startTime
            final long startTime = System.currentTimeMillis();

            RequestBuilder builder = HttpRequests.post();
            builder.url(mRequestUrl);
            builder.body(request);
            builder.config(requestConfig);
            builder.connectTimeout((int) settings.getRequestTimeout());
            builder.readTimeout((int) settings.getRequestTimeout());
            // Here the callback call is chained straight into execute on the same builder.
            builder.callback(new TypedAdRequestCallback(
                    this,
                    startTime,
                    mRequestId,
                    callback,
                    mPositionId,
                    adSlot,
                    mContextRef
            )).execute(HttpExecutor.getInstance());

            EventReporter.logEvent(mRequestId, EventReporter.STATUS_REQUEST, 30006, "start to request gw ad really");
        } catch (Exception e) {
            callback.onError(20042, e.getMessage());
            EventReporter.logEvent(
                    EventReporter.DEFAULT_REQUEST_ID,
                    EventReporter.STATUS_ERROR,
                    20042,
                    e.getMessage());
        }
    }

    /**
     * Same flow with codes 20050, 20051, 30009 and 20043, the table values for ordinal 4,
     * reporting to an ExtraAdListener through ExtraAdRequestCallback.
     */
    @Override
    public void requestAdWithListener(Activity mContext,
                                      @NonNull AdSlot adSlot,
                                      @NonNull ExtraAdListener callback,
                                      String mRequestId) {
        try {
            int mPositionId = PlacementUtils.getPositionId(adSlot.getPlacementId());
            //Check activity status
            final WeakReference<Activity> mContextRef = new WeakReference<>(mContext);
            if (mContextRef.get() == null || mContextRef.get().isFinishing()) {
                //Callback to publisher
                String message = "Activity is null or destroyed";
                EventReporter.logEvent(mRequestId, EventReporter.STATUS_ERROR, 20050, message);

                callback.onError(20050, message);
                return;
            }

            //Check url
            String mRequestUrl = AdRequestHelper.getRequestUrl(adSlot.getPlacementId());
            if (TextUtils.isEmpty(mRequestUrl)) {
                EventReporter.logEvent(mRequestId, EventReporter.STATUS_ERROR, 20051, "url is null");
                callback.onError(20051, "url is null");
                return;
            }
            //Construct request parameters
            SdkSettings settings = getSettings();

            byte[] requestParams = AdRequestHelper.buildRequestBody(mContextRef.get(), adSlot, mRequestId);

            PostBody request = new PostBody(requestParams);

            //Get startTime
            final long startTime = System.currentTimeMillis();

            //Obtain unified request configuration
            RequestConfig requestConfig = RequestConfigFactory.create();

            RequestBuilder builder = HttpRequests.post();

            builder.url(mRequestUrl);
            builder.body(request);
            builder.config(requestConfig);
            builder.connectTimeout((int) settings.getRequestTimeout());
            builder.readTimeout((int) settings.getRequestTimeout());
            builder.callback(new ExtraAdRequestCallback(
                    this,
                    startTime,
                    mRequestId,
                    callback,
                    mPositionId,
                    mContextRef
            ));
            builder.execute(HttpExecutor.getInstance());

            EventReporter.logEvent(mRequestId, EventReporter.STATUS_REQUEST, 30009, "start to request gw ad really");
        } catch (Exception e) {
            callback.onError(20043, e.getMessage());
            EventReporter.logEvent(
                    EventReporter.DEFAULT_REQUEST_ID,
                    EventReporter.STATUS_ERROR,
                    20043,
                    e.getMessage());
        }
    }

    /**
     * Native variant: its codes come from the tables keyed by format instead of constants,
     * failures go to nativeAdDidFail as a JadError, and the body comes from
     * buildNativeRequestBody. With a format of ordinal 2, a finishing Activity gives 20046 and an
     * empty URL gives 20047, as in requestAd.
     */
    @Override
    public void requestNativeAd(Activity activity, @NonNull JadNativeSlot slot, @NonNull JadNativeAdCallback adCallback, String requestId, AdType format) {
        try {
            int mPositionId = PlacementUtils.getPositionId(slot.getPlacementId());
            //Check activity status
            final WeakReference<Activity> mContextRef = new WeakReference<>(activity);
            if (mContextRef.get() == null || mContextRef.get().isFinishing()) {
                //Callback to publisher
                String message = "Activity is null or destroyed";
                // nativeErrorCode is evaluated once for the log and once for the callback; it is a
                // plain switch on the ordinal, so both get the same number.
                EventReporter.logEvent(requestId, EventReporter.STATUS_ERROR, nativeErrorCode(format), message);

                // The first argument is null because no ad object exists before the request is
                // sent.
                adCallback.nativeAdDidFail(null, JadErrorBuilder.buildError(nativeErrorCode(format), message));
                return;
            }

            //Check url
            String mRequestUrl = AdRequestHelper.getRequestUrl(slot.getPlacementId());
            if (TextUtils.isEmpty(mRequestUrl)) {
                EventReporter.logEvent(requestId, EventReporter.STATUS_ERROR, requestUrlErrorCode(format), "url is null");
                adCallback.nativeAdDidFail(null, JadErrorBuilder.buildError(requestUrlErrorCode(format), "url is null"));
                return;
            }
            //Construct request parameters
            SdkSettings settings = getSettings();

            byte[] requestParams = AdRequestHelper.buildNativeRequestBody(mContextRef.get(), slot, requestId);

            //Get startTime
            final long startTime = System.currentTimeMillis();

            PostBody request = new PostBody(requestParams);

            //Obtain unified request configuration
            RequestConfig requestConfig = RequestConfigFactory.create();

            RequestBuilder builder = HttpRequests.post();

            builder.url(mRequestUrl);
            builder.body(request);
            builder.config(requestConfig);
            builder.connectTimeout((int) settings.getRequestTimeout());
            builder.readTimeout((int) settings.getRequestTimeout());
            // NativeAdRequestCallback receives the format and the JadNativeSlot but no Activity
            // reference, unlike the callbacks in the other request methods.
            builder.callback(new NativeAdRequestCallback(
                    this,
                    startTime,
                    requestId,
                    format,
                    adCallback,
                    mPositionId,
                    slot
            )).execute(HttpExecutor.getInstance());

            // The start code comes from requestStartCode, for example 30009 for ordinal 4; for
            // ordinals other than 1, 2, 4 and 5 the logged code is -1.
            EventReporter.logEvent(requestId, EventReporter.STATUS_REQUEST, requestStartCode(format), "start to request gw ad really");

            // The size is reported for the type derived from slot.getAdType(), not the format
            // parameter.
            loadAdWithSize(requestId, slot.getPlacementId(), AdTypeConverter.toAdType(slot.getAdType()), (int) slot.getWidth(), (int) slot.getHeight());

        } catch (Exception e) {
            // The catch block uses splashErrorCode for both the JadError and the log, for example
            // 20042 for a format of ordinal 1. The size report at the end of the try is covered
            // too, so an exception there is reported this way after the request has been
            // dispatched.
            adCallback.nativeAdDidFail(null, JadErrorBuilder.buildError(splashErrorCode(format), e.getMessage()));
            EventReporter.logEvent(
                    EventReporter.DEFAULT_REQUEST_ID,
                    EventReporter.STATUS_ERROR,
                    splashErrorCode(format),
                    e.getMessage());
        }
    }
}
