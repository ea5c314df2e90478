/*
 * Renders one banner ad into an Activity and reports its events to a listener. renderAd checks the
 * activity and the inherited adModel, inflates or reuses the banner layout, sizes it from the
 * slot, gives the banner widget a one-item list and starts loading the first creative image.
 * showAd later swaps another model into that same view, so bannerView must already be set by
 * renderAd or setBannerView, or findViewById throws NullPointerException. bindAdView sizes each
 * page and fills its ImageView from a cached first or second drawable or from a fresh load. Every
 * event goes through adListener and is dropped while it is null.
 */
package ad.banner.render;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jd.ad.sdk.R;
import com.jd.ad.sdk.adapter.banner.view.JadBannerView;

import ad.sdk.core.internal.gateway.AdRequest;
import ad.sdk.core.internal.gateway.event.AdEventListener;
import ad.sdk.core.internal.image.ImageLoader;
import ad.sdk.core.internal.image.request.options.ImageOptions;
import ad.sdk.core.internal.model.AdSlot;
import ad.sdk.core.internal.model.entity.AdCreative;
import ad.sdk.core.internal.model.entity.AdCreativeImage;
import ad.sdk.core.internal.model.entity.AdModel;
import ad.sdk.core.internal.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * AdView渲染
 *
 */

public class BannerAdView extends AdRequest implements BannerAdContract {

    /**
     * Ad model passed to showAd
     */
    public AdModel ad;

    /**
     * ContainerView
     */
    public View bannerView;

    /**
     * banner first ad image
     */
    public Drawable firstDrawable;

    /**
     * banner second ad image
     */
    public Drawable secondDrawable;

    /**
     * Receives every event this class sends; it is null until setAdListener runs and again after
     * destroy, and then each notify and dispatch call does nothing.
     */
    public AdEventListener adListener;

    /**
     * The model goes to AdRequest, which is where the adModel field read by renderAd, bindAdView
     * and the static accessors comes from.
     */
    public BannerAdView(AdModel ad) {
        super(ad);
    }

    // Static accessors used by the banner's helper callbacks.

    public static void bindItemView(BannerAdView owner, Activity activity, int index,
            AdSlot runtimeSlot, AdModel model, View view) {
        // Lets code outside this class reach the private bindAdView; arguments pass through
        // unchanged.
        owner.bindAdView(activity, index, runtimeSlot, model, view);
    }

    /**
     * Returns the model last given to showAd, which can differ from adModel, the one renderAd
     * renders; it is null until showAd runs with a non-null model.
     */
    public static AdModel shownAdOf(BannerAdView owner) {
        return owner.ad;
    }

    /**
     * adModelOf, getAdModelOf and currentAdModelOf all return the same inherited adModel field.
     */
    public static AdModel adModelOf(BannerAdView owner) {
        return owner.adModel;
    }

    public static AdModel getAdModelOf(BannerAdView owner) {
        return owner.adModel;
    }

    public static AdModel currentAdModelOf(BannerAdView owner) {
        return owner.adModel;
    }

    public static View bannerViewOf(BannerAdView owner) {
        return owner.bannerView;
    }

    /**
     * Returns its argument so a caller can store and use the drawable in one expression; a stored
     * drawable lets bindAdView set the image without loading it again.
     */
    public static Drawable assignSecondDrawable(BannerAdView owner, Drawable drawable) {
        owner.secondDrawable = drawable;
        return drawable;
    }

    public static Drawable assignFirstDrawable(BannerAdView owner, Drawable drawable) {
        owner.firstDrawable = drawable;
        return drawable;
    }

    public static View assignBannerView(BannerAdView owner, View view) {
        owner.bannerView = view;
        return view;
    }

    /**
     * processUrlOf, processUrlFor and applyUrlProcessing all delegate to the inherited processUrl
     * with no extra work.
     */
    public static String processUrlOf(BannerAdView owner, String url) {
        return owner.processUrl(url);
    }

    public static String processUrlFor(BannerAdView owner, String url) {
        return owner.processUrl(url);
    }

