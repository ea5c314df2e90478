package nativead.click;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jd.ad.sdk.core.an.JadNativeAd;
import com.jd.ad.sdk.core.an.JadSkipInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the skip time down, a tick a second on the main thread, to every skip interface, and
 * tells the finish listeners when it reaches 0. A skip time of 0 or less starts no countdown.
 */
public class SkipHelper {

    public interface SkipFinishListener {
        void skipFinished();
    }

    public interface SkipViewListener {
        void viewOnClick(View view);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<JadSkipInterface> skipInterfaces = new ArrayList<>();
    private final List<SkipFinishListener> finishListeners = new ArrayList<>();
    private int skipTime;

    /**
     * The ad is not kept. The countdown uses only setSkipTime.
     */
    public SkipHelper(JadNativeAd nativeAd) {
    }

    public void setSkipTime(int seconds) {
        skipTime = seconds;
    }

    public void addSkipInterface(JadSkipInterface skipInterface) {
        skipInterfaces.add(skipInterface);
    }

    /** A skip view: it hears the countdown like any skip interface. */
    public void addSkippable(JadSkipInterface skippable) {
        // Shares the list with addSkipInterface, so both kinds hear ticks in the order they were
        // added.
        skipInterfaces.add(skippable);
    }

    public void addSkipFinishListener(SkipFinishListener listener) {
        finishListeners.add(listener);
    }

    public void bindSkipClick(View view, final SkipViewListener listener) {
        // Replaces any click listener the view already had.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.viewOnClick(v);
            }
        });
    }

    /**
     * Call this after setSkipTime and after adding interfaces and listeners. Calling it twice
     * starts two countdowns.
     */
    public void build() {
        if (skipTime > 0) {
            tick(skipTime);
        }
    }

    /**
     * The first tick is immediate, then one follows each second. A skip time of 3 sends 3, 2, 1, 0
     * over 3 s, and the finish listeners run after 0 has been sent.
     */
    private void tick(final int secondsLeft) {
        for (JadSkipInterface skipInterface : skipInterfaces) {
            skipInterface.onSkipCountdown(secondsLeft);
        }
        if (secondsLeft == 0) {
            for (SkipFinishListener listener : finishListeners) {
                listener.skipFinished();
            }
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick(secondsLeft - 1);
            }
        }, 1000);
    }
}
