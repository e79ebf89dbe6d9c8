/*
 * Shows a non-cancelable loading dialog over a fully darkened screen, with a looping frame
 * animation and a caption. The caption types out LOADING... one character every 200 ms, clears,
 * and starts again. The typing runs on a Handler that reposts itself each tick; it is replaced in
 * onCreate and torn down in onStop, which removes pending ticks and drops the reference.
 */
package com.solvedex.pongmobile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvedex.pongmobile.utils.FontProvider;

/**
 * 퐁모바일의 Loading Dialog 레이아웃을 구현한 Dialog 클래스이다.
 * 로딩화면을 보여주는 클래스이다.
 *
 */
public class LoadingDialog extends Dialog {

    private Context context;
    private String loadingMessage = "LOADING...";
    private TextView loadingText;

    private ImageView imageView;
    private AnimationDrawable animation;

    private Handler handler = new Handler();
    /**
     * Index of the next character of loadingMessage to append. onCreate sets it to the message
     * length, so the first tick clears the text and restarts at zero.
     */
    private int charIndex;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // A dim amount of 1.0 makes the area behind the dialog fully dark, where the other dialogs
        // here use 0.8.
        lpWindow.dimAmount = 1.0f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.pong_progress_dialog);
        setCancelable(false);

        imageView = findViewById(R.id.image_view);
        // The image view's background must be an animation-list drawable, or this cast throws;
        // setOneShot(false) makes it loop.
        animation = (AnimationDrawable)imageView.getBackground();
        animation.setOneShot(false);
        animation.start();

        charIndex = loadingMessage.length();
        loadingText = findViewById(R.id.tv_loading);
        loadingText.setText("");
        loadingText.setTypeface(new FontProvider(context).getRegularTypeface());
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String text = loadingText.getText().toString();
                // Trace for the 10-character message: the first tick clears the text and sets the
                // index to 0. The next ten ticks add one character each, and the eleventh clears
                // again, so one cycle is 11 ticks, about 2.2 seconds.
                if(charIndex < loadingMessage.length()) {
                    text+=loadingMessage.charAt(charIndex);
                    charIndex++;
                }else{
                    text ="";
                    charIndex = 0;
                }
                loadingText.setText(text);
                // Reposting keeps the loop alive until onStop removes message 0.
                handler.sendEmptyMessageDelayed(0,200);
            }
        };
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null) {
            handler.removeMessages(0);
            handler = null;
        }
    }
}
