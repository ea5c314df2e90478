/*
 * Wires a native ad's container, clickable views and close views to interaction callbacks and
 * reporting. The constructor registers the views; when a listener is supplied it also binds touch
 * capture on the container, a show trigger on attach, click handlers on the clickable views, and
 * close and skip handling. Show, click and close each notify the listener first and then call
 * reportShow, reportClick or reportClose. Those gather ad id, placement, type and slot size, log
 * the request and send an event. Detaching the container or calling release drops the listener, ad
 * and registry, after which the getters fall back to null, empty string or UNKNOWN.
 */
package nativead.click;

import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jd.ad.sdk.core.an.JadNativeAd;
import com.jd.ad.sdk.core.an.JadNativeAdInteractionListener;
import com.jd.ad.sdk.core.an.JadSkipInterface;
import com.jd.ad.sdk.model.JadNativeSlot;

import adsdk.core.impl.base.ad.types.ActionType;
import adsdk.core.impl.base.ad.types.AdSource;
import adsdk.core.impl.base.ad.types.AdType;
import adsdk.core.impl.base.config.store.AppConfig;
import adsdk.core.impl.base.event.AdEventSender;
import adsdk.core.impl.base.event.dispatch.Dispatcher;
import adsdk.core.impl.base.log.Logger;
import adsdk.core.impl.base.model.item.AdItem;
import adsdk.core.impl.base.model.item.AdItemUtil;
import adsdk.core.impl.base.params.EventParams;
import adsdk.core.impl.base.request.RequestLogger;
import adsdk.core.impl.base.tracking.AdReporter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class NativeAdTracker {
    /**
     * Cleared on detach and by release; every callback checks it for null before use, so callbacks
     * stop once it is cleared.
     */
    public JadNativeAdInteractionListener listener;
    public JadNativeAd nativeAd;
    /**
     * Guards onAdClosed so the close callback and close report happen once per showing;
     * onBecomeVisible resets it, so a re-shown ad can close again.
     */
    public boolean closed = false;
    /**
     * Created lazily by getOrCreateReporter and shared by every touch listener and by the click
     * report, so touches from all bound views accumulate in one instance.
     */
    public AdReporter reporter;
    public ViewRegistry viewRegistry = new ViewRegistry();

    public NativeAdTracker(ViewGroup container,
                           List<View> clickableViews,
                           List<View> closeViews,
                           JadNativeAdInteractionListener listener,
                           JadNativeAd nativeAd) {

        // Registration runs before the null-listener check, so views are registered even when no
        // listener is given, though then no handlers are bound.
        viewRegistry.register(container, clickableViews, closeViews);
        this.listener = listener;
        this.nativeAd = nativeAd;
        if (this.listener == null) {
            return;
        }
        bindGroupClick(container);
        bindAttachListener(container, closeViews);
        // Ad types 4 and 1 pass true as the interactionCount flag; every other type passes false.
        if (getNativeAd().getAdType() == 4
                || getNativeAd().getAdType() == 1) {
            bindAdClicks(clickableViews, getNativeAd() != null ? getNativeAd().getItems() : null, true);
        } else {
            bindAdClicks(clickableViews, getNativeAd() != null ? getNativeAd().getItems() : null, false);
        }
        // Close handling is bound last; it also builds the skip helper when there are no close
        // views.
        bindClickViews(closeViews);
    }

    /**
     * The target is null when the close comes from the skip countdown finishing rather than a
     * tapped view.
     */
    private void onAdClosed(View target) {
        if (closed) {
            return;
        }
        closed = true;
        if (listener != null) {
            listener.nativeAdDidClose(nativeAd,target);
        }
        reportClose();
    }

    private JadNativeAd getNativeAd() {
        return nativeAd;
    }

    private boolean isViewVisible(View v) {
        // The alpha threshold is strict: alpha 0.5 counts as not visible, 0.6 as visible.
        return v.getVisibility() == View.VISIBLE && v.getAlpha() > 0.5;
    }

    private boolean isViewShown(View v) {
        return ViewCompat.isAttachedToWindow(v) && isViewVisible(v);
    }

    private AdItem getFirstItem() {
        // Returns null for both a missing and an empty item list.
        return getItems() == null || getItems().isEmpty() ? null : getItems().get(0);
    }

    private List<AdItem> getItems() {
        return nativeAd != null ? nativeAd.getItems() : null;
    }

    private void bindAttachListener(final ViewGroup container, final List<View> closeViews) {
        if (container == null) {
            return;
        }
        // If the container is already attached and visible at construction, show fires here,
        // because the attach callback below only reports later attachments.
        if (isViewShown(container)) {
            onBecomeVisible(container);
        }
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (listener != null) {
                    listener = null;
                }
                if (nativeAd != null) {
                    nativeAd = null;
                }
                if (viewRegistry != null) {
                    viewRegistry = null;
                }
            }

            @Override
            public void onViewAttachedToWindow(View v) {
                // Runs on every re-attach, so a visible container fires show again each time it is
                // attached.
                if (!isViewVisible(v)) {
                    return;
                }
                onBecomeVisible(container);
            }
        });
    }