    public static String applyUrlProcessing(BannerAdView owner, String url) {
        return owner.processUrl(url);
    }

    public static void dispatchExposure(BannerAdView owner, View view, AdModel model) {
        AdEventListener listener = owner.adListener;
        if (listener != null) {
            listener.onAdExposed(view, model);
        }
    }

    public static void dispatchClick(BannerAdView owner, View view, AdModel model) {
        AdEventListener listener = owner.adListener;
        if (listener != null) {
            listener.onAdClicked(view, model);
        }
    }

    /**
     * The listener always receives null as the model here, whatever model is passed in.
     */
    public static void dispatchClosed(BannerAdView owner, View view, AdModel model) {
        AdEventListener listener = owner.adListener;
        if (listener != null) {
            listener.onAdClosed(view, null);
        }
    }

    public static void dispatchLoaded(BannerAdView owner, View view, AdModel model) {
        AdEventListener listener = owner.adListener;
        if (listener != null) {
            listener.onAdLoaded(view, model);
        }
    }

    public static void dispatchError(BannerAdView owner, View view, AdModel model, int code, String msg) {
        AdEventListener listener = owner.adListener;
        if (listener != null) {
            listener.onAdError(view, model, code, msg);
        }
    }

    /**
     * Container view.
     */
    private FrameLayout createContainer(Activity activity) {
        // A transparent background lets whatever sits behind show through any area the banner does
        // not cover.
        FrameLayout container = new FrameLayout(activity);
        container.setBackgroundColor(Color.TRANSPARENT);
        return container;
    }

    @Override
    public void destroy() {
        // After this, getView returns null, attachTo returns at once and events are no longer
        // sent; the cached drawables are left as they are.
        adModel = null;
        ad = null;
        bannerView = null;
        adListener = null;
    }

    @Override
    public View getView() {
        return bannerView;
    }

    /**
     * Load the ad material
     *
     */
    public void loadImage(final Activity activity) {
        // Runs the same lookup as loadAdImage on the model from getData(), but each failed step
        // returns silently, and the image is only preloaded into the loader, not shown.
        if (null == activity || activity.isFinishing()) {
            return;
        }

        AdCreative creative = getFirstCreative(getData());
        if (null == creative) {
            return;
        }

        List<AdCreativeImage> images = getImages(creative);
        if (null == images || images.isEmpty()) {
            return;
        }

        AdCreativeImage image = images.get(0);
        if (null == image || TextUtils.isEmpty(image.getUrl())) {
            return;
        }

        ImageLoader.with(activity)
                .load(image.getUrl())
                .apply(ImageOptions.DEFAULT)
                .preload();
    }

    /**
     * Click URLs come back as stored, while getExposureUrls passes its list through processUrls;
     * null when there is no creative or no URL list.
     */
    public String[] getClickUrls(AdModel adModel) {
        AdCreative creative = findCreative(adModel);
        if (null != creative) {
            List<String> urls = creative.getClickUrls();
            if (null != urls) {
                return urls.toArray(new String[0]);
            }
        }
        return null;
    }

    @Nullable
    public AdCreative getFirstCreative(AdModel model) {
        // Walks response, then the first unit, its content, then the first creative, checking each
        // level, so a missing or empty level gives null instead of throwing; only index 0 of units
        // and of creatives is read.
        if (null != model
                && null != model.getResponse()
                && null != model.getResponse().getUnits()
                && !model.getResponse().getUnits().isEmpty()
                && null != model.getResponse().getUnits().get(0).getContent()
                && null != model.getResponse().getUnits().get(0).getContent().getCreatives()
                && !model.getResponse().getUnits().get(0).getContent().getCreatives().isEmpty()) {
            return model.getResponse().getUnits().get(0).getContent().getCreatives().get(0);
        }
        return null;
    }

    @Override
    public View createBannerView(Activity activity, int index) {
        if (null == activity || activity.isFinishing()) {
            return null;
        }


        // The index is not used, and inflating with a null parent leaves the view without layout
        // params until renderAd sets them.
        return LayoutInflater.from(activity).inflate(R.layout.jad_banner_layout, null);
    }

