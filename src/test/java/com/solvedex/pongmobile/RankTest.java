/*
 * Tests the pong ranking screen against a local server on port 3377 that answers both the ranking
 * pages and the app's own requests. openRanking prepares preferences and money, opens the map,
 * taps the ranking button and waits until the server's lists are on screen. The first test covers
 * the weekly tabs, the marked own row, buying lives and passes, and the extras given to the game.
 * The other tests cover the limits of the buy buttons and leaving the screen when the network is
 * lost.
 */
package com.solvedex.pongmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;

import com.solvedex.pongmobile.utils.DateUtil;
import com.solvedex.pongmobile.utils.SerialNumberGenerator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class RankTest extends PongTestBase {

    /** This player as the stand-in server knows it from an earlier game. */
    private static void scoredBefore(int score) throws Exception {
        // Both pages get the same form body, and register.php is posted before update_score.php; a
        // page that does not answer 200 fails the test before any screen opens. The first test
        // later expects this "tester" row to be marked as the player's own, so the serial
        // generated here has to match the one the app sends.
        String form = "serial_num=" + new SerialNumberGenerator().generate() + "&name=tester&score=" + score;
        for (String page : new String[]{"register.php", "update_score.php"}) {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:3377/GAME/PONG/" + page).openConnection();
            connection.setDoOutput(true);
            // The stream is closed by try-with-resources before getResponseCode, so the whole body
            // has been sent when the answer is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, connection.getResponseCode());
        }
    }

    /** The ranking screen opened from the map's button, with money in the database. */
    static PongRankActivity openRanking(PongTestBase test, int money) throws Exception {
        // This is the same preference key that StageGameTest.startStage sets, and it is written
        // before openMap.
        test.prefs().putBoolean("mobile_pong", "0_" + new DateUtil().getToday(), true);
        test.openMap();
        // Money is added to the database after the map is open, and the ranking screen shows it as
        // its starting balance: 1000 in the first test, 5000 in the second, 0 in the third.
        MapTest.database().addMoney(0, money);
        test.device.run(1500);
        test.tap(test.top().findViewById(R.id.pong_pager_btn_ranking));
        // The wait is for three things together: the ranking activity is on top, the first
        // top-three name is filled (the server has answered), and the list's layout is finished.
        // Without the last one, getChildAt and texts could see no rows yet.
        test.waitFor("ranking", 5000, () -> test.top() instanceof PongRankActivity
                && !text(test.top().findViewById(R.id.tv_rank_name_0)).isEmpty()
                && !test.top().findViewById(R.id.recycler_view).isLayoutRequested());
        return (PongRankActivity) test.top();
    }

    @Test
    public void rankingRegistersListsMarksTheOwnRowAndStartsTheGame() throws Exception {
        scoredBefore(5000);
        PongRankActivity rank = openRanking(this, 1000);
        // Each name is followed by a space, so the expected string ends in one.
        assertEquals("하늘 바다 별빛 ", text(rank.findViewById(R.id.tv_rank_name_0)) + " "
                + text(rank.findViewById(R.id.tv_rank_name_1)) + " " + text(rank.findViewById(R.id.tv_rank_name_2)) + " ");
        assertEquals("15,200", text(rank.findViewById(R.id.tv_rank_score_0)));
        RecyclerView list = rank.findViewById(R.id.recycler_view);
        // texts gives rank, name and score for each row shown; tester's 5,000 from scoredBefore
        // places the player fourth.
        assertEquals("4 tester 5,000 5 구름 3,100 ", texts(list));
        // The own row gets an opaque background colour, while other rows are fully transparent
        // (alpha 0).
        assertEquals(0xffb96c4d, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertEquals(0x00ffffff, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

        tap(rank.findViewById(R.id.cb_last_week));
        // The last-week tab is loaded when the first top name changes and the list has laid out
        // again; the player does not appear in that week's rows.
        waitFor("last week", 5000, () -> text(rank.findViewById(R.id.tv_rank_name_0)).equals("바다")
                && !list.isLayoutRequested());
        assertEquals("4 별빛 5,200 5 새싹 900 ", texts(list));
        tap(rank.findViewById(R.id.cb_now_week));
        waitFor("this week", 5000, () -> text(rank.findViewById(R.id.tv_rank_name_0)).equals("하늘"));

        tap(rank.findViewById(R.id.btn_life_up));
        tap(rank.findViewById(R.id.btn_pass_up));
        // A life costs 500 and a pass costs 300, so 1000 − 500 − 300 = 200 is left; a second pass
        // at 300 is more than 200.
        assertEquals("200", text(rank.findViewById(R.id.tv_money)));
        tap(rank.findViewById(R.id.btn_pass_up));
        assertEquals("사용할 머니가 부족해요!", device.toastText());
        // The refused purchase leaves the pass count at 1.
        assertEquals("1", text(rank.findViewById(R.id.tv_pass_count)));

        tap(rank.findViewById(R.id.btn_start));
        waitFor("game", 5000, () -> top() instanceof PongGameActivity);
        // Once the game has started, the database holds the 200 left, and index 1 of
        // getMoneyTotals (money spent) holds 800.
        assertEquals(200, MapTest.database().getUserState(0).getMoney());
        assertEquals(800, MapTest.database().getMoneyTotals(0)[1]);
        assertEquals(1, top().getIntent().getIntExtra("LIFE", 0));
        assertEquals(1, top().getIntent().getIntExtra("PASS", 0));
        // HIGH_RANK and HIGH_SCORE carry the player's row from this week's list: rank 4 with 5000
        // points.
        assertEquals(4, top().getIntent().getIntExtra("HIGH_RANK", 0));
        assertEquals(5000, top().getIntent().getIntExtra("HIGH_SCORE", 0));
    }

    @Test
    public void buyButtonsStopAtThreeAndAtZero() throws Exception {
        // With 5000 the money never runs out in the loop, so only the count limits stop the
        // buttons.
        PongRankActivity rank = openRanking(this, 5000);
        // The pass count starts at 0, and tapping down there leaves it at 0.
        tap(rank.findViewById(R.id.btn_pass_down));
        assertEquals("0", text(rank.findViewById(R.id.tv_pass_count)));
        // The fourth tap on each button is refused at 3, so only three of each are charged.
        for (int i = 0; i < 4; i++) {
            tap(rank.findViewById(R.id.btn_life_up));
            tap(rank.findViewById(R.id.btn_pass_up));
        }
        assertEquals("3", text(rank.findViewById(R.id.tv_life_count)));
        assertEquals("3", text(rank.findViewById(R.id.tv_pass_count)));
        // The 2600 left is 5000 − 3×500 − 3×300.
        assertEquals("2600", text(rank.findViewById(R.id.tv_money)));
        tap(rank.findViewById(R.id.btn_life_down));
        assertEquals("2", text(rank.findViewById(R.id.tv_life_count)));
        // Taking a life back returns its 500: 2600 + 500 = 3100.
        assertEquals("3100", text(rank.findViewById(R.id.tv_money)));
    }

    @Test
    public void losingTheNetworkGoesBackToTheMap() throws Exception {
        PongRankActivity rank = openRanking(this, 0);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the next tab tap finds no connection; the app then returns
        // to the map pager and shows the disconnect string as a toast.
        shadowOf(manager).setActiveNetworkInfo(null);
        tap(rank.findViewById(R.id.cb_last_week));
        assertTrue(top() instanceof PongPagerActivity);
        assertEquals(rank.getString(R.string.disconnect), device.toastText());
    }
}
