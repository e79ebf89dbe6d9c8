/*
 * Builds an achievements screen for one content category. It loads the page files from the
 * category's folder and opens the game database for those pages. From the database it reads
 * per-level stage values, combo counts, money earned and spent, and the current score for the
 * user. Stage values are summed per level for a horizontal star list, and combo counts feed a
 * second horizontal list. Three rows of five milestone badges (money earned, money spent, ranking
 * score) are first drawn dim, then lit up to the highest threshold the user's value exceeds. All
 * of this runs in onCreate, and the badge views must be looked up before the update methods touch
 * them.
 */
package com.solvedex.pongmobile;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvedex.pongmobile.achieve.ComboAdapter;
import com.solvedex.pongmobile.achieve.StarAdapter;
import com.solvedex.pongmobile.data.StageLoader;
import com.solvedex.pongmobile.database.GameDatabaseHelper;
import com.solvedex.pongmobile.model.LevelProgress;
import com.solvedex.pongmobile.model.PlayerState;
import com.solvedex.pongmobile.model.StageClearRecord;
import com.solvedex.pongmobile.model.World;
import com.solvedex.pongmobile.utils.FileUtil;
import com.solvedex.pongmobile.utils.FontProvider;
import com.solvedex.pongmobile.utils.Preferences;
import com.solvedex.pongmobile.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class PongAchieveActivity extends BaseActivity {
    /**
     * The activity itself, assigned at the start of onCreate and used as the Context for views,
     * preferences, fonts and sound.
     */
    private Context context;
    /**
     * Read from the "category" intent extra. It selects the content folder, the database and the
     * stored version. navigateTo passes it on so the next screen opens the same category.
     */
    private String category;
    private String pagePath;

    private int stageValues[];

    /**
     * One record per level, appended in level order, so index 0 holds level 1.
     */
    private ArrayList<StageClearRecord> stageClearList = new ArrayList<>();

    /**
     * Stays null when no pages load; every later use in onCreate checks for null and falls back to
     * empty lists, zero money or a zero score.
     */
    private GameDatabaseHelper achieveManager = null;
    private ArrayList<World> pageList = null;
    private PlayerState progressData = null;

    private RecyclerView levelStarRecycler, comboRecycler;

    /**
     * Handed to StarAdapter and empty when loading failed or found no pages.
     */
    private ArrayList<LevelProgress> levelList = new ArrayList<>();
    private ArrayList<Integer> comboList =  new ArrayList<>();

    // 획득 머니와 사용 머니 & 사용자명
    private TextView usernameView;
    /**
     * Index 0 holds money earned and index 1 money spent; onCreate replaces this array with the
     * result of getMoneyTotals.
     */
    private int moneyValues[] = new int[2];
    /**
     * Slot i shows the label for getMoneyThresholds[i]; the five ID arrays and five threshold
     * slots line up by index.
     */
    private TextView getMoneyTextViews[] = new TextView[5];
    private int getMoneyTextIds[] = {
            R.id.pong_achieve_get_money_tv0,
            R.id.pong_achieve_get_money_tv1,
            R.id.pong_achieve_get_money_tv2,
            R.id.pong_achieve_get_money_tv3,
            R.id.pong_achieve_get_money_tv4,
    };

    /**
     * The spent-money row is labelled and judged with getMoneyThresholds too, so both money rows
     * share the same five milestones.
     */
    private TextView useMoneyTextViews[] = new TextView[5];
    private int useMoneyTextIds[] = {
            R.id.pong_achieve_use_money_tv0,
            R.id.pong_achieve_use_money_tv1,
            R.id.pong_achieve_use_money_tv2,
            R.id.pong_achieve_use_money_tv3,
            R.id.pong_achieve_use_money_tv4,
    };

    private TextView rankingScoreTextViews[] = new TextView[5];
    private int rankingScoreTextIds[] = {
            R.id.pong_achieve_ranking_score_tv0,
            R.id.pong_achieve_ranking_score_tv1,
            R.id.pong_achieve_ranking_score_tv2,
            R.id.pong_achieve_ranking_score_tv3,
            R.id.pong_achieve_ranking_score_tv4,
    };

    /**
     * Each badge background is switched between a dim "_ov" drawable and a lit drawable by the
     * update methods.
     */
    private RelativeLayout getMoneyLayouts[] = new RelativeLayout[5];
    private int getMoneyLayoutIds[] = {
            R.id.pong_achieve_get_money_rl0,
            R.id.pong_achieve_get_money_rl1,
            R.id.pong_achieve_get_money_rl2,
            R.id.pong_achieve_get_money_rl3,
            R.id.pong_achieve_get_money_rl4,
    };
    private RelativeLayout useMoneyLayouts[] = new RelativeLayout[5];
    private int useMoneyLayoutIds[] = {
            R.id.pong_achieve_use_money_rl0,
            R.id.pong_achieve_use_money_rl1,
            R.id.pong_achieve_use_money_rl2,
            R.id.pong_achieve_use_money_rl3,
            R.id.pong_achieve_use_money_rl4,
    };
    private RelativeLayout rankingScoreLayouts[] = new RelativeLayout[5];
    private int rankingScoreLayoutIds[] = {
            R.id.pong_achieve_ranking_score_rl0,
            R.id.pong_achieve_ranking_score_rl1,
            R.id.pong_achieve_ranking_score_rl2,
            R.id.pong_achieve_ranking_score_rl3,
            R.id.pong_achieve_ranking_score_rl4,
    };

    /**
     * The order must stay ascending. The update loops keep the last index the value exceeds and
     * then light every badge from 0 to that index, so ascending thresholds make the lit badges one
     * unbroken run.
     */
    private int getMoneyThresholds[] = {
            50000, 100000, 150000, 200000, 300000
    };
    private int rankingScoreThresholds[] = {
            5000, 25000, 50000, 75000, 100000,
    };

    /**
     * Back always leads to the pager screen for the same category, through navigateTo, which also
     * stops sound and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        navigateTo(PongPagerActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pong_achieve);

        context = this;
        category = getIntent().getStringExtra("category");
        // The page directory sits under the category's content folder. listFileNames returns bare
        // names, so the loop below prefixes each with pagePath to form full paths. A null listing
        // is passed to the loader unchanged.
        pagePath = getContentPath(context, category) + "page/";
        String files[] = FileUtil.listFileNames(pagePath);

        // A null listing skips the prefixing; the null array still goes to the loader.
        if(files != null) {
            for(int i = 0 ; i < files.length ; i++) {
                files[i] = pagePath + files[i];
            }
        }

        try {
            // get() makes onCreate wait for the loader's result. A failure or interruption jumps
            // to the catch below with whatever was collected so far.
            pageList = (ArrayList) new StageLoader().execute(files).get();
            if(pageList == null || pageList.size() == 0) {
                System.out.println("-----pongLevelList null");
            }
            else {
                // The database helper receives the loaded pages and the stored "ver" preference
                // for this category, which defaults to 1 when none is saved.
                achieveManager = new GameDatabaseHelper(context, category, pageList, new Preferences(context).getInt(category, "ver", 1));
                progressData = achieveManager.getUserState(getUserId(context));

                // Levels are counted from 1 up to pageList.size() inclusive, so with 3 pages the
                // database is asked for levels 1, 2 and 3.
                for(int i = 1 ; i < pageList.size() + 1 ; i++) {
                    StageClearRecord stageClearRecord = new StageClearRecord();

                    stageClearRecord.setStage1(achieveManager.getStageClearRecord(getUserId(context), i).getStage1());
                    stageClearRecord.setStage2(achieveManager.getStageClearRecord(getUserId(context), i).getStage2());
                    stageClearRecord.setStage3(achieveManager.getStageClearRecord(getUserId(context), i).getStage3());
                    stageClearRecord.setStage4(achieveManager.getStageClearRecord(getUserId(context), i).getStage4());
                    stageClearRecord.setStage5(achieveManager.getStageClearRecord(getUserId(context), i).getStage5());
                    stageClearRecord.setStage6(achieveManager.getStageClearRecord(getUserId(context), i).getStage6());
                    stageClearRecord.setStage7(achieveManager.getStageClearRecord(getUserId(context), i).getStage7());
                    stageClearRecord.setStage8(achieveManager.getStageClearRecord(getUserId(context), i).getStage8());
                    stageClearRecord.setStage9(achieveManager.getStageClearRecord(getUserId(context), i).getStage9());
                    stageClearRecord.setStage10(achieveManager.getStageClearRecord(getUserId(context), i).getStage10());

                    stageClearList.add(stageClearRecord);
                }
                System.out.println("-----pongStageClearList size : " + stageClearList.size());

                for(int i = 0 ; i < stageClearList.size() ; i++) {
                    stageValues = new int[10];

                    // 레벨의 모든 스테이지 값을 합산
                    int starTotal = stageClearList.get(i).getStage1()
                            + stageClearList.get(i).getStage2()
                            + stageClearList.get(i).getStage3()
                            + stageClearList.get(i).getStage4()
                            + stageClearList.get(i).getStage5()
                            + stageClearList.get(i).getStage6()
                            + stageClearList.get(i).getStage7()
                            + stageClearList.get(i).getStage8()
                            + stageClearList.get(i).getStage9()
                            + stageClearList.get(i).getStage10();

                    // The star count is the plain sum of the ten stage values, e.g. stages 3, 2, 1
                    // and seven zeros give 6 stars.
                    LevelProgress level = new LevelProgress();

                    level.setLevel(i + 1);
                    level.setStarCount(starTotal);
                    // Every level entry is created locked here; nothing in this screen unlocks
                    // one.
                    level.setUnlocked(false);

                    levelList.add(level);
                }
            }

            System.out.println("-----레벨 갯수 : " + levelList.size());
            if(levelList != null && levelList.size() != 0) {
                for(int i = 0 ; i < levelList.size() ; i++) {
                    System.out.println("-----별 갯수 : " + String.valueOf(levelList.get(i)));
                }
            }

            // Combo counts are appended only when the database helper exists, otherwise the list
            // stays empty for ComboAdapter.
            if(achieveManager != null) comboList.addAll(achieveManager.getComboCounts(getUserId(context)));

            if(comboList == null || comboList.size() == 0) {
                System.out.print("-----콤보 카운트 : null");
            }
            else {
                System.out.println("-----comboList size : " + comboList.size());

                System.out.println("-----combo10 : " + String.valueOf(comboList.get(0)));
                System.out.println("-----combo20 : " + String.valueOf(comboList.get(1)));
                System.out.println("-----combo30 : " + String.valueOf(comboList.get(2)));
                System.out.println("-----combo40 : " + String.valueOf(comboList.get(3)));
                System.out.println("-----combo50 : " + String.valueOf(comboList.get(4)));
            }

            // Without a database helper the field keeps its initial {0, 0}, so both money rows end
            // up fully dim.
            if(achieveManager != null) moneyValues = achieveManager.getMoneyTotals(getUserId(context));
            System.out.println("-----get_money : " + moneyValues[0]);
            System.out.println("-----use_money : " + moneyValues[1]);
        } catch (ExecutionException | InterruptedException e) {
            // After a loading failure onCreate carries on and builds the screen from the partly
            // filled or empty lists.
            e.printStackTrace();
        }

        // Both lists use horizontal LinearLayoutManagers; the adapters get the lists as they
        // stand, possibly empty.
        levelStarRecycler = findViewById(R.id.pong_achieve_recycler_level_star);
        levelStarRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        levelStarRecycler.setAdapter(new StarAdapter(context, levelList));

        comboRecycler = findViewById(R.id.pong_achieve_recycler_combo);
        comboRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        comboRecycler.setAdapter(new ComboAdapter(context, comboList));

        // 획득 머니 목록생성
        for(int i = 0 ; i < getMoneyTextIds.length ; i++) {
            getMoneyTextViews[i] = findViewById(getMoneyTextIds[i]);
            getMoneyTextViews[i].setIncludeFontPadding(false);
            // This first styling sets each label to its formatted threshold in full colour.
            // updateGetMoneyLevels restyles the same views afterwards, so the final look comes
            // from the update pass.
            PongApplication.styleTextHexWithText(
                    getMoneyTextViews[i], dpToPx(context, 17),
                    "#4c2600",
                    new FontProvider(context).getPrimaryTypeface(),
                    false, PongApplication.formatNumber(getMoneyThresholds[i]));
        }

        // 사용 머니 목록생성
        for(int i = 0 ; i < useMoneyTextIds.length ; i++) {
            useMoneyTextViews[i] = findViewById(useMoneyTextIds[i]);
            useMoneyTextViews[i].setIncludeFontPadding(false);
            PongApplication.styleTextHexWithText(
                    useMoneyTextViews[i], dpToPx(context, 15),
                    "#3d363c",
                    new FontProvider(context).getSecondaryTypeface(),
                    false, PongApplication.formatNumber(getMoneyThresholds[i]));
        }

        // 점수 목록생성
        for(int i = 0 ; i < rankingScoreTextIds.length ; i++) {
            rankingScoreTextViews[i] = findViewById(rankingScoreTextIds[i]);
            // The raw number is set first, then styleTextHexWithText is given the formatted
            // threshold as its text.
            rankingScoreTextViews[i].setText(String.valueOf(rankingScoreThresholds[i]));
            rankingScoreTextViews[i].setIncludeFontPadding(false);
            PongApplication.styleTextHexWithText(
                    rankingScoreTextViews[i], dpToPx(context, 20),
                    "#ea2713",
                    new FontProvider(context).getSecondaryTypeface(),
                    false, PongApplication.formatNumber(rankingScoreThresholds[i]));
        }

        // 획득 머니 배경 레이아웃 목록생성
        for(int i = 0 ; i < getMoneyLayoutIds.length ; i++) {
            // These lookups must finish before the update calls below, which set backgrounds on
            // every slot of the layout arrays.
            getMoneyLayouts[i] = findViewById(getMoneyLayoutIds[i]);
        }

        // 사용 머니 배경 레이아웃 목록생성
        for(int i = 0 ; i < useMoneyLayoutIds.length ; i++) {
            useMoneyLayouts[i] = findViewById(useMoneyLayoutIds[i]);
        }

        // 점수 배경 레이아웃 목록생성
        for(int i = 0 ; i < rankingScoreLayoutIds.length ; i++) {
            rankingScoreLayouts[i] = findViewById(rankingScoreLayoutIds[i]);
        }

        usernameView = findViewById(R.id.pong_achieve_tv_username);
        PongApplication.styleTextHexWithText(
                usernameView, dpToPx(context, 20),
                "#ffffff",
                new FontProvider(context).getPrimaryTypeface(),
                false, getUserName(context));

        // Index 0 is money earned and index 1 money spent, as returned by getMoneyTotals or left
        // at zero.
        updateGetMoneyLevels(moneyValues[0]);
        updateUseMoneyLevels(moneyValues[1]);
        // A missing database helper gives a score of 0, which exceeds no threshold and leaves
        // every ranking badge dim.
        updateRankingScoreLevels(achieveManager != null ? achieveManager.getCurrentScore(getUserId(context)) : 0);

        // Plays the win sound once on entering the screen, stopping anything already playing.
        playSound(R.raw.win);
    }

    /**
     * 획득 머니 업데이트
     * 유저가 획득한 골드를 각각의 목표 머니량에 대하여 업데이트를 한다.
     */
    private void updateGetMoneyLevels(int score) {
        // First pass resets all five badges to the dim drawable and a partly transparent version
        // of the label colour, so badges lit by an earlier call do not stay lit.
        for(int i = 0 ; i < getMoneyThresholds.length ; i++) {
            getMoneyLayouts[i].setBackgroundResource(R.drawable.pong_achieve_get_money_bg_ov);
            PongApplication.styleTextHex(
                    getMoneyTextViews[i], dpToPx(context, 17), "#664c2600",
                    new FontProvider(context).getPrimaryTypeface(), false);
        }

        int achievedLevel = -1;

        for(int i = 0 ; i < getMoneyThresholds.length ; i++) {
            // The comparison is strict. With 120000 earned, 50000 and 100000 are exceeded and
            // 150000 is not, so achievedLevel ends at 1 and badges 0 and 1 light. A value of
            // exactly 50000 lights none.
            if(score > getMoneyThresholds[i]) {
                achievedLevel = i;
            }
        }

        if(achievedLevel != -1) {
            // Lights badges 0 to achievedLevel inclusive with the lit drawable, the full label
            // colour and the flag set to true.
            for(int i = 0 ; i < achievedLevel + 1 ; i++) {
                getMoneyLayouts[i].setBackgroundResource(R.drawable.pong_achieve_get_money_bg);
                PongApplication.styleTextHex(
                        getMoneyTextViews[i], dpToPx(context, 17), "#4c2600",
                        new FontProvider(context).getPrimaryTypeface(), true);
            }
        }
    }

    /**
     * 사용 머니 업데이트
     * 유저가 사용한 골드를 각각의 목표 머니량에 대하여 업데이트를 한다.
     */
    private void updateUseMoneyLevels(int score) {
        // Same reset-then-light pattern as the earned row, using the secondary typeface, size 15
        // and the spent-money drawables.
        for(int i = 0 ; i < getMoneyThresholds.length ; i++) {
            useMoneyLayouts[i].setBackgroundResource(R.drawable.pong_achieve_use_money_bg_ov);
            PongApplication.styleTextHex(
                    useMoneyTextViews[i], dpToPx(context, 15), "#663d363c",
                    new FontProvider(context).getSecondaryTypeface(), false);
        }

        int achievedLevel = -1;

        for(int i = 0 ; i < getMoneyThresholds.length ; i++) {
            // A spent total of 160000 exceeds 50000, 100000 and 150000, so achievedLevel is 2 and
            // three badges light.
            if(score > getMoneyThresholds[i]) {
                achievedLevel = i;
            }
        }

        if(achievedLevel != -1) {
            for(int i = 0 ; i < achievedLevel + 1 ; i++) {
                useMoneyLayouts[i].setBackgroundResource(R.drawable.pong_achieve_use_money_bg);
                PongApplication.styleTextHex(
                        useMoneyTextViews[i], dpToPx(context, 15), "#3d363c",
                        new FontProvider(context).getSecondaryTypeface(), true);
            }
        }
    }

    /**
     * 랭킹 점수 업데이트
     * 유저가 획득한 점수를 각각의 목표 점수에 대하여 업데이트를 한다.
     */
    private void updateRankingScoreLevels(int score) {
        for(int i = 0 ; i < rankingScoreThresholds.length ; i++) {
            // Ranking badges reset to the dim score drawable and a partly transparent red before
            // the lit pass.
            rankingScoreLayouts[i].setBackgroundResource(R.drawable.pong_achieve_score_bg_ov);
            PongApplication.styleTextHex(
                    rankingScoreTextViews[i], dpToPx(context, 20), "#66ea2713",
                    new FontProvider(context).getSecondaryTypeface(), false);
        }

        int achievedLevel = -1;

        for(int i = 0 ; i < rankingScoreThresholds.length ; i++) {
            // A score of 30000 exceeds 5000 and 25000 but not 50000, so achievedLevel is 1 and the
            // first two badges light.
            if(score > rankingScoreThresholds[i]) {
                achievedLevel = i;
            }
        }

        if(achievedLevel != -1) {
            for(int i = 0 ; i < achievedLevel + 1 ; i++) {
                rankingScoreLayouts[i].setBackgroundResource(R.drawable.pong_achieve_score_bg);
                PongApplication.styleTextHex(
                        rankingScoreTextViews[i], dpToPx(context, 20), "#ea2713",
                        new FontProvider(context).getSecondaryTypeface(), false);
            }
        }
    }

    private void playSound(int resId) {
        // Anything the shared SoundPlayer is playing is stopped first, so only one sound plays at
        // a time.
        if (SoundPlayer.getInstance() != null && SoundPlayer.getInstance().isPlaying()) {
            SoundPlayer.getInstance().stop();
        }
        SoundPlayer.getInstance().play(context, resId, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // When the clip ends, the player is stopped so the shared instance stops reporting
                // that it is playing.
                SoundPlayer.getInstance().stop();
            }
        }, new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                SoundPlayer.getInstance().stop();
                // Returning false from onError makes MediaPlayer also call the completion
                // listener, which calls stop again.
                return false;
            }
        });
    }

    private void navigateTo(Class<?> activityClass) {
        // Music is stopped before the switch, so the sound from this screen does not keep playing
        // on the next one.
        stopMusic();
        Intent intent = new Intent(getApplicationContext(), activityClass);
        intent.putExtra("category", category);
        startActivity(intent);
        // finish removes this screen from the back stack, so pressing back on the next screen does
        // not return here.
        finish();
    }

    private void stopMusic() {
        // Stops only when the shared player exists and is playing; otherwise nothing happens.
        if (SoundPlayer.getInstance() != null && SoundPlayer.getInstance().isPlaying()) {
            SoundPlayer.getInstance().stop();
        }
    }
}