    @Override
    public View getOrCreateView(Activity activity, int index) {
        // Creates the view only once, so a second renderAd reuses the same view and its listeners.
        if (bannerView == null) {
            bannerView = createBannerView(activity, index);
        }
        return bannerView;
    }

    @Override
    public void setBannerView(View view) {
        this.bannerView = view;

    }

    public String[] getExposureUrls(AdModel adModel) {
        AdCreative creative = findCreative(adModel);
        if (null != creative) {
            List<String> urls = creative.getExposureUrls();
            if (null != urls) {
                return processUrls(urls.toArray(new String[0]));
            }
        }
        return null;
    }

    @Override
    public void setAdListener(AdEventListener eventListener) {
        this.adListener = eventListener;
    }

    @Override
    public void renderAd(Activity activity, AdSlot runtimeSlot) {

        // Error codes sent here and in loadAdImage: 20073 no usable activity, 20074 no model or
        // creative, 20075 no images, 20076 no image URL, 20078 no view.
        if (null == activity || activity.isFinishing()) {
            notifyErrorInternal(null, null, 20073, "Jad activity is empty");
            return;
        }

        // Without an ad model, report the error
        if (adModel == null) {
            notifyErrorInternal(null, null, 20074, "Jad ad is empty");
            return;
        }

        // Get the view
        bannerView = getOrCreateView(activity, runtimeSlot.getAdType());

        // If the view is empty, it failed
        if (bannerView == null) {
            notifyErrorInternal(bannerView, adModel, 20078, "ad view is null");
            return;
        }
        // Set the container size
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The slot's width and height go through ScreenUtils.dp2px and replace the WRAP_CONTENT
        // values given to the constructor.
        int width = ScreenUtils.dp2px(activity, runtimeSlot.getWidth());
        int height = ScreenUtils.dp2px(activity, runtimeSlot.getHeight());
        lp.width = width;
        lp.height = height;
        bannerView.setLayoutParams(lp);

        // The layout must contain jad_xbanner, or adBanner is null and the next call throws.
        JadBannerView adBanner = bannerView.findViewById(R.id.jad_xbanner);
        List<AdModel> images = new ArrayList<>(1);
        if (null != adModel) {
            images.add(adModel);
        }

        // Each page inflates jad_banner_layout2; the binder gets this view, the activity and the
        // slot to fill pages.
        adBanner.setBannerData(R.layout.jad_banner_layout2, images);
        adBanner.setItemAdapter(new RenderItemBinder(this, activity, runtimeSlot));

        adBanner.setOnPageChangeListener(new BannerPageChangeListener(this));
        bannerView.addOnAttachStateChangeListener(new BannerAttachListener(this));
        // The image arrives later, through ImageLoadTarget, in RenderImageCallback; any earlier
        // failure is reported through notifyErrorInternal.
        loadAdImage(activity, adModel, new RenderImageCallback(this));
    }

    public void showAd(Activity activity, AdSlot runtimeSlot, AdModel model) {
        // A null model is ignored with no error event, and the current banner stays as it is.
        if (model == null) {
            return;
        }
        this.ad = model;
        JadBannerView adBanner = bannerView.findViewById(R.id.jad_xbanner);
        List<AdModel> images = new ArrayList<>(1);
        images.add(this.ad);
        adBanner.setBannerData(R.layout.jad_banner_layout2, images);
        // Only the data and item binder are replaced; the size, page-change and attach listeners
        // set by renderAd stay in place.
        adBanner.setItemAdapter(new ShowItemBinder(this, activity, runtimeSlot));

        loadAdImage(activity, this.ad, new ShowImageCallback(this));
    }

