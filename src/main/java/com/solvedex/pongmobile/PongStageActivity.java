/*
 * Runs one stage of a falling-letter spelling game. A background task loads the stage's shuffled
 * words and letter sizes, a four-step countdown animation follows, and then letters drop while the
 * player holds left or right buttons to steer a character and catch the hidden word's letters in
 * order. A drop timer adds letter views on the UI thread and starts a worker thread, this
 * activity's run, which checks every 100 ms whether the oldest drop hits the character and posts
 * the results back to the UI thread. A time timer drains the shared initialTime clock and sets the
 * star count. The stage ends in a clear or fail dialog, a clear also saves the result, and back or
 * onPause open a pause dialog that stops both timers and the thread.
 */
package com.solvedex.pongmobile;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvedex.pongmobile.database.GameDatabaseHelper;
import com.solvedex.pongmobile.model.Chapter;
import com.solvedex.pongmobile.model.Level;
import com.solvedex.pongmobile.model.Reward;
import com.solvedex.pongmobile.model.StageInfo;
import com.solvedex.pongmobile.model.World;
import com.solvedex.pongmobile.ui.DebouncedClickListener;
import com.solvedex.pongmobile.utils.ButtonBackgroundBuilder;
import com.solvedex.pongmobile.utils.FontProvider;
import com.solvedex.pongmobile.utils.Preferences;
import com.solvedex.pongmobile.utils.ServiceUtil;
import com.solvedex.pongmobile.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is also the Runnable given to each game thread, so run() reads the same fields that
 * the UI thread and both timers change.
 */
public class PongStageActivity extends BaseActivity implements Runnable {

    private LoadStageTask loadTask;

    private GameDatabaseHelper recordManager;

    private BackDialog pauseDialog;
    private StageSuccessDialog clearDialog;
    private StageFailDialog failDialog;

    private AnimatorSet scaleAnimator;
    private RelativeLayout startLayout;
    private ImageView countImage, greatImage;

    private RelativeLayout gameView;
    private TextView titleView;
    private TextView questionView;

    private LinearLayout answerLayout;
    private Button leftButton, rightButton;

    private ProgressBar progressBar;
    private RelativeLayout characterLayout;
    private ImageView characterImage;
    private AnimationDrawable animation;

    /**
     * A new thread is made whenever a drop appears while play is false, so a stage can go through
     * several of them, one per word or more.
     */
    private Thread gameThread;
    private Timer dropTimer, timeTimer;
    private TimerTask dropTask, timeTask;

    /**
     * Counts the countdown steps 0 to 3; each step picks the image pong_stage_start_<startCount>.
     */
    private int startCount = 0;
    private int clearedCount = 0;
    private int dropIndex = 0;
    /**
     * Position of the current stage: an index into worlds and an index into that world's levels,
     * which is also used as the index into chapters.
     */
    private int worldIndex, nodeIndex;

    private int combo = 0, maxCombo = 0;
    /**
     * One slot per combo milestone: index 0 counts combos that reached 10, and so on up to index 4
     * for 50.
     */
    private int[] comboList = {0, 0, 0, 0, 0};

    private String question;
    private String answer;
    private String word;

    private TextView[] letterViews;
    /**
     * Position in answer of the next letter to catch, and so also the box in letterViews that the
     * next correct letter fills.
     */
    private int letterIndex = 0;

    private Context context;

    private String category;
    private RankResponse pongData;
    private ArrayList<World> worlds = new ArrayList<>();
    private ArrayList<Chapter> chapters = new ArrayList<>();
    private ArrayList<StageInfo> wordList = new ArrayList<>();
    private ArrayList<Reward> alphabetList = new ArrayList<>();
    private ArrayList<Reward> answerList = new ArrayList<>();
    private ArrayList<Level> dropList;

    private Handler handler = new Handler();
    private Runnable runnable = null;

    private boolean play = false;
    /**
     * Oldest drop first. The game thread only tests index 0, and every removal from the list runs
     * on the UI thread.
     */
    private ArrayList<AlphabetDropView> dropViews = new ArrayList<>();

    /**
     * Recomputed on every time tick from the remaining time, and saved with the result on a clear.
     */
    private int starCount = 3;
    /**
     * Upper bound of the progress bar in ms; correct catches can push initialTime toward it.
     */
    private int maxTime = 60000;
    /**
     * Remaining time in ms. It starts at 50 s, loses 100 per tick, gains 3000 per correct letter
     * and 5000 per finished word, and loses 1000 per wrong letter.
     */
    private int initialTime = 50000;

