/*
 * Requires two back presses within 2000 ms to close the activity, showing a toast after the first.
 * The time of the last accepted press is stored in the instance, so one handler has to be kept per
 * activity and reused for every back press.
 */
package com.solvedex.pongmobile.ui;

import android.app.Activity;
import android.widget.Toast;

public class BackPressHandler {

    private long lastBackPressTime = 0;
    private Toast toast;
    private Activity activity;

    public BackPressHandler(Activity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        // lastBackPressTime starts at 0, so the first press always lands here; the toast is
        // therefore created before the else branch can cancel it.
        if (System.currentTimeMillis() > lastBackPressTime + 2000) {
            lastBackPressTime = System.currentTimeMillis();
            showExitToast();
        } else if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
            // Any press within 2000 ms of the stored time finishes the activity and removes the
            // pending toast.
            activity.finish();
            toast.cancel();
        }
    }

    public void showExitToast() {
        toast = Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르면 종료됩니다.",
                Toast.LENGTH_SHORT);
        toast.show();
    }
}
