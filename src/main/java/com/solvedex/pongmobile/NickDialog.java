/*
 * Shows a fixed-size, non-cancelable dialog for entering a nickname, prefilled with any current
 * nickname. The constructor used decides the mode. With no nickname, the cancel button is hidden
 * and submit uses the submit images. With a nickname, cancel is shown and submit uses the change
 * images. Both buttons forward to the caller's listener, and the typed text stays in the nickField
 * view.
 */
package com.solvedex.pongmobile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.solvedex.pongmobile.utils.ButtonBackgroundBuilder;

/**
 * 퐁모바일의 Nick Dialog 레이아웃을 구현한 Dialog 클래스이다.
 * 닉네임 입력화면을 보여주는 클래스이다.
 *
 */
public class NickDialog extends Dialog {

    private Context context;

    EditText nickField;

    private Button submitButton;
    private Button cancelButton;

    private View.OnClickListener clickListener;

    /**
     * Must be non-null, since onCreate calls equals on it; an empty string means there is no
     * nickname yet.
     */
    String nickName = "";


    public NickDialog(Context context, View.OnClickListener clickListener){
        super(context);
        this.context = context;
        this.clickListener = clickListener;
    }

    public NickDialog(Context context, View.OnClickListener clickListener, String nick){
        super(context);
        this.context = context;
        this.clickListener = clickListener;
        this.nickName = nick;
    }
    /**
     * Converts dp to pixels with the display density and truncates, e.g. 260 dp at density 2.0
     * gives 520 px.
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
        // Sets the window size to 260 by 190 dp, converted to pixels.
        getWindow().setLayout(dpToPx(context, 260), dpToPx(context,190));

        setContentView(R.layout.pong_nick_dialog);
        setCancelable(false);

        nickField = findViewById(R.id.pong_nick_et_nick);
        submitButton = findViewById(R.id.pong_nick_btn_submit);
        cancelButton = findViewById(R.id.pong_nick_btn_cancel);

        submitButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        nickField.setText(nickName);
        // With no existing nickname the user cannot back out: cancel is removed from the layout
        // with GONE and only submit remains.
        if(nickName.equals("")){
            cancelButton.setVisibility(View.GONE);
            submitButton.setBackground(new ButtonBackgroundBuilder().build(
                    ContextCompat.getDrawable(context, R.drawable.pong_nick_btn_submit),
                    ContextCompat.getDrawable(context, R.drawable.pong_nick_btn_submit_ov)));


        }else{
            submitButton.setBackground(new ButtonBackgroundBuilder().build(
                    ContextCompat.getDrawable(context, R.drawable.pong_nick_btn_change),
                    ContextCompat.getDrawable(context, R.drawable.pong_nick_btn_change_ov)));
        }

        cancelButton.setBackground(new ButtonBackgroundBuilder().build(
                ContextCompat.getDrawable(context,R.drawable.pong_nick_btn_cancel),
                ContextCompat.getDrawable(context,R.drawable.pong_nick_btn_cancel_ov)));

    }
}
