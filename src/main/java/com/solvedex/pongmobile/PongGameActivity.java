/*
 * Runs the timed ranking round. A background task gathers every stage word of the category's pages
 * and builds the 26 letter entries. Then a 100 ms tick on the main Handler counts time down,
 * releases a falling letter about every 1.4 to 1.5 s, and tests only the oldest letter against the
 * character. A matching catch fills the next blank and adds score and time, and a wrong one resets
 * the combo and costs a second. The play flag gates every tick, so stopGame must run before any
 * screen change, and finishGame reads score after stopping.
 */
package com.solvedex.pongmobile;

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
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solvedex.pongmobile.data.StageDataLoader;
import com.solvedex.pongmobile.database.GameDatabaseHelper;
import com.solvedex.pongmobile.model.Chapter;
import com.solvedex.pongmobile.model.Level;
import com.solvedex.pongmobile.model.Reward;
import com.solvedex.pongmobile.model.StageInfo;
import com.solvedex.pongmobile.ui.DebouncedClickListener;
import com.solvedex.pongmobile.utils.ButtonBackgroundBuilder;
import com.solvedex.pongmobile.utils.FontProvider;
import com.solvedex.pongmobile.utils.NetworkChecker;
import com.solvedex.pongmobile.utils.Preferences;
import com.solvedex.pongmobile.utils.ServiceUtil;
import com.solvedex.pongmobile.utils.SoundPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * 랭킹 게임: 모든 레벨의 단어를 무작위 순서로 받아 떨어지는 알파벳으로 완성한다.
 * 시간이 다 되면 라이프를 하나 쓰고 시간이 다시 찬다. 라이프가 없으면 게임이 끝나고, 점수를
 * 저장하고 서버에 보낸 뒤 결과를 보여준다.
 */
public class PongGameActivity extends BaseActivity {

    /**
     * Period of the game loop in milliseconds. Time, drop delay and the progress bar all move in
     * steps of this size, so 600 ticks span the full 60 s bar.
     */
    private static final int TICK = 100;

    private Context context;
    private String category;
    /**
     * Sent back unchanged in every navigateTo intent, and its world list sets how many page
     * folders are read.
     */
    private RankResponse pongData;
    private GameDatabaseHelper recordManager;

    private LoadingDialog loadingDialog;
    private BackDialog pauseDialog;
    private ResultDialog resultDialog;

    private TextView scoreView, lifeView, questionView;
    private LinearLayout answerLayout;
    private RelativeLayout gameView, characterLayout;
    private Button leftButton, rightButton, passButton;
    private ProgressBar progressBar;

    // 랭킹 화면에서 받은 값
    private int highRank, highScore;
    /**
     * Both default to 0 when the extra is missing. In that case the first time-out ends the game
     * and the pass button starts disabled.
     */
    private int lifeCount, passCount;

    private int score = 0;
    private int combo = 0;
    /**
     * maxTime is the progress bar range and startTime is what a spent life restores. time itself
     * is never clamped, so bonuses can push it past maxTime while the bar just shows full.
     */
    private final int maxTime = 60000, startTime = 30000;
    private int time = startTime;
    /**
     * Milliseconds until the next letter falls. Starting at 0 makes the first tick drop one at
     * once.
     */
    private int dropDelay = 0;
    private boolean play = false;

    /**
     * Every stage of every page, shuffled once. wordIndex walks it and never wraps, so running
     * past the end finishes the game.
     */
    private ArrayList<StageInfo> wordList = new ArrayList<>();
    /**
     * Letter entries for a to z, indexed by character minus 'a'. answerList holds the entries of
     * the current answer's letters in order.
     */
    private ArrayList<Reward> alphabetList = new ArrayList<>();
    private ArrayList<Reward> answerList = new ArrayList<>();
    /**
     * Current batch of up to three drops, consumed by dropIndex. dropViews holds the views on
     * screen in creation order, so index 0 is always the oldest.
     */
    private ArrayList<Level> dropList = new ArrayList<>();
    private ArrayList<AlphabetDropView> dropViews = new ArrayList<>();
    private int wordIndex = 0, letterIndex = 0, dropIndex = 0;
    private String answer;
    private TextView[] letterViews;

