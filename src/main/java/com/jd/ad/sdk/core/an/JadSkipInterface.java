package com.jd.ad.sdk.core.an;

/**
 * A skip view or listener that hears the countdown of the ad's skip time.
 */
public interface JadSkipInterface {

    /** Called once a second with the seconds left, down to 0. */
    void onSkipCountdown(int secondsLeft);
}
