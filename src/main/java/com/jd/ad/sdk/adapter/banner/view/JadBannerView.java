package com.jd.ad.sdk.adapter.banner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * The banner's pager: one page per ad, inflated from a page layout and bound by the item adapter.
 * One page is shown at a time; the page-change listener hears when another page comes into view.
 */
public class JadBannerView extends FrameLayout {

    public interface ItemAdapter {
        void onBindItem(View page, int position);
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private OnPageChangeListener pageChangeListener;
    private int currentItem;

    public JadBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the old pages, then inflates one page per item. attachToRoot is false, so each page
     * is added only by addView. Bind the pages afterwards with setItemAdapter, because they exist
     * only after this call.
     */
    public void setBannerData(int pageLayout, List<?> items) {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            addView(LayoutInflater.from(getContext()).inflate(pageLayout, this, false));
        }
        // This resets to page 0 without calling the page-change listener.
        currentItem = 0;
        showCurrent();
    }

    /**
     * Binds every page through the adapter. A binder may size a page with plain
     * ViewGroup.LayoutParams, which this pager turns into its own.
     */
    public void setItemAdapter(ItemAdapter adapter) {
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            adapter.onBindItem(page, i);
            // This runs after binding, so whatever params the binder set become FrameLayout
            // params.
            page.setLayoutParams(generateLayoutParams(page.getLayoutParams()));
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setCurrentItem(int position) {
        // The same page, a negative position or a position past the last page changes nothing and
        // notifies no one.
        if (position == currentItem || position < 0 || position >= getChildCount()) {
            return;
        }
        currentItem = position;
        showCurrent();
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    private void showCurrent() {
        for (int i = 0; i < getChildCount(); i++) {
            // GONE, not INVISIBLE, so hidden pages take no space.
            getChildAt(i).setVisibility(i == currentItem ? VISIBLE : GONE);
        }
    }
}
