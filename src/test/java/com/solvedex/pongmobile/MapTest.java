/*
 * Checks the level map that the splash opens after installing content: level pages and arrows,
 * stage buttons and locks, the chest and gold, the daily attendance quiz, the settings dialog and
 * the double back to exit. Most tests go through map(), which marks today's quiz as answered first
 * so its popup stays away. The quiz tests use openMap() directly. database() reads the installed
 * pages into a GameDatabaseHelper, letting tests read or seed the stage and gold state that the
 * map also shows.
 */
package com.solvedex.pongmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solvedex.pongmobile.data.StageLoader;
import com.solvedex.pongmobile.database.GameDatabaseHelper;
import com.solvedex.pongmobile.model.World;
import com.solvedex.pongmobile.ui.StageButtonView;
import com.solvedex.pongmobile.utils.AppStorage;
import com.solvedex.pongmobile.utils.DateUtil;
import com.solvedex.pongmobile.utils.ServiceUtil;
import com.solvedex.pongmobile.utils.SoundPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

public class MapTest extends PongTestBase {

    /**
     * Preference key of today's quiz for world 0; true means the day's quiz is done and its popup
     * is not shown.
     */
    private final String quizKey = "0_" + new DateUtil().getToday();

    /**
     * Loads pages 0 and 1 of the installed content through StageLoader and blocks on its result,
     * so content must be installed first. Checked exceptions become IllegalStateException so that
     * waitFor conditions can call it.
     */
    @SuppressWarnings("unchecked")
    static GameDatabaseHelper database() {
        String pages = AppStorage.getContentPath(RuntimeEnvironment.getApplication(), "mobile_pong") + "page/";
        try {
            ArrayList<World> worlds = (ArrayList<World>) new StageLoader().execute(new String[]{pages + "0", pages + "1"}).get();
            return new GameDatabaseHelper(RuntimeEnvironment.getApplication(), "mobile_pong", worlds, 1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The map with today's quiz already answered. */
    private PongPagerActivity map() throws InterruptedException {
        // Set before openMap, so the map finds today's quiz already done when it opens.
        prefs().putBoolean("mobile_pong", quizKey, true);
        PongPagerActivity map = openMap();
        // Lets the map finish its opening work before tests inspect it.
        device.run(1500);
        return map;
    }

    private StageButtonView stageButton(int index) {
        // Child i of the button wrap is stage i + 1 of the shown page.
        return (StageButtonView) ((ViewGroup) top().findViewById(R.id.pong_pager_rl_stage_btn_wrap)).getChildAt(index);
    }

    @Test
    public void mapShowsTheLevelPageAndMarksTheFirstVisit() throws Exception {
        PongPagerActivity map = map();
        assertEquals("Level 1", text(map.findViewById(R.id.pong_pager_tv_level)));
        assertEquals("0", text(map.findViewById(R.id.pong_pager_tv_money)));
        assertTrue(map.findViewById(R.id.pong_pager_rl_bg).getBackground() instanceof BitmapDrawable);
        assertTrue(map.findViewById(R.id.pong_pager_rl_widget_wrap).getBackground() instanceof BitmapDrawable);
        for (int i = 0; i < 10; i++) {
            assertEquals(String.valueOf(i + 1), text(stageButton(i).findViewById(R.id.pong_custom_stage_button_tv_)));
            // On a first visit only the first stage's blink view is visible.
            assertEquals(i == 0, stageButton(i).findViewById(R.id.pong_custom_stage_iv_blink).getVisibility() == View.VISIBLE);
        }
        assertEquals(16f, ((TextView) stageButton(0).findViewById(R.id.pong_custom_stage_button_tv_)).getTextSize(), 0.5f);
        View blink = stageButton(0).findViewById(R.id.pong_custom_stage_iv_blink);
        // Turning blinking off freezes the blink view, so its alpha is the same 300 ms later.
        stageButton(0).setBlinked(false);
        float alpha = blink.getAlpha();
        device.run(300);
        assertEquals(alpha, blink.getAlpha(), 0f);
        // Level 1 counts as open in the database only after its lock animation has played.
        waitFor("lock animation", 5000, () -> database().isLevelOpen(0, 1));
        // On the first page only the right arrow shows.
        assertEquals(View.VISIBLE, map.findViewById(R.id.pong_pager_btn_right).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.pong_pager_btn_left).getVisibility());

        // Opening the map starts ServiceUtil with the sand_castle track; tapping the gold then
        // plays a sound through SoundPlayer.
        Intent music = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceUtil.class.getName(), music.getComponent().getClassName());
        assertEquals(R.raw.sand_castle, music.getIntExtra("rawID", 0));
        tap(map.findViewById(R.id.pong_pager_iv_gold));
        assertTrue(SoundPlayer.getInstance().isPlaying());

        // The first back only warns with a toast; the second finishes the map and stops the music
        // service.
        map.onBackPressed();
        assertEquals("'뒤로' 버튼을 한번 더 누르면 종료됩니다.", device.toastText());
        assertFalse(map.isFinishing());
        map.onBackPressed();
        assertTrue(map.isFinishing());
        device.run(100);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }

    @Test
    public void lockedStageSaysSoAndAnOpenOneStartsTheStage() throws Exception {
        map();
        // Stage 4 is locked on a first visit, so the tap shows a toast and the map stays on top.
        tap(stageButton(3));
        assertEquals("이전 단계를 클리어 하세요!", device.toastText());
        assertTrue(top() instanceof PongPagerActivity);

        tap(stageButton(0));
        waitFor("stage", 3000, () -> top() instanceof PongStageActivity);
        // The stage receives a RankResponse under PONG that names world 0, node 0 and its 10
        // chapters.
        RankResponse extra = (RankResponse) top().getIntent().getSerializableExtra("PONG");
        assertEquals(0, extra.getWorldIndex());
        assertEquals(0, extra.getNodeIndex());
        assertEquals(10, extra.getChapters().size());
        waitFor("stage loaded", 5000, () -> dialog() == null);
    }

    @Test
    public void arrowsMoveBetweenPagesAndALockedLevelShowsItsLock() throws Exception {
        PongPagerActivity map = map();
        // Level 2 is the last page and still locked, so its lock shows, the right arrow hides and
        // its first stage is refused.
        tap(map.findViewById(R.id.pong_pager_btn_right));
        device.run(1000);
        assertEquals("Level 2", text(map.findViewById(R.id.pong_pager_tv_level)));
        assertEquals(View.VISIBLE, map.findViewById(R.id.pong_pager_iv_lock).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.pong_pager_btn_right).getVisibility());
        tap(stageButton(0));
        assertEquals("이전 단계를 클리어 하세요!", device.toastText());

        tap(map.findViewById(R.id.pong_pager_btn_left));
        device.run(1000);
        assertEquals("Level 1", text(map.findViewById(R.id.pong_pager_tv_level)));
        assertEquals(View.GONE, map.findViewById(R.id.pong_pager_btn_left).getVisibility());
    }

