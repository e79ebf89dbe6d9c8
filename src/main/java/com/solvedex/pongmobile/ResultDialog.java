/*
 * Shows the end-of-game result dialog: player name, this game's rank and score, the best rank and
 * best score, and one finish button wired to the caller's listener. After the texts are styled, a
 * new-record badge is hidden at once. Only when the score beats the best score is the badge
 * animated back in after a delay, followed by a sound effect. playSound and animateIn share the
 * dialog's animator fields and the SoundPlayer singleton, so each call replaces the previous
 * AnimatorSet and cuts off any sound already playing.
 */
package com.solvedex.pongmobile;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvedex.pongmobile.ui.DebouncedClickListener;
import com.solvedex.pongmobile.utils.ButtonBackgroundBuilder;
import com.solvedex.pongmobile.utils.FontProvider;
import com.solvedex.pongmobile.utils.SoundPlayer;

/**
 * 퐁모바일의 Result Dialog 레이아웃을 구현한 Dialog 클래스이다.
 * 게임 플레이 종료 후 결과 화면을 보여주는 클래스이다.
 *
 */
public class ResultDialog extends Dialog {
    private Context context;
    private String playerName;
    /**
     * rank and score are the current game's values, and rankHigh and scoreHigh are the best ones;
     * a rankHigh of 0 means no best rank is known.
     */
    private int rank;
    private int rankHigh;
    private int score;
    private int scoreHigh;
    private DebouncedClickListener buttonListener;

    private TextView nameText;
    private TextView rankText;
    private TextView rankHighText;
    private TextView scoreText;
    private TextView scoreHighText;
    private Button finishButton;

    private ImageView newImage;

    private ObjectAnimator alphaAnimator;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;
    private AnimatorSet animatorSet;


    /**
     * The arguments come in the order rank, score, rankHigh, scoreHigh, which differs from the
     * field declaration order.
     */
    public ResultDialog(Context context, String playerName, int rank, int score, int rankHigh, int scoreHigh, DebouncedClickListener listener) {
        super(context);
        this.context = context;
        this.playerName = playerName;
        this.rank = rank;
        this.rankHigh = rankHigh;
        this.score = score;
        this.scoreHigh = scoreHigh;
        this.buttonListener = listener;
    }

    /**
     * 효과음 재생
     *
     * @param soundId 재생할 사운드 ID
     */
    private void playSound(int soundId) {
        // Stops any sound still playing so clips do not overlap before the new one starts.
        if (SoundPlayer.getInstance() != null && SoundPlayer.getInstance().isPlaying()) {
            SoundPlayer.getInstance().stop();
        }

        // The player is stopped both on completion and on error; returning false from onError lets
        // MediaPlayer also call the completion listener.
        SoundPlayer.getInstance().play(this.context, soundId, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                SoundPlayer.getInstance().stop();
            }
        }, new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                SoundPlayer.getInstance().stop();
                return false;
            }
        });
    }

    /**
     * 전환 애니메이션 실행
     *
     * @param animate 전환 애니메이션 진행 설정
     * @param target  애니메이션을 적용시킬 View
     * @param delay   애니메이션 지연(ms)
     * @param time    애니메이션 진행(ms)
     * @param listener 애니메이터 리스너
     */
    private void animateIn(boolean animate, View target, long delay, int time, Animator.AnimatorListener listener) {
        // Each call makes a new set and stores it in the field, so animatorSet only reaches the
        // set from the last call.
        animatorSet = new AnimatorSet();
        animatorSet.setStartDelay(delay);
        animatorSet.setDuration(time);

        // The false branch hides the target: alpha goes from 1 to 0, and with delay and time of 0
        // the view becomes invisible at once.
        if (animate == false) {
            alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", 1f, 0f);
            alphaAnimator.setDuration(0);

            animatorSet.playTogether(alphaAnimator);
        } else {
            // The true branch pops the target in: it fades in and shrinks from three times its
            // size to normal over time ms, after delay ms.
            alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
            alphaAnimator.setDuration(0);
            scaleXAnimator = ObjectAnimator.ofFloat(target,"scaleX",3.0f,1.0f);
            scaleYAnimator = ObjectAnimator.ofFloat(target,"scaleY",3.0f,1.0f);

            animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        }
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
    }

    /**
     * Truncating dp-to-pixel conversion; 38 dp at density 3.0 gives 114 px.
     */
    public int dpToPx(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.pong_game_dialog);
        setCancelable(false);

        finishButton = findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(buttonListener);
        finishButton.setBackground(new ButtonBackgroundBuilder().build(
                ContextCompat.getDrawable(context, R.drawable.pong_stage_success_finish),
                ContextCompat.getDrawable(context, R.drawable.pong_stage_success_finish_ov)));

        newImage = findViewById(R.id.iv_new);

        nameText = findViewById(R.id.tv_name);
        rankText = findViewById(R.id.tv_rank);
        rankHighText = findViewById(R.id.tv_rank_high);
        scoreText = findViewById(R.id.tv_score);
        scoreHighText = findViewById(R.id.tv_score_high);

        nameText.setTypeface(new FontProvider(context).getBoldTypeface());

        nameText.setText(playerName);
        // The rank gets a 위 suffix, e.g. rank 3 is shown as 3위.
        PongApplication.styleTextHexWithText(rankText, dpToPx(context, 18), "#5b2824", new FontProvider(context).getBoldTypeface(), false, rank+"위");
        PongApplication.styleTextHexWithText(scoreText, dpToPx(context, 38), "#c94a0a", new FontProvider(context).getNumberTypeface(), false, PongApplication.formatNumber(score));

        PongApplication.styleTextHexWithText(nameText, dpToPx(context, 13), "#5b2824", new FontProvider(context).getBoldTypeface(),false, playerName);
        PongApplication.styleTextHexWithText(scoreHighText, dpToPx(context, 17), "#c61c1c", new FontProvider(context).getNumberTypeface(),false, PongApplication.formatNumber(scoreHigh));

        // A rankHigh of 0 counts as no recorded best rank and shows a fixed no-data label instead
        // of 0위.
        if(rankHigh != 0) {
            PongApplication.styleTextHexWithText(rankHighText, dpToPx(context, 16), "#ce4500", new FontProvider(context).getBoldTypeface(),false, rankHigh + "위");
        }else {
            PongApplication.styleTextHexWithText(rankHighText, dpToPx(context, 16), "#ce4500", new FontProvider(context).getBoldTypeface(), false, "해당정보없음");
        }
        // The badge is hidden first so it stays hidden whenever the score does not beat the best.
        animateIn(false, newImage,0,0,null);
        // The comparison is strictly greater. A score of 1200 against a best of 1000 shows the
        // badge 500 ms later with a 300 ms pop-in, while an equal score of 1000 leaves it hidden.
        if(score > scoreHigh) {
            animateIn(true, newImage, 500, 300, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The sound plays only after the pop-in finishes, not when it starts.
                    playSound(R.raw.gun);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }
}
