/*
 * Base of the app's Robolectric tests. Each test gets a new pongstub Device after PongServer is
 * reset, and that Device is closed afterwards. The helpers drive it: waitFor runs the device until
 * a condition holds, and tap clicks with settling time around it. installContent and openMap walk
 * a named player through the splash to the map, dictionary reads answers from the content files,
 * and catchLetters steers the game character.
 */
package com.solvedex.pongmobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvedex.pongmobile.utils.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import pongstub.Device;
import pongstub.PongServer;

/** The app started from its launcher against the stand-in server, with the device's helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class PongTestBase {

    /**
     * Tests may replace this with a new Device for a relaunch; closeApp closes whichever one is
     * current.
     */
    protected Device device;

    @Before
    public void startDevice() throws Exception {
        // The reset runs before the Device is created, so every test starts from the same server
        // state.
        PongServer.reset();
        device = new Device();
    }

    @After
    public void closeApp() throws Exception {
        device.close();
    }

    protected Activity top() {
        return device.top();
    }

    protected Dialog dialog() {
        return device.dialog();
    }

    /** Runs the device until the condition holds, at most ms of real time. */
    protected void waitFor(String what, long ms, BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, so slow device runs use it up faster; the condition is
        // checked before each 50 ms run, so one that already holds costs nothing.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            // Fails the test, naming what was awaited, once the deadline has passed.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            device.run(50);
        }
    }

    /** A tap, once the debounce of the last one has passed. */
    protected void tap(View view) throws InterruptedException {
        assertNotNull(view);
        // Each tap costs 1000 ms of device time: 900 before the click and 100 after it for its
        // effects.
        device.run(900);
        view.performClick();
        device.run(100);
    }

    protected Preferences prefs() {
        // Builds a new Preferences over the application on each call.
        return new Preferences(RuntimeEnvironment.getApplication());
    }

    /** First start as a named player: the content is downloaded and installed by the splash. */
    protected void installContent() throws InterruptedException {
        // A stored name makes the splash skip naming and offer the update popup.
        prefs().putString("USER", "user_name", "tester");
        device.launch();
        waitFor("update popup", 10000, () -> dialog() != null
                && dialog().findViewById(R.id.pong_splash_data_update_popup_btn) != null);
        tap(dialog().findViewById(R.id.pong_splash_data_update_popup_btn));
        View exit = top().findViewById(R.id.pong_splash_btn_exit);
        // The exit button appears once the content is downloaded and installed, within 20 seconds.
        waitFor("download", 20000, () -> exit.getVisibility() == View.VISIBLE);
    }

    /** Installs the content and opens the map from the splash's exit button. */
    protected PongPagerActivity openMap() throws InterruptedException {
        installContent();
        tap(top().findViewById(R.id.pong_splash_btn_exit));
        waitFor("map", 5000, () -> top() instanceof PongPagerActivity);
        return (PongPagerActivity) top();
    }

    /** English of each Korean word of the stand-in's content, as a player who knows the words. */
    protected static Map<String, String> dictionary() throws Exception {
        Map<String, String> words = new HashMap<>();
        // Reads every pack under content in the directory named by pong.stubs.dir, each with
        // mobile_pong/page/<n>/data.json.
        File[] packs = new File(System.getProperty("pong.stubs.dir"), "content").listFiles();
        for (File pack : packs) {
            for (File page : new File(pack, "mobile_pong/page").listFiles()) {
                JSONArray stages = new JSONObject(new String(Files.readAllBytes(new File(page, "data.json").toPath()),
                        StandardCharsets.UTF_8)).getJSONObject("datas").getJSONArray("stages");
                for (int i = 0; i < stages.length(); i++) {
                    JSONArray data = stages.getJSONObject(i).getJSONArray("data");
                    for (int j = 0; j < data.length(); j++) {
                        // Maps each kor value to its eng value; a word repeated later overwrites
                        // the earlier answer.
                        words.put(data.getJSONObject(j).getString("kor"), data.getJSONObject(j).getString("eng"));
                    }
                }
            }
        }
        return words;
    }

    /**
     * Plays letters as they fall: the character goes under the oldest drop when it is the next
     * letter of the word (any other letter when wrong is set) and away from it otherwise. Returns
     * once done says so.
     */
    protected void catchLetters(Map<String, String> words, boolean wrong, long ms, BooleanSupplier done)
            throws InterruptedException {
        Activity game = top();
        ViewGroup gameView = game.findViewById(R.id.rl_game_view);
        View character = game.findViewById(R.id.rl_character);
        TextView question = game.findViewById(R.id.tv_question);
        ViewGroup answer = game.findViewById(R.id.ll_answer);
        // Each check steers the character again and returns false, so waitFor runs the game 50 ms
        // between steps until done holds.
        waitFor("letters", ms, () -> {
            if (done.getAsBoolean()) {
                return true;
            }
            String word = words.get(question.getText().toString());
            int next = 0;
            // Counts the filled answer slots: the first empty one gives the index of the next
            // letter, e.g. two filled slots give 2.
            while (next < answer.getChildCount() && ((TextView) answer.getChildAt(next)).getText().length() > 0) {
                next++;
            }
            for (int i = 0; i < gameView.getChildCount(); i++) {
                if (gameView.getChildAt(i) instanceof AlphabetDropView) {
                    AlphabetDropView drop = (AlphabetDropView) gameView.getChildAt(i);
                    int center = drop.getDropX() + drop.getDropWidth() / 2;
                    // A drop is needed when it matches the letter at that index; an unknown
                    // question or a full answer makes nothing needed.
                    boolean needed = word != null && next < word.length() && drop.getAlphabet().equals(word.substring(next, next + 1));
                    // needed != wrong puts the character under a needed drop normally, and under
                    // an unneeded one when wrong is set.
                    if (needed != wrong) {
                        character.setX(center - character.getWidth() / 2f);
                    } else {
                        // Otherwise the character goes to the edge away from the drop: the right
                        // edge if the drop is in the left half, else 0.
                        character.setX(center < gameView.getWidth() / 2 ? gameView.getWidth() - character.getWidth() : 0);
                    }
                    // Only the first drop in child order is steered for in each step.
                    break;
                }
            }
            return false;
        });
    }

    /** The texts shown inside view, each followed by a space. */
    protected static String texts(View view) {
        // Hidden or gone views add nothing, and neither do their children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Empty texts are skipped, so no doubled spaces appear.
            return text(view).isEmpty() ? "" : text(view) + " ";
        }
        StringBuilder texts = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup adds nothing, since the loop condition
        // fails at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    protected static String text(View view) {
        // Throws ClassCastException when view is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
