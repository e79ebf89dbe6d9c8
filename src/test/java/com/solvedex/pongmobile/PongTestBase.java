package com.solvedex.pongmobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.solvedex.pongmobile.utils.Preferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import pongstub.Device;
import pongstub.PongServer;

/** The app started from its launcher against the stand-in server, with the device's helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class PongTestBase {

    protected Device device;

    @Before
    public void startDevice() throws Exception {
        PongServer.reset();
        device = new Device();
    }

    protected Activity top() {
        return device.top();
    }

    protected Dialog dialog() {
        return device.dialog();
    }

    /** Runs the device until the condition holds, at most ms of real time. */
    protected void waitFor(String what, long ms, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            device.run(50);
        }
    }

    /** A tap, once the debounce of the last one has passed. */
    protected void tap(View view) throws InterruptedException {
        assertNotNull(view);
        device.run(900);
        view.performClick();
        device.run(100);
    }

    protected Preferences prefs() {
        return new Preferences(RuntimeEnvironment.getApplication());
    }

    /** First start as a named player: the content is downloaded and installed by the splash. */
    protected void installContent() throws InterruptedException {
        prefs().putString("USER", "user_name", "tester");
        device.launch();
        waitFor("update popup", 10000, () -> dialog() != null
                && dialog().findViewById(R.id.pong_splash_data_update_popup_btn) != null);
        tap(dialog().findViewById(R.id.pong_splash_data_update_popup_btn));
        View exit = top().findViewById(R.id.pong_splash_btn_exit);
        waitFor("download", 20000, () -> exit.getVisibility() == View.VISIBLE);
    }

    /** Installs the content and opens the map from the splash's exit button. */
    protected PongPagerActivity openMap() throws InterruptedException {
        installContent();
        tap(top().findViewById(R.id.pong_splash_btn_exit));
        waitFor("map", 5000, () -> top() instanceof PongPagerActivity);
        return (PongPagerActivity) top();
    }

    protected static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    protected static void shadowClear() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }
}
