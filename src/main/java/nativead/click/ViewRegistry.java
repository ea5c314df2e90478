package nativead.click;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Holds the views bound to one native ad: its container, clickable views and close views.
 */
public class ViewRegistry {
    public ViewGroup container;
    public List<View> clickableViews;
    public List<View> closeViews;

    /**
     * The lists are stored as passed. Registering again replaces all three.
     */
    public void register(ViewGroup container, List<View> clickableViews, List<View> closeViews) {
        this.container = container;
        this.clickableViews = clickableViews;
        this.closeViews = closeViews;
    }
}
