/*
 * Tests GameDatabaseHelper on Robolectric's in-process SQLite with made-up worlds, each holding
 * ten stage nodes numbered 1 to 10. Every test starts from a helper named "mobile_pong" at schema
 * version 1 over two worlds, and all calls use 0 as the first argument. The tests cover saving
 * stage results, level states, purchases, high scores and combo counts. They also reopen at
 * version 2 with more worlds to check what an upgrade keeps.
 */
package com.solvedex.pongmobile.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvedex.pongmobile.model.PlayerState;
import com.solvedex.pongmobile.model.StageNode;
import com.solvedex.pongmobile.model.World;
import com.solvedex.pongmobile.utils.AppStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameDatabaseHelperTest {

    private GameDatabaseHelper db;

    private static ArrayList<World> worlds(int count) {
        ArrayList<World> worlds = new ArrayList<>();
        for (int id = 1; id <= count; id++) {
            ArrayList<StageNode> nodes = new ArrayList<>();
            // Node ids run 0–9 and numbers 1–10, while world ids start at 1.
            for (int i = 0; i < 10; i++) {
                StageNode node = new StageNode();
                node.setId(i);
                node.setNumber(i + 1);
                nodes.add(node);
            }
            World world = new World();
            world.setId(id);
            world.setLevels(nodes);
            worlds.add(world);
        }
        return worlds;
    }

    private static GameDatabaseHelper open(int worldCount, int version) {
        return new GameDatabaseHelper(RuntimeEnvironment.getApplication(), "mobile_pong", worlds(worldCount), version);
    }

    @Before
    public void create() {
        // The content's folder, where the installed pages are.
        new File(AppStorage.getContentPath(RuntimeEnvironment.getApplication(), "mobile_pong")).mkdirs();
        db = open(2, 1);
    }

    @Test
    public void stageResultKeepsTheBestScoreRaisesProgressAndAddsMoney() {
        // The arguments are level 1, stage 1, 2 stars and 26 money. A later result with fewer
        // stars does not lower the saved 2, but a result with 3 stars raises it.
        db.saveStageResult(0, 1, 1, 2, 26);
        db.saveStageResult(0, 1, 1, 1, 12);
        assertEquals(2, db.getStageClearRecord(0, 1).getStage1());
        db.saveStageResult(0, 1, 1, 3, 36);
        assertEquals(3, db.getStageClearRecord(0, 1).getStage1());

        PlayerState state = db.getUserState(0);
        assertEquals(1, state.getLevel());
        assertEquals(1, state.getStage());
        // Money is added on every save, even when the stars are not kept: 26 + 12 + 36 = 74, and
        // index 0 of getMoneyTotals (earned) shows the same 74.
        assertEquals(74, state.getMoney());
        assertEquals(74, db.getMoneyTotals(0)[0]);

        db.saveStageResult(0, 1, 4, 1, 15);
        db.saveStageResult(0, 1, 2, 1, 13);
        // Progress keeps the highest stage saved, so stage 2 after stage 4 leaves it at 4.
        assertEquals(4, db.getUserState(0).getStage());
    }

    @Test
    public void stageTenMovesToTheNextLevelAndALowerLevelLeavesProgress() {
        db.saveStageResult(0, 1, 10, 2, 42);
        PlayerState state = db.getUserState(0);
        // Clearing stage 10 moves progress to level 2, stage 0.
        assertEquals(2, state.getLevel());
        assertEquals(0, state.getStage());

        // This result is for level 1, below the current level 2, so progress stays where it is.
        db.saveStageResult(0, 1, 3, 3, 42);
        assertEquals(2, db.getUserState(0).getLevel());
        assertEquals(0, db.getUserState(0).getStage());
    }

    @Test
    public void levelGoesFromLockedToUnlockedOpenPassedAndComplete() {
        assertTrue(db.isLevelUnlocked(0, 1));
        // At the start, level 1 is unlocked but not open, and level 2 is neither.
        assertFalse(db.isLevelOpen(0, 1));
        assertFalse(db.isLevelUnlocked(0, 2));
        assertFalse(db.isLevelOpen(0, 2));

        db.markFirstPlayed(0, 1);
        // The first play turns unlocked into open; the two states never hold at the same time
        // here.
        assertFalse(db.isLevelUnlocked(0, 1));
        assertTrue(db.isLevelOpen(0, 1));

        // Clearing stage 10 marks level 1 as passed and unlocks level 2.
        db.saveStageResult(0, 1, 10, 1, 21);
        assertTrue(db.isLevelPassed(0, 1));
        assertFalse(db.isLevelComplete(0, 1));
        assertTrue(db.isLevelUnlocked(0, 2));

        db.markLevelComplete(0, 1);
        // Complete replaces passed rather than adding to it.
        assertFalse(db.isLevelPassed(0, 1));
        assertTrue(db.isLevelComplete(0, 1));
    }

    @Test
    public void purchaseNeedsEnoughMoneyAndCountsWhatIsSpent() {
        assertFalse(db.purchaseLevel(0, 300));
        db.addMoney(0, 800);
        // 801 is one more than the balance, so the purchase is refused and nothing is taken.
        assertFalse(db.purchaseLevel(0, 801));
        assertEquals(800, db.getUserState(0).getMoney());

        assertTrue(db.purchaseLevel(0, 500));
        assertTrue(db.purchaseLevel(0, 300));
        // 500 + 300 uses up exactly 800; index 1 of getMoneyTotals counts what was spent.
        assertEquals(0, db.getUserState(0).getMoney());
        assertEquals(800, db.getMoneyTotals(0)[1]);
    }

    @Test
    public void highScoreKeepsTheBestAndCountsATie() {
        assertTrue(db.saveHighScore(0, 1200));
        // A lower score returns false and leaves 1200 as the best.
        assertFalse(db.saveHighScore(0, 900));
        assertEquals(1200, db.getCurrentScore(0));
        // A score equal to the best still returns true.
        assertTrue(db.saveHighScore(0, 1200));
    }

    @Test
    public void comboCountsAddUp() {
        db.addComboCounts(0, new int[]{1, 0, 0, 0, 0});
        db.addComboCounts(0, new int[]{2, 1, 0, 0, 1});
        // The counts are summed element by element: [1,0,0,0,0] + [2,1,0,0,1].
        assertEquals(Arrays.asList(3, 1, 0, 0, 1), db.getComboCounts(0));
    }

    @Test
    public void upgradeAddsTheNewLevelsAndKeepsProgress() {
        db.saveStageResult(0, 1, 1, 3, 36);
        // The helper is closed before the same database is reopened at version 2.
        db.close();

        // Version 2 adds a third world; progress and totals from version 1 must survive the
        // upgrade.
        GameDatabaseHelper upgraded = open(3, 2);
        upgraded.markFirstPlayed(0, 3);
        assertTrue(upgraded.isLevelOpen(0, 3));
        assertEquals(3, upgraded.getStageClearRecord(0, 1).getStage1());
        // The totals are {earned, spent}: 36 from the one result, and nothing spent.
        assertArrayEquals(new int[]{36, 0}, upgraded.getMoneyTotals(0));
    }

    @Test
    public void upgradeKeepsALevelWhoseIdIsZero() {
        ArrayList<World> worlds = worlds(2);
        // A world with id 0 checks that the upgrade keeps a level with that id as well.
        worlds.get(0).setId(0);
        new GameDatabaseHelper(RuntimeEnvironment.getApplication(), "mobile_pong", worlds, 1).markFirstPlayed(0, 0);

        GameDatabaseHelper upgraded = new GameDatabaseHelper(RuntimeEnvironment.getApplication(), "mobile_pong", worlds, 2);
        assertTrue(upgraded.isLevelOpen(0, 0));
    }
}