    @Override
    public void attachTo(Activity activity, ViewGroup container) {
        if (bannerView == null) {
            return;
        }
        try {

            // A view can have only one parent, so it is detached from any earlier one before
            // addView, which would otherwise throw IllegalStateException.
            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            // Clears the container so the banner is its only child.
            container.removeAllViews();
            container.addView(bannerView);

        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * @param index 0 for the first image, 1 for the second
     */
    private void bindAdView(Activity activity, int index, AdSlot runtimeSlot, AdModel model, View view) {
        // Reports the same 20073 code as renderAd, but with the page view and the model given
        // here.
        if (null == activity || activity.isFinishing()) {
            AdEventListener l = this.adListener;
            if (null != l) {
                l.onAdError(view, model, 20073, "Jad activity is empty");
            }
            return;
        }

        // Set the container size
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int width = ScreenUtils.dp2px(activity, runtimeSlot.getWidth());
        int height = ScreenUtils.dp2px(activity, runtimeSlot.getHeight());
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
        ImageView imageView = view.findViewById(R.id.jad_image);
        // Index 0 uses firstDrawable and index 1 uses secondDrawable; any other index leaves the
        // image unchanged. Loads read adModel, not the model argument, and the callback gets the
        // ImageView to fill.
        if (index == 0) {
            if (null != firstDrawable) {
                imageView.setImageDrawable(firstDrawable);
            } else {
                loadAdImage(activity, adModel, new FirstImageCallback(this, imageView));
            }
        }
        if (index == 1) {
            if (null != secondDrawable) {
                imageView.setImageDrawable(secondDrawable);
            } else {
                loadAdImage(activity, adModel, new SecondImageCallback(this, imageView));
            }
        }
        // The click listener gets the model argument and is set for every index, even when no
        // image is set.
        view.setOnClickListener(new BannerClickListener(this, model, runtimeSlot, activity, view));
    }

    /**
     * Each check sends one error code and stops; getView() may still be null, so the listener can
     * receive a null view.
     */
    private void loadAdImage(Activity activity, AdModel ad, ValueCallback<Drawable> l) {
        if (null == activity || activity.isFinishing()) {
            notifyErrorInternal(getView(), ad, 20073, "Jad activity is empty");
            return;
        }
        AdCreative creative = getFirstCreative(ad);
        if (null == creative) {
            notifyErrorInternal(getView(), ad, 20074, "Jad ad is empty");
            return;
        }

        List<AdCreativeImage> images = getImages(creative);
        if (null == images || images.isEmpty()) {
            notifyErrorInternal(getView(), ad, 20075, "ad adm is null");
            return;
        }

        AdCreativeImage image = images.get(0);
        if (null == image || TextUtils.isEmpty(image.getUrl())) {
            notifyErrorInternal(getView(), ad, 20076, "ad image is null");
            return;
        }

        // Loads asynchronously; ImageLoadTarget holds the callback and the model, so the result
        // goes to the caller's callback.
        ImageLoader.with(activity)
                .load(image.getUrl())
                .apply(ImageOptions.DEFAULT)
                .into(new ImageLoadTarget(this, l, ad));
    }

    /**
     * Like dispatchClosed, this passes null as the model to onAdClosed.
     */
    private void notifyClosedInternal(View view, AdModel model) {
        AdEventListener listener = this.adListener;
        if (listener != null) {
            listener.onAdClosed(view, null);
        }
    }

    /**
     * The private notify methods match the static dispatch methods one to one, each reading
     * adListener once and skipping the call when it is null.
     */
    private void notifyErrorInternal(View view, AdModel model, int code, String msg) {
        AdEventListener listener = this.adListener;
        if (listener != null) {
            listener.onAdError(view, model, code, msg);
        }
    }

    private void notifyClickInternal(View view, AdModel model) {
        AdEventListener listener = this.adListener;
        if (listener != null) {
            listener.onAdClicked(view, model);
        }
    }

    private void notifyLoadedInternal(View view, AdModel model) {
        AdEventListener listener = this.adListener;
        if (listener != null) {
            listener.onAdLoaded(view, model);
        }
    }

    private void notifyExposureInternal(View view, AdModel model) {
        AdEventListener listener = this.adListener;
        if (listener != null) {
            listener.onAdExposed(view, model);
        }
    }

}
