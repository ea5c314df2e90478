package adsdk.core.impl.base.tracking;

import android.view.MotionEvent;

/**
 * Records where the ad was last touched down and up, to report them with the click.
 */
public class AdReporter {
    /**
     * -1 marks a touch not yet recorded.
     */
    private int downX = -1;
    private int downY = -1;
    private int upX = -1;
    private int upY = -1;

    public void onTouch(MotionEvent event) {
        // Every action other than down, including move and cancel, overwrites the up point, so it
        // holds the last such event. Coordinates are view-relative and truncated to int.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();
            downY = (int) event.getY();
        } else {
            upX = (int) event.getX();
            upY = (int) event.getY();
        }
    }

    /** The touches as URL query parameters; -1 for a touch not recorded. */
    public String getTouchParams() {
        return "down_x=" + downX + "&down_y=" + downY + "&up_x=" + upX + "&up_y=" + upY;
    }
}
