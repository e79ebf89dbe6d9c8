/*
 * Plays the map's stages under Robolectric. startStage opens the map, taps one stage button and
 * treats the left control becoming enabled as the end of the countdown. catchLetters from
 * PongTestBase then plays against the dictionary until a given condition holds or time runs out.
 * The tests check the move buttons and what a cleared stage saves (stars, money, progress, combo
 * counts) and unlocks. They also check the back dialog's retry and finish, a small square screen,
 * and the dialog shown when time runs out.
 */
package com.solvedex.pongmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvedex.pongmobile.database.GameDatabaseHelper;
import com.solvedex.pongmobile.ui.StageButtonView;
import com.solvedex.pongmobile.utils.DateUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Map;

public class StageGameTest extends PongTestBase {

    /** The first stage of the map, after its countdown. */
    private PongStageActivity startStage(int index) throws InterruptedException {
        // This is the same preference key that RankTest.openRanking sets before opening the map.
        prefs().putBoolean("mobile_pong", "0_" + new DateUtil().getToday(), true);
        openMap();
        device.run(1500);
        // index picks a child of the stage-button container: 0 is the first stage and 1 the next
        // one.
        tap(((ViewGroup) top().findViewById(R.id.pong_pager_rl_stage_btn_wrap)).getChildAt(index));
        waitFor("countdown", 5000, () -> top() instanceof PongStageActivity && top().findViewById(R.id.btn_left).isEnabled());
        return (PongStageActivity) top();
    }

    private static void touch(View button, int action) {
        long now = SystemClock.uptimeMillis();
        // The event is built at (0, 0) and dispatched straight into the button, which starts or
        // stops its press. Holding it for 60 ms between ACTION_DOWN and ACTION_UP is what moves
        // the character.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    private static int starsOf(StageButtonView button) {
        // The star count is read from the resource id the image's drawable was created from. Any
        // image other than star3 or star2 counts as one star.
        int image = shadowOf(((android.widget.ImageView) button.findViewById(R.id.pong_custom_stage_button_iv_star))
                .getDrawable()).getCreatedFromResId();
        return image == R.drawable.pong_category_btn_star3 ? 3 : image == R.drawable.pong_category_btn_star2 ? 2 : 1;
    }

    @Test
    public void clearingEveryWordSavesTheStageAndOpensTheNext() throws Exception {
        Map<String, String> words = dictionary();
        PongStageActivity stage = startStage(0);
        assertEquals("LEVEL 1 - 1", text(stage.findViewById(R.id.tv_title)));
        // getTextSize returns pixels; the check allows half a pixel either way around 14.
        assertEquals(14f, ((TextView) ((ViewGroup) stage.findViewById(R.id.ll_answer)).getChildAt(0)).getTextSize(), 0.5f);
        View character = stage.findViewById(R.id.rl_character);
        float x = character.getX();
        touch(stage.findViewById(R.id.btn_left), MotionEvent.ACTION_DOWN);
        device.run(60);
        touch(stage.findViewById(R.id.btn_left), MotionEvent.ACTION_UP);
        assertTrue(character.getX() < x);
        x = character.getX();
        touch(stage.findViewById(R.id.btn_right), MotionEvent.ACTION_DOWN);
        device.run(60);
        touch(stage.findViewById(R.id.btn_right), MotionEvent.ACTION_UP);
        assertTrue(character.getX() > x);

        // The false flag here contrasts with true in runningOutOfTimeOpensTheFailDialog, where the
        // stage has to fail; 120 s of real time is the limit for clearing every word.
        catchLetters(words, false, 120000, () -> dialog() instanceof StageSuccessDialog);
        GameDatabaseHelper db = MapTest.database();
        int stars = db.getStageClearRecord(0, 1).getStage1();
        // The stars depend on how the run went, so the later checks use whatever count was saved.
        // For example, 2 stars give 24 money.
        assertTrue(stars >= 1 && stars <= 3);
        assertEquals(12 * stars, db.getUserState(0).getMoney());
        assertEquals(String.valueOf(12 * stars), text(dialog().findViewById(R.id.tv_money_plus)));
        // Clearing stage 1 raises the saved progress to stage 1.
        assertEquals(1, db.getUserState(0).getStage());
        assertArrayEquals(new Integer[]{1, 1, 0, 0, 0}, db.getComboCounts(0).toArray());

        tap(dialog().findViewById(R.id.btn_finish));
        waitFor("map", 5000, () -> top() instanceof PongPagerActivity);
        // The map is given 1.5 s before its buttons are read, as in startStage.
        device.run(1500);
        ViewGroup buttons = top().findViewById(R.id.pong_pager_rl_stage_btn_wrap);
        assertEquals(stars, starsOf((StageButtonView) buttons.getChildAt(0)));
        // The second button's blink image is visible once the first stage is cleared.
        assertEquals(View.VISIBLE, buttons.getChildAt(1).findViewById(R.id.pong_custom_stage_iv_blink).getVisibility());
        tap(buttons.getChildAt(1));
        waitFor("second stage", 3000, () -> top() instanceof PongStageActivity);
        // The second stage counts as loaded when no dialog is showing any more.
        waitFor("stage loaded", 5000, () -> dialog() == null);
    }

    @Test
    public void backPausesAndThePauseDialogRetriesOrGoesToTheMap() throws Exception {
        PongStageActivity stage = startStage(0);
        // Back is pressed only after the first letter has appeared in the game view and 300 ms
        // more have run.
        waitFor("first drop", 5000, () -> ((ViewGroup) stage.findViewById(R.id.rl_game_view)).getChildCount() > 0);
        device.run(300);
        stage.onBackPressed();
        assertTrue(dialog() instanceof BackDialog);

        tap(dialog().findViewById(R.id.btn_retry));
        // Retry must start a new PongStageActivity instance (top() != stage) and go through its
        // countdown again.
        waitFor("retry", 5000, () -> top() instanceof PongStageActivity && top() != stage
                && top().findViewById(R.id.btn_left).isEnabled());
        PongStageActivity again = (PongStageActivity) top();
        waitFor("first drop", 5000, () -> ((ViewGroup) again.findViewById(R.id.rl_game_view)).getChildCount() > 0);
        device.run(300);
        again.onBackPressed();
        tap(dialog().findViewById(R.id.btn_finish));
        waitFor("map", 5000, () -> top() instanceof PongPagerActivity);
    }

    @Test
    @Config(qualifiers = "w360dp-h360dp-xhdpi")
    public void lettersAreStillCaughtWhenEachDropFallsOutBeforeTheNext() throws Exception {
        PongStageActivity stage = startStage(0);
        String first = text(stage.findViewById(R.id.tv_question));
        catchLetters(dictionary(), false, 30000, () -> !text(stage.findViewById(R.id.tv_question)).equals(first));
    }

    @Test
    public void runningOutOfTimeOpensTheFailDialog() throws Exception {
        startStage(0);
        // With the true flag the stage is not cleared; 70 s of real time is enough to reach the
        // fail dialog.
        catchLetters(dictionary(), true, 70000, () -> dialog() instanceof StageFailDialog);
        assertEquals("LEVEL 1 - 1", text(dialog().findViewById(R.id.tv_title)));
        // A failed stage leaves 0 stars in the stage record.
        assertEquals(0, MapTest.database().getStageClearRecord(0, 1).getStage1());

        tap(dialog().findViewById(R.id.btn_finish));
        waitFor("map", 5000, () -> top() instanceof PongPagerActivity);
    }
}