/**
 * Breadth-first walk that includes the root itself; a root with children A (holding C) and B
 * yields {root, A, B, C}, and a non-group root yields just itself.
 */
public Set<View> collectViews(View root) {
    Set<View> views = new HashSet<>();
    if (root instanceof ViewGroup) {
        ViewGroup group = (ViewGroup) root;
        LinkedList<ViewGroup> queue = new LinkedList<>();
        queue.add(group);
        views.add(group);
        while (!queue.isEmpty()) {
            ViewGroup node = queue.removeFirst();
            for (int i = 0; i < node.getChildCount(); i++) {
                View child = node.getChildAt(i);
                views.add(child);
                if (child instanceof ViewGroup) {
                    queue.addLast((ViewGroup) child);
                }
            }
        }
    } else {
        views.add(root);
    }
    return views;
}
private void bindClickViews(List<View> closeViews) {
        // Skip time comes from the slot; build is called on both exit paths below so the helper is
        // always finalized.
        SkipHelper skipHelper = new SkipHelper(nativeAd);
        skipHelper.setSkipTime(nativeAd.getSlot().getSkipTime());
        // A listener that implements JadSkipInterface is added to the helper, and the countdown
        // finishing closes the ad with a null target.
        if(listener instanceof  JadSkipInterface)
        {
            skipHelper.addSkipInterface((JadSkipInterface) listener);
            skipHelper.addSkipFinishListener(new SkipHelper.SkipFinishListener() {
                @Override
                public void skipFinished() {
                    onAdClosed(null);
                }
            });
        }

        if (closeViews == null || closeViews.isEmpty()) {
            skipHelper.build();
            return;
        }


        for(View v:closeViews)
        {
            // Close views implementing JadSkipInterface get their click bound through the skip
            // helper; others get a plain click listener, with any exception from setting it
            // logged.
            if(v instanceof  JadSkipInterface) {
                skipHelper.addSkippable((JadSkipInterface) v);
                skipHelper.bindSkipClick(v, new SkipHelper.SkipViewListener(){
                    @Override
                    public void viewOnClick(View view) {
                        onAdClosed(view);
                    }
                });
            }else{
                try {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAdClosed(v);
                        }
                    });
                } catch (Exception e) {
                    Logger.log("[click] " + e.getMessage());
                }

            }
            // Every close view gets touch capture regardless of which branch bound its click.
            bindTouchListener(v);

        }
        skipHelper.build();


    }

    /**
     * Forwards ACTION_DOWN, ACTION_UP and ACTION_OUTSIDE to the reporter and ignores ACTION_MOVE.
     * It always returns false, so the touch is not consumed and the view's normal click handling
     * still runs.
     */
    private void bindTouchListener(View clickableView) {
        if (clickableView == null) {
            return;
        }
        // The reporter is resolved once at bind time and captured by the listener.
        final AdReporter reporter = getOrCreateReporter();
        clickableView.setClickable(true);
        clickableView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (reporter != null) {
                            reporter.onTouch(event);
                        }
                        return false;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        break;
                    }
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP: {
                        if (reporter != null) {
                            reporter.onTouch(event);
                        }
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * The container gets touch capture only, no click handler, and only when the ad and its
     * jad_vy() result are both present.
     */
    private void bindGroupClick(ViewGroup container) {
        if (nativeAd == null) {
            return;
        }
        if (nativeAd.jad_vy() == null || container == null) {
            return;
        }
        bindTouchListener(container);
    }

    private AdReporter getOrCreateReporter() {
        if (reporter == null) {
            reporter = new AdReporter();
        }
        return reporter;
    }

    private String[] getItemParams(AdItem first) {
        return AdItemUtil.getParams(first);
    }

    private void onBecomeVisible(ViewGroup container) {
        // Resetting closed here lets a later close be reported for this showing.
        closed = false;
        if (listener != null) {
            listener.nativeAdBecomeVisible(nativeAd);
        }
        reportShow();
    }

    /**
     * Only checks that a first item exists; the bound click handlers themselves do not read the
     * items. An exception in the loop, including a null view list, is caught and logged, leaving
     * earlier views bound.
     */
    private void bindAdClicks(List<View> clickableViews, List<AdItem> items, final boolean interactionCount) {
        if (items == null || items.isEmpty()) {
            return;
        }
        AdItem item = items.get(0);
        if (item == null) {
            return;
        }
        try {
            for (final View view : clickableViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAdClicked(v);
                    }
                });

                bindTouchListener(view);
            }
        } catch (Exception e) {
            Logger.log("[click] " + e.getMessage());
        }
    }

    /**
     * The listener is told before the click is reported, mirroring show and close.
     */
    private void onAdClicked(View target) {
        if (listener != null) {
            listener.nativeAdDidClick(getNativeAd(), target);
        }
        reportClick();
    }

    /**
     * Sends the CLOSE action; unlike the click and show reports, nothing is dispatched afterward.
     */
    public void reportClose() {
        String requestId = getAdId();
        String placementId = getPlacementId();
        AdType type = getAdType();
        float width = getSize().width;
        float height = getSize().height;

        // The app id is read from the config store on each report.
        String appId = AppConfig.config.get("AppId", String.class);
        AdSource source = AdSource.AN;
        // Sizes are truncated to int, so a 320.7 by 50.2 slot is logged as 320 by 50.
        RequestLogger.logRequest(type, placementId, (int) width, (int) height);
        AdEventSender.send(appId, requestId, placementId, source, type, -1, ActionType.CLOSE, EventParams.create(placementId));

    }

    private SizeHolder getSize() {
        // Without a slot the size stays at 0 by 0, the float defaults.
        SizeHolder sizeHolder = new SizeHolder();
        if (getSlot() != null) {
            sizeHolder.height = getSlot().getHeight();
            sizeHolder.width = getSlot().getWidth();
        }
        return sizeHolder;
    }

    private JadNativeSlot getSlot() {
        return nativeAd != null ? nativeAd.getSlot() : null;
    }

    private String getPlacementId() {
        return getSlot() != null ? getSlot().getPlacementId() : null;
    }

    /**
     * Same event as the close report but with the AD action, then dispatches params built from the
     * first item together with the reporter holding the recorded touch events.
     */
    public void reportClick() {
        String requestId = getAdId();
        String placementId = getPlacementId();
        AdType type = getAdType();
        float width = getSize().width;
        float height = getSize().height;
        String appId = AppConfig.config.get("AppId", String.class);
        AdSource source = AdSource.AN;
        RequestLogger.logRequest(type, placementId, (int) width, (int) height);
        AdEventSender.send(appId, requestId, placementId, source, type, -1, ActionType.AD, EventParams.create(placementId));
        Dispatcher.instance.dispatch(AdItemUtil.getParams(getFirstItem(), getOrCreateReporter()));
    }

    private AdType getAdType() {
        return nativeAd != null ? AdType.fromType(nativeAd.getAdType()) : AdType.UNKNOWN;
    }

    private String getAdId() {
        // Returns an empty string when there is no ad, for example after detach or release.
        return nativeAd != null ? nativeAd.getAdId() : "";
    }

    private boolean supportsDeepLink() {
        // Reports false whenever there is no slot.
        if (getSlot() != null) {
            return getSlot().isSupportDeepLink();
        }
        return false;
    }

    /**
     * Has the same effect as the container's detach callback.
     */
    public void release() {
        listener = null;
        nativeAd = null;
        viewRegistry = null;
    }

    /**
     * Sends the event without an action type and dispatches params from the first item only, with
     * no reporter attached.
     */
    public void reportShow() {
        String requestId = getAdId();
        String placementId = getPlacementId();
        AdType type = getAdType();
        float width = getSize().width;
        float height = getSize().height;

        String appId = AppConfig.config.get("AppId", String.class);
        AdSource source = AdSource.AN;
        RequestLogger.logRequest(type, placementId, (int) width, (int) height);

        AdEventSender.send(appId, requestId, placementId, source, type, -1, EventParams.create(placementId));

        Dispatcher.instance.dispatch(AdItemUtil.getParams(getFirstItem()));
    }

    private static class SizeHolder {
        public float width,height;
    }

    /**
     * Runs the added listener first with any throwable swallowed, so the previous listener always
     * runs; exceptions from the previous listener still propagate.
     */
    static class ChainedClickListener implements View.OnClickListener  {
        public View.OnClickListener previous, added;
        public ChainedClickListener(View.OnClickListener previous, View.OnClickListener added) {
            this.previous = previous;
            this.added = added;
        }
        
        @Override
        public void onClick(View v) {
             if (added != null) {
                try {
                    added.onClick(v);
                } catch (Throwable ignore) {
                }
            }
            if (previous != null) {
                previous.onClick(v);
            }
        }
    }
    
    /**
     * Uses reflection on View's private listener holder to replace its current click listener with
     * a chain that runs the given listener before the existing one; if no listener was set,
     * previous is null and only the new one runs.
     */
    public void wrapClickListener(View v, View.OnClickListener listener) {
        try {
            Method m = View.class.getDeclaredMethod("getListenerInfo");
            m.setAccessible(true);
            Object listenerInfo = m.invoke(v);
            Class<?> clazz = Class.forName("android.view.View$ListenerInfo");
            Field field = clazz.getDeclaredField("mOnClickListener");
            field.setAccessible(true);
            View.OnClickListener l = (View.OnClickListener)field.get(listenerInfo);
            ChainedClickListener cl = new ChainedClickListener(l, listener);
            field.set(listenerInfo, cl);
        } catch (Throwable thrown) {
            // rethrow never returns normally; the throw keeps the compiler satisfied and the
            // original throwable reaches the caller unwrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Same params as the click report dispatches, for any item and reporter passed in.
     */
    private String[] buildParams(AdItem item, AdReporter reporter) {
        return AdItemUtil.getParams(item, reporter);
    }

    // Rethrows any throwable unchecked, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    
}
