/*
 * Drives the achievements screen under Robolectric. The main test seeds star, combo and score
 * records, walks from the splash screen through the map to the screen, and checks the name, star
 * and combo lists, tier backgrounds and the return on back. The other tests build the screen with
 * no content, rebind one star row to another level, and probe the star background boundaries.
 */
package com.solvedex.pongmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvedex.pongmobile.achieve.StarAdapter;
import com.solvedex.pongmobile.database.GameDatabaseHelper;
import com.solvedex.pongmobile.model.LevelProgress;
import com.solvedex.pongmobile.utils.DateUtil;
import com.solvedex.pongmobile.utils.SoundPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class AchieveTest extends PongTestBase {

    /**
     * Finds the layout whose id is built from row and tier, for example
     * pong_achieve_get_money_rl1, and returns the drawable resource its background was created
     * from.
     */
    private int background(String row, int tier) {
        View layout = top().findViewById(top().getResources().getIdentifier(
                "pong_achieve_" + row + "_rl" + tier, "id", top().getPackageName()));
        return shadowOf(layout.getBackground()).getCreatedFromResId();
    }

    @Test
    public void achievementsShowStarsCombosTiersAndTheName() throws Exception {
        // Seeds a true flag under a key ending in today's date, so the key written always matches
        // the current day.
        prefs().putBoolean("mobile_pong", "0_" + new DateUtil().getToday(), true);
        installContent();
        GameDatabaseHelper db = MapTest.database();
        // Level 1 gets stages with 3 and 2 stars and level 2 four stages of 3, which the list
        // shows as 5/30 and 12/30.
        db.saveStageResult(0, 1, 1, 3, 100001);
        db.saveStageResult(0, 1, 2, 2, 0);
        for (int stage = 1; stage <= 4; stage++) {
            db.saveStageResult(0, 2, stage, 3, 0);
        }
        db.purchaseLevel(0, 50001);
        db.saveHighScore(0, 25000);
        // Five combo counts, shown in order next to the labels 10 to 50.
        db.addComboCounts(0, new int[]{3, 2, 1, 0, 35});
        tap(top().findViewById(R.id.pong_splash_btn_exit));
        waitFor("map", 5000, () -> top() instanceof PongPagerActivity);
        device.run(1500);

        tap(top().findViewById(R.id.pong_pager_btn_achieve));
        assertTrue(top() instanceof PongAchieveActivity);
        // Opening the screen plays an effect through the shared SoundPlayer.
        assertTrue(SoundPlayer.getInstance().isPlaying());
        device.run(500);
        assertEquals("tester", text(top().findViewById(R.id.pong_achieve_tv_username)));
        String stars = texts(top().findViewById(R.id.pong_achieve_recycler_level_star));
        assertEquals("LEVEL 1 5/30 LEVEL 2 12/30 ", stars);
        assertEquals("10 3 20 2 30 1 40 0 50 35 ", texts(top().findViewById(R.id.pong_achieve_recycler_combo)));

        // The get_money row switches to its _ov image one tier later than the use_money and
        // ranking_score rows.
        assertEquals(R.drawable.pong_achieve_get_money_bg, background("get_money", 1));
        assertEquals(R.drawable.pong_achieve_get_money_bg_ov, background("get_money", 2));
        assertEquals(R.drawable.pong_achieve_use_money_bg, background("use_money", 0));
        assertEquals(R.drawable.pong_achieve_use_money_bg_ov, background("use_money", 1));
        assertEquals(R.drawable.pong_achieve_score_bg, background("ranking_score", 0));
        assertEquals(R.drawable.pong_achieve_score_bg_ov, background("ranking_score", 1));

        top().onBackPressed();
        device.run(500);
        assertTrue(top() instanceof PongPagerActivity);
    }

    @Test
    public void achievementsWithoutContentShowEmptyLists() {
        PongAchieveActivity achieve = Robolectric.buildActivity(PongAchieveActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), PongAchieveActivity.class).putExtra("category", "mobile_pong")).setup().get();
        // Built directly with no installContent, so there are no level or combo rows and texts
        // collects an empty string.
        assertEquals("", texts(achieve.findViewById(R.id.pong_achieve_recycler_level_star)));
        assertEquals("", texts(achieve.findViewById(R.id.pong_achieve_recycler_combo)));
    }

    @Test
    public void aReboundStarRowShowsOnlyItsOwnLevel() {
        ArrayList<LevelProgress> levels = new ArrayList<>();
        for (int stars : new int[]{5, 12}) {
            LevelProgress level = new LevelProgress();
            level.setStarCount(stars);
            levels.add(level);
        }
        StarAdapter adapter = new StarAdapter(RuntimeEnvironment.getApplication(), levels);
        StarAdapter.StarViewHolder holder = adapter.createStarHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // Binding the same holder to row 0 and then row 1 must replace its text, not append to it.
        adapter.bindStarHolder(holder, 0);
        adapter.bindStarHolder(holder, 1);
        assertEquals("LEVEL 2 12/30 ", texts(holder.itemView));
        ViewGroup frame = (ViewGroup) ((ViewGroup) holder.itemView.findViewById(R.id.pong_achieve_recycler_star_item_ll_wrap)).getChildAt(1);
        // The first view of the wrap layout's second child must have a text size of 14, within
        // half a unit.
        assertEquals(14f, ((TextView) frame.getChildAt(0)).getTextSize(), 0.5f);
    }

    @Test
    public void starBackgroundFollowsTheStarCount() {
        StarAdapter adapter = new StarAdapter(RuntimeEnvironment.getApplication(), new java.util.ArrayList<>());
        // Each tier's top value and the next value are checked: 10 and 11, 20 and 21, 30 and 31.
        // Above 30 the result is 0, meaning no resource.
        assertEquals(R.drawable.pong_achieve_star_bg0, adapter.starBackground(10));
        assertEquals(R.drawable.pong_achieve_star_bg1, adapter.starBackground(11));
        assertEquals(R.drawable.pong_achieve_star_bg1, adapter.starBackground(20));
        assertEquals(R.drawable.pong_achieve_star_bg2, adapter.starBackground(21));
        assertEquals(R.drawable.pong_achieve_star_bg2, adapter.starBackground(30));
        assertEquals(0, adapter.starBackground(31));
    }
}