    @Test
    public void savedPageOpensItsOwnLevelWithNoArrowPastTheLast() throws Exception {
        // A saved last_page of 1 makes the map open on Level 2.
        prefs().putInt("mobile_pong", "last_page", 1);
        PongPagerActivity map = map();
        assertEquals("Level 2", text(map.findViewById(R.id.pong_pager_tv_level)));
        assertEquals(View.VISIBLE, map.findViewById(R.id.pong_pager_iv_lock).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.pong_pager_btn_right).getVisibility());

        tap(map.findViewById(R.id.pong_pager_btn_left));
        device.run(1000);
        assertEquals("Level 1", text(map.findViewById(R.id.pong_pager_tv_level)));
        waitFor("lock animation", 5000, () -> database().isLevelOpen(0, 1));
    }

    @Test
    public void passedLevelOpensItsChestAndUnlocksTheNext() throws Exception {
        prefs().putBoolean("mobile_pong", quizKey, true);
        installContent();
        // Seeds a stage result before the map opens; the 63 later shows as the map's money.
        database().saveStageResult(0, 1, 10, 3, 63);
        tap(top().findViewById(R.id.pong_splash_btn_exit));
        // The map opens the level's chest by itself, which marks the level complete and enables
        // the right arrow.
        waitFor("chest", 10000, () -> database().isLevelComplete(0, 1));
        assertEquals("63", text(top().findViewById(R.id.pong_pager_tv_money)));
        assertTrue(top().findViewById(R.id.pong_pager_btn_right).isEnabled());

        tap(top().findViewById(R.id.pong_pager_btn_right));
        // Moving right plays the lock animation that opens level 2, whose first stage then blinks.
        waitFor("lock animation", 10000, () -> database().isLevelOpen(0, 2));
        assertEquals(View.VISIBLE, stageButton(0).findViewById(R.id.pong_custom_stage_iv_blink).getVisibility());
    }

    @Test
    public void rightQuizAnswerAddsGoldAndClosingMarksTheDay() throws Exception {
        Map<String, String> words = dictionary();
        PongPagerActivity map = openMap();
        waitFor("quiz", 3000, () -> dialog() != null && dialog().findViewById(R.id.pong_pager_attendance_popup_btn_submit) != null);
        // The quiz asks a Korean word; the dictionary gives its English, and the choice with that
        // text is clicked.
        String answer = words.get(text(dialog().findViewById(R.id.pong_pager_attendance_popup_tv_question)));
        RadioButton[] choices = {dialog().findViewById(R.id.pong_pager_attendance_popup_rBtn0),
                dialog().findViewById(R.id.pong_pager_attendance_popup_rBtn1)};
        (text(choices[0]).equals(answer) ? choices[0] : choices[1]).performClick();
        tap(dialog().findViewById(R.id.pong_pager_attendance_popup_btn_submit));

        // The reward is random, so only its range of 10 to 99 gold is checked.
        int money = database().getUserState(0).getMoney();
        assertTrue(money >= 10 && money <= 99);
        assertEquals(money + "골드\n획득에 성공했습니다.", text(dialog().findViewById(R.id.pong_pager_attendance_popup_tv_result)));
        // The day is marked only when the popup is closed, not when the answer is submitted.
        assertFalse(prefs().getBoolean("mobile_pong", quizKey, false));
        tap(dialog().findViewById(R.id.pong_pager_attendance_popup_btn_close));
        device.run(1000);
        assertTrue(prefs().getBoolean("mobile_pong", quizKey, false));
        assertEquals(String.valueOf(money), text(map.findViewById(R.id.pong_pager_tv_money)));

        // A second map opened on the same day shows no quiz.
        device.top().startActivity(new Intent(map, PongPagerActivity.class));
        device.run(1000);
        assertTrue(top() != map && top() instanceof PongPagerActivity);
        assertTrue(dialog() == null || dialog().findViewById(R.id.pong_pager_attendance_popup_btn_submit) == null);
    }

    @Test
    public void wrongQuizAnswerGivesNothing() throws Exception {
        Map<String, String> words = dictionary();
        openMap();
        waitFor("quiz", 3000, () -> dialog() != null && dialog().findViewById(R.id.pong_pager_attendance_popup_btn_submit) != null);
        String answer = words.get(text(dialog().findViewById(R.id.pong_pager_attendance_popup_tv_question)));
        RadioButton choice = dialog().findViewById(R.id.pong_pager_attendance_popup_rBtn0);
        // Picks whichever of the two choices is not the answer.
        if (text(choice).equals(answer)) {
            choice = dialog().findViewById(R.id.pong_pager_attendance_popup_rBtn1);
        }
        choice.performClick();
        tap(dialog().findViewById(R.id.pong_pager_attendance_popup_btn_submit));
        assertEquals("출석보상\n획득에 실패했습니다.", text(dialog().findViewById(R.id.pong_pager_attendance_popup_tv_result)));
        tap(dialog().findViewById(R.id.pong_pager_attendance_popup_btn_close));
        // A wrong answer gives no gold, but closing the popup still marks the day.
        assertEquals(0, database().getUserState(0).getMoney());
        assertTrue(prefs().getBoolean("mobile_pong", quizKey, false));
    }

    @Test
    public void settingsShowTheVersionChangeTheNameAndOpenTheTexts() throws Exception {
        PongPagerActivity map = map();
        tap(map.findViewById(R.id.pong_pager_btn_set));
        assertTrue(dialog() instanceof SettingsDialog);
        assertEquals("1.0.0", text(dialog().findViewById(R.id.pong_set_tv_version)));

        tap(dialog().findViewById(R.id.pong_set_btn_nick));
        EditText nick = dialog().findViewById(R.id.pong_nick_et_nick);
        assertEquals("tester", nick.getText().toString());
        // An empty name and a name with a space are both refused, and only the empty one gets the
        // empty-name toast.
        for (String bad : new String[]{"", "새 이름"}) {
            nick.setText(bad);
            tap(dialog().findViewById(R.id.pong_nick_btn_submit));
            assertEquals(bad.isEmpty() ? "닉네임을 입력해주세요." : "한글, 영문, 숫자만 입력가능합니다.", device.toastText());
        }
        nick.setText("새이름");
        tap(dialog().findViewById(R.id.pong_nick_btn_submit));
        assertEquals("새이름", prefs().getString("USER", "user_name", ""));
        // A good name is stored and the dialog closes.
        assertTrue(dialog() == null);

        // Each text button opens PongTextActivity with its string resource, and back returns to
        // the same map instance.
        for (int button : new int[]{R.id.pong_set_btn_license, R.id.pong_set_btn_privacy_policy}) {
            tap(map.findViewById(R.id.pong_pager_btn_set));
            tap(dialog().findViewById(button));
            assertTrue(top() instanceof PongTextActivity);
            int text = button == R.id.pong_set_btn_license ? R.string.license : R.string.privacy_policy;
            assertEquals(map.getString(text), text(top().findViewById(R.id.text_view)));
            top().onBackPressed();
            device.run(100);
            assertTrue(top() == map);
        }
    }

}