    private int[] starIds = {R.id.cb_star_0, R.id.cb_star_1, R.id.cb_star_2};
    private CheckBox[] stars = new CheckBox[3];

    /**
     * Back is only honoured while this is true. It is set when the game thread starts for the
     * first word and cleared by stopTimers, so back does nothing during loading and the countdown.
     */
    private boolean isBack = false;

    /**
     * Returns a value from min to max inclusive, 0 if min > max. For example (1, 9) gives one of 9
     * values, because nextInt is reduced modulo max - min + 1.
     */
    public static int randomInRange(int min, int max) {
        Random random = new Random();

        if (min > max) {
            return 0;
        }
        if (min == max) {
            return min;
        }
        return min + Math.abs(random.nextInt()) % (max - min + 1);

    }

    /**
     * Shrinks the view from three times its size to normal. The set is kept in scaleAnimator so
     * onBackPressed can pause it.
     */
    private void scaleAnimate(View view, long startDelay, int duration, Animator.AnimatorListener listener) {
        scaleAnimator = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 3.0F, 1.0F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 3.0F, 1.0F);
        scaleAnimator.setStartDelay(startDelay);
        scaleAnimator.setDuration(duration);
        scaleAnimator.playTogether(scaleX, scaleY);
        if (listener != null) {
            scaleAnimator.addListener(listener);
        }
        scaleAnimator.start();
    }

    /**
     * Stops the thread and timers first, so no tick or drop touches this screen after it finishes.
     * The category and pongData extras are passed on, which lets a retry rebuild the same stage.
     */
    private void startNextActivity(Class c) {

        stopGameThread();
        stopTimers();

        Intent i = new Intent(getApplicationContext(), c);
        i.putExtra("category", category);
        i.putExtra("PONG", pongData);
        startActivity(i);
        finish();
    }

    /**
     * The drop timer is cancelled at once so no new letters fall. The dialog comes 500 ms later,
     * and only then is the time timer stopped.
     */
    private void finishStage(boolean clear) {

        dropTimer.cancel();

        // 딜레이 주고 보여주기
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                stopTimers();

                // The saved score is (level number + world id + 10) * starCount. For example,
                // level 2 of world 1 cleared with 3 stars saves (2 + 1 + 10) * 3 = 39. Combo
                // milestone counts are added as well. A failed stage saves nothing.
                if (clear) {
                    showClearDialog();

                    // 클리어한 경우만 저장
                    recordManager.saveStageResult(getUserId(context),
                            worlds.get(worldIndex).getId(),
                            chapters.get(nodeIndex).getId(),
                            starCount,
                            (worlds.get(worldIndex).getLevels().get(nodeIndex).getNumber()
                                    + worlds.get(worldIndex).getId() + 10) * starCount);

                    recordManager.addComboCounts(getUserId(context), comboList);
                    for (int x = 0; x < comboList.length; x++) {
                        Log.e("-----", "combo" + x + ": " + comboList[x] + " ");
                    }

                } else {
                    showFailDialog();
                }
            }
        }, 500);
    }

    /**
     * Any clip already playing is stopped before the new one starts, so effects cut each other off
     * instead of overlapping. Completion and error both stop the player.
     */
    private void playSound(int soundRawId) {
        if (SoundPlayer.getInstance() != null && SoundPlayer.getInstance().isPlaying()) {
            SoundPlayer.getInstance().stop();
        }

        SoundPlayer.getInstance().play(context, soundRawId, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                SoundPlayer.getInstance().stop();
            }
        }, new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                SoundPlayer.getInstance().stop();
                return false;
            }
        });
    }

    /**
     * The thread and timers stop before the dialog opens, so the clock does not run down behind
     * it.
     */
    private void showPauseDialog() {

        stopGameThread();
        stopTimers();

        pauseDialog = new BackDialog(context, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (pauseDialog.isShowing()) {
                    pauseDialog.dismiss();
                }

                // Retry restarts this activity from the extras; any other button returns to the
                // stage list.
                if (v.getId() == R.id.btn_retry) {
                    startNextActivity(PongStageActivity.class);
                } else {
                    startNextActivity(PongPagerActivity.class);
                }

            }
        });
        // A screen that is closing gets no dialog.
        if (!pauseDialog.isShowing() && !isFinishing()) {
            pauseDialog.show();
            Window window = pauseDialog.getWindow();
            int width = dpToPx(context, 360f);
            int height = dpToPx(context, 640f);
            assert window != null;
            window.setLayout(width, height);
        }
    }

    /**
     * Shows the failure dialog for the current world and level, with retry and exit handled the
     * same way as in the pause dialog.
     */
    private void showFailDialog() {
        failDialog = new StageFailDialog(context, worlds.get(worldIndex).getId(),
                worlds.get(worldIndex).getLevels().get(nodeIndex).getNumber(),
                new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (failDialog.isShowing()) {
                            failDialog.dismiss();
                        }

                        if (v.getId() == R.id.btn_retry) {
                            startNextActivity(PongStageActivity.class);
                        } else {
                            startNextActivity(PongPagerActivity.class);
                        }
                    }
                });
        if (!failDialog.isShowing()) {
            failDialog.show();
            Window window = failDialog.getWindow();
            int width = dpToPx(context, 308f);
            int height = dpToPx(context, 300f);
            assert window != null;
            window.setLayout(width, height);
        }
    }

    /**
     * The dialog shows the player name, the stage, the stars and the money read from
     * recordManager, so the result saved in finishStage must already be stored.
     */
    private void showClearDialog() {

        clearDialog = new StageSuccessDialog(context,
                getUserName(context),
                worlds.get(worldIndex).getId(),
                worlds.get(worldIndex).getLevels().get(nodeIndex).getNumber(),
                starCount,
                recordManager.getUserState(getUserId(context)).getMoney(),
                new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (clearDialog.isShowing()) {
                            clearDialog.dismiss();
                        }

                        if (v.getId() == R.id.btn_finish) { // 종료

                            startNextActivity(PongPagerActivity.class);

                        } else if (v.getId() == R.id.btn_retry) { // 다시하기

                            startNextActivity(PongStageActivity.class);

                        } else if (v.getId() == R.id.btn_next) { // 다음

                            // 현재 챕터 스테이지의 마지막 스테이지인지 검사
                            if (nodeIndex < worlds.get(worldIndex).getLevels().size() - 1) {
                                nodeIndex++;
                            } else {
                                nodeIndex = 0;
                                worldIndex++;
                            }

                            // Next moves to the following level, or to level 0 of the next world
                            // after the last level. For example, a world with 5 levels at
                            // nodeIndex 4 becomes worldIndex + 1, nodeIndex 0. Past the last world
                            // the player goes back to the stage list.
                            if (worldIndex < worlds.size()) {  // 다음 스테이지가 있으면

                                if (worldIndex < worlds.get(worldIndex).getId()) {

                                    // Data 다시 저장하고 다시 이 액티비티로 넘어 가도록!!
                                    pongData.setWorldIndex(worldIndex);
                                    // The new indices are written into pongData so that onCreate
                                    // of the restarted activity reads them from the extra.
                                    pongData.setNodeIndex(nodeIndex);
                                    startNextActivity(PongStageActivity.class);

                                }

                            } else {
                                startNextActivity(PongPagerActivity.class);
                                Toast.makeText(context, "업데이트 예정입니다.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
        if (!clearDialog.isShowing()) {
            clearDialog.show();
            Window window = clearDialog.getWindow();
            int width = dpToPx(context, 360f);
            int height = dpToPx(context, 640f);
            assert window != null;
            window.setLayout(width, height);
        }
    }

    /**
     * Clearing play and isBack here means that after any stop a new drop must start a fresh
     * thread, and back stays ignored until that thread starts.
     */
    private void stopTimers() {

        isBack = false;
        play = false;

        if (dropTimer != null) {
            dropTimer.cancel();
            dropTimer = null;
        }

        if (timeTimer != null) {
            timeTimer.cancel();
            timeTimer = null;
        }
    }

    /**
     * With play false the worker loop exits at its next check, and the interrupt cuts short its
     * 100 ms sleep.
     */
    private void stopGameThread() {

        play = false;
        if (gameThread != null) {
            gameThread.interrupt();
            gameThread = null;
        }
        Thread.currentThread().interrupt();
        Thread.interrupted();
    }

    /**
     * Spins the star one and a half turns on the Y axis while it grows to three times its size and
     * shrinks back, with the shrink delayed by 500 ms.
     */
    public void flipAni(View target) {

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator rotationY = ObjectAnimator.ofFloat(target, "rotationY", 0f, 540f);
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(target, "scaleX", 1f, 3f);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(target, "scaleY", 1f, 3f);
        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(target, "scaleX", 3f, 1f);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(target, "scaleY", 3f, 1f);

        rotationY.setDuration(1000);
        scaleX1.setDuration(500);
        scaleY1.setDuration(500);
        scaleX2.setDuration(500);
        scaleY2.setDuration(500);

        scaleX2.setStartDelay(500);
        scaleY2.setStartDelay(500);

        set.setDuration(1000);
        set.playTogether(rotationY, scaleX1, scaleY1, scaleX2, scaleY2);
        set.start();
    }

    /**
     * Builds one empty 30 dp square box per answer letter, with 2 dp margins. Each box is built
     * with its own background, and all boxes share one LayoutParams object.
     */
    public void resetLetterViews() {

        answerLayout.removeAllViews();

        int margin = dpToPx(context, 2f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(context, 30f), dpToPx(context, 30f));
        params.setMargins(margin, margin, margin, margin);
        letterViews = new TextView[answer.length()];

        for (int i = 0; i < letterViews.length; i++) {
            letterViews[i] = new TextView(context);
            letterViews[i].setLayoutParams(params);
            letterViews[i].setBackground(
                    new ButtonBackgroundBuilder()
                            .build(context,
                                    R.drawable.draw_rect_radius_10,
                                    Color.parseColor("#7D303030")));
            letterViews[i].setGravity(Gravity.CENTER);
            letterViews[i].setIncludeFontPadding(false);
            letterViews[i].setTextColor(Color.WHITE);
            // The 7 dp value is converted to pixels and then set in pixel units, so the text keeps
            // that physical size on any density.
            letterViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(context, 7f));
            letterViews[i].setTypeface(new FontProvider(context).getTypeface());
            letterViews[i].setText("");
            answerLayout.addView(letterViews[i]);
        }

        answerLayout.requestLayout();
    }

    /**
     * Loads word number clearedCount, so the words are taken in the order left by the shuffle in
     * loadWords. It also resets the caught letters and the letter index.
     */
    public void prepareQuestion() {

        answerList.clear();
        letterIndex = 0;
        word = "";

        question = wordList.get(clearedCount).getDescription();
        answer = wordList.get(clearedCount).getName();

        questionView.setText(question);
        resetLetterViews();

        // Each character must be a lowercase a to z, because c - 97 indexes alphabetList. For
        // example, "cat" maps to entries 2, 0 and 19.
        for (int i = 0; i < answer.length(); i++) {
            // i번째 알파벳
            char c = answer.charAt(i);
            // 해당 알파벳 위치
            int alphaIndex = c - 97;
            // 알파벳 이미지 저장
            answerList.add(alphabetList.get(alphaIndex));
        }

        Log.d("-----alphabets", answerList.size() + " ");
    }

    /**
     * Builds a batch of at most 3 drops. Because entry 0 is always answerList[letterIndex], the
     * letter that is needed next is in every batch while the word is unfinished.
     */
    public void prepareDrops() {

        dropIndex = 0;
        dropList = new ArrayList<>();

        // A two-letter word gives two drops per batch; words of three letters or more give three.
        int size = answerList.size() < 3 ? answerList.size() : 3;

        for (int i = 0; i < size; i++) {
            Level drop = new Level();
            drop.setId(i);
            drop.setIndex(2000);
            // The random score from 1 to 9 is passed to each AlphabetDropView as its first value.
            drop.setScore(randomInRange(1, 9));

            // Past the end of the word, the slot falls back to answerList[i]. For example, for
            // "cat" with letterIndex 2 the batch is t, a, t before shuffling.
            if (letterIndex + i < answerList.size()) {
                drop.setReward(answerList.get(letterIndex + i));
            } else {
                drop.setReward(answerList.get(i));
            }

            dropList.add(drop);
        }

        // Shuffling hides which of the batch's drops is the needed letter.
        Collections.shuffle(dropList);

        Log.d("-----dropList", dropList.size() + " ");
    }

    /**
     * Ticks every 100 ms on the UI thread. It counts the clock down, updates the bar and flips
     * stars as the count changes.
     */
    public void startTimeTimer() {

        timeTask = new TimerTask() {
            @Override
            public void run() {

                //화면에 작업 진행 시작
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The tick that finds the clock at or below 0 cancels this timer and
                        // reports a failure.
                        if (initialTime > 0) {
                            initialTime -= 100;
                        } else if (initialTime <= 0) {

                            timeTimer.cancel();
                            finishStage(false);

                        }

                        progressBar.setProgress(initialTime);

                        // Thresholds: above 45000 ms gives 3 stars, above 27000 gives 2, above 0
                        // gives 1. From the start of 50000 ms, 50 ticks (5 s) without catches
                        // reach 45000 and drop to 2 stars.
                        if (initialTime > 45000) {
                            starCount = 3;
                        } else if (initialTime > 27000) {
                            starCount = 2;
                        } else if (initialTime > 0) {
                            starCount = 1;
                        } else {
                            starCount = 0;
                        }

                        // Only stars whose state changes get flipped, so a tick that keeps the
                        // same count runs no animation.
                        for (int i = 0; i < stars.length; i++) {
                            if (i < starCount) {
                                if (!stars[i].isChecked()) {
                                    flipAni(stars[i]);
                                    stars[i].setChecked(true);
                                }
                            } else {
                                if (stars[i].isChecked()) {
                                    flipAni(stars[i]);
                                    stars[i].setChecked(false);
                                }
                            }
                        }
                    }
                }); //run on ui thread
            }
        };

        // The first tick runs immediately; later ticks follow every 100 ms.
        timeTimer = new Timer();
        timeTimer.schedule(timeTask, 0, 100);
    }

    /**
     * Each tick adds one falling letter and, if no game thread is running, starts one.
     */
    public void startDropTimer() {

        dropTask = new TimerTask() {
            @Override
            public void run() {

                //화면에 작업 진행 시작
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // When the batch is used up, a new one is built from the current
                        // letterIndex, so later drops follow progress through the word.
                        if (dropIndex >= dropList.size()) {
                            prepareDrops();
                        }

                        if (dropIndex < dropList.size()) {

                            // The game view height is passed in, so the drop is created knowing
                            // how far it has to fall.
                            dropViews.add(new AlphabetDropView(context,
                                    dropList.get(dropIndex).getScore(),
                                    dropList.get(dropIndex).getReward(),
                                    gameView.getHeight()));
                            gameView.addView(dropViews.get(dropViews.size() - 1));
                            dropIndex++;

                            // The play flag stops a second thread from starting while one is
                            // running. The worker clears it when it runs out of drops, so the next
                            // drop starts a new thread.
                            if (!play) {
                                play = true;
                                gameThread = new Thread(PongStageActivity.this);

                                if (!gameThread.isAlive()) {
                                    Log.e("-----", "thread alive = " + gameThread.isAlive());
                                    // Back is enabled only once play has started on the first
                                    // word.
                                    if (clearedCount == 0) {
                                        isBack = true;
                                    }

                                    gameThread.start();
                                    Log.e("-----", "thread alive = " + gameThread.isAlive());
                                }
                            }
                        }
                    }
                }); //run on ui thread
            }
        };

        dropTimer = new Timer();
        // The period is drawn once per schedule, so all drops in this run fall between 1400 and
        // 1500 ms apart.
        dropTimer.schedule(dropTask, 0, randomInRange(1400, 1500));
    }

    /**
     * While play is not active, back is ignored entirely, so the screen cannot be left with the
     * back key during loading or the countdown.
     */
    @Override
    public void onBackPressed() {

        if (isBack) {
            stopGameThread();// 쓰레드 멈추고
            stopTimers(); // 타이머 멈추고

            // A countdown step still animating is paused so it does not finish under the dialog
            // and start the game.
            if (scaleAnimator.isRunning()) {
                Log.d("-----", "set isRunning");
                scaleAnimator.pause();
            }

            isBack = false;
            showPauseDialog();
        }
    }

    /**
     * Reads the stage indices and data from the PONG extra, wires up the views and starts loading.
     * Play begins only after loading and the countdown finish.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pong_stage);
        context = PongStageActivity.this;

        category = getIntent().getStringExtra("category");
        pongData = (RankResponse) getIntent().getSerializableExtra("PONG");
        worldIndex = pongData.getWorldIndex();
        nodeIndex = pongData.getNodeIndex();

        chapters = pongData.getChapters();
        worlds = pongData.getWorlds();

        // With no worlds, recordManager stays null.
        if (worlds == null || worlds.size() == 0) {
        } else {
            Preferences sp = new Preferences(context);
            recordManager = new GameDatabaseHelper(context, category,
                    worlds, sp.getInt(category, "ver", 1));
        }

        countImage = findViewById(R.id.iv_count);
        greatImage = findViewById(R.id.iv_great);

        titleView = findViewById(R.id.tv_title);
        startLayout = findViewById(R.id.rl_start);
        titleView.setTypeface(new FontProvider(context).getTitleTypeface());

        characterLayout = findViewById(R.id.rl_character);
        gameView = findViewById(R.id.rl_game_view);

        questionView = findViewById(R.id.tv_question);
        questionView.setTypeface(new FontProvider(context).getTypeface());
        answerLayout = findViewById(R.id.ll_answer);

        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);

        // One listener serves both buttons and tells them apart by the view it receives.
        leftButton.setOnTouchListener(touchListener);
        rightButton.setOnTouchListener(touchListener);

        // 별 버튼 설정.
        for (int i = 0; i < starIds.length; i++) {
            stars[i] = findViewById(starIds[i]);
            // Stars start checked to match the three stars that the starting time gives. Disabling
            // them keeps the player from toggling them.
            stars[i].setChecked(true);
            stars[i].setEnabled(false);
        }

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setMax(maxTime);
        progressBar.setProgress(initialTime);

        characterImage = findViewById(R.id.iv_character);
        // The character's background must be an AnimationDrawable. It is started when the
        // countdown ends.
        animation = (AnimationDrawable) characterImage.getBackground();

        // Hides the "great" image until a word is finished.
        PongApplication.fadeView(false, greatImage, 0, 0, null);

        loadTask = new LoadStageTask();
        // Execution goes through doInBackground, which casts its arguments to String[], so an
        // empty String array is passed.
        loadTask.execute(new String[0]);
    }

    /**
     * Leaving the screen stops the background music service and opens the pause dialog, which also
     * stops the thread and the timers.
     */
    @Override
    protected void onPause() {
        super.onPause();

        stopService(new Intent(context, ServiceUtil.class));

        isBack = false;
        showPauseDialog();
    }

    /**
     * Background music runs in a service that gets the raw resource id in the rawID extra.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Intent svc = new Intent(context, ServiceUtil.class);
        svc.putExtra("rawID", R.raw.twirly_tops);
        startService(svc);
    }

    /**
     * Game loop on the worker thread. It reads view positions and shared fields, and pushes every
     * view and clock change to the UI thread.
     */
    @Override
    public synchronized void run() {
        Log.e("-----", "thread run");

        // The loop ends when play is cleared or when no drops remain on screen.
        while (play && dropViews.size() != 0) {

            Log.e("-----", "thread run - while");
            try {
                // Character hit box: horizontally its x to x + width, vertically from the game
                // view bottom minus its height minus 5 dp to the bottom minus 3 dp.
                int characterX1 = (int) characterLayout.getX();
                int characterY1 = gameView.getHeight()
                        - characterLayout.getHeight()
                        - dpToPx(context, 5f);

                int characterX2 = (int) (characterLayout.getX() + characterLayout.getWidth());
                int characterY2 = gameView.getHeight() - dpToPx(context, 3f);

                // Only the oldest drop is tested. The others wait until it is caught or falls off
                // the screen.
                int dropX1 = dropViews.get(0).getDropX();
                int dropY1 = dropViews.get(0).getDropY();

                int dropX2 = dropViews.get(0).getDropX() + dropViews.get(0).getDropWidth();
                int dropY2 = dropViews.get(0).getDropY() + dropViews.get(0).getDropHeight();

                // 충돌 체크
                if (dropY2 > characterY1 && dropY1 < characterY2 &&
                        ((dropX2 > characterX1 && dropX1 < characterX2)
                                ||
                                (dropX1 < characterX2 && dropX2 > characterX1))) {

                    Log.d("-----",
                            "충돌 | "
                                    + dropViews.get(0).getAlphabet()
                                    + " | "
                                    + answer.charAt(letterIndex)
                                    + " | "
                                    + letterIndex
                    );

                    // A caught letter is compared with answer at letterIndex, so letters count
                    // only in word order.
                    String letter = dropViews.get(0).getAlphabet();

                    // A correct catch fills the next answer box, adds 3000 ms to the clock and
                    // extends the combo. A wrong one takes 1000 ms off, records maxCombo and
                    // resets the combo to 0. The box and the clock change on the UI thread, where
                    // the time timer ticks.
                    if (letter.equals(String.valueOf(answer.charAt(letterIndex)))) { // 정답 드랍

                        // The box is captured before letterIndex is increased, so the UI runnable
                        // fills the box for this letter and not the next one.
                        final TextView letterView = letterViews[letterIndex];
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                letterView.setText(letter);
                                initialTime += 3000;
                            }
                        });
                        word = word + letter;
                        letterIndex++;

                        combo++;

                        // Only exact multiples of 10 up to 50 are counted. For example, combo 20
                        // adds to comboList[1], and a combo of 60 counts nothing more.
                        if (combo == 10 || combo == 20 || combo == 30
                                || combo == 40 || combo == 50) {
                            comboList[(combo / 10) - 1]++;
                        }

                        playSound(R.raw.power_up);

                    } else {

                        // maxCombo is only updated when a streak is broken by a wrong letter.
                        if (combo > maxCombo) {
                            maxCombo = combo;
                        }
                        combo = 0;

                        playSound(R.raw.metallic_clank);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                initialTime -= 1000;
                                characterImage.setBackgroundResource(R.drawable.pong_stage_character_false);

                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        characterImage.setBackgroundResource(R.drawable.pong_stage_character);
                                        animation = (AnimationDrawable) characterImage.getBackground();
                                        animation.start();
                                    }
                                }, 1000);
                            }
                        }); //run on ui thread
                    }

                    // The caught drop is removed on the UI thread whether the letter was right or
                    // wrong. The word check runs in the same runnable, after word has been
                    // extended.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (dropViews == null || dropViews.size() == 0) {
                            } else {
                                Log.e("-----", "dropViews 제거");

                                gameView.removeView(dropViews.get(0));
                                dropViews.get(0).stop();
                                dropViews.remove(dropViews.get(0));
                            }

                            // The word is finished. Both timers stop, 5000 ms is added, the count
                            // of solved words goes up and every drop is cleared before the next
                            // word is set up.
                            if (word.equals(answer)) {

                                dropTimer.cancel();
                                timeTimer.cancel();

                                playSound(R.raw.great);

                                characterImage.setBackgroundResource(R.drawable.pong_stage_character_true);

                                PongApplication.fadeView(true, greatImage, 0, 500, null);
                                initialTime += 5000;

                                clearedCount++;
                                gameView.removeAllViews();

                                for (int x = 0; x < dropViews.size(); x++) {
                                    dropViews.get(x).stop();
                                }
                                dropViews.clear();

                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        PongApplication.fadeView(false, greatImage, 0, 300, null);
                                        characterImage.setBackgroundResource(R.drawable.pong_stage_character);
                                        animation = (AnimationDrawable) characterImage.getBackground();
                                        animation.start();
                                    }
                                }, 1000);

                                // With words left, stopGameThread ends this loop and the restarted
                                // drop timer starts a new thread. After the last word the stage is
                                // reported as cleared.
                                if (clearedCount < wordList.size()) {
                                    stopGameThread();
                                    prepareQuestion();
                                    prepareDrops();
                                    startTimeTimer();
                                    startDropTimer();
                                } else {
                                    startTimeTimer();
                                    finishStage(true);
                                }
                            }
                        }
                    }); //run on ui thread

                } else if (dropY1 > gameView.getHeight()) { // 화면 밖으로 드랍
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gameView.removeView(dropViews.get(0));
                            dropViews.get(0).stop();
                            dropViews.remove(dropViews.get(0));
                        }
                    }); //run on ui thread
                }

            } catch (IndexOutOfBoundsException e) {
                // The UI thread can remove drops between this thread's size check and get(0). The
                // exception ends this pass, and the loop tries again after its sleep.
                e.printStackTrace();
            }

            try {
                // The 100 ms sleep paces the collision checks. An interrupt from stopGameThread
                // ends it early, and the loop then sees play is false.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        // A thread that ran out of drops clears play, so the next drop starts a new one.
        if (gameThread == Thread.currentThread()) {
            play = false;
        }
    }

    /**
     * While a button is held, a runnable moves the character 5 px and reposts itself. The other
     * button is disabled so both directions cannot run at once.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View view, MotionEvent motionEvent) {

            boolean ret = true;
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                if (view == leftButton) {
                    rightButton.setEnabled(false);
                } else if (view == rightButton) {
                    leftButton.setEnabled(false);
                }

                handler.post(runnable = new Runnable() {
                    @Override
                    public void run() {

                        double characterX = characterLayout.getX();
                        // The right limit is the view width minus half the character width, so the
                        // character can stop partly past the right edge. The left limit stops it
                        // at x 0.
                        double gameViewX = gameView.getWidth() - (characterLayout.getWidth() / 2);

                        if (view == leftButton) {

                            if (0 < characterX) {
                                characterLayout.setX((int) (characterX - 5));
                            }

                        } else if (view == rightButton) {

                            if (gameViewX > characterX) {
                                characterLayout.setX((int) (characterX + 5));
                            }
                        }

                        // Reposts itself until ACTION_UP or ACTION_CANCEL removes it.
                        handler.postDelayed(this, 1);
                    }
                });
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                    || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {

                // Removing the last posted runnable ends the repost chain, and both buttons are
                // enabled again.
                handler.removeCallbacks(runnable);
                leftButton.setEnabled(true);
                rightButton.setEnabled(true);

            } else {
                ret = false;
            }

            return ret;
        }
    };

    /**
     * Drives the countdown: each run of scaleAnimate shows the next image, and the end of the
     * fourth run starts the game.
     */
    private Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {

            startLayout.setVisibility(View.VISIBLE);
            // Steps 0 to 2 play the bubble sound and step 3 plays the start sound.
            countImage.setBackgroundResource(
                    getResources().getIdentifier("pong_stage_start_" + startCount, "drawable", getPackageName()));

            // bubble sound
            if (startCount != 3)
                playSound(R.raw.bubble_drag);
            else
                playSound(R.raw.start);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {

            // Three more runs follow the first, 100 ms apart, for four steps in all (startCount 0
            // to 3).
            startCount++;
            if (startCount < 4) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scaleAnimate(countImage, 0, 900, animationListener);
                    }
                }, 100);
            } else {
                // startCount is reset here, before the first question, drop batch and both timers
                // are set up.
                startLayout.setVisibility(View.GONE);
                PongStageActivity.this.animation.start();

                startCount = 0;
                leftButton.setEnabled(true);
                rightButton.setEnabled(true);

                prepareQuestion();
                prepareDrops();

                startTimeTimer();
                startDropTimer();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }
    };

    /**
     * Loads the stage data off the UI thread behind a loading dialog, then either starts the
     * countdown or goes back to the stage list.
     */
    private class LoadStageTask extends AsyncTask {

        private LoadingDialog loadingDialog = new LoadingDialog(context);

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The result is a Boolean: true when a word list and the letter table are ready.
            return loadWords((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((Boolean) o);
        }

        /**
         * Takes the words of chapter nodeIndex, shuffles them, and builds one entry per letter a
         * to z from its drawable's size.
         */
        protected Boolean loadWords(String... params) {

            boolean result = false;
            Log.d("-----chapters.size()", chapters.size() + " ");

            if (chapters == null || chapters.size() == 0) {
                result = false;
            } else {
                wordList = chapters.get(nodeIndex).getStages();
                Log.d("-----dataList.size()", wordList.size() + " ");

                if (wordList == null || wordList.size() == 0) {
                    result = false;
                } else {
                    // The shuffle sets the random word order that prepareQuestion follows through
                    // clearedCount.
                    Collections.shuffle(wordList);

                    alphabetList = new ArrayList<>();

                    // The entry index equals the letter's offset from 'a', which prepareQuestion
                    // relies on when it uses c - 97.
                    for (int i = 0; i < 26; i++) {
                        String letter = String.format("%c", 97 + i);

                        Bitmap bitmap = ((BitmapDrawable) getResources()
                                .getDrawable(getResources()
                                        .getIdentifier("alphabet_" + letter, "drawable", getPackageName()))).getBitmap();

                        Reward reward = new Reward();

                        reward.setTitle(letter);
                        // amount holds the dp-converted third of the bitmap width and cost the
                        // third of its height, with the third taken by integer division first.
                        reward.setAmount(dpToPx(context, bitmap.getWidth() / 3));
                        reward.setCost(dpToPx(context, bitmap.getHeight() / 3));
                        alphabetList.add(reward);
                    }

                    result = true;
                }
            }
            return result;
        }

        /**
         * Runs on the UI thread. The title is set even when loading failed, so worlds must still
         * hold the current world and level.
         */
        protected void showResult(Boolean success) {
            super.onPostExecute(success);
            loadingDialog.dismiss();

            // The title shows the world id and the stage number, for example "LEVEL 1 - 2".
            titleView.setText(String.format("%s%s%s%s",
                    "LEVEL ",
                    worlds.get(worldIndex).getId(),
                    " - ",
                    worlds.get(worldIndex).getLevels().get(nodeIndex).getNumber()));

            // On success the countdown starts after 100 ms and drives the rest of the stage.
            if (success) {
                scaleAnimate(countImage, 100, 1000, animationListener);
            } else {
                showToast(context, getString(R.string.no_data));
                startNextActivity(PongPagerActivity.class);
            }
        }
    }
}