    private Handler handler = new Handler();
    /**
     * Latest repeat loop started by a press on a move button, kept so a release or stopGame can
     * cancel it.
     */
    private Runnable moveRunnable;

    // 100ms마다: 시간, 알파벳 드롭, 충돌 검사
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Once play is false the runnable returns without reposting, which ends the loop even
            // if a post was already queued.
            if (!play) return;

            time -= TICK;
            progressBar.setProgress(time);

            // Counting from when the delay is drawn, a delay of 1450 ms runs 1450, 1350, ... 50,
            // -50, so the next drop comes on the 15th tick.
            dropDelay -= TICK;
            if (dropDelay <= 0) {
                dropNext();
                dropDelay = PongApplication.randomInRange(1400, 1500);
            }

            checkCatch();

            // checkCatch may already have finished the game through nextWord, so play is tested
            // again before a life is spent.
            if (play && time <= 0) {
                spendLife();
            }
            // Reposted only while still playing; spendLife with no lives left has already stopped
            // the game.
            if (play) {
                handler.postDelayed(this, TICK);
            }
        }
    };

    /**
     * Plays a one-shot effect through the shared SoundPlayer, cutting off any effect still
     * sounding, and releases the player when it completes or fails. Returning false from onError
     * makes MediaPlayer also call the completion listener.
     */
    private void playSound(int soundRawId) {
        if (SoundPlayer.getInstance().isPlaying()) {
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
     * Carries category and rank data back to the target screen. stopGame runs first so no tick or
     * move loop outlives finish.
     */
    private void navigateTo(Class<?> c) {
        stopGame();
        Intent intent = new Intent(getApplicationContext(), c);
        intent.putExtra("category", category);
        intent.putExtra("PONG", pongData);
        startActivity(intent);
        finish();
    }

    /**
     * The first tick runs TICK ms later. This must not be called while a tick is already queued,
     * or two loops would run per period.
     */
    private void startGame() {
        play = true;
        handler.postDelayed(tick, TICK);
    }

    /**
     * Leaves score and time untouched, so finishGame can still save and send them after stopping.
     */
    private void stopGame() {
        play = false;
        handler.removeCallbacks(tick);
        if (moveRunnable != null) {
            handler.removeCallbacks(moveRunnable);
        }
        clearDrops();
    }

    private void clearDrops() {
        for (AlphabetDropView dropView : dropViews) {
            dropView.stop();
        }
        dropViews.clear();
        gameView.removeAllViews();
    }

    private void updateTexts() {
        scoreView.setText(PongApplication.formatNumber(score));
        lifeView.setText("LIFE " + lifeCount);
        passButton.setText("PASS " + passCount);
        passButton.setEnabled(passCount > 0);
    }

    // 다음 단어, 단어가 다 떨어지면 게임 끝
    private void nextWord() {
        // Old drops belong to the previous word, so they are cleared even when no word is left.
        clearDrops();
        if (wordIndex >= wordList.size()) {
            finishGame();
            return;
        }
        // The name must be lowercase a to z. Any other character makes the alphabetList lookup
        // below throw IndexOutOfBoundsException. The description is shown as the question.
        answer = wordList.get(wordIndex).getName();
        questionView.setText(wordList.get(wordIndex).getDescription());
        wordIndex++;
        letterIndex = 0;

        answerList.clear();
        for (int i = 0; i < answer.length(); i++) {
            answerList.add(alphabetList.get(answer.charAt(i) - 'a'));
        }

        answerLayout.removeAllViews();
        int margin = dpToPx(context, 2f);
        // One LayoutParams is shared by all blanks: 30 dp squares with 2 dp margins on every side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(context, 30f), dpToPx(context, 30f));
        params.setMargins(margin, margin, margin, margin);
        letterViews = new TextView[answer.length()];
        for (int i = 0; i < letterViews.length; i++) {
            letterViews[i] = new TextView(context);
            letterViews[i].setLayoutParams(params);
            letterViews[i].setBackground(new ButtonBackgroundBuilder()
                    .build(context, R.drawable.draw_rect_radius_10, Color.parseColor("#7D303030")));
            letterViews[i].setGravity(Gravity.CENTER);
            letterViews[i].setTextColor(Color.WHITE);
            letterViews[i].setTypeface(new FontProvider(context).getTypeface());
            answerLayout.addView(letterViews[i]);
        }
        // The first batch is built here, so dropNext has letters from the very first tick.
        prepareDrops();
    }

    // 다음에 필요한 알파벳부터 최대 3개, 섞어서
    private void prepareDrops() {
        // Builds the next needed letters starting at letterIndex, with one random value per drop
        // that is handed to AlphabetDropView. A position past the end of the word takes the letter
        // at the batch position i instead. For example, "cat" with letterIndex 2 gives t, a, t
        // before shuffling.
        dropIndex = 0;
        dropList = new ArrayList<>();
        int size = Math.min(answerList.size(), 3);
        for (int i = 0; i < size; i++) {
            Level drop = new Level();
            drop.setId(i);
            drop.setScore(PongApplication.randomInRange(1, 9));
            if (letterIndex + i < answerList.size()) {
                drop.setReward(answerList.get(letterIndex + i));
            } else {
                drop.setReward(answerList.get(i));
            }
            dropList.add(drop);
        }
        Collections.shuffle(dropList);
    }

    /**
     * Refills only once every drop of the batch has been released, so letters arrive in shuffled
     * groups of up to three. The view is given the current game view height.
     */
    private void dropNext() {
        if (dropIndex >= dropList.size()) {
            prepareDrops();
        }
        Level drop = dropList.get(dropIndex++);
        AlphabetDropView dropView = new AlphabetDropView(context, drop.getScore(), drop.getReward(), gameView.getHeight());
        dropViews.add(dropView);
        gameView.addView(dropView);
    }

    // 가장 먼저 떨어진 알파벳만 검사한다 (스테이지 게임과 같은 판정)
    private void checkCatch() {
        // An empty list means nothing is falling, for example right after a word change cleared
        // the drops.
        if (dropViews.size() == 0) return;
        AlphabetDropView drop = dropViews.get(0);

        int characterX1 = (int) characterLayout.getX();
        int characterX2 = characterX1 + characterLayout.getWidth();
        // The vertical band runs from 5 dp above the character's top to 3 dp above the game view
        // bottom. It is measured from the game view height rather than from the character's Y.
        int characterY1 = gameView.getHeight() - characterLayout.getHeight() - dpToPx(context, 5f);
        int characterY2 = gameView.getHeight() - dpToPx(context, 3f);
        int dropY1 = drop.getDropY();
        int dropY2 = dropY1 + drop.getDropHeight();
        int dropX1 = drop.getDropX();
        int dropX2 = dropX1 + drop.getDropWidth();

        // Axis-aligned overlap test. A drop is judged on its first overlapping tick only, because
        // it is removed right away whether it was right or wrong.
        if (dropY2 > characterY1 && dropY1 < characterY2 && dropX2 > characterX1 && dropX1 < characterX2) {
            removeDrop(drop);
            // Compares only with the blank at letterIndex, so a letter needed later in the word
            // still counts as wrong.
            if (drop.getAlphabet().equals(String.valueOf(answer.charAt(letterIndex)))) {
                letterViews[letterIndex].setText(drop.getAlphabet());
                letterIndex++;
                combo++;
                // Each correct letter is worth 100 plus 10 per combo step and adds 3 s. For
                // example, the third correct letter in a row gives 100 + 3*10 = 130.
                score += 100 + combo * 10;
                time += 3000;
                // A completed word adds a further 500 points and 5 s, and nextWord replaces the
                // blanks and drops.
                if (letterIndex == answer.length()) {
                    playSound(R.raw.great);
                    score += 500;
                    time += 5000;
                    nextWord();
                } else {
                    playSound(R.raw.power_up);
                }
            } else {
                // A wrong letter resets the combo and takes 1 s. time may go below zero here, and
                // the same tick then spends a life.
                combo = 0;
                time -= 1000;
                playSound(R.raw.metallic_clank);
            }
            updateTexts();
        } else if (dropY1 > gameView.getHeight()) {
            removeDrop(drop);
        }
    }

    /**
     * Stops the view first, then removes it from both the tracking list and the layout.
     */
    private void removeDrop(AlphabetDropView drop) {
        drop.stop();
        dropViews.remove(drop);
        gameView.removeView(drop);
    }

    // 시간이 다 되면 라이프를 쓰고, 없으면 게임 끝
    private void spendLife() {
        // The refill sets time to startTime rather than adding to it, so any negative remainder is
        // discarded. With 2 lives, a time-out leaves 1 life and 30 s.
        if (lifeCount > 0) {
            lifeCount--;
            time = startTime;
            playSound(R.raw.bubble_drag);
            updateTexts();
        } else {
            finishGame();
        }
    }

    /**
     * The high score is saved before the network step, so it is kept even when sending fails.
     */
    private void finishGame() {
        stopGame();
        recordManager.saveHighScore(getUserId(context), score);
        sendScore();
    }

    // 점수를 서버에 보내고 이번 주 순위를 받는다
    private void sendScore() {
        // Without a connection the result shows at once with rank 0, the same rank used for every
        // failed or rejected send.
        if (!new NetworkChecker(context).isConnected()) {
            showToast(context, getString(R.string.disconnect));
            showResult(0);
            return;
        }
        loadingDialog.show();
        String url = getString(R.string.HOST3377) + "GAME/PONG/update_score.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("result", "update_score - [" + response + "]");
                int rank = 0;
                try {
                    JSONObject serverData = new JSONObject(response);
                    // A "return" of 1 carries "rank". Any other value, or unparsable JSON, leaves
                    // rank at 0, and the result is still shown.
                    if (serverData.getInt("return") == 1) {
                        rank = serverData.getInt("rank");
                    } else {
                        showToast(context, "점수를 등록하지 못했습니다.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showResult(rank);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error", "[" + error.getMessage() + "] - update_score");
                showToast(context, "점수를 등록하지 못했습니다.");
                showResult(0);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // POST form fields: device serial, user name and the final score, read when Volley
                // builds the body after the game has stopped.
                Map<String, String> params = new HashMap<>();
                params.put("serial_num", getSerialNum(context));
                params.put("name", getUserName(context));
                params.put("score", String.valueOf(score));
                return params;
            }
        };
        // A new request queue is made for each send, and Volley delivers both callbacks on the
        // main thread.
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * Called from every sendScore path, so it closes the loading dialog only if sendScore opened
     * it.
     */
    private void showResult(int rank) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The dialog gets this round's rank and score alongside the best rank and score handed in
        // by the rank screen. Its button returns there.
        resultDialog = new ResultDialog(context, getUserName(context), rank, score, highRank, highScore,
                new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        resultDialog.dismiss();
                        navigateTo(PongRankActivity.class);
                    }
                });
        resultDialog.show();
    }

    /**
     * The game is stopped before the dialog shows, and neither button resumes it. btn_retry goes
     * to the rank screen and the other button to the pager screen.
     */
    private void showPauseDialog() {
        stopGame();
        pauseDialog = new BackDialog(context, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                pauseDialog.dismiss();
                if (v.getId() == R.id.btn_retry) {
                    navigateTo(PongRankActivity.class);
                } else {
                    navigateTo(PongPagerActivity.class);
                }
            }
        });
        pauseDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while play is false, that is, during loading or after the game has
        // ended.
        if (play) {
            showPauseDialog();
        }
    }

    /**
     * Holding a move button starts a loop that shifts the character 5 px per run and reposts
     * itself after 1 ms, until ACTION_UP removes it.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                handler.post(moveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        float x = characterLayout.getX();
                        // Left movement stops at x 0. Right movement stops once x reaches the game
                        // width minus half the character width.
                        if (view == leftButton && x > 0) {
                            characterLayout.setX(x - 5);
                        } else if (view == rightButton && x < gameView.getWidth() - characterLayout.getWidth() / 2) {
                            characterLayout.setX(x + 5);
                        }
                        handler.postDelayed(this, 1);
                    }
                });
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                handler.removeCallbacks(moveRunnable);
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pong_game);
        context = this;

        // All extras come from the rank screen. pongData must be present, because its world list
        // is used just below.
        category = getIntent().getStringExtra("category");
        pongData = (RankResponse) getIntent().getSerializableExtra("PONG");
        highRank = getIntent().getIntExtra("HIGH_RANK", 0);
        highScore = getIntent().getIntExtra("HIGH_SCORE", 0);
        lifeCount = getIntent().getIntExtra("LIFE", 0);
        passCount = getIntent().getIntExtra("PASS", 0);

        // Opens the database for this category with the content version from the category's
        // preferences file, or 1 if none is stored.
        recordManager = new GameDatabaseHelper(context, category, pongData.getWorlds(),
                new Preferences(context).getInt(category, "ver", 1));
        loadingDialog = new LoadingDialog(context);

        scoreView = findViewById(R.id.tv_score);
        lifeView = findViewById(R.id.tv_life);
        questionView = findViewById(R.id.tv_question);
        answerLayout = findViewById(R.id.ll_answer);
        gameView = findViewById(R.id.rl_game_view);
        characterLayout = findViewById(R.id.rl_character);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setMax(maxTime);
        progressBar.setProgress(time);
        ((AnimationDrawable) findViewById(R.id.iv_character).getBackground()).start();

        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);
        leftButton.setOnTouchListener(touchListener);
        rightButton.setOnTouchListener(touchListener);

        passButton = findViewById(R.id.btn_pass);
        passButton.setBackground(new ButtonBackgroundBuilder().build(
                ContextCompat.getDrawable(context, R.drawable.pong_game_btn_pass),
                ContextCompat.getDrawable(context, R.drawable.pong_game_btn_pass_ov)));
        passButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Skips the current word without score, clears the combo and costs one pass.
                // Presses are ignored before the start and after the end.
                if (play && passCount > 0) {
                    passCount--;
                    combo = 0;
                    updateTexts();
                    nextWord();
                }
            }
        });
        updateTexts();

        // Words load off the main thread. The game starts only in onPostExecute.
        new LoadWordsTask().execute(new String[0]);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the music and pauses through the dialog. onResume restarts the
        // music but never the game.
        stopService(new Intent(context, ServiceUtil.class));
        if (play) {
            showPauseDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. ServiceUtil ignores the start if its player already exists.
        Intent svc = new Intent(context, ServiceUtil.class);
        svc.putExtra("rawID", R.raw.twirly_tops);
        startService(svc);
    }

    // 카테고리의 모든 페이지 data.json에서 단어를 읽어 섞는다
    private class LoadWordsTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Reads page/0, page/1, and so on, one folder per world. Each is loaded by a
            // StageDataLoader on the thread pool and awaited with get(), so pages load one after
            // another.
            String basePath = getContentPath(context, category) + "page/";
            for (int i = 0; i < pongData.getWorlds().size(); i++) {
                try {
                    ArrayList<Chapter> chapters = (ArrayList<Chapter>) new StageDataLoader()
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{basePath + i + "/data.json"}).get();
                    if (chapters != null) {
                        for (Chapter chapter : chapters) {
                            wordList.addAll(chapter.getStages());
                        }
                    }
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Collections.shuffle(wordList);

            // Stores a third of each alphabet_ bitmap's pixel width and height, passed through
            // dpToPx, as amount and cost. For example, a 91 px wide bitmap gives 91/3 = 30, then
            // dpToPx(30).
            for (int i = 0; i < 26; i++) {
                String letter = String.valueOf((char) ('a' + i));
                Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(getResources()
                        .getIdentifier("alphabet_" + letter, "drawable", getPackageName()))).getBitmap();
                Reward reward = new Reward();
                reward.setTitle(letter);
                reward.setAmount(dpToPx(context, bitmap.getWidth() / 3));
                reward.setCost(dpToPx(context, bitmap.getHeight() / 3));
                alphabetList.add(reward);
            }
            // At least one word is needed. Otherwise onPostExecute shows no_data and returns to
            // the rank screen.
            return wordList.size() != 0;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            loadingDialog.dismiss();
            if (success) {
                playSound(R.raw.start);
                nextWord();
                startGame();
            } else {
                showToast(context, getString(R.string.no_data));
                navigateTo(PongRankActivity.class);
            }
        }
    }
}
