/*
 * Shows a modal dialog with retry and finish buttons over a dimmed screen. Both buttons report to
 * one click listener supplied by the caller, which decides what each click does. Back presses and
 * outside touches cannot cancel it, so it stays open until code dismisses it.
 */
package com.solvedex.pongmobile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.widget.Button;

import com.solvedex.pongmobile.ui.DebouncedClickListener;
import com.solvedex.pongmobile.utils.ButtonBackgroundBuilder;

/**
 * 퐁모바일의 Back Dialog 레이아웃을 구현한 Dialog 클래스이다.
 *
 */
public class BackDialog extends Dialog {

    private Context context;
    private DebouncedClickListener clickListener;

    private Button retryButton;
    private Button finishButton;

    public BackDialog(Context context, DebouncedClickListener clickListener){
        super(context);
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A transparent window background lets the layout's own drawn shape show without the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // Dims whatever is behind the dialog by 80 percent, so the screen underneath stays faintly
        // visible.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.pong_back_dialog);
        setCancelable(false);

        retryButton = findViewById(R.id.btn_retry);
        finishButton = findViewById(R.id.btn_finish);

        // One shared listener gets both clicks, so it has to tell retry from finish by the clicked
        // view.
        retryButton.setOnClickListener(clickListener);
        finishButton.setOnClickListener(clickListener);

        // Each background is built from a normal drawable and its _ov counterpart.
        retryButton.setBackground(new ButtonBackgroundBuilder().build(
                ContextCompat.getDrawable(context, R.drawable.pong_back_retry),
                ContextCompat.getDrawable(context, R.drawable.pong_back_retry_ov)));

        finishButton.setBackground(new ButtonBackgroundBuilder().build(
                ContextCompat.getDrawable(context,R.drawable.pong_back_finish),
                ContextCompat.getDrawable(context,R.drawable.pong_back_finish_ov)));

    }
}
