/*
 * Plays the ranking game from purchase to result. startGame buys lives and passes on the ranking
 * screen and starts the game. catchLetters from the base class steers the character, and
 * waitOutTheClock lets the timer expire with nothing caught. The tests then check the
 * ResultDialog, the score saved locally through MapTest.database() and the ranking list, plus a
 * life refill, a score the server refuses and the back dialog.
 */
package com.solvedex.pongmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.solvedex.pongmobile.utils.ServiceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import pongstub.PongServer;

public class GameTest extends PongTestBase {

    /** The ranking game bought with lives and passes from the ranking screen. */
    private PongGameActivity startGame(int lives, int passes) throws Exception {
        // Gives exactly enough gold for the purchases plus one, e.g. 0 lives and 1 pass gives 0 *
        // 500 + 1 * 300 + 1 = 301.
        PongRankActivity rank = RankTest.openRanking(this, lives * 500 + passes * 300 + 1);
        for (int i = 0; i < lives; i++) {
            tap(rank.findViewById(R.id.btn_life_up));
        }
        for (int i = 0; i < passes; i++) {
            tap(rank.findViewById(R.id.btn_pass_up));
        }
        tap(rank.findViewById(R.id.btn_start));
        // The game counts as started once it is on top and no dialog covers it.
        waitFor("game", 5000, () -> top() instanceof PongGameActivity && dialog() == null);
        return (PongGameActivity) top();
    }

    /** Lets the game clock run out while the character stays away from the letters. */
    private void waitOutTheClock(PongGameActivity game) {
        View character = game.findViewById(R.id.rl_character);
        // Places the character one width past the left edge, so no falling letter reaches it.
        character.setX(-character.getWidth());
        // 310 ticks of 100 ms advance the main looper by 31 seconds.
        for (int tick = 0; tick < 310; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void rankingGameIsPlayedToItsResult() throws Exception {
        PongGameActivity game = startGame(0, 1);
        assertEquals("LIFE 0", text(game.findViewById(R.id.tv_life)));
        assertEquals("PASS 1", text(game.findViewById(R.id.btn_pass)));
        Intent music = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Skips started services until the ServiceUtil one that carries the twirly_tops track; &&
        // binds tighter than ||, so the loop stops at null or at that intent.
        while (music != null && !ServiceUtil.class.getName().equals(music.getComponent().getClassName())
                || music != null && music.getIntExtra("rawID", 0) != R.raw.twirly_tops) {
            music = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertTrue(music != null);

        // Catches right letters until the first points are scored, so the pass is then used
        // mid-game.
        catchLetters(dictionary(), false, 30000, () -> !text(game.findViewById(R.id.tv_score)).equals("0"));
        String question = text(game.findViewById(R.id.tv_question));
        // Using the only pass lowers the count to 0, disables the button and brings a new
        // question.
        tap(game.findViewById(R.id.btn_pass));
        assertEquals("PASS 0", text(game.findViewById(R.id.btn_pass)));
        assertFalse(game.findViewById(R.id.btn_pass).isEnabled());
        assertNotEquals(question, text(game.findViewById(R.id.tv_question)));

        // Removes thousands separators before parsing, e.g. 1,250 becomes 1250.
        int score = Integer.parseInt(text(game.findViewById(R.id.tv_score)).replace(",", ""));
        waitOutTheClock(game);
        waitFor("result", 10000, () -> dialog() instanceof ResultDialog);
        assertEquals("tester", text(dialog().findViewById(R.id.tv_name)));
        assertEquals("5위", text(dialog().findViewById(R.id.tv_rank)));
        assertEquals(PongApplication.formatNumber(score), text(dialog().findViewById(R.id.tv_score)));
        assertEquals("해당정보없음", text(dialog().findViewById(R.id.tv_rank_high)));
        // After one more second the new-record icon has faded fully in.
        device.run(1000);
        assertEquals(1f, dialog().findViewById(R.id.iv_new).getAlpha(), 0f);
        // The final score is also saved locally for world 0.
        assertEquals(score, MapTest.database().getCurrentScore(0));

        tap(dialog().findViewById(R.id.btn_finish));
        // Waits until the refreshed list includes the player, then checks that row's rank, name
        // and formatted score.
        waitFor("ranking", 5000, () -> top() instanceof PongRankActivity
                && texts(top().findViewById(R.id.recycler_view)).contains("tester"));
        assertTrue(texts(top().findViewById(R.id.recycler_view)).contains("5 tester " + PongApplication.formatNumber(score)));
    }

    @Test
    public void aLifeRefillsTheClockAndTheGameEndsWhenNoneIsLeft() throws Exception {
        PongGameActivity game = startGame(1, 0);
        // With no passes bought, the pass button starts disabled.
        assertFalse(game.findViewById(R.id.btn_pass).isEnabled());
        waitOutTheClock(game);
        // When the first clock runs out, the life is spent and the progress bar is refilled above
        // 25000 instead of a result showing.
        device.run(200);
        assertEquals("LIFE 0", text(game.findViewById(R.id.tv_life)));
        assertFalse(dialog() instanceof ResultDialog);
        assertTrue(((android.widget.ProgressBar) game.findViewById(R.id.progress_bar)).getProgress() > 25000);

        waitOutTheClock(game);
        waitFor("result", 10000, () -> dialog() instanceof ResultDialog);
        // Nothing was caught in either round, so the saved score is 0.
        assertEquals(0, MapTest.database().getCurrentScore(0));
    }

    @Test
    public void scoreRefusedByTheServerStillEndsInTheResult() throws Exception {
        PongGameActivity game = startGame(0, 0);
        // Resetting the server mid-game makes it refuse the score; the result still shows, with a
        // toast and rank 0.
        PongServer.reset();
        waitOutTheClock(game);
        waitFor("result", 10000, () -> dialog() instanceof ResultDialog);
        assertEquals("점수를 등록하지 못했습니다.", device.toastText());
        assertEquals("0위", text(dialog().findViewById(R.id.tv_rank)));
    }

    @Test
    public void backPausesTheGameToBuyAgainOrToLeave() throws Exception {
        PongGameActivity game = startGame(0, 0);
        // Back opens BackDialog; retry returns to the ranking, where start is tapped at once, and
        // finish from a second BackDialog goes to the map.
        game.onBackPressed();
        assertTrue(dialog() instanceof BackDialog);
        tap(dialog().findViewById(R.id.btn_retry));
        waitFor("ranking", 5000, () -> top() instanceof PongRankActivity);

        tap(top().findViewById(R.id.btn_start));
        waitFor("game", 5000, () -> top() instanceof PongGameActivity && dialog() == null);
        top().onBackPressed();
        tap(dialog().findViewById(R.id.btn_finish));
        waitFor("map", 5000, () -> top() instanceof PongPagerActivity);
    }
}
