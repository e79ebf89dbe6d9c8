/*
 * Ranking and shop screen shown before a game. It registers the player with the server, then loads
 * this week's or last week's score list. The top three go in fixed views and the full list in a
 * RecyclerView scrolled to the player's own entry. The player can also add up to three lives and
 * three passes, priced against money read from the local database; rank, score and item counts go
 * on to the next screen. Network calls use Volley with a loading dialog shown before each request
 * and closed when the list renders or a request fails. A Handler replays a button animation every
 * two seconds until navigateTo cancels it.
 */
package com.solvedex.pongmobile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solvedex.pongmobile.database.GameDatabaseHelper;
import com.solvedex.pongmobile.model.Achievement;
import com.solvedex.pongmobile.model.World;
import com.solvedex.pongmobile.ui.AnimationHelper;
import com.solvedex.pongmobile.ui.DebouncedClickListener;
import com.solvedex.pongmobile.utils.ButtonBackgroundBuilder;
import com.solvedex.pongmobile.utils.FontProvider;
import com.solvedex.pongmobile.utils.NetworkChecker;
import com.solvedex.pongmobile.utils.Preferences;
import com.solvedex.pongmobile.utils.ServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PongRankActivity extends BaseActivity {
    private Context appContext;
    private LoadingDialog loadingDialog;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RankAdapter rankAdapter;
    private CheckBox nowWeekCheck, lastWeekCheck;
    private ImageView cloudIcon0, cloudIcon1;
    private ImageView lifeIcon, passIcon;
    private Button startButton;
    private Button lifeUpButton, lifeDownButton, passUpButton, passDownButton;
    private TextView lifeCountText, passCountText;
    private TextView lifePriceText, passPriceText;
    private TextView moneyText;

    // deliver intent extra data
    private String category;
    /**
     * Received as the "PONG" extra; it supplies the worlds for the local database and is passed on
     * unchanged to the next screen.
     */
    private RankResponse pongSession;
    private ArrayList<World> pongWorlds;
    private GameDatabaseHelper databaseHelper;

    // intent extra values for next page
    private int myScore, myRank, myListIndex;
    /**
     * Items chosen for the next game, each capped at 3 by maxLifeCount or maxPassCount and passed
     * on as the "LIFE" and "PASS" extras.
     */
    private int lifeCount = 0, passCount = 0;
    private final int maxLifeCount = 3, maxPassCount = 3;
    /**
     * Only ever recomputed from the two counts at the end of an up/down click, never adjusted on
     * its own.
     */
    private int totalCost = 0;
    private final int lifeCost = 500, passCost = 300;
    /**
     * Read once in onCreate and not changed here; the money label shows this minus totalCost.
     */
    private int userMoney;

    // rank list values
    private ArrayList<Achievement> rankEntries = new ArrayList<>();
    /**
     * These arrays run in parallel: index i holds the name view id, score view id and text colour
     * for the i-th of the top three entries.
     */
    private int[] nameIds = {R.id.tv_rank_name_0, R.id.tv_rank_name_1, R.id.tv_rank_name_2};
    private int[] scoreIds = {R.id.tv_rank_score_0, R.id.tv_rank_score_1, R.id.tv_rank_score_2};
    private TextView[] rankNameViews = new TextView[3];
    private TextView[] rankScoreViews = new TextView[3];
    private String[] rankColors = {"#ce5300", "#d67a00", "#519345"};

    /**
     * Replaced in onCreate by the animation-loop handler; cancelHandler sets it to null, after
     * which nothing is scheduled on it.
     */
    private Handler handler = new Handler();

    /**
     * Back goes to the pager through navigateTo, so the extras are passed and the loop is
     * cancelled just as when starting a game.
     */
    @Override
    public void onBackPressed() {
        navigateTo(PongPagerActivity.class);
    }

    /**
     * Stops the animation loop first so no queued message runs after finish. It then starts the
     * target screen with category, session, rank, score and item counts, and closes this one. Rank
     * and score are still 0 if no list has been loaded.
     */
    private void navigateTo(Class<?> classToGo) {
        cancelHandler();

        Intent intent = new Intent(getApplicationContext(), classToGo);
        intent.putExtra("category", category);
        intent.putExtra("PONG", pongSession);
        intent.putExtra("HIGH_RANK", myRank);
        intent.putExtra("HIGH_SCORE", myScore);
        intent.putExtra("LIFE", lifeCount);
        intent.putExtra("PASS", passCount);

        startActivity(intent);
        finish();
    }

    /**
     * The isShowing checks let these be called several times in a row without a second show or
     * dismiss.
     */
    private void hideLoading() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Fills the three fixed rows from the first three entries and blanks any row without an entry,
     * so an empty list clears all three. The adapter is rebuilt on every call with the current
     * list and the player's serial number. The method ends the loading state opened by
     * loadRankings.
     */
    private void renderRanking() {
        // render ranking rank/name/score
        for (int i = 0; i < nameIds.length; i++) {
            rankNameViews[i] = findViewById(nameIds[i]);
            rankScoreViews[i] = findViewById(scoreIds[i]);

            if (i < rankEntries.size()) {
                PongApplication.styleTextWithText(rankNameViews[i], dpToPx(appContext, 16), Color.parseColor(rankColors[i]), new FontProvider(appContext).getNameFont(), false, rankEntries.get(i).getName());
                PongApplication.styleTextWithText(rankScoreViews[i], dpToPx(appContext, 18), Color.parseColor("#51221d"), new FontProvider(appContext).getScoreFont(), false, PongApplication.formatNumber(rankEntries.get(i).getThreshold()));
            } else {
                rankNameViews[i].setText("");
                rankScoreViews[i].setText("");
            }
        }

        // render rank list
        rankAdapter = new RankAdapter(appContext, new FontProvider(appContext).getNameFont(), new FontProvider(appContext).getScoreFont(), rankEntries, getSerialNum(appContext));
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(rankAdapter);
        // myListIndex is only written when the player's row is found. After a list without the
        // player it keeps the earlier value, which is 0 at first.
        recyclerView.scrollToPosition(myListIndex);

        hideLoading();
    }

    /**
     * The null check makes a second call do nothing.
     */
    private void cancelHandler() {
        if (handler != null) {
            // drop every pending message, also the first one sent from onCreate
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * prefix is a file-name prefix: "" requests this week's list, "last_" last week's. It gives
     * ".../score_list.php" or ".../last_score_list.php". Without a connection the screen returns
     * to the pager instead.
     */
    public void loadRankings(String prefix) {
        // Each call builds its own request queue and sends a POST with an empty parameter map.
        if (new NetworkChecker(appContext).isConnected()) {
            showLoading();
            // 리스트 데이터 가져옴
            String phpURL = getString(R.string.HOST3377) + "GAME/PONG/" + prefix + "score_list.php";
            RequestQueue queue = Volley.newRequestQueue(this);
            StringRequest sr = new StringRequest(Request.Method.POST, phpURL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("-----http_result", "" + response);
                    try {
                        JSONObject serverData = new JSONObject(response);
                        int returnNum = serverData.getInt("return");

                        // A return of 1 means the rows are in "user_data" as a JSON array string.
                        // Any other value clears the list and still renders, which blanks the
                        // views.
                        if (returnNum == 1) {
                            // A fresh list on each load, so rows from the other week never mix in.
                            rankEntries = new ArrayList<>();

                            // user_data_parsing
                            JSONArray jsonArray = new JSONArray(serverData.getString("user_data"));
                            // 네트워크로 가져온 유저정보값을 rankEntries 배열화
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);

                                // Rows with a score of 0 or less are dropped, but rank is the
                                // row's position in the server array, so dropped rows still count.
                                // For scores 900, 0, 700 the kept entries get ranks 1 and 3 at
                                // list indices 0 and 1.
                                if(object.getInt("score") > 0) {
                                    Achievement rankInfo = new Achievement();
                                    rankInfo.setThreshold(object.getInt("score"));
                                    rankInfo.setName(object.getString("name"));
                                    rankInfo.setDescription(object.getString("serial_num"));
                                    rankInfo.setReward((i + 1));
                                    rankEntries.add(rankInfo);

                                    // The player's own row is found by serial number; rank is kept
                                    // in the reward field and score in threshold.
                                    if (object.getString("serial_num").equals(getSerialNum(appContext))) {
                                        myRank = rankInfo.getReward();
                                        myScore = rankInfo.getThreshold();
                                        myListIndex = rankEntries.size() - 1;
                                    }
                                }
                            }
                        } else {
                            rankEntries = new ArrayList<>();

                            // no data available
                            showToast(appContext, "랭킹정보가 존재하지않습니다.");
                        }

                        // ranking view update
                        renderRanking();

                    } catch (JSONException e) {
                        // On malformed JSON renderRanking is skipped, so the views keep their
                        // previous content and only the dialog closes.
                        hideLoading();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("error", "[" + error.getMessage() + "]");
                    hideLoading();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };
            queue.add(sr);
        } else {
            navigateTo(PongPagerActivity.class);
            showToast(appContext, getString(R.string.disconnect));
        }
    }

    /**
     * Sends the player's name and serial number to the register endpoint. Only a return of 1 goes
     * on to load this week's list; on any other result the list stays unloaded until a week box is
     * checked.
     */
    public void registerPlayer(final String playerName, final String playerSerialNum) {
        if (new NetworkChecker(appContext).isConnected()) {
            showLoading();
            String phpURL = getString(R.string.HOST3377) + "GAME/PONG/register.php";
            RequestQueue queue = Volley.newRequestQueue(this);
            StringRequest sr = new StringRequest(Request.Method.POST, phpURL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("result", "kick_register - [" + response + "]");
                    try {
                        JSONObject serverData = new JSONObject(response);
                        int resultNum = serverData.getInt("return");
                        if (resultNum == 1) {
                            // The dialog stays open across this chained request, since showLoading
                            // does nothing while it is already showing.
                            loadRankings("");
                        } else {
                            hideLoading();
                        }
                    } catch (JSONException e) {
                        hideLoading();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("error", "[" + error.getMessage() + "] - kick_register");
                    hideLoading();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("serial_num", playerSerialNum);
                    params.put("name", playerName);
                    return params;
                }
            };
            queue.add(sr);
        } else {
            navigateTo(PongPagerActivity.class);
            showToast(appContext, getString(R.string.disconnect));
        }
    }

    /**
     * Passes the player's id and the chosen items' total cost to the local database, then moves to
     * the game screen, which gets the life and pass counts through navigateTo.
     */
    private View.OnClickListener startClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            databaseHelper.purchaseLevel(getUserId(appContext), totalCost);
            navigateTo(PongGameActivity.class);
        }
    };

    /**
     * One listener serves all four buttons. The life and pass checks are separate chains, and
     * every click refreshes the three labels afterwards.
     */
    private View.OnClickListener upDownClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == lifeUpButton) {
                if (lifeCount < maxLifeCount) {
                    // A purchase is allowed only while money stays strictly above the new total.
                    // With 1000 money and one life chosen (500), another life needs 1000 > 1000,
                    // so it is refused with a message.
                    if (userMoney > totalCost + lifeCost) {
                        lifeCount++;
                        new AnimationHelper().pulseBounce(lifeIcon, null);
                    } else {
                        showToast(appContext, "사용할 머니가 부족해요!");
                    }
                }
            } else if (v == lifeDownButton) {
                if (lifeCount > 0) {
                    lifeCount--;
                    new AnimationHelper().pressBounce(lifeIcon, null);
                }
            }

            if (v == passUpButton) {
                if (passCount < maxPassCount) {
                    if (userMoney > totalCost + passCost) {
                        passCount++;
                        new AnimationHelper().pulseBounce(passIcon, null);
                    } else {
                        showToast(appContext, "사용할 머니가 부족해요!");
                    }
                }
            } else if (v == passDownButton) {
                if (passCount > 0) {
                    passCount--;
                    new AnimationHelper().pressBounce(passIcon, null);
                }
            }

            // With two lives and one pass this is 2*500 + 1*300 = 1300, and the money label shows
            // userMoney - 1300.
            totalCost = (lifeCount * lifeCost) + (passCount * passCost);
            lifeCountText.setText("" + lifeCount);
            passCountText.setText("" + passCount);
            moneyText.setText("" + (userMoney - totalCost));
        }
    };

    /**
     * Once either box is checked, exactly one stays checked. Checking one disables it and
     * re-enables and unchecks the other. That unchecking calls back here with isChecked false,
     * which is ignored. Each check reloads the matching week's list.
     */
    CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == nowWeekCheck) {
                if (isChecked) {
                    nowWeekCheck.setEnabled(false);
                    lastWeekCheck.setEnabled(true);
                    lastWeekCheck.setChecked(false);
                    loadRankings("");
                }
            } else if (buttonView == lastWeekCheck) {
                if (isChecked) {
                    nowWeekCheck.setEnabled(true);
                    lastWeekCheck.setEnabled(false);
                    nowWeekCheck.setChecked(false);
                    loadRankings("last_");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity's window setup runs first, then the layout is set before any findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pong_rank);

        appContext = this;

        // 1. get activity data from main

        // current category - world
        category = getIntent().getStringExtra("category");
        // The "PONG" extra is required, because getWorlds is called on it straight away.
        pongSession = (RankResponse) getIntent().getSerializableExtra("PONG");
        pongWorlds = pongSession.getWorlds();

        // attach local db
        databaseHelper = new GameDatabaseHelper(appContext, category, pongWorlds, new Preferences(appContext).getInt(category, "ver", 1));

        // 2. get user data from local db
        userMoney = databaseHelper.getUserState(getUserId(appContext)).getMoney();

        // processing dialog
        loadingDialog = new LoadingDialog(appContext);

        // 랭킹 리스트 설정
        layoutManager = new LinearLayoutManager(appContext);
        // This same layout manager is handed to the RecyclerView on every renderRanking call.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // 이번주,지난주 토글
        nowWeekCheck = findViewById(R.id.cb_now_week);
        lastWeekCheck = findViewById(R.id.cb_last_week);
        // Both boxes share one listener, which tells them apart by reference.
        nowWeekCheck.setOnCheckedChangeListener(checkChangeListener);
        lastWeekCheck.setOnCheckedChangeListener(checkChangeListener);

        // 아이템 아이콘 설정
        lifeIcon = findViewById(R.id.iv_life);
        passIcon = findViewById(R.id.iv_pass);

        // 시작버튼. 위/아래 버튼 설정
        startButton = findViewById(R.id.btn_start);
        startButton.setOnClickListener(startClickListener);
        lifeUpButton = findViewById(R.id.btn_life_up);
        lifeDownButton = findViewById(R.id.btn_life_down);
        passUpButton = findViewById(R.id.btn_pass_up);
        passDownButton = findViewById(R.id.btn_pass_down);
        lifeUpButton.setOnClickListener(upDownClickListener);
        lifeDownButton.setOnClickListener(upDownClickListener);
        passUpButton.setOnClickListener(upDownClickListener);
        passDownButton.setOnClickListener(upDownClickListener);

        // button background set selector
        startButton.setBackground(new ButtonBackgroundBuilder()
                .build(ContextCompat.getDrawable(appContext, R.drawable.pong_rank_start),
                        ContextCompat.getDrawable(appContext, R.drawable.pong_rank_start_ov)));
        lifeUpButton.setBackground(new ButtonBackgroundBuilder()
                .build(ContextCompat.getDrawable(appContext, R.drawable.pong_rank_life_up),
                        ContextCompat.getDrawable(appContext, R.drawable.pong_rank_life_up_ov)));
        lifeDownButton.setBackground(new ButtonBackgroundBuilder()
                .build(ContextCompat.getDrawable(appContext, R.drawable.pong_rank_life_down),
                        ContextCompat.getDrawable(appContext, R.drawable.pong_rank_life_down_ov)));
        passUpButton.setBackground(new ButtonBackgroundBuilder()
                .build(ContextCompat.getDrawable(appContext, R.drawable.pong_rank_pass_up),
                        ContextCompat.getDrawable(appContext, R.drawable.pong_rank_pass_up_ov)));
        passDownButton.setBackground(new ButtonBackgroundBuilder()
                .build(ContextCompat.getDrawable(appContext, R.drawable.pong_rank_pass_down),
                        ContextCompat.getDrawable(appContext, R.drawable.pong_rank_pass_down_ov)));

        lifeCountText = findViewById(R.id.tv_life_count);
        passCountText = findViewById(R.id.tv_pass_count);
        lifePriceText = findViewById(R.id.tv_life_price);
        passPriceText = findViewById(R.id.tv_pass_price);
        moneyText = findViewById(R.id.tv_money);

        // Sizes are converted from dp here because styleTextWithText applies them as raw pixels.
        PongApplication.styleTextWithText(lifeCountText, dpToPx(appContext, 30), Color.parseColor("#a02424"), new FontProvider(appContext).getLabelFont(), false, lifeCount + "");
        PongApplication.styleTextWithText(passCountText, dpToPx(appContext, 30), Color.parseColor("#194766"), new FontProvider(appContext).getLabelFont(), false, lifeCount + "");
        PongApplication.styleTextWithText(lifePriceText, dpToPx(appContext, 20), Color.parseColor("#703725"), new FontProvider(appContext).getLabelFont(), false, lifeCost + "");
        PongApplication.styleTextWithText(passPriceText, dpToPx(appContext, 20), Color.parseColor("#703725"), new FontProvider(appContext).getLabelFont(), false, passCost + "");
        PongApplication.styleTextWithText(moneyText, dpToPx(appContext, 15), Color.parseColor("#ffffff"), new FontProvider(appContext).getLabelFont(), false, userMoney + "");

        cloudIcon0 = findViewById(R.id.iv_cloud_0);
        cloudIcon1 = findViewById(R.id.iv_cloud_1);
        new AnimationHelper().slideAnimate(cloudIcon0, -2, 3, 0, 0, 30000, true, null);
        new AnimationHelper().slideAnimate(cloudIcon1, -2, 2, 0, 0, 25000, true, null);

        // period motion
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Each message replays the button animations and posts the next one 2000 ms later.
                // The loop runs until cancelHandler removes the pending messages.
                new AnimationHelper().pressBounce(startButton, null);
                new AnimationHelper().translateLoop(lifeUpButton, 2000, 300, 0, 5, false);
                new AnimationHelper().translateLoop(passUpButton, 2000, 300, 0, 5, false);
                new AnimationHelper().translateLoop(lifeDownButton, 2000, 300, 0, -5, false);
                new AnimationHelper().translateLoop(passDownButton, 2000, 300, 0, -5, false);
                handler.sendEmptyMessageDelayed(0, 2000);
            }
        };
        // sendEmptyMessage takes a message code, not a delay. The first run happens at once with
        // code 3000, later runs use code 0, and handleMessage ignores the code.
        handler.sendEmptyMessage(3000);

        // 3. register player and load rankings
        registerPlayer(getUserName(appContext), getSerialNum(appContext));
    }

    @Override
    protected void onPause() {
        super.onPause();
        Intent stopIntent = new Intent(appContext, ServiceUtil.class);
        stopService(stopIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service is started on each resume and stopped on each pause, so it runs only while
        // this screen is in the foreground. The raw resource id goes with it as the "rawID" extra.
        Intent resumeIntent = new Intent(appContext, ServiceUtil.class);
        resumeIntent.putExtra("rawID", R.raw.robot_boogie);
        startService(resumeIntent);
    }
}
