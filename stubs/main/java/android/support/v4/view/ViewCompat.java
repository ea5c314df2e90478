package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for the support library's ViewCompat, which no registry here serves: only the one
 * method the SDK calls, answered by the platform's View.
 */
public class ViewCompat {

    public static boolean isAttachedToWindow(View view) {
        // Unlike the support library, this has no getWindowToken fallback below API 19.
        return view.isAttachedToWindow();
    }
}
