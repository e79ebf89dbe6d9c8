/*
 * Filters rapid repeat taps so onDebouncedClick runs only when more than 800 ms have passed since
 * the previous tap.
 */
package com.solvedex.pongmobile.ui;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener{

    private static final long MIN_CLICK_INTERVAL = 800;
    private long lastClickTime;

    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View v) {
        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;
        // The time is stored even for ignored taps, so steady tapping every 500 ms never gets
        // through; only a pause longer than 800 ms lets the next tap fire.
        lastClickTime = currentClickTime;

        if (elapsedTime <= MIN_CLICK_INTERVAL)
            return;

        onDebouncedClick(v);
    }
}
