/*
 * Shows a non-cancelable stage failure dialog with retry and finish buttons, a title naming the
 * stage and level, and a looping character animation. Both buttons go to one caller-supplied
 * listener. The window's dim and transparent background are set before the layout is inflated.
 */
package com.solvedex.pongmobile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvedex.pongmobile.ui.DebouncedClickListener;
import com.solvedex.pongmobile.utils.ButtonBackgroundBuilder;
import com.solvedex.pongmobile.utils.FontProvider;

/**
 * 퐁모바일의 StageFail Dialog 레이아웃을 구현한 Dialog 클래스이다.
 * 스테이지 실패 화면을 보여주는 클래스이다.
 *
 */
public class StageFailDialog extends Dialog{

    private int level;
    private int stage;
    private Context context;
    private DebouncedClickListener buttonListener;

    private TextView titleText;
    private Button finishButton;
    private Button retryButton;

    private ImageView characterImage;
    private AnimationDrawable characterAnimation;

    /**
     * stage comes before level in the arguments, the reverse of the field order.
     */
    public StageFailDialog(Context context, int stage, int level, DebouncedClickListener listener) {
        super(context);
        this.context = context;
        this.stage = stage;
        this.level = level;
        this.buttonListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.pong_stage_fail_dialog);
        setCancelable(false);

        retryButton = findViewById(R.id.btn_retry);
        finishButton = findViewById(R.id.btn_finish);

        // With one shared listener, it has to tell retry from finish by the clicked view.
        retryButton.setOnClickListener(buttonListener);
        finishButton.setOnClickListener(buttonListener);
        // Both buttons reuse the stage_success retry and finish drawables with their _ov pairs.
        retryButton.setBackground(new ButtonBackgroundBuilder().build(
                ContextCompat.getDrawable(context, R.drawable.pong_stage_success_retry),
                ContextCompat.getDrawable(context, R.drawable.pong_stage_success_retry_ov)));
        finishButton.setBackground(new ButtonBackgroundBuilder().build(
                ContextCompat.getDrawable(context, R.drawable.pong_stage_success_finish),
                ContextCompat.getDrawable(context, R.drawable.pong_stage_success_finish_ov)));


        titleText = findViewById(R.id.tv_title);
        titleText.setTypeface(new FontProvider(context).getRegularTypeface());
        // The title puts stage first, then level: stage 2 and level 5 give LEVEL 2 - 5.
        titleText.setText(String.format("%s%s%s%s", "LEVEL ", stage, " - ", level));

        characterImage = findViewById(R.id.iv_character);
        // The character view's background must be an animation-list drawable for this cast;
        // setOneShot(false) makes it loop rather than stop after one pass.
        characterAnimation = (AnimationDrawable)characterImage.getBackground();
        characterAnimation.setOneShot(false);
        characterAnimation.start();
    }
}
